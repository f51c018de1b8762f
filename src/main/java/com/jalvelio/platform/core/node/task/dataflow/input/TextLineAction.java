/*
 * Choices for handling a text file's first or last line; each constant overrides toString to
 * return the Portuguese label shown to users.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("TextLineAction")
public enum TextLineAction {
	
	EXTRACT_FIELD_NAMES {
		@Override
		public String toString() {
			return "Obter nome dos campos";
		}
	},

    READ {
        public String toString() {
            return "Ler";
        }
    },
    
    READ_TO_FIELD {
    	public String toString() {
    		return "Ler em campo separado";
    	}
    },
    
    CONVERT_TO_FIELD {
    	public String toString() {
    		return "Converter em campo replicando nas linhas subsequentes";
    	}
    },
    
    SKIP {
        public String toString() {
            return "Ignorar";
        }
    }

}
