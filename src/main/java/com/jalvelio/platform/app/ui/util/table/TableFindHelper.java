/*
 * Finds, row by row and left to right, the next DataTable cell whose trimmed, lower-cased text
 * contains the search text, then selects and scrolls to it. A cursor of the next row and column is
 * kept between calls, so repeated findNext calls step through successive matches, and searching
 * for different text restarts at the top. When the end is reached without a match, the user is
 * told the text was not found or asked whether to wrap around.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.util.GuiHelper;

public class TableFindHelper {
    /**
     * Supplies each cell's searchable text, which may differ from the value the table displays; a
     * null result means the cell is skipped.
     */
    public interface TableFindData {
        public String getText(int rowIndex, int columnIndex);
    }

    private DataTable table;
    private TableFindData tableFindData;
    private String textToFind;
    /**
     * Always points just past the last match, so the next search starts after it and does not find
     * the same cell again.
     */
    private int nextInitialRowToFind;
    private int nextInitialColumnToFind;

    /**
     * Initializes a new instance of TableFindHelper.
     * @param table The table instance.
     * @param tableFindData The TableFindData used to get the data for each table cell.
     */
    public TableFindHelper(DataTable table, TableFindData tableFindData) {
        this.table = table;
        this.tableFindData = tableFindData;
        textToFind = null;
        nextInitialRowToFind = 0;
        nextInitialColumnToFind = 0;
    }

    public void setTextToFind(String textToFind) {
        this.textToFind = textToFind;
    }

    /**
     * Finds the next cell whose text contains a given text, ignoring case and surrounding spaces.
     * @param text The text to search for.
     */
    public void findNext(String text) {
        // textToFind holds normalized text here, so only a real change of search text resets the
        // cursor; a value given through setTextToFind is compared as stored.
        String parsedText = text.trim().toLowerCase();
        if (!parsedText.equals(textToFind)) {
            nextInitialRowToFind = 0;
            nextInitialColumnToFind = 0;
            textToFind = parsedText;
        }
        try {
            boolean continueFind = true;
            while (continueFind) {
                continueFind = false;
                String strValue;
                // Only the first scanned row starts mid-row, at the cursor column; initialJ is
                // reset to 0 after that row.
                int initialJ = nextInitialColumnToFind;
                for (int i = nextInitialRowToFind; i < table.getRowCount(); i++) {
                    for (int j = initialJ; j < table.getColumnCount(); j++) {
                        String rawStrValue = tableFindData.getText(i, j);
                        if (rawStrValue != null) {
                            strValue = rawStrValue.trim().toLowerCase();
                            if (strValue.contains(textToFind)) {
                                table.setRowSelectionInterval(i, i);
                                table.setColumnSelectionInterval(j, j);
                                table.scrollCellToVisible(i, j);
                                // The cursor advances past the match. In a 3x4 table, a match at
                                // (1,3) moves it to (2,0), and a match at (2,3) wraps it to (0,0).
                                if (j == table.getColumnCount() - 1) {
                                    nextInitialColumnToFind = 0;
                                    if (i == table.getRowCount() - 1) {
                                        nextInitialRowToFind = 0;
                                        return;
                                    } else {
                                        nextInitialRowToFind = i + 1;
                                        return;
                                    }
                                } else {
                                    nextInitialColumnToFind = j + 1;
                                    nextInitialRowToFind = i;
                                    return;
                                }
                            }
                        }
                    }
                    initialJ = 0;
                }
                // A cursor at (0,0) means the whole table was scanned from the top without a
                // match. Otherwise only the part after the cursor was scanned, so wrapping to the
                // top can still find earlier cells.
                if (nextInitialRowToFind == 0 && nextInitialColumnToFind == 0) {
                    GuiHelper.showInformation(table, "O texto não foi encontrado.");
                } else {
                    if (GuiHelper.showConfirmation(table, "A localização chegou ao final da tabela. Deseja continuar do início?")) {
                        nextInitialRowToFind = 0;
                        nextInitialColumnToFind = 0;
                        // The loop repeats once from (0,0); if that pass also fails, the not-found
                        // branch ends it.
                        continueFind = true;
                    }
                }
            }
        } catch (Exception ex) {
            // Failures from the data callback or from selection and scrolling are shown in an
            // error dialog rather than propagated.
            GuiHelper.showError(table, ex);
        }
    }
}
