package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Calcula a diferença (em um determinado intervalo) entre duas datas.
 * 
 *
 */
@ClassId("DateDiffFunction")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png"
)
public class DateDiffFunction extends Function {

	/**
	 * Every DateDiffUnit constant in declaration order, so a new constant becomes selectable
	 * without changes here.
	 */
	private static final List<DateDiffUnit> possibleDateDiffUnits = Collections.unmodifiableList(
        Arrays.asList(DateDiffUnit.values())
	);

	/**
	 * Id da propriedade unidade de diferença da data.
	 */
	public static final String PROP_DATE_DIFF_UNIT = "dateDiffUnit";

	private DateDiffUnit dateDiffUnit;

	public DateDiffFunction() {
	}

	/**
	 * @see AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Defaults to YEARS.
		prop = new Property(PROP_DATE_DIFF_UNIT, PropertyType.ENUMERATION, DateDiffUnit.YEARS) {
			@Override
			protected Object doGetValue() {
				return dateDiffUnit;
			}

			@Override
			protected void doSetValue(Object value) {
				dateDiffUnit = (DateDiffUnit) value;
			}
		};
		prop.setName(CoreBundle.getString("DateDiffFunction.PROP_DATE_DIFF_UNIT"));
		getProperties().add(prop);
	}

	/**
	 * @see AbstractFunction#initInputs()
	 */
	@Override
	public void initInputs() {
		super.initInputs();
		// The order of the adds sets which input is the begin date and which is the end date.
		getInputs().add(new Input(CoreBundle.getString("DateDiffFunction.INPUT_BEGIN_DATE"), FieldType.DATE_TIME));
        getInputs().add(new Input(CoreBundle.getString("DateDiffFunction.INPUT_END_DATE"), FieldType.DATE_TIME));
	}

	/**
	 * @see Expression#getResultType()
	 */
	@Override
	public FieldType getResultType() {
		// The difference is a whole count of the chosen unit, hence BIGINT.
		return FieldType.BIGINT;
	}

	@Override
	protected void getRequiredFields(ListMap<Field> requiredFields) {
	}

	/**
	 * Retorna a unidade de diferença das duas datas.
	 *
	 * @return Unidade de diferença entre as duas datas.
	 */
	public DateDiffUnit getDateDiffUnit() {
		return dateDiffUnit;
	}

	/**
	 * Atribui a unidade de diferença entre as duas datas.
	 *
	 * @param dateDiffUnit Unidade de tempo.
	 */
	public void setDateDiffUnit(DateDiffUnit dateDiffUnit) {
		getProperties().getById(PROP_DATE_DIFF_UNIT).setValue(dateDiffUnit);
	}

	/**
	 * Retorna a lista das possíveis unidades de tempo para o cálculo de diferença
	 * de dias.
	 *
	 * @return Possíveis unidades de tempo.
	 */
	public List<DateDiffUnit> getPossibleDateDiffUnits() {
		return possibleDateDiffUnits;
	}

	/**
	 * @see AbstractNode#getPossiblePropertyValues(String)
	 */
	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		// Only the unit property has its choices listed here. Every other id goes to the
		// superclass.
		if (PROP_DATE_DIFF_UNIT.equals(propertyId)) {
			return getPossibleDateDiffUnits();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

}
