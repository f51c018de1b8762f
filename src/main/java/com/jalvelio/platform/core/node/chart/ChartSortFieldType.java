/*
 * Two-constant enum, PRIMARY and SECONDARY, whose toString returns a label looked up in CoreBundle
 * once per constant when the constant is initialized.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ChartSortFieldType")
public enum ChartSortFieldType {

  PRIMARY {
    private final String text = CoreBundle.getString("ChartSortFieldType.PRIMARY");

    @Override
    public String toString() {
      return this.text;
    }
  },
  SECONDARY {
    private final String text = CoreBundle.getString("ChartSortFieldType.SECONDARY");

    @Override
    public String toString() {
      return this.text;
    }
  }
}
