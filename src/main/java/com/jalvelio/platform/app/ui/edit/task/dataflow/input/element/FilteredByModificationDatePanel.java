package com.jalvelio.platform.app.ui.edit.task.dataflow.input.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.DateSelectionDialog;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.runtime.task.dataflow.input.GetOrSetLastModificationDateOperation;
import com.jalvelio.platform.core.runtime.task.dataflow.input.GetOrSetLastModificationDateResult;
import com.jalvelio.platform.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel de configuração do filtro por data de atualização da entrada de dados.
 */	
class FilteredByModificationDatePanel extends JPanel {	    
	
	// Serciço de conversão de data
	private DateUtil dateUtil;
	
	// Mediador da edição
	private ElementDataInputDetailsMediator mediator;	
	
    // A última data de execução
    private Date lastModificationDate;    
	
	/**
	 * Construtor.
	 */
	public FilteredByModificationDatePanel() {
		
		// Inicializa os componetes
		initComponents();
		
		// Inicializa o serviço de conversão de data
		dateUtil = new DateUtil();
		
		// A última data de execução
		lastModificationDate = null;
	}

	/**
	 * Define o mediador da edição correente.
	 * @param mediator O mediador da edição correente.
	 */
	public void setMediator(ElementDataInputDetailsMediator mediator) {
		
		// Grava a propriedade
		this.mediator = mediator;
	}
	
	/**
	 * Atualiza os dados do ponel.
	 */
	public void refreshData() {

		// Obtém o elemento fonte de dados de entrada
		Element sourceElement = mediator.getElementDataInput().getSourceElement();			
		
		// Oorigem dos dados é diferente de nula, e tem um campo ModificationDate ?
		if ((sourceElement != null) && (sourceElement.getModificationDateField() != null)) {

			// Define a propriedade utilização dos filtro de ultima atualização
			jCheckBoxFilteredByModificationDate.setSelected(mediator.getElementDataInput().isFilteredByModificationDate());

			// If reading fails, the exception comes before the assignment, so the cached date
			// keeps its previous value. The checkbox above already shows the saved flag.
			try {
				
				// Obtém a última data de execução
				lastModificationDate = getLastModificationDate();				
				
				// Atualiza os componentes da informação da última data de execução
				configureLastModificationDateComponents();
				
			} catch (AppException ex) {

				// Atualiza os componentes com erro
				configureLastModificationDateError();				
				
				// Exibe a mensagem de erro
				GuiHelper.showError(this, 
						"Não foi possível obter a data da última atualização utilizada na última execução.", ex);
			}

		} else {

			// Não há campo de ultima atualização, define nula a última data de execução
			lastModificationDate = null;
			
			// Atualiza os componentes
			configureLastModificationDateComponents();			
		}
	}
	
	/**
	 * Atualiza através da última data de execução, as componentes com erro de leitura.
	 */
	private void configureLastModificationDateError() {
		
		// Não exibe a data da última execução
		jTextFieldNextExecution.setText("");	
		
		// Desabilita os componentes de configuração
		jButtonResetLastModificationDate.setEnabled(false);
		// Only the two buttons are disabled. The checkbox and the reload button keep their state,
		// so the user can still toggle the filter or retry.
		jButtonSetLastModificationDate.setEnabled(false);						
	}
	
	/**
	 * Atualiza os componentes da informação da última data de execução
	 */
	private void configureLastModificationDateComponents() {		
		
		// Obtém o elemento fonte de dados de entrada
		Element sourceElement = mediator.getElementDataInput().getSourceElement();			
		
		// Oorigem dos dados é diferente de nula, e tem um campo ModificationDate ?
		if ((sourceElement != null) && (sourceElement.getModificationDateField() != null)) {
			
			// Habilita o checkbox da configuração de utilização de filtro
			jCheckBoxFilteredByModificationDate.setEnabled(true);

			// Lê a configuração de utilização de filtro
			boolean isFilteredByModDate = mediator.getElementDataInput().isFilteredByModificationDate();
			jCheckBoxFilteredByModificationDate.setSelected(isFilteredByModDate);
			
			// Habilita ou desabilita os componentes da última data de execução
			jTextFieldNextExecution.setEnabled(isFilteredByModDate);
			// Enablement follows the saved flag rather than the checkbox. The null-date branch
			// below may switch the reset button off again, so these lines must run first.
			jButtonResetLastModificationDate.setEnabled(isFilteredByModDate);
			jButtonSetLastModificationDate.setEnabled(isFilteredByModDate);			
			
			// No stored date means the next run loads every record. Resetting would only store
			// null again, so the reset button is turned off here. This overrides the enablement
			// set above, so it must come after it.
			if (lastModificationDate == null) {
				
				// Informa que será executado o processo completo
				jTextFieldNextExecution.setText("Carga completa de todos os registros");
				
				// Desabilita a possibilidade de executar o processo completo
				jButtonResetLastModificationDate.setEnabled(false);

			} else {

				// Informa a data do próximo processamento incremental
				jTextFieldNextExecution.setText("Carga dos registros com Data de Atualização maior que '" + dateUtil.formatDateTimeMillis(lastModificationDate) + "'");				
			}					
			
		} else {
			
			// Desabilita o checkbox da configuração de utilização de filtro
			jCheckBoxFilteredByModificationDate.setEnabled(false);
			// The source has no modification-date field, so the checkbox is cleared as well as
			// disabled. The saved flag is cleared below, and the warning is shown only while that
			// flag is still true.
			jCheckBoxFilteredByModificationDate.setSelected(false);
			
			// Desabilita os componentes da última data de execução
			jTextFieldNextExecution.setEnabled(false);
			jButtonResetLastModificationDate.setEnabled(false);
			jButtonSetLastModificationDate.setEnabled(false);						
			
			// Se a configuração anteriormente permitiria filtro, então é um problema de alteração de configuração da fonte dos dados
			if (mediator.getElementDataInput().isFilteredByModificationDate()) {
				
				// Exibe um aviso
				GuiHelper.showWarning(this, 
						"A '" + mediator.getElementDataInput().getProperties().getById("sourceElementId") + 
						"' definida não permite filtrar por Data de Atualização.\n" +
						"Esta opção estava habilitada anteriormente, e agora foi desabilitada automaticamente.");
				
				// Naõ utiliza o filtro por data de atualização
				mediator.getElementDataInput().setFilteredByModificationDate(false);
			}
		}		
	}
	
