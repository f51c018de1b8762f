package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Unidade de tempo para o cálculo de diferença entre duas datas.
 * 
 *
 */
@ClassId("DateDiffUnit")
public enum DateDiffUnit {

    /**
     * toString supplies the label shown for each constant, while name() still returns DAYS, MONTHS
     * or YEARS.
     */
    DAYS {
        @Override
        public String toString() {
            return "dias";
        }
    },
    
    MONTHS {
        @Override
        public String toString() {
            return "meses";
        }
    },
    
    YEARS {
        @Override
        public String toString() {
            return "anos";
        }
    };

}
