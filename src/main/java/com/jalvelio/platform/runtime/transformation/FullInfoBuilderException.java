/*
 * Checked exception a builder throws when its record limit is reached.
 */
package com.jalvelio.platform.runtime.transformation;

public class FullInfoBuilderException extends Exception{

    public FullInfoBuilderException(){
        super("The info builder is full and cannot process more data.");
    }

}