	/**
	 * Captura a data desde a última execução.
	 * @return Data desde a última execução.
	 * @throws AppException Exceção de acesso ao banco de dados.
	 */
	private Date getLastModificationDate() throws AppException {

		// Obtém o elemento fonte de dados de entrada
		Element sourceElement = mediator.getElementDataInput().getSourceElement();			
		
		// Origem dos dados é diferente de nula, e tem um campo ModificationDate ?
		if ((sourceElement != null) && (sourceElement.getModificationDateField() != null)) {

			// The three-argument operation reads the stored date; setLastModificationDate uses the
			// four-argument form to write it. Any failure, including a wrong result type on the
			// cast, is wrapped in AppException so callers handle one type.
			try {

				// Instancia a operação
				GetOrSetLastModificationDateOperation operation = new GetOrSetLastModificationDateOperation(
						mediator.getModelContext().getModel().getId(),
						mediator.getElementDataInput().getDataFlow().getId(),
						mediator.getElementDataInput().getId());
				
				// Executa a operação
				GetOrSetLastModificationDateResult result = 
						(GetOrSetLastModificationDateResult)mediator.getModelContext().getEngineService().executeOperation(operation);
				
				// A null result means no date is stored, which the panel shows as a full load.
				return result.getLastModificationDate();

			} catch (Exception ex) {

				// Lança a exceção de acesso a banco de dados
				throw new AppException("Erro na leitura dos dados.", ex);
			}			
			
		} else {

			// Lança a exceção de não existe uma origem de dados válida
			throw new AppException("The sourceElement does not have a ModificationDate.");			
		}
	}
	
	/**
	 * Define a data desde a última execução.
	 * @param newLastModificationDate Nova data desde a última execução.
	 * @throws AppException Exceção de acesso ao banco de dados.
	 */
	private void setLastModificationDate(Date newLastModificationDate) throws AppException {

		// Obtém o elemento fonte de dados de entrada
		Element sourceElement = mediator.getElementDataInput().getSourceElement();			
		
		// Oorigem dos dados é diferente de nula, e tem um campo ModificationDate ?
		if ((sourceElement != null) && (sourceElement.getModificationDateField() != null)) {

			// Passing null stores no date, which makes the next execution a full load (see the
			// reset button).
			try {

				// Instancia a operação
				GetOrSetLastModificationDateOperation operation = new GetOrSetLastModificationDateOperation(
						mediator.getModelContext().getModel().getId(),
						mediator.getElementDataInput().getDataFlow().getId(),
						mediator.getElementDataInput().getId(),
						newLastModificationDate);
				
				// Executa a operação
				mediator.getModelContext().getEngineService().executeOperation(operation);

			} catch (Exception ex) {

				// Lança a exceção de acesso a banco de dados
				throw new AppException("Erro na gravação dos dados.", ex);
			}			
			
		} else {

			// Lança a exceção de não existe uma origem de dados válida
			throw new AppException("The sourceElement does not have a ModificationDate.");			
		}		
	}

