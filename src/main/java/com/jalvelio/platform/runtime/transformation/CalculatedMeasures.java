/*
 * Holds, for one group key, a fresh set of number evaluators created from the given classes plus a
 * row counter. The evaluators come back in the same order as the classes passed in.
 */
package com.jalvelio.platform.runtime.transformation;

import com.jalvelio.platform.runtime.evaluator.NumberEvaluator;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.Identifiable;

import java.io.Serializable;

class CalculatedMeasures extends AbstractNoListenerIdentifiable implements Identifiable, Serializable {
	private String groupKey;
	/**
	 * One evaluator per class, with index i built from evaluatorClasses[i].
	 */
	private NumberEvaluator measureEvaluators[];
	private long count;

	public CalculatedMeasures(Class[] evaluatorClasses) {
		this(evaluatorClasses, null);
	}

	public CalculatedMeasures(Class[] evaluatorClasses, String groupKey) {
		this.groupKey = groupKey;
		this.count = 0;

		this.measureEvaluators = new NumberEvaluator[evaluatorClasses.length];

		for (int i = 0; i < measureEvaluators.length; i++) {
			try {
				// newInstance needs an accessible no-argument constructor; any failure, including
				// a class that is not a NumberEvaluator, ends construction with a
				// RuntimeException.
				measureEvaluators[i] = (NumberEvaluator) evaluatorClasses[i].newInstance();
			} catch (Exception ex) {
				throw new RuntimeException("Erro na criação da classe de cálculo.", ex);
			}
		}
	}

	@Override
	public String getId() {
		// The id is the group key, which is null when the one-argument constructor was used.
		return this.groupKey;
	}

	public String getGroupKey() {
		return this.groupKey;
	}

	public NumberEvaluator[] getMeasureEvaluators() {
		return this.measureEvaluators;
	}
	
	public void increaseCount() {
		count++;
	}
	
	public long getCount() {
		return this.count;
	}

	/**
	 * count is left unchanged, and getMeasureEvaluators returns null afterwards.
	 */
	public void clear() {
		groupKey = null;
		measureEvaluators = null;
	}
}
