package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.ConstantValue;
import com.jalvelio.platform.core.node.lang.Score;
import com.jalvelio.platform.core.node.lang.Switch;
import com.jalvelio.platform.core.node.lang.Value;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

/**
 * GUI panel for editing a value.
 * Collects the properties of {@link Value}.
 *
 * @see Value
 */
public class ValueDetailsPanel extends NodeDetailsPanel {

    /**
     * Replaced, not edited, whenever the user picks a type in the combo box; the callback receives
     * each new instance.
     */
    private Value value;
    private NodeDetailsPanel detailsPanel;
    private DefaultValueType defaultValueType;

    private Callback callback;
    /**
     * True while the combo box is filled or set from code, so those selection events neither
     * create a new value nor rebuild the bottom panel.
     */
    private boolean loading;

    /**
     * Called when the value is created by user.
     * Value can be created using the type JComboBox of this panel.
     */
    public interface Callback {

        /**
         * Called when a {@link Value} is created by user through
         * the type selection of this panel.
         *
         * @param value new inner value
         */
        void onCreateValue(Value value);
    }

    /**
     * Constructs Value panel
     * @param callback a Callback
     *
     * @see Callback
     */
    public ValueDetailsPanel(Callback callback) {
        initComponents();

        this.callback = callback;

        // Adding the first item to the empty combo box selects it and fires a SELECTED event; the
        // flag stops that event from creating a value.
        loading = true;

        jComboBoxValueType.removeAllItems();
        jComboBoxValueType.addItem(SpecRegistry.get(ConstantValue.class));
        jComboBoxValueType.addItem(SpecRegistry.get(CalculatedValue.class));
        jComboBoxValueType.addItem(SpecRegistry.get(Switch.class));
        jComboBoxValueType.addItem(SpecRegistry.get(Score.class));
        jComboBoxValueType.setRenderer(new IconifiableListRenderer());

        loading = false;
    }

    private void jComboBoxValueTypeItemStateChanged(ItemEvent evt) {
        // Each change also fires DESELECTED for the old item, so only SELECTED is acted on.
        if (!loading && evt.getStateChange() == ItemEvent.SELECTED) {
            Spec spec = (Spec)jComboBoxValueType.getSelectedItem();

            // The previous value is dropped; the callback must attach the new one wherever the old
            // one was held.
            value = (Value)NodeBuilder.createDefaultInstance(spec);
            callback.onCreateValue(value);
            configureBottomPanel();
        }
    }

    /**
     * Gets current value represented by this panel.
     *
     * @return {@link Value} current value panel
     * @see NodeDetailsPanel
     */
    @Override
    public Node getNode() {
        return value;
    }

    /**
     * Sets specific value shows it node into the panel
     *
     * @param node Value to set
     */
    @Override
    public void setNode(Node node) {
        value = (Value)node;

        // setSelectedItem fires SELECTED, which would otherwise replace the given node with a
        // fresh default instance.
        loading = true;
        jComboBoxValueType.setSelectedItem(value.getSpec());
        loading = false;

        // Must come after loading is reset, because configureBottomPanel does nothing while
        // loading is true.
        configureBottomPanel();
    }

    private void configureBottomPanel() {
        if (!loading) {
            // Only one child panel sits in jPanelBottom at a time; the old one ends editing and is
            // disposed before removal.
            if (detailsPanel != null) {
                detailsPanel.stopEdit();
                detailsPanel.dispose();
                jPanelBottom.remove(detailsPanel);
            }

            // Needs a model context already set on this panel before a node is set or a type is
            // picked.
            detailsPanel = getModelContext().getPanelManager().getPanelForNode(value);
            detailsPanel.setModelContext(getModelContext());
            detailsPanel.setNode(value);

            // Only these two panel kinds take the default value type; it stays null unless
            // setDefaultValueType was called first.
            if (detailsPanel instanceof CalculatedValueDetailsPanel) {
                ((CalculatedValueDetailsPanel)detailsPanel).setDefaultValueType(defaultValueType);
            } else
            if (detailsPanel instanceof SwitchDetailsPanel) {
                ((SwitchDetailsPanel)detailsPanel).setDefaultValueType(defaultValueType);
            }

            // Called after the node and default type are set, so preparation sees both.
            detailsPanel.prepare();
            jPanelBottom.add(detailsPanel, BorderLayout.CENTER);

            // The panel may already be on screen, so the changed container is laid out and
            // repainted again.
            repaint();
            validate();
        }
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // With no node set yet there is no child panel, and the call is ignored.
        if (detailsPanel != null) {
            detailsPanel.selectChildNode(childNode, propertyId);
        }
    }

    /**
     * Gets default value type
     *
     * @return DefaultValueType
     *
     * @see DefaultValueType
     */
    public DefaultValueType getDefaultValueType() {
        return defaultValueType;
    }

    /**
     * Sets default value type
     *
     * @param defaults a DefaultValueType
     *
     * @see DefaultValueType
     */
    public void setDefaultValueType(DefaultValueType defaults) {
        this.defaultValueType = defaults;
    }

    /**
     * Gets details panel represents an node (value)
     *
     * @return NodeDetailsPanel
     *
     * @see NodeDetailsPanel
     */
    public NodeDetailsPanel getDetailsPanel() {
        return detailsPanel;
    }

    /**
     * Gui initialisation
     */
    private void initComponents() {
        jPanelBottom = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxValueType = new javax.swing.JComboBox<>();

        setLayout(new java.awt.BorderLayout());

        jPanelBottom.setLayout(new java.awt.BorderLayout());

        add(jPanelBottom, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Tipo:");
        jPanel2.add(jLabel1);

        // Placeholder items, cleared and replaced in the constructor.
        jComboBoxValueType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {
                "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxValueType.setPreferredSize(new java.awt.Dimension(250, 27));
        jComboBoxValueType.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxValueTypeItemStateChanged(evt);
            }
        });
        jPanel2.add(jComboBoxValueType);

        add(jPanel2, java.awt.BorderLayout.NORTH);
    }

    private javax.swing.JComboBox jComboBoxValueType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelBottom;
}
