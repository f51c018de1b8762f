/*
 * Checked exception thrown when chart series data holds a null value.
 */
package com.jalvelio.platform.app.ui.browser.element.visualization;

public class NullChartSeriesDataException extends Exception {

    public NullChartSeriesDataException(String msg) {
        super(msg);
    }

}