    /**
     * This only builds the widgets and reads no data. setMediator must be called before
     * refreshData or any handler, since all of them use the mediator.
     */
    private void initComponents() {

        jPanelExecution = new JPanel();
        jTextFieldNextExecution = new JTextField();
        jButtonResetLastModificationDate = new JButton();
        jButtonSetLastModificationDate = new JButton();
        jCheckBoxFilteredByModificationDate = new JCheckBox();
        jButtonRefresh = new JButton();

        setLayout(new BorderLayout());

        jPanelExecution.setLayout(new GridBagLayout());

        // The text field is display-only. Its text is set only by the configure methods.
        jTextFieldNextExecution.setEditable(false);
        jTextFieldNextExecution.setFocusable(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The text field spans columns 0 and 1 of row 1 and takes all spare width. The reload
        // button sits beside it in column 2.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        jPanelExecution.add(jTextFieldNextExecution, gridBagConstraints);

        jButtonResetLastModificationDate.setText("Realizar carga completa na próxima execução");
        jButtonResetLastModificationDate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonResetLastModificationDateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Spare height goes to row 2. With the NORTHWEST anchor, the buttons stay at the top, so
        // the rows remain packed together.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelExecution.add(jButtonResetLastModificationDate, gridBagConstraints);

        jButtonSetLastModificationDate.setText("Definir filtro de data de atualização");
        jButtonSetLastModificationDate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSetLastModificationDateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelExecution.add(jButtonSetLastModificationDate, gridBagConstraints);

        jCheckBoxFilteredByModificationDate.setText("Filtrar por Data de Atualização");
        jCheckBoxFilteredByModificationDate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxFilteredByModificationDateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelExecution.add(jCheckBoxFilteredByModificationDate, gridBagConstraints);

        jButtonRefresh.setIcon(AppUiIcons.RELOAD);
        jButtonRefresh.setText("Recarregar");
        jButtonRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRefreshActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        jPanelExecution.add(jButtonRefresh, gridBagConstraints);

        add(jPanelExecution, BorderLayout.CENTER);
    }

    private void jButtonResetLastModificationDateActionPerformed(ActionEvent evt) {
        
    	// Confirmation is required because clearing the date makes the next run reload all
    	// existing records. Cancelling leaves the stored and cached dates unchanged.
    	if (GuiHelper.showConfirmation(this, "Atenção, na próxima execução todos os registros existentes serão carregados. Confirma?")) {

    		// The operation runs on the event thread, so the window waits for the engine. The
    		// finally block restores the cursor even when the call fails.
    		try {
    			
    			// Altera o cursor para aguarde
    			setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    			
    			// Define a data do processamento
    			setLastModificationDate(null);
    			// The cache is updated only after the store succeeds. On failure it keeps the old
    			// date while the buttons are disabled.
    			lastModificationDate = null;
    			
    			// Exibe o resultado na interface
    			configureLastModificationDateComponents();
    			
    		} catch (AppException ex) {

    			// Atualizas componentes com erro de leitura
    			configureLastModificationDateError();					
    			
    			// Exibe uma mensagem de erro
    			GuiHelper.showError(this, ex);
    			
    		} finally {

    			// Restaura o cursor
    			setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    		}    			
    	}
    }

    /**
     * The dialog opens on the cached date, which may be null when a full load is pending.
     */
    private void jButtonSetLastModificationDateActionPerformed(ActionEvent evt) {
        
    	// Instancia o diálogo de seleção de data
        DateSelectionDialog dlg = new DateSelectionDialog(SwingUtilities.getWindowAncestor(this));
        
        // Executa o diálogo
        if (dlg.showOkDialog(lastModificationDate)) {

    		try {
    			
    			// Altera o cursor para aguarde
    			setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    			
    			// Define a data do processamento
    			setLastModificationDate(dlg.getDate());
    			// As with reset, the cache changes only after the engine accepts the new date.
    			lastModificationDate = dlg.getDate();
    			
    			// Exibe o resultado na interface
    			configureLastModificationDateComponents();
    			
    		} catch (AppException ex) {

    			// Atualizas componentes com erro de leitura
    			configureLastModificationDateError();					
    			
    			// Exibe uma mensagem de erro
    			GuiHelper.showError(this, ex);
    			
    		} finally {

    			// Restaura o cursor
    			setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    		}        	
        }    	
    }

    /**
     * The flag is saved before reconfiguring because configureLastModificationDateComponents reads
     * the saved flag, not the checkbox.
     */
    private void jCheckBoxFilteredByModificationDateActionPerformed(ActionEvent evt) {
        
    	// Grava o valor do checkbox na propriedade correspondente
    	mediator.getElementDataInput().setFilteredByModificationDate(jCheckBoxFilteredByModificationDate.isSelected());
        
        // Atualiza os componentes da tela de acordo com o estados do checkbox
        configureLastModificationDateComponents();
    }

    /**
     * Reloading re-reads the stored date from the engine and replaces the cached one. It also
     * resets the checkbox from the saved flag.
     */
    private void jButtonRefreshActionPerformed(ActionEvent evt) {
        
    	// Reconfigura todos os componentes
    	refreshData();
    }

    // Variables declaration - do not modify
    private JButton jButtonRefresh;
    private JButton jButtonResetLastModificationDate;
    private JButton jButtonSetLastModificationDate;
    private JCheckBox jCheckBoxFilteredByModificationDate;
    private JPanel jPanelExecution;
    private JTextField jTextFieldNextExecution;
    // End of variables declaration
}
