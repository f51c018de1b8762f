package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.util.ListMap;

/**
 * Função base para funções que contam o número de dias, horas ou minutos decorridos 
 * entre uma data e hora até a o dia/hora atual.
 * 
 *
 */
public abstract class ElapsedIntervalFunction extends Function {
	
	/**
	 * @see AbstractFunction#initInputs()
	 */
	@Override
	public void initInputs() {
		super.initInputs();
		// The single DATE_TIME input and the BIGINT result are shared by the day, hour and minute
		// subclasses, which differ only by class id.
		getInputs().add(new Input("Data/Hora", FieldType.DATE_TIME));
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		return FieldType.BIGINT;
	}

	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}
	
}
