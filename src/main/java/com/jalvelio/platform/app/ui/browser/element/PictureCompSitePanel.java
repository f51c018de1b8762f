/*
 * Shows how one compared picture scored against a set of reference pictures and lets the user
 * inspect each match side by side. The top half pairs a fixed row-header table with a results
 * table. The row header has one comparison per row plus a total-score row, next to the compared
 * picture's value. The results table has one column per reference picture. Both tables are built
 * over the same result arrays from PictureCompSite and scroll together through a shared vertical
 * scroll-bar model. Selecting a results column loads that reference picture's fields through the
 * engine service into the lower-right panel, opposite the compared picture's fields, which init
 * loads once.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.PictureAttribute;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.deprecated.PictureFieldComparison;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@Deprecated
@SuppressWarnings("serial")
public class PictureCompSitePanel extends JPanel
{
    /**
     * Paints row-header cells to look like table header cells by copying the header's border, font
     * and colours, with the label column left-aligned and the value column centred.
     */
    private static class RowHeaderRenderer extends JLabel implements TableCellRenderer
    {
        private PictureCompRowHeaderTableModel rowHeaderTableModel;

        public RowHeaderRenderer(JTable table)
        {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());

            // The cast requires the table to be backed by PictureCompRowHeaderTableModel; any
            // other model throws ClassCastException here.
            rowHeaderTableModel = (PictureCompRowHeaderTableModel)table.getModel();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            // Null values render as empty text rather than the string null.
            setText((value == null) ? "" : value.toString());
            if (column == 0) {
                setHorizontalAlignment(SwingConstants.LEFT);
            } else {
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            return this;
        }
    }

    /**
     * Renders the compared picture's own value for each row, using that row's field from the
     * row-header model to choose between an icon and formatted text.
     */
    private static class ComparedPictureCellRenderer extends JLabel implements TableCellRenderer
    {
        private PictureCompRowHeaderTableModel rowHeaderTableModel;

        public ComparedPictureCellRenderer(JTable table)
        {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setForeground(Color.BLACK);
            setFont(table.getFont());

            rowHeaderTableModel = (PictureCompRowHeaderTableModel)table.getModel();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            // The background is reset on each call because this one label instance is reused to
            // paint every cell of the column.
            setBackground(Color.WHITE);

            // Row 0 has no field, so it falls through to the plain-text branch and shows the empty
            // string the model returns there.
            ElementField field = rowHeaderTableModel.getComparedPictureField(row);
            // Object fields show no text; a PictureAttribute over a LinkField shows the linked
            // element's small icon, and every other case clears the icon so a previous cell's icon
            // does not linger.
            if ((field != null) && (field.getFieldType() == FieldType.OBJECT)) {
                setText("");
                if (field instanceof PictureAttribute) {
                    PictureAttribute att = (PictureAttribute)field;
                    if (att.getEntityField() instanceof LinkField) {
                        LinkField linkField = (LinkField)att.getEntityField();
                        setIcon(linkField.getLinkedElement().getIcon(IconType.SMALL));
                    } else {
                        setIcon(null);
                    }
                } else {
                    setIcon(null);
                }
            } else {
                if (field != null) {
                    // Non-object fields are turned into text by ElementFieldValueFormatter, which
                    // receives the field definition along with the raw value.
                    String strValue = ElementFieldValueFormatter.getText(field, value);
                    setText(strValue);
                } else {
                    setText((value == null) ? "" : value.toString());
                }
                setIcon(null);
            }

            return this;
        }
    }

    /**
     * Draws each results cell with the same icon-or-text rules as the compared-value column, then
     * colours the background from the stored comparison result for that field and reference
     * picture.
     */
    private static class PictureCompRenderer extends JLabel implements TableCellRenderer
    {
        /**
         * Non-negative results use red tones, negative results green, missing results yellow, and
         * the total-score row white; each colour has a stronger variant for the selected column.
         */
        private static final Color COLOR_MATCH_PLUS = new Color(255, 130, 130);
        private static final Color COLOR_MATCH_PLUS_SELECTED = Color.RED;

        private static final Color COLOR_MATCH_MINUS = new Color(180, 255, 180);
        private static final Color COLOR_MATCH_MINUS_SELECTED = Color.GREEN;

        private static final Color COLOR_UNMATCH = new Color(255, 255, 130);
        private static final Color COLOR_UNMATCH_SELECTED = Color.YELLOW;

        private static final Color COLOR_DEFAULT = Color.WHITE;
        private static final Color COLOR_DEFAULT_SELECTED = Color.LIGHT_GRAY;

        private PictureCompTableModel tableModel;
        private PictureCompRowHeaderTableModel rowHeaderTableModel;
        private ElementFieldValueFormatter formatter;

        public PictureCompRenderer(JTable rowHeaderTable, JTable table)
        {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setForeground(Color.BLACK);
            setFont(table.getFont());

            tableModel = (PictureCompTableModel)table.getModel();
            rowHeaderTableModel = (PictureCompRowHeaderTableModel)rowHeaderTable.getModel();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            // The row alone picks the field whose formatting applies, because every column holds
            // the same field in a given row, each for a different reference picture.
            ElementField field = tableModel.getComparedPictureField(row);
            if ((field != null) && (field.getFieldType() == FieldType.OBJECT)) {
                setText("");
                if (field instanceof PictureAttribute) {
                    PictureAttribute att = (PictureAttribute)field;
                    if (att.getEntityField() instanceof LinkField) {
                        LinkField linkField = (LinkField)att.getEntityField();
                        setIcon(linkField.getLinkedElement().getIcon(IconType.SMALL));
                    } else {
                        setIcon(null);
                    }
                } else {
                    setIcon(null);
                }
            } else {
                if (field != null) {
                    String strValue = ElementFieldValueFormatter.getText(field, value);
                    setText(strValue);
                } else {
                    setText((value == null) ? "" : value.toString());
                }
                setIcon(null);
            }

            // Row 0 holds the total score and has no comparison result, so it only ever gets the
            // default colours.
            if (row == 0) {
                if (isSelected) {
                    setBackground(COLOR_DEFAULT_SELECTED);
                } else {
                    setBackground(COLOR_DEFAULT);
                }
            } else {
                // The view column is converted because getCompResultValue indexes result arrays by
                // model position; with three compared fields, row 2 of model column 0 reads
                // element 4 (2 - 1 + 3) of the first result array.
                Short compResultValue = tableModel.getCompResultValue(row, table.convertColumnIndexToModel(column));

                if (compResultValue != null) {
                    if (isSelected) {
                        // A result of exactly zero takes this branch too and gets the red tone.
                        if (compResultValue >= 0) {
                            setBackground(COLOR_MATCH_PLUS_SELECTED);
                        } else {
                            setBackground(COLOR_MATCH_MINUS_SELECTED);
                        }
                    } else {
                        if (compResultValue >= 0) {
                            setBackground(COLOR_MATCH_PLUS);
                        } else {
                            setBackground(COLOR_MATCH_MINUS);
                        }
                    }
                } else {
                    if (isSelected) {
                        setBackground(COLOR_UNMATCH_SELECTED);
                    } else {
                        setBackground(COLOR_UNMATCH);
                    }
                }
            }

            return this;
        }
    }

    /**
     * Presents the result arrays transposed: each array in pictureCompResultsFieldValues becomes a
     * column, and the rows are the total score (row 0) followed by one row per compared field.
     */
    private static class PictureCompTableModel extends AbstractTableModel implements TableModel
    {
        private List<ElementField> comparedPictureFields;
        private Object[] comparedPictureFieldValues;
        private List<ElementField> pictureCompResultsFields;
        private List<Object[]> pictureCompResultsFieldValues;

        /**
         * Each result array holds n reference-picture values, then n comparison results, then the
         * total score, then the reference picture's key, where n is the number of compared fields;
         * these indexes mark those slots.
         */
        int referencePictureStartIndex;
        int referencePictureEndIndex;
        int comparisonStartIndex;
        int comparisonEndIndex;
        int scoreFieldIndex;
        int referencePictureKeyIndex;

        public PictureCompTableModel(List<ElementField> comparedPictureFields,
                Object[] comparedPictureFieldValues, List<ElementField> pictureCompResultsFields,
                List<Object[]> pictureCompResultsFieldValues)
        {
            this.comparedPictureFields = comparedPictureFields;
            this.comparedPictureFieldValues = comparedPictureFieldValues;
            this.pictureCompResultsFields = pictureCompResultsFields;
            this.pictureCompResultsFieldValues = pictureCompResultsFieldValues;

            // With n = 3 the reference values sit at 0 to 2, the comparison results at 3 to 5, the
            // score at 6 and the key at 7.
            referencePictureStartIndex = 0;
            referencePictureEndIndex = this.comparedPictureFields.size() - 1;
            comparisonStartIndex = referencePictureEndIndex + 1;
            comparisonEndIndex = comparisonStartIndex + this.comparedPictureFields.size() - 1;
            scoreFieldIndex = comparisonEndIndex + 1;
            referencePictureKeyIndex = scoreFieldIndex + 1;
        }

        @Override
        public int getColumnCount()
        {
            // The column count is the number of result arrays, one per reference picture; an empty
            // list gives a table with no columns.
            return pictureCompResultsFieldValues.size();
        }

        @Override
        public int getRowCount()
        {
            // One extra row above the compared fields carries the total score.
            return 1 + comparedPictureFields.size();
        }

        @Override
        public String getColumnName(int column)
        {
            // Columns are numbered from 1, so model column 0 is titled #1; selectPicture reuses
            // this title in the reference panel's subtitle.
            return "#" + (column + 1);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Row 0 reads the score slot; row r reads the reference-picture value of field r - 1,
            // since referencePictureStartIndex is 0.
            if (rowIndex == 0) {
                return pictureCompResultsFieldValues.get(columnIndex)[scoreFieldIndex];
            } else {
                return pictureCompResultsFieldValues.get(columnIndex)[rowIndex - 1 + referencePictureStartIndex];
            }
        }

        /**
         * Returns the Short result of comparing field row - 1, reading from the comparison slots,
         * or null for the total-score row; a null stored in the array also comes back as null,
         * which the renderer paints yellow and the tooltip reports as no score.
         */
        public Short getCompResultValue(int row, int column)
        {
            if (row == 0) return null;
            else return (Short)pictureCompResultsFieldValues.get(column)[row - 1 + comparisonStartIndex];
        }

        /**
         * Maps table rows to compared fields by skipping the total-score row; row 0 yields null.
         */
        public ElementField getComparedPictureField(int row)
        {
            if (row == 0) return null;
            else return comparedPictureFields.get(row - 1);
        }

        /**
         * Reads the key that identifies this column's reference picture; selectPicture passes it
         * to loadElement to fetch the full field values.
         */
        public Object getReferencePictureKeyValue(int column)
        {
            return pictureCompResultsFieldValues.get(column)[referencePictureKeyIndex];
        }
    }

    /**
     * Backs the two fixed columns to the left of the results: column 0 names the comparison
     * applied to each field and column 1 shows the compared picture's value for it, with row 0
     * reserved for the total-score label.
     */
    private static class PictureCompRowHeaderTableModel extends AbstractTableModel implements TableModel
    {
        private List<ElementField> comparedPictureFields;
        private Object[] comparedPictureFieldValues;
        private List<ElementField> pictureCompResultsFields;
        private List<Object[]> pictureCompResultsFieldValues;

        int attributeStartIndex;
        int attributeEndIndex;

        public PictureCompRowHeaderTableModel(List<ElementField> comparedPictureFields,
                Object[] comparedPictureFieldValues, List<ElementField> pictureCompResultsFields,
                List<Object[]> pictureCompResultsFieldValues)
        {
            this.comparedPictureFields = comparedPictureFields;
            this.comparedPictureFieldValues = comparedPictureFieldValues;
            this.pictureCompResultsFields = pictureCompResultsFields;
            this.pictureCompResultsFieldValues = pictureCompResultsFieldValues;

            // The per-field comparisons follow the first n entries of pictureCompResultsFields,
            // matching the comparison-result slots of the value arrays, so attributeStartIndex is
            // n.
            attributeStartIndex = this.comparedPictureFields.size();
            attributeEndIndex = attributeStartIndex + this.comparedPictureFields.size();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public int getRowCount()
        {
            return 1 + comparedPictureFields.size();
        }

        @Override
        public String getColumnName(int column)
        {
            if (column == 0) {
                return "";
            } else if (column == 1) {
                return "Fotografia Comparada";
            } else {
                // Any column beyond the two defined ones has no name.
                return null;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0) {
                if (rowIndex == 0) {
                    return "Pontuação Total";
                } else {
                    // Column 0 returns the PictureFieldComparison object itself, so both the cell
                    // text and the tooltip text come from its toString.
                    return getPictureFieldComparison(rowIndex);
                }
            } else if (columnIndex == 1) {
                if (rowIndex == 0) {
                    return "";
                } else {
                    // Row r shows compared value r - 1, so the array must follow the order of
                    // comparedPictureFields.
                    return comparedPictureFieldValues[rowIndex - 1];
                }
            }

            return null;
        }

        /**
         * Row r maps to entry r + n - 1, so with n = 3 row 1 reads entry 3 and row 3 reads entry
         * 5; the cast requires those entries to be PictureFieldComparison instances.
         */
        public PictureFieldComparison getPictureFieldComparison(int row)
        {
            if (row == 0) return null;
            else return (PictureFieldComparison)pictureCompResultsFields.get(row + attributeStartIndex - 1);
        }

        public ElementField getComparedPictureField(int row)
        {
            if (row == 0) return null;
            else return comparedPictureFields.get(row - 1);
        }
    }

    private PictureCompSite pictureCompSite;
    private PictureCompTableModel tableModel;
    private PictureCompRowHeaderTableModel rowHeaderTableModel;
    private JTable jTable;
    private JTable jTableRowHeader;
    /**
     * The lower-left panel shows the compared picture's fields and is filled once in init; the
     * lower-right panel is reloaded for each selected reference picture.
     */
    private PictureCompPicturePanel comparedPicturePanel;
    private PictureCompPicturePanel referencePicturePanel;

    /**
     * initComponents must come first because init places its tables and picture panels into the
     * split panes that initComponents creates.
     */
    public PictureCompSitePanel(PictureCompSite pictureCompSite)
        throws AppException
    {
        this.pictureCompSite = pictureCompSite;
        initComponents();
        init();
    }

    /**
     * Any failure while building the tables or loading the compared picture is wrapped in one
     * AppException, so callers of the constructor see a single exception type.
     */
    private void init() throws AppException
    {
        try
        {
            /* Cabeçalhos */

            rowHeaderTableModel = new PictureCompRowHeaderTableModel(
                pictureCompSite.getComparedPictureFields(),
                pictureCompSite.getComparedPictureFieldValues(),
                pictureCompSite.getPictureCompResultsFields(),
                pictureCompSite.getPictureCompResultsFieldValues());

            // The row header overrides tooltip lookup to describe the comparison under the cursor;
            // only field rows in model column 0 get a tip.
            jTableRowHeader = new JTable(rowHeaderTableModel)
            {
                @Override
                public String getToolTipText(MouseEvent e)
                {
                    String tip = null;
                    Point p = e.getPoint();
                    int rowIndex = rowAtPoint(p);
                    int colIndex = columnAtPoint(p);
                    // Converting to the model index keeps the check on the comparison column even
                    // after the user drags columns into another order.
                    int realColumnIndex = convertColumnIndexToModel(colIndex);

                    if ((rowIndex > 0) && (realColumnIndex == 0)) {
                        StringBuilder strb = new StringBuilder();
                        strb.append("<html>");

                        strb.append("<b>Comparação:</b> ");
                        strb.append(rowHeaderTableModel.getValueAt(rowIndex,
                                realColumnIndex));
                        strb.append("<br>");

                        PictureFieldComparison compAttribute = rowHeaderTableModel.getPictureFieldComparison(rowIndex);

                        // The errorPercentage property is read for every comparison but added to
                        // the tip only when enabled, followed by a percent sign.
                        Property errorPercentageProperty = compAttribute.getProperties().getById("errorPercentage");
                        if (errorPercentageProperty.isEnabled()) {
                            strb.append("<b>");
                            strb.append(errorPercentageProperty.getName());
                            strb.append(":</b> ");
                            strb.append(errorPercentageProperty.getValue());
                            strb.append("%");
                            strb.append("<br>");
                        }

                        strb.append("<b>Pontuação:</b> ");
                        // Non-negative scores get an explicit plus sign, so 5 reads +5 and 0 reads
                        // +0.
                        if (compAttribute.getScore() >= 0) strb.append("+");
                        strb.append(compAttribute.getScore());

                        tip = strb.toString();
                    }

                    return tip;
                }
            };

            jTableRowHeader.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer(jTableRowHeader));
            jTableRowHeader.getColumnModel().getColumn(1).setCellRenderer(new ComparedPictureCellRenderer(jTableRowHeader));

            /* Tabela */

            tableModel = new PictureCompTableModel(pictureCompSite.getComparedPictureFields(),
                pictureCompSite.getComparedPictureFieldValues(), pictureCompSite.getPictureCompResultsFields(),
                pictureCompSite.getPictureCompResultsFieldValues());

            jTable = new JTable(tableModel)
            {
                @Override
                public String getToolTipText(MouseEvent e)
                {
                    String tip = null;
                    Point p = e.getPoint();
                    int rowIndex = rowAtPoint(p);
                    int colIndex = columnAtPoint(p);
                    int realColumnIndex = convertColumnIndexToModel(colIndex);

                    // Row 0 shows the column's total score; every other row spells out the
                    // comparison as the compared value, the operator from getComparison and this
                    // reference picture's value, then the points it produced.
                    if (rowIndex == 0) {
                        StringBuilder strb = new StringBuilder();
                        strb.append("<html><b>Pontuação Total:</b> ");
                        strb.append(tableModel.getValueAt(rowIndex,
                                realColumnIndex));
                        strb.append("</html>");
                        tip = strb.toString();
                    } else {
                        // The result is looked up by model column, so a moved column still reports
                        // its own reference picture's score.
                        Short compResultValue = tableModel.getCompResultValue(rowIndex, realColumnIndex);
                        PictureFieldComparison comparison = rowHeaderTableModel.getPictureFieldComparison(rowIndex);

                        StringBuilder strb = new StringBuilder();
                        strb.append("<html><b>Comparação:</b> ");
                        strb.append(rowHeaderTableModel.getValueAt(rowIndex, 0));
                        strb.append("<br>");

                        Property errorPercentageProperty = comparison.getProperties().getById("errorPercentage");
                        if (errorPercentageProperty.isEnabled()) {
                            strb.append("<b>");
                            strb.append(errorPercentageProperty.getName());
                            strb.append(":</b> ");
                            strb.append(errorPercentageProperty.getValue());
                            strb.append("%");
                            strb.append("<br>");
                        }

                        strb.append("<b>Comparação realizada:</b> ");
                        strb.append(rowHeaderTableModel.getValueAt(rowIndex, 1));
                        strb.append(" ");
                        strb.append(comparison.getComparison());
                        strb.append(" ");
                        strb.append(tableModel.getValueAt(rowIndex, realColumnIndex));
                        strb.append("<br>");

                        if (compResultValue != null) {
                            strb.append("<b>Resultado:</b> ");
                            // Only strictly positive results gain a plus sign here, so 0 prints as
                            // 0, unlike the row-header score, which prints +0.
                            if (compResultValue > 0) strb.append("+");
                            strb.append(compResultValue);
                            strb.append(" pontos");
                        } else {
                            strb.append("<b>Resultado:</b> nenhuma pontuação");
                        }
                        strb.append("</html>");
                        tip = strb.toString();
                    }

                    return tip;
                }
            };

            // Columns keep their own width and the table scrolls horizontally instead of squeezing
            // every reference picture into view.
            jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Selection works on whole columns, one at a time, because each column stands for one
            // reference picture.
            jTable.setColumnSelectionAllowed(true);
            jTable.setRowSelectionAllowed(false);

            // One renderer instance serves all columns; each call sets its text, icon and
            // background afresh.
            PictureCompRenderer pictureCompRenderer = new PictureCompRenderer(jTableRowHeader, jTable);
            // The loop covers the columns present now; a column created later would use the
            // table's default renderer.
            for (int i = 0; i < jTable.getColumnCount(); i++) {
                jTable.getColumnModel().getColumn(i).setCellRenderer(pictureCompRenderer);
            }

            // Only columnSelectionChanged is acted on; the other column-model events are ignored.
            jTable.getColumnModel().addColumnModelListener(new TableColumnModelListener()
                {
                    @Override
                    public void columnAdded(TableColumnModelEvent e) {}
                    @Override
                    public void columnMarginChanged(ChangeEvent e) {}
                    @Override
                    public void columnMoved(TableColumnModelEvent e) {}
                    @Override
                    public void columnRemoved(TableColumnModelEvent e) {}

                    @Override
                    public void columnSelectionChanged(ListSelectionEvent e)
                    {
                        // Adjusting events are skipped so that dragging across columns loads a
                        // reference picture once, when the selection settles; -1 means nothing is
                        // selected.
                        if (! e.getValueIsAdjusting()) {
                            if (jTable.getSelectedColumn() >= 0) {
                                // The view index is passed on, and selectPicture converts it to a
                                // model index itself.
                                selectPicture(jTable.getSelectedColumn());
                            }
                        }
                    }
                });

            /* Monta tabela */

            JScrollPane scrollPaneRowHeader = GuiBuilder.createScrollPane(jTableRowHeader);
            // The header pane never shows a vertical bar and both panes always show a horizontal
            // one, which keeps their viewports the same height so rows stay aligned.
            scrollPaneRowHeader.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPaneRowHeader.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            JScrollPane scrollPane = GuiBuilder.createScrollPane(jTable);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            // Sharing the scroll-bar model makes the results pane's vertical bar move the row
            // header too.
            scrollPane.getVerticalScrollBar().setModel(scrollPaneRowHeader.getVerticalScrollBar().getModel());

            jSplitPaneTop.setLeftComponent(scrollPaneRowHeader);
            jSplitPaneTop.setRightComponent(scrollPane);

            /* Exibição da fotografia comparada */

            Picture comparedPicture = pictureCompSite.getPictureComp().getComparedAlbum().getPicture();
            // All root-scope fields are requested so the lower-left panel can list every field of
            // the compared picture, not only the compared ones.
            ListMap<ElementField> allComparedPictureFields = comparedPicture.getFields(Element.FieldScope.ROOT);

            EngineService server = pictureCompSite.getBrowser().getContext().getEngineService();
            // loadElement takes the model id, the picture id, the requested field ids and the
            // compared picture's key, and its result is indexed alongside those ids.
            Object[] comparedPictureFieldValues = server.loadElement(
                pictureCompSite.getBrowser().getContext().getModel().getId(),
                comparedPicture.getId(), allComparedPictureFields.getIdsSet().toArray(new String[0]),
                pictureCompSite.getComparedPictureKeyValue());

            // The value array is read at the entity field's position in the ListMap, so this
            // relies on loadElement returning values in the order of getIdsSet.
            int index = allComparedPictureFields.indexOf(comparedPicture.getEntityField());
            Object entityKeyValue = comparedPictureFieldValues[index];

            comparedPicturePanel = new PictureCompPicturePanel(
                comparedPicture,
                entityKeyValue,
                pictureCompSite, "Campos da Fotografia Comparada", allComparedPictureFields,
                comparedPictureFieldValues);

            jSplitPaneDown.setLeftComponent(comparedPicturePanel);

            /* Painel da fotografia similar */

            referencePicturePanel = new PictureCompPicturePanel(pictureCompSite);
            jSplitPaneDown.setRightComponent(referencePicturePanel);

            // Both lower panels scroll vertically together through one scroll-bar model.
            referencePicturePanel.getScrollPane().getVerticalScrollBar().setModel(
                comparedPicturePanel.getScrollPane().getVerticalScrollBar().getModel());

            // Configura redimensionamento para que a localização dos divisores seja proporcional
            jSplitPaneTopDown.setResizeWeight(0.5);
            jSplitPaneTop.setResizeWeight(0.5);

            // Seleciona primeira fotografia similar
            jTable.setColumnSelectionInterval(0, 0);
        }
        catch (Exception ex) {
            // The column selection just made fires columnSelectionChanged, which loads the first
            // reference picture; with no result columns that call throws IllegalArgumentException
            // and lands here.
            throw new AppException("Erro na inicialização do painel.", ex);
        }
    }

    /**
     * Reloads the lower-right panel for the given view column: it converts the column to a model
     * index, takes that result's key, loads every root field of the reference album's picture
     * through the engine service, and passes the values to the panel.
     */
    private void selectPicture(int column)
    {
        // The null check skips selection events while the reference panel does not exist yet.
        if (referencePicturePanel != null)
        {
            try
            {
                Picture referencePicture = pictureCompSite.getPictureComp().getReferenceAlbum().getPicture();
                ListMap<ElementField> allReferencePictureFields = referencePicture.getFields(Element.FieldScope.ROOT);

                Object referencePictureKeyValue = tableModel.getReferencePictureKeyValue(jTable.convertColumnIndexToModel(column));

                EngineService server = pictureCompSite.getBrowser().getContext().getEngineService();
                Object[] referencePictureFieldValues = server.loadElement(
                    pictureCompSite.getBrowser().getContext().getModel().getId(),
                    referencePicture.getId(), allReferencePictureFields.getIdsSet().toArray(new String[0]),
                    referencePictureKeyValue);

                // As with the compared picture, the entity key is found at the entity field's
                // position among the requested fields.
                int index = allReferencePictureFields.indexOf(referencePicture.getEntityField());
                Object entityKeyValue = referencePictureFieldValues[index];

                referencePicturePanel.load(
                    referencePicture,
                    entityKeyValue, allReferencePictureFields,
                    referencePictureFieldValues, false);

                // The subtitle ends with the column title, so the first column adds #1.
                referencePicturePanel.setSubtitle("Campos da Fotografia Similar " + tableModel.getColumnName(jTable.convertColumnIndexToModel(column)));
            }
            catch (Exception ex) {
                // Errors are reported through GuiHelper.showError instead of escaping the
                // selection listener.
                GuiHelper.showError(this, ex);
            }
        }
    }

    /**
     * Responds to a model update only by turning off column selection, which stops further
     * reference pictures from being picked; the model argument is not read.
     */
    public void updateModel(Model model)
    {
        jTable.setColumnSelectionAllowed(false);
    }

    /**
     * Delegates to the compared picture panel to open an element site for its entity;
     * MaximumSitesExceededException passes through to the caller.
     */
    public ElementSite exploreComparedPictureEntity() throws MaximumSitesExceededException
    {
        return comparedPicturePanel.exploreEntity();
    }

    /**
     * Delegates to the reference panel to open a site for the currently loaded reference picture's
     * entity, passing the owning site along.
     */
    public ElementSite exploreSelectedReferencePictureEntity() throws MaximumSitesExceededException
    {
        return referencePicturePanel.exploreEntity(pictureCompSite, 2);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // The outer vertical split holds the top split for the tables and the bottom split for the
        // picture panels.
        jSplitPaneTopDown = new javax.swing.JSplitPane();
        jSplitPaneTop = new javax.swing.JSplitPane();
        jSplitPaneDown = new javax.swing.JSplitPane();

        setLayout(new java.awt.BorderLayout());

        jSplitPaneTopDown.setBorder(null);
        jSplitPaneTopDown.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jSplitPaneTop.setBorder(null);
        // Each inner split pane reports its property changes so the other pane's divider can
        // follow.
        jSplitPaneTop.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPaneTopPropertyChange(evt);
            }
        });
        jSplitPaneTopDown.setTopComponent(jSplitPaneTop);

        jSplitPaneDown.setBorder(null);
        jSplitPaneDown.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPaneDownPropertyChange(evt);
            }
        });
        jSplitPaneTopDown.setRightComponent(jSplitPaneDown);

        add(jSplitPaneTopDown, java.awt.BorderLayout.CENTER);
    }
    // </editor-fold>

    boolean isAutoResize = false;
    /**
     * Copies the bottom divider position to the top split. isAutoResize is raised around the call
     * because moving the top divider fires its own property event, which would otherwise copy the
     * position back and bounce between the two panes.
     */
    private void jSplitPaneDownPropertyChange(java.beans.PropertyChangeEvent evt) {
        if (!isAutoResize) {
            if (evt.getPropertyName().equals("dividerLocation")) {
                isAutoResize = true;
                jSplitPaneTop.setDividerLocation(jSplitPaneDown.getDividerLocation());
                isAutoResize = false;
            }
        }
    }

    /**
     * Mirror of the bottom-pane handler, guarded by the same flag so the two dividers follow each
     * other without looping.
     */
    private void jSplitPaneTopPropertyChange(java.beans.PropertyChangeEvent evt) {
        if (!isAutoResize) {
            if (evt.getPropertyName().equals("dividerLocation")) {
                isAutoResize = true;
                jSplitPaneDown.setDividerLocation(jSplitPaneTop.getDividerLocation());
                isAutoResize = false;
            }
        }
    }

    // Variables declaration
    private javax.swing.JSplitPane jSplitPaneDown;
    private javax.swing.JSplitPane jSplitPaneTop;
    private javax.swing.JSplitPane jSplitPaneTopDown;
    // End of variables declaration
}
