package com.jalvelio.platform.app.ui.util.table;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Tabela de exibição de dados.
 * A altura das linhas é recalculada ao mudar a fonte.
 */
public class DataTable extends AdvancedTable {

    /**
     * Margem do texto à altura da linha.
     */
    private static final int HEIGHT_MARGIN = 2;

    /**
     * Flag que indica que a primeira renderização está para ser feita.
     */
    private boolean firstPaint = true;

    /**
     * Construtor de DataTable.
     */
    public DataTable() {
        init();
    }

    /**
     * Construtor de DataTable.
     *
     * @param tableModel Modelo de dados da tabela.
     */
    public DataTable(TableModel tableModel) {
        super(tableModel);
        init();
    }

    /**
     * Inicializa o componente.
     */
    private void init() {
        // Sobrecarrega o tableHeader padrão para exibir o nome da coluna correspondente na tooltip da header.
        this.setTableHeader(new JTableHeader(this.getColumnModel()) {

            // Sobrecarga do método para um ToolTip em cada coluna com o nome do campo correspondente.
            @Override
            public String getToolTipText(MouseEvent e) {
                // -1 when the mouse is outside every column, and then no tooltip is shown.
                int colIndex = columnAtPoint(e.getPoint());
                if (colIndex >= 0) {
                    return getColumnModel().getColumn(colIndex).getHeaderValue().toString();
                } else {
                    return null;
                }
            }

        });
    }

    /**
     * Redefina o método e seta a flag de fonte alterada como true, fazendo com que a próxima renderização recalcule a altura da linha.
     *
     * @param f Nova fonte da tabela.
     */
    @Override
    public void setFont(Font f) {
        // Forces the row height to be recalculated on the next paint.
        firstPaint = true;
        super.setFont(f);
    }

    /**
     * Calcula o valor da altura fixa das linhas da tabela, definido a propriedade rowHeigh.
     *
     * @param g Objeto graphic que renderiza a tabela.
     */
    private void calcFixedHeight(Graphics g) {
        g.setFont(getFont());
        // Example: a font height of 15 gives a row height of 17.
        setRowHeight(g.getFontMetrics().getHeight() + HEIGHT_MARGIN);
        firstPaint = false;
    }

    /**
     * No método paint (do contexto gráfico informado) é chamado o método original da classe JTable (super.paint) e na primeira vez, calcula o
     * tamanho fixo das linhas.
     *
     * @param g Objeto graphic que renderiza a tabela.
     */
    @Override
    public void paint(Graphics g) {
        // The first paint after construction or a font change only sets the row height and draws
        // nothing. setRowHeight requests a repaint, and that repaint draws the table.
        if (firstPaint) {
            // Seta a altura fixa das linhas.
            calcFixedHeight(g);
            // Não continua nesta primeira execução, pois os ajustes precisam ser feitos.
            return;
        }
        super.paint(g);
    }

}
