/*
 * Acts as a process-wide guard for data flow runs, created lazily by getInstance. It keeps the
 * execution contexts it has seen and a running count of records written on the current calendar
 * day. updateDailyExecution rolls that count over when the day changes and keeps each model's
 * ModelState day and count current. checkMaxModelStorage limits database size only when the
 * free-license flag is set, which is false by default. checkDailyExecution, checkModelLimits and
 * updateDailyExecution as written always return true.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class DataFlowSentinel {

	private static DataFlowSentinel instance;
	public static final long MAXIMUM_RECORDS_PER_DAY=500000L;
	/**
	 * Compared against summed file lengths, so it is a byte total for one model's database
	 * directory.
	 */
	public static final long MAXIMUM_DERBY_STORAGE_PER_MODEL=10000000000L;

	private ListMap<ExecutionContext> executionContexts=new ArrayListMap();
	private boolean freeLicense;
	/**
	 * Marks the day that currentRecords belongs to; updateDailyExecution resets both when this
	 * date is no longer today.
	 */
	private Date currentDay=Calendar.getInstance().getTime();
	private long currentRecords=0L;

	public static DataFlowSentinel getInstance() {
		if(instance==null) {
			instance=new DataFlowSentinel();
		}
		return instance;
	}

	public DataFlowSentinel() {
		freeLicense=false;
	}

	/**
	 * A context whose id is already registered is ignored. A new one adds its stored record count
	 * to the daily total only if its last execution falls on today.
	 */
	public void registerModel(ExecutionContext modelContext) {
		if(!executionContexts.containsId(modelContext.getId())) {
			executionContexts.add(modelContext);
			Date modelLastExecution=modelContext.getModelState().getLastExecutionDay();
			long modelRecordsCount=modelContext.getModelState().getRecordsCount();
			if(modelLastExecution!=null) {
				if(isCurrentDay(modelLastExecution)) {
					currentRecords+=modelContext.getModelState().getRecordsCount();
				}
			}
		}
	}

	public void removeModel(ExecutionContext modelContext) {
		executionContexts.removeById(modelContext.getId());
	}

	public boolean checkDailyExecution() {
		return true;
	}

	/**
	 * Updates the model's stored tally first, then the global one. For example, a model last run
	 * today with 100 records gets 150 after adding 50, while one last run yesterday or never run
	 * is set to today with 50. The context is notified after either path.
	 */
	public boolean updateDailyExecution(ExecutionContext modelContext,Integer added) {
		ModelState modelState=modelContext.getModelState();
		if(!isCurrentDay(currentDay)) {
			currentDay=Calendar.getInstance().getTime();
			currentRecords=0L;
		}
		Date modelLastExecution=modelState.getLastExecutionDay();
		if(modelLastExecution!=null) {
			if(isCurrentDay(modelLastExecution)) {
				modelState.setRecordsCount(modelState.getRecordsCount()+added);
			} else {
				modelState.setLastExecutionDay(Calendar.getInstance().getTime());
				modelState.setRecordsCount(added);
			}
		} else {
			modelState.setLastExecutionDay(Calendar.getInstance().getTime());
			modelState.setRecordsCount(added);
		}
		modelContext.notifyModelStateChange();
		currentRecords=currentRecords+added;
		return true;
	}

	/**
	 * Compares only day, month and year in the default calendar, so 23:59 and 00:01 of the next
	 * day count as different days.
	 */
	private boolean isCurrentDay(Date date) {
		int currentDayInt=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int currentMonth=Calendar.getInstance().get(Calendar.MONTH);
		int currentYear=Calendar.getInstance().get(Calendar.YEAR);
		Calendar lastDay=Calendar.getInstance();
		lastDay.setTime(date);
		if(currentDayInt==lastDay.get(Calendar.DAY_OF_MONTH) && currentMonth==lastDay.get(Calendar.MONTH) && currentYear==lastDay.get(Calendar.YEAR)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setFreeLicense(boolean freeLicense){
		this.freeLicense = freeLicense;
	}

	/**
	 * A missing directory counts as within the limit, and a size equal to the limit still passes;
	 * only a strictly larger total fails.
	 */
	public boolean checkMaxModelStorage(ExecutionContext modelContext) {
		if(freeLicense) {
			File dbDir=modelContext.getDatabaseDirectory();
			if(dbDir.exists()) {
				long dbSize=calculateDbSize(dbDir);
				if(dbSize>MAXIMUM_DERBY_STORAGE_PER_MODEL) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Walks subdirectories recursively. The early return only ends the loop of the directory being
	 * scanned; a parent adds that partial total and keeps scanning, so any result above the limit
	 * still fails the caller's check.
	 */
	private static long calculateDbSize(File directory) {
		long length=0;
		for(File file :directory.listFiles()) {
			if(file.isFile()) {
				length+=file.length();
				if(length>MAXIMUM_DERBY_STORAGE_PER_MODEL) {
					return length;
				}
			} else {
				length+=calculateDbSize(file);
			}
		}
		return length;
	}

	public boolean checkModelLimits() {
		return true;
	}
	
}
