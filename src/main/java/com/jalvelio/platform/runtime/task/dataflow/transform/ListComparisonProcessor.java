/*
 * Compares two delimited list fields of each input row and writes, into two output fields, the
 * items of each list missing from the other. Each row is read from the single input accessor,
 * changed in place and exposed again through getData, so rows pass through one for one with no
 * buffering.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.transform.ListComparison;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@CompanionClass(classId = "ListComparison", type = "Manager")
public class ListComparisonProcessor extends DataStepProcessor<ListComparison> {
	
	private DataAccessor inputDataAccessor = null;
	private String delimiter;
	
	@Override
	public void init() throws DataFlowException {
		try {
			inputDataAccessor = getInputDataAccessors().get(0);
			delimiter = getDataStep().getListDelimiter();
		}
		catch (Exception ex) {
			throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
		}
	}

	@Override
	public void end() throws DataFlowException {
		try {
			inputDataAccessor = null;
			delimiter = null;
		}
		catch (Exception ex) {
			throw new DataFlowException(getDataStep().getName(), "Erro na finalização.", ex);
		}
	}

	@Override
	protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
		try {
			DataStatus dataStatus = inputDataAccessor.loadNextData();
			// PENDING and NOT_AVAILABLE from the input are passed straight through without
			// touching the row.
			if (dataStatus != DataStatus.AVAILABLE) {
				return dataStatus;
			}
			
			Data data = inputDataAccessor.getData();

			Object primaryListValue = data.getFieldValue(getDataStep().getPrimaryListField());
			Object secondaryListValue = data.getFieldValue(getDataStep().getSecondaryListField());
			
			// With both lists absent the row passes unchanged; with one absent, the other list is
			// copied as is, without splitting or removing duplicates, and the other output field
			// is not set.
			if (primaryListValue == null && secondaryListValue == null) {
				return DataStatus.AVAILABLE;
			}

			if (primaryListValue == null && secondaryListValue != null) {
				data.setFieldValue(getDataStep().getNotInPrimaryListField(), secondaryListValue);
				return DataStatus.AVAILABLE;
			}
			
			if (secondaryListValue == null && primaryListValue != null) {
				data.setFieldValue(getDataStep().getNotInSecondaryListField(), primaryListValue);
				return DataStatus.AVAILABLE;
			}
			
			// Both values must be strings here. Empty items between adjacent delimiters are kept
			// as items, and duplicates collapse in the sets.
			Set<String> primarySet = new HashSet<String>();
			for (String primaryItem : StringUtils.splitPreserveAllTokens((String)primaryListValue, delimiter)) {
				primarySet.add(primaryItem);
			}

			Set<String> secondarySet = new HashSet<String>();
			for (String secondaryItem : StringUtils.splitPreserveAllTokens((String)secondaryListValue, delimiter)) {
				secondarySet.add(secondaryItem);
			}

			List<String> notInPrimaryList = new ArrayList<String>();
			List<String> notInSecondaryList = new ArrayList<String>();
			
			// Output order follows HashSet iteration, not input order. Example with delimiter ",":
			// primary "a,b,b" and secondary "b,c" give "a" as not in secondary and "c" as not in
			// primary.
			for (String primaryItem : primarySet) {
				if (!secondarySet.contains(primaryItem)) {
					notInSecondaryList.add(primaryItem);
				}
			}

			for (String secondaryItem : secondarySet) {
				if (!primarySet.contains(secondaryItem)) {
					notInPrimaryList.add(secondaryItem);
				}
			}

			String notInPrimaryString = StringUtils.join(notInPrimaryList, delimiter);
			data.setFieldValue(getDataStep().getNotInPrimaryListField(), notInPrimaryString);
			
			String notInSecondaryString = StringUtils.join(notInSecondaryList, delimiter);
			data.setFieldValue(getDataStep().getNotInSecondaryListField(), notInSecondaryString);

			return dataStatus;
		}
		catch (DataFlowException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.", ex);
		}
	}

	@Override
	protected Data getData() {
		// Returns the same row object that loadNextData changed.
		return inputDataAccessor.getData();
	}

}
