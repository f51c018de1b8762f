/*
 * Renders one license as a read-only grid of title and value labels. initComponents lays out five
 * label pairs with placeholder texts. The constructor then fills each value from the license
 * features, marks an expired date in red, and hides the tag and host name pairs when those
 * features are null or empty.
 */
package com.jalvelio.platform.workbench.license;

import com.jalvelio.license.core.License;
import com.jalvelio.platform.util.DateUtil;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class LicenseInfoPanel extends JPanel {

    private final License license;

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabelCustomerName = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabelProductEdition = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabelExpirationDate = new javax.swing.JLabel();
        jLabelTagTitle = new javax.swing.JLabel();
        jLabelTag = new javax.swing.JLabel();
        jLabelHostnameTitle = new javax.swing.JLabel();
        jLabelHostname = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Five rows by two columns with 10 pixels of vertical gap; each title label is added right
        // before its value, so the add order decides the pairs.
        setLayout(new java.awt.GridLayout(5, 2, 0, 10));

        jLabel1.setText("Cliente:");
        add(jLabel1);

        // Placeholder text only: the constructor overwrites every value label that stays visible.
        jLabelCustomerName.setText("jLabel1");
        add(jLabelCustomerName);

        jLabel3.setText("Produto:");
        add(jLabel3);

        jLabelProductEdition.setText("jLabel1");
        add(jLabelProductEdition);

        jLabel5.setText("Data de Expiração:");
        add(jLabel5);

        jLabelExpirationDate.setText("jLabel1");
        add(jLabelExpirationDate);

        jLabelTagTitle.setText("Etiqueta:");
        add(jLabelTagTitle);

        jLabelTag.setText("jLabel1");
        add(jLabelTag);

        jLabelHostnameTitle.setText("Hostname:");
        add(jLabelHostnameTitle);

        jLabelHostname.setText("jLabel1");
        add(jLabelHostname);
    }

    /**
     * initComponents must run before the labels are filled because it creates them.
     */
    public LicenseInfoPanel(License license) {
        initComponents();

        this.license = license;

        DateUtil dateUtil = new DateUtil();

        jLabelCustomerName.setText(license.getFeature("customerName"));
        // For example, productName "Jalvelio Workbench" with productEdition "Pro" shows
        // "Jalvelio Workbench Pro".
        jLabelProductEdition.setText(license.getFeature("productName") + " " + license.getFeature("productEdition"));
        if (license.isExpired()) {
            // An expired license shows the formatted date in bold red HTML with the "(Licença
            // expirada)" suffix, while an unexpired one shows the plain date.
            jLabelExpirationDate.setText("<html><b><font color='red'>" + dateUtil.formatDate(license.getExpirationDate())
                    + " (Licença expirada)" + "</font></b></html>");
        } else {
            jLabelExpirationDate.setText(dateUtil.formatDate(license.getExpirationDate()));
        }

        // Optional fields hide their row when absent
        if (license.getFeature("tag") == null || license.getFeature("tag").isEmpty()) {
            jLabelTag.setVisible(false);
            jLabelTagTitle.setVisible(false);
        } else {
            // Wrapping the text in html makes the label render the tag as HTML.
            jLabelTag.setText("<html>" + license.getFeature("tag") + "</html>");
        }

        if (license.getFeature("hostName") == null || license.getFeature("hostName").isEmpty()) {
            jLabelHostname.setVisible(false);
            jLabelHostnameTitle.setVisible(false);
        } else {
            jLabelHostname.setText(license.getFeature("hostName"));
        }

        // validate and repaint refresh the layout after the label texts and visibility have
        // changed.
        validate();
        repaint();
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabelCustomerName;
    private javax.swing.JLabel jLabelExpirationDate;
    private javax.swing.JLabel jLabelHostname;
    private javax.swing.JLabel jLabelHostnameTitle;
    private javax.swing.JLabel jLabelProductEdition;
    private javax.swing.JLabel jLabelTag;
    private javax.swing.JLabel jLabelTagTitle;
}
