package com.jalvelio.platform.app.main;

import com.jalvelio.platform.core.CoreConstants;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialog that displays a simple about box.
 */
class AboutDialog extends JDialog { // NOPMD
    private JLabel jLabelAppCopyright;
    private JLabel jLabelAppName;
    private JLabel jLabelAppVersion;
    private JLabel jLabelBackground;
    private JPanel jPanelAboutLogo;
    private JPanel jPanelContent;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaLegalNotes;

    public AboutDialog(Frame parent) {
        // True makes the dialog modal, so setVisible blocks the caller until the dialog closes.
        super(parent, true);
        initComponents();
        setTitle(AppEnv.getAppSpecification().getTitle());
        // The widgets were already packed inside initComponents, so the dialog has a size to
        // center against the parent.
        setLocationRelativeTo(parent);
        // Overwrites the placeholder text set in initComponents.
        jLabelAppCopyright.setText("© 2018 Exemplar Sistemas. Todos os direitos reservados.");
        jTextAreaLegalNotes.setText("Atenção: Este software é protegido por leis de direito autoral e tratados internacionais relativos a direitos autorais, bem como por outras legislações e tratados sobre propriedade intelectual. A reprodução ou distribuição não autorizada deste programa ou de qualquer parte dele resultará em severas punições civis e criminais, e os infratores serão punidos sob máxima extensão possível dentro da lei.");
        // Moves the caret to the start so the scroll pane shows the top of the long notice instead
        // of its end.
        jTextAreaLegalNotes.setCaretPosition(0);
        // Packs again so the layout accounts for the final texts.
        pack();
    }

    private void initComponents() {
        jPanelAboutLogo = new JPanel();
        jLabelBackground = new JLabel();
        jPanelContent = new JPanel();
        jLabelAppName = new JLabel();
        jLabelAppVersion = new JLabel();
        jLabelAppCopyright = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaLegalNotes = new JTextArea();

        // Closing the window disposes the dialog rather than hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Fixed background color for the logo strip.
        jPanelAboutLogo.setBackground(new java.awt.Color(41, 128, 185));
        jPanelAboutLogo.setBorder(BorderFactory.createEmptyBorder(10, 1, 10, 1));
        jPanelAboutLogo.setMaximumSize(new java.awt.Dimension(445, 273));
        jPanelAboutLogo.setPreferredSize(new java.awt.Dimension(130, 130));
        jPanelAboutLogo.setLayout(new BorderLayout());

        jLabelBackground.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelBackground.setIcon(new ImageIcon(getClass().getResource("/com/jalvelio/platform/app/resource/images/Jalvelio_Logo_White_H100.png"))); // NOI18N
        jPanelAboutLogo.add(jLabelBackground, BorderLayout.CENTER);

        getContentPane().add(jPanelAboutLogo, BorderLayout.NORTH);

        jPanelContent.setLayout(new GridBagLayout());

        // Enlarges the inherited font by 5 points; the version label below adds 1 point.
        jLabelAppName.setFont(jLabelAppName.getFont().deriveFont(jLabelAppName.getFont().getSize() + 5f));
        jLabelAppName.setText(AppEnv.getAppSpecification().getTitle());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(20, 5, 10, 5);
        jPanelContent.add(jLabelAppName, gridBagConstraints);

        jLabelAppVersion.setFont(jLabelAppVersion.getFont().deriveFont(jLabelAppVersion.getFont().getSize() + 1f));
        jLabelAppVersion.setText("Versão: " + CoreConstants.VERSION);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 5, 15, 5);
        jPanelContent.add(jLabelAppVersion, gridBagConstraints);

        jLabelAppCopyright.setText("<Copyright>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(10, 10, 15, 10);
        jPanelContent.add(jLabelAppCopyright, gridBagConstraints);

        jTextAreaLegalNotes.setEditable(false);
        // 40 columns by 8 rows sets the notes area's preferred size; word wrapping keeps lines
        // within that width.
        jTextAreaLegalNotes.setColumns(40);
        jTextAreaLegalNotes.setLineWrap(true);
        jTextAreaLegalNotes.setRows(8);
        jTextAreaLegalNotes.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaLegalNotes);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Only the notes cell has weights and fills both ways, so any extra space goes to the
        // scroll pane.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        jPanelContent.add(jScrollPane1, gridBagConstraints);

        getContentPane().add(jPanelContent, BorderLayout.CENTER);

        pack();
    }
}
