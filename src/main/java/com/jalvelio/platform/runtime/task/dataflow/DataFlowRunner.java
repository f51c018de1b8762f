/*
 * Runs one data flow task from start to finish. It first asks the shared DataFlowSentinel whether
 * the model's storage and daily allowance permit a run. It then picks the terminal steps to drive
 * and hands them to a new DataFlowControl, which it calls in batches until no data remains or a
 * cancel is requested, counting failures along the way. After the loop it ends the control,
 * records the output count with the sentinel, and picks one final status, which goes to both the
 * control and the task info. Any exception that escapes, including the max-error abort, lands in
 * the outer catch, which cleans up the control if one exists and marks the task as ERROR.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.dataflow.DataFlowTaskConfig;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

@CompanionClass(classId="DataFlow",type="Manager")
public class DataFlowRunner extends TaskRunner<DataFlow> {

	private static final Logger logger=Logger.getLogger(DataFlowRunner.class.getName());
	/**
	 * Holds defaults until setup swaps in the caller's config, so setup must run before
	 * executeTask for step selection and limits to apply.
	 */
	private DataFlowTaskConfig taskConfig=new DataFlowTaskConfig();
	/**
	 * Stays null until terminal steps are found; the outer catch uses the null to skip cleanup
	 * when the failure came before init.
	 */
	private DataFlowControl dataFlowControl=null;

	@Override
	public void setup(TaskConfig taskConfig) {
		// Any other TaskConfig subtype is rejected here and no field is changed.
		if(!(taskConfig instanceof DataFlowTaskConfig)) {
			throw new RuntimeException("Must be a DataFlowTaskConfig.");
		}
		this.taskConfig=(DataFlowTaskConfig)taskConfig;
	}

	/**
	 * Aborts the run once the error count reaches the task's limit. For example, with
	 * getMaxErrors() of 3 the third failed batch logs the in/out totals and throws; with a limit
	 * of 0 the first failure throws.
	 */
	private void checkMaxErrorCount(int errorCount) {
		if(errorCount>=getTask().getMaxErrors()) {
			getTaskInfo().addLog("Resultado: entrada de "+dataFlowControl.getCounter().getInputDataCount()+" registros e saída de "+dataFlowControl.getCounter().getOutputDataCount()+" registros.");
			throw new RuntimeException("Número máximo de erros atingido ("+errorCount+" erros ocorridos).");
		}
	}

	@Override
	public void executeTask() throws Exception {
		try {
			getTaskInfo().setStatusText("Inicializando");
			// Both gates must pass before anything is built; each failing gate sets ERROR and logs
			// its own message.
			if(DataFlowSentinel.getInstance().checkMaxModelStorage(getContext())) {
				if(DataFlowSentinel.getInstance().checkDailyExecution()) {
					List<TerminalConfig> terminalConfigs=new ArrayList();
					// A configured step id runs just that step, with the requested output
					// qualifiers. Otherwise every step with inputs and no outputs becomes a
					// terminal: in A→B→C only C is chosen, and an isolated step with neither is
					// skipped.
					if(taskConfig.getDataStepId()!=null) {
						DataStep dataStepToRun=getTask().getSteps().getById(taskConfig.getDataStepId());
						TerminalConfig terminalConfig=new TerminalConfig(dataStepToRun,taskConfig.getOutputQualifiers());
						terminalConfigs.add(terminalConfig);
					} else {
						for(DataStep step : getTask().getSteps()) {
							if(getTask().getOutputSteps(step).isEmpty()&&!getTask().getInputSteps(step).isEmpty()) {
								TerminalConfig terminalConfig=new TerminalConfig(step);
								terminalConfigs.add(terminalConfig);
							}
						}
					}
					// No terminal means nothing to pull data through, so the task ends with
					// WARNING and the control is never created.
					if(terminalConfigs.isEmpty()) {
						getTaskInfo().setStatus(EventStatus.WARNING);
						getTaskInfo().setStatusText("Nenhuma operação a ser realizada, o fluxo está incompleto.");
						getTaskInfo().addLog("Nenhuma operação a ser realizada, o fluxo está incompleto.");
					} else {
						dataFlowControl=new DataFlowControl();
						dataFlowControl.init(getTask(),getTaskInfo(),getContext(),terminalConfigs,taskConfig.getMaxDataCount(),taskConfig.isSaveIntermediateData());
						getTaskInfo().setStatusText("Processando");
						getTaskInfo().addLog("Processando");
						int errorCount=0;
						boolean hasMoraData=true;
						// The cancel flag is read only between batches, so a cancel takes effect
						// once the current processDatas call returns.
						while(hasMoraData && !getTaskInfo().isCancelRequested()) {
							try {
								// If this throws, hasMoraData keeps its previous value of true, so
								// the loop retries with the next batch instead of stopping.
								hasMoraData=dataFlowControl.processDatas();
								getTaskInfo().setStatusText("Entrada de "+dataFlowControl.getCounter().getInputDataCount()+" registros e saída de "+dataFlowControl.getCounter().getOutputDataCount()+" registros");
							} catch(DataFlowException ex) {
								errorCount++;
								getTaskInfo().addLog("["+ex.getSource()+"] "+ex.getMessage(),ex);
								// An exception thrown from inside this catch is not caught by the
								// sibling catch; it leaves the loop and reaches the outer catch
								// below.
								checkMaxErrorCount(errorCount);
							} catch(Exception ex) {
								errorCount++;
								getTaskInfo().addLog(ex.getMessage(),ex);
								checkMaxErrorCount(errorCount);
							}
						}
						getTaskInfo().setStatusText("Finalizando");
						getTaskInfo().addLog("Finalizando");
						// The control is ended before any final status is chosen, so steps are
						// closed whether the run finished or was cancelled.
						dataFlowControl.end();
						EventStatus finalStatus=getTaskInfo().getStatus();
						if(!getTaskInfo().isCancelRequested()) {
							if(dataFlowControl.getCounter().getInputDataCount()==0) {
								getTaskInfo().addLog("Nenhum registro para processar.");
							} else {
								getTaskInfo().addLog("Resultado: entrada de "+dataFlowControl.getCounter().getInputDataCount()+" registros e saída de "+dataFlowControl.getCounter().getOutputDataCount()+" registros.");
							}
							// The storage limit is checked again because the run itself may have
							// grown the model's database.
							if(DataFlowSentinel.getInstance().checkMaxModelStorage(getContext())) {
								// The run's output record count is added to the sentinel's daily
								// tally for this model.
								if(DataFlowSentinel.getInstance().updateDailyExecution(getContext(),(int)dataFlowControl.getCounter().getOutputDataCount())) {
									if(errorCount==0) {
										getTaskInfo().setStatusText("Terminado com sucesso.");
										getTaskInfo().addLog("Terminado com sucesso.");
										finalStatus=EventStatus.SUCCESS;
									} else {
										getTaskInfo().addLog("Total de "+errorCount+" erro(s) ocorrido(s).");
										getTaskInfo().setStatusText("Terminado com alertas.");
										getTaskInfo().addLog("Terminado com alertas.");
										finalStatus=EventStatus.WARNING;
									}
								} else {
									getTaskInfo().setStatusText("Terminado com erro.");
									getTaskInfo().addLog("Terminado com erro.");
									getTaskInfo().addLog("Ultrapassou o limite diário de "+DataFlowSentinel.MAXIMUM_RECORDS_PER_DAY+" gravações.");
									finalStatus=EventStatus.ERROR;
								}
							} else {
								getTaskInfo().setStatusText("Terminado com erro.");
								getTaskInfo().addLog("Terminado com erro.");
								getTaskInfo().addLog("Limite de armazenamento do banco de dados interno foi ultrapassado.");
								finalStatus=EventStatus.ERROR;
							}
						} else {
							getTaskInfo().setStatusText("Cancelado pelo usuário.");
							getTaskInfo().addLog("Resultado até o cancelamento: entrada de "+dataFlowControl.getCounter().getInputDataCount()+" registros e saída de "+dataFlowControl.getCounter().getOutputDataCount()+" registros.");
							if(errorCount>0) {
								getTaskInfo().addLog("Total de "+errorCount+" erro(s) ocorrido(s) até o cancelamento.");
							}
							getTaskInfo().addLog("Cancelado pelo usuário.");
							finalStatus=EventStatus.CANCELED;
						}
						// The control learns the outcome before the task info is updated, so steps
						// can react to the same status that the task ends with.
						dataFlowControl.completed(finalStatus);
						getTaskInfo().setStatus(finalStatus);
					}
				} else {
					getTaskInfo().setStatusText("Terminado com erro.");
					getTaskInfo().addLog("Terminado com erro.");
					getTaskInfo().addLog("Limite diário de "+DataFlowSentinel.MAXIMUM_RECORDS_PER_DAY+" gravações já ultrapassado.");
					getTaskInfo().setStatus(EventStatus.ERROR);
				}
			} else {
				getTaskInfo().setStatusText("Terminado com erro.");
				getTaskInfo().addLog("Terminado com erro.");
				getTaskInfo().addLog("Limite de armazenamento do banco de dados interno já ultrapassado.");
				getTaskInfo().setStatus(EventStatus.ERROR);
			}
		} catch(Exception ex) {
			if(ex instanceof DataFlowException) {
				DataFlowException dfEx=(DataFlowException)ex;
				getTaskInfo().addLog("["+dfEx.getSource()+"] "+dfEx.getMessage(),ex);
			} else {
				getTaskInfo().addLog(ex);
			}
			getTaskInfo().setStatusText("Finalizando");
			getTaskInfo().addLog("Finalizando");
			// Cleanup runs only if the control was created. safeEnd and completed each sit in
			// their own try so that a failure in one neither skips the other nor escapes this
			// handler.
			if(dataFlowControl!=null) {
				try {
					dataFlowControl.safeEnd();
				} catch(Exception innerEx) {
					getTaskInfo().addLog(ex);
				}
				try {
					dataFlowControl.completed(EventStatus.ERROR);
				} catch(Exception innerEx) {
					getTaskInfo().addLog(ex);
				}
			}
			getTaskInfo().setStatusText("Terminado com erro.");
			getTaskInfo().addLog("Terminado com erro.");
			getTaskInfo().setStatus(EventStatus.ERROR);
		}
	}

}
