/*
 * Pairs a sample rendering with the mask that produces it. toString returns the sample, so list
 * cells display it while the mask is read on selection.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

public class MaskExample {

    private String example;
    private String mask;

    public MaskExample() {
    }

    public MaskExample(String example, String format) {
        this.example = example;
        this.mask = format;
    }

    public String getExample() {
        return example;
    }

    public String getMask() {
        return mask;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public String toString() {
        return example;
    }

}
