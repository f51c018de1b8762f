/*
 * Edits a field's display mask: a category list on the left picks a subpanel that builds the mask,
 * and a live example renders a sample value through it. Subpanels report their mask through one
 * shared change listener, which stores it and refreshes the example. General or an unknown
 * category resets the mask to the empty default. Masks are held without the "mask: " prefix;
 * getFinalMask adds it and setMask strips it, so a stored format round-trips.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

public class MaskEditPanel extends JPanel {

    /**
     * Marker put before the mask in the stored format string and passed with it to FieldUtil when
     * rendering the example.
     */
    public static final String MASK_PREFIX = "mask: ";

    private static final String GENERAL = "Geral";
    private static final String DECIMAL_NUMBER = "Número decimal";
    private static final String CURRENCY = "Moeda";
    private static final String PERCENTAGE = "Porcentagem";
    private static final String DATE = "Data";
    private static final String CUSTOM = "Customizado";

    /**
     * Decides which categories are offered and how the example input is parsed and rendered.
     */
    private FieldType fieldType;

    /**
     * Value that General and unknown categories fall back to; this class never reassigns it, so
     * that fallback is the empty mask.
     */
    private String defaultMask = "";
    /**
     * Current mask without prefix, written by setMask, by the change listener and by the General
     * reset.
     */
    private String mask = "";

    private ChangeListener maskChangeListener;
    private MaskEditSubpanel currentPanel;

    private JLabel jLabel1;
    private JLabel jLabelExampleResult;
    private JLabel jLabelExampleTitle;
    private JLabel jLabelFiller;
    private JList jListCategories;
    private JPanel jPanelCategories;
    private JPanel jPanelConfig;
    private JPanel jPanelEdition;
    private JPanel jPanelExample;
    private JScrollPane jScrollPane1;
    private JTextField jTextFieldExampleInput;

    public MaskEditPanel(Node node) {
        initComponents();
        // Casts the node to Field, so the node passed in must be a Field.
        fieldType = ((Field)node).getFieldType();
        maskChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                mask = ((MaskEditSubpanel)e.getSource()).getMask();
                updateExample();
            }
        };
        // Every type gets General. NUMBER adds decimal, currency, percentage and custom, and
        // DATE_TIME adds date and custom. Any other type gets only General, and its example shows
        // the input unchanged.
        DefaultListModel listModel = new DefaultListModel();
        listModel.addElement(GENERAL); //Todos os campos
        if (fieldType == FieldType.NUMBER) {
            jTextFieldExampleInput.setText("39553,98");
            listModel.addElement(DECIMAL_NUMBER);
            listModel.addElement(CURRENCY);
            listModel.addElement(PERCENTAGE);
            listModel.addElement(CUSTOM);
        } else if (fieldType == FieldType.DATE_TIME) {
            jTextFieldExampleInput.setText("31/03/2005 23:12:04.13");
            listModel.addElement(DATE);
            listModel.addElement(CUSTOM);
        }
        jListCategories.setModel(listModel);
        // This selection fires the category listener, which resolves General, resets the mask and
        // renders the example before the call below.
        jListCategories.setSelectedIndex(0);
        updateExample();
    }

    private void updateExample() {
        String inputText = jTextFieldExampleInput.getText();
        try {
            // NUMBER treats empty input as 0 and passes the prefix even with an empty mask; for
            // example, "39553,98" with mask "0,00" is rendered with "mask: 0,00".
            if (fieldType == FieldType.NUMBER) {
                Double inputNumber;
                if (!inputText.isEmpty()) {
                    inputNumber = (Double)FieldUtil.parseFieldValue(FieldType.NUMBER, inputText);
                } else {
                    inputNumber = 0d;
                }
                jLabelExampleResult.setText(FieldUtil.toStringValue(FieldType.NUMBER, inputNumber, MASK_PREFIX+mask));
            } else if (fieldType == FieldType.DATE_TIME) {
                Date inputDate = (Date)FieldUtil.parseFieldValue(FieldType.DATE_TIME, inputText);
                // DATE_TIME passes an empty format when no mask is set, rather than a bare prefix.
                if (!mask.isEmpty()) {
                    jLabelExampleResult.setText(FieldUtil.toStringValue(FieldType.DATE_TIME, inputDate, MASK_PREFIX+mask));
                } else {
                    jLabelExampleResult.setText(FieldUtil.toStringValue(FieldType.DATE_TIME, inputDate, ""));
                }
            } else {
                jLabelExampleResult.setText(inputText);
            }
        } catch (Exception ex) {
            jLabelExampleResult.setText("<html><font color='red'>Máscara inválida.</font></html>");
        }
        repaint();
    }

    public String getMask() {
        return mask;
    }

    public String getFinalMask() {
        // Example: mask "0,00" gives "mask: 0,00", while an empty mask gives "" rather than the
        // bare prefix.
        if (mask.isEmpty()) {
            return "";
        } else {
            return MASK_PREFIX+mask;
        }
    }

    public void setMask(String mask) {
        // Null or empty input leaves the mask and category untouched. Otherwise selecting Custom
        // fires the listener, which builds a CustomMaskSubpanel seeded with the stripped mask and
        // reports it back. For a type with no Custom entry the selection does nothing, but the
        // mask is still stored and returned by getFinalMask.
        if ((mask!=null) && !mask.isEmpty()) {
            this.mask = removeMaskPrefix(mask);
            jListCategories.setSelectedValue(CUSTOM, true);
        }
    }

    private String removeMaskPrefix(String maskWithPrefix) {
        // replaceAll reads the argument as a regex, which this prefix matches literally, and
        // removes every occurrence; for example, "mask: DD/MM/YYYY" becomes "DD/MM/YYYY".
        return maskWithPrefix.replaceAll(MASK_PREFIX, "");
    }

  @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelCategories = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListCategories = new JList<>();
        jPanelEdition = new JPanel();
        jPanelExample = new JPanel();
        jLabelExampleTitle = new JLabel();
        jLabelFiller = new JLabel();
        jTextFieldExampleInput = new JTextField();
        jLabelExampleResult = new JLabel();
        jPanelConfig = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());

        jPanelCategories.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jPanelCategories.setLayout(new BorderLayout());

        jLabel1.setText("Categorias:");
        jPanelCategories.add(jLabel1, BorderLayout.NORTH);

        jScrollPane1.setMinimumSize(new Dimension(150, 23));
        jScrollPane1.setPreferredSize(new Dimension(150, 130));

        jListCategories.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jListCategories.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                jListCategoriesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListCategories);

        jPanelCategories.add(jScrollPane1, BorderLayout.CENTER);

        add(jPanelCategories, BorderLayout.WEST);

        jPanelEdition.setLayout(new BorderLayout());

        // Two rows of two cells: the title and an empty filler above, the sample input and the
        // rendered result below.
        jPanelExample.setLayout(new GridLayout(2, 2, 5, 0));

        jLabelExampleTitle.setText("Exemplo:");
        jPanelExample.add(jLabelExampleTitle);
        jPanelExample.add(jLabelFiller);

        // Placeholders: the constructor replaces the input text only for NUMBER and DATE_TIME, and
        // updateExample replaces the result text.
        jTextFieldExampleInput.setText("39");
        jTextFieldExampleInput.setEnabled(false);
        jTextFieldExampleInput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTextFieldExampleInputKeyReleased(evt);
            }
        });
        jPanelExample.add(jTextFieldExampleInput);

        jLabelExampleResult.setText("jLabel3");
        jPanelExample.add(jLabelExampleResult);

        jPanelEdition.add(jPanelExample, BorderLayout.NORTH);

        jPanelConfig.setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));
        jPanelConfig.setLayout(new BorderLayout());
        jPanelEdition.add(jPanelConfig, BorderLayout.CENTER);

        add(jPanelEdition, BorderLayout.CENTER);
    }

    private void jListCategoriesValueChanged(ListSelectionEvent evt) {
        // A cleared selection (index -1) changes nothing, so the previous subpanel and mask stay.
        if (jListCategories.getSelectedIndex() >= 0) {
            String category = (String)jListCategories.getModel().getElementAt(jListCategories.getSelectedIndex());

            if (currentPanel != null) {
                // The old subpanel is removed before the new one is added, so the config area
                // holds at most one.
                jPanelConfig.remove(currentPanel);
            }

            // Each selection builds a fresh subpanel, so edits made in a subpanel are lost when
            // its category is chosen again.
            switch(category) {
                case DECIMAL_NUMBER : {
                    currentPanel = new NumberMaskSubpanel(NumberMaskSubpanel.NumberType.DECIMAL_NUMBER);
                        break;
                }
                case CURRENCY : {
                    currentPanel = new NumberMaskSubpanel(NumberMaskSubpanel.NumberType.CURRENCY_NUMBER);
                        break;
                }
                case PERCENTAGE : {
                    currentPanel = new NumberMaskSubpanel(NumberMaskSubpanel.NumberType.PERCENTAGE_NUMBER);
                        break;
                }
                case GENERAL : {
                    currentPanel = null;
                        break;
                }
                case CUSTOM : {
                    currentPanel = new CustomMaskSubpanel(fieldType, mask);
                        break;
                }
                case DATE : {
                    currentPanel = new DateHourMaskSubpanel();
                        break;
                }
                default : {
                    currentPanel = null;
                        break;
                }
            }
            // The listener is attached only after construction, so the subpanel builds its
            // initial mask here and reports it. General and unknown categories reset mask to
            // defaultMask.
            if (currentPanel != null) {
                currentPanel.setChangeListener(maskChangeListener);
                jPanelConfig.add(currentPanel, BorderLayout.CENTER);
                currentPanel.updateMask();
            } else {
                mask = defaultMask;
                updateExample();
            }

            // Revalidates so the swapped subpanel is laid out and painted.
            repaint();
            validate();
        }
    }

    private void jTextFieldExampleInputKeyReleased(KeyEvent evt) {
        updateExample();
    }

}
