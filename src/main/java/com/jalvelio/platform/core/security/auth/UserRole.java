/*
 * Lists the four user roles, each overriding toString with a fixed Portuguese display label.
 * Wherever a role is turned into text through toString, that label appears instead of the constant
 * name; name() still returns the constant name.
 */
package com.jalvelio.platform.core.security.auth;

import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("UserRole")
public enum UserRole {
    ADMIN {
        @Override
        public String toString() {
            return "Administração";
        }
    },

    MODELER {
        @Override
        public String toString() {
            return "Modelagem";
        }
    },

    EXPLORER {
        @Override
        public String toString() {
            return "Exploração";
        }
    },

    WEB_EXPLORER {
        @Override
        public String toString() {
            return "Exploração Web";
        }
    }

}
