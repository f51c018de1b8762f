/*
 * Detail panel for field converter steps that adds one tab holding a ConversionFieldsPanel.
 * setNode casts the node to FieldConverter and hands it to that panel, so any node passed in must
 * be a FieldConverter. selectChildNode sends ConversionField children to that tab and every other
 * child to the inherited panel.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform.converter;

import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.ConversionField;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.FieldConverter;

public class DefaultFieldConverterDetailsPanel extends DefaultDataStepDetailsPanel
{
    private ConversionFieldsPanel conversionFieldsPanel;
    private FieldConverter fieldConverter = null;

    public DefaultFieldConverterDetailsPanel()
    {
        super();
        conversionFieldsPanel = new ConversionFieldsPanel();
        addTab("Campos a Converter", conversionFieldsPanel);
    }

    @Override
    public void setNode(Node node)
    {
        super.setNode(node);
        // The cast is what requires a FieldConverter here; other node types fail with a
        // ClassCastException.
        fieldConverter = (FieldConverter) node;
        conversionFieldsPanel.setFieldConverter(fieldConverter);
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId)
    {
        if( childNode instanceof ConversionField )
        {
            setSelectedTab(conversionFieldsPanel);
            conversionFieldsPanel.selectConversionField((ConversionField) childNode);
        }
        else
        {
            super.selectChildNode(childNode, propertyId);
        }
    }

}
