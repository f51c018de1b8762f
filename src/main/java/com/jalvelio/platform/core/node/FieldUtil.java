/*
 * Converts field values between typed Java objects and text, and provides filters over field
 * collections. parseFieldValue turns raw input into the Java class used for each FieldType.
 * toStringValue renders values back, handing masked dates and numbers to formatter objects that
 * getFieldFormatter builds once per format string and keeps in static maps; getCustomValueColor
 * caches color settings the same way. encodeFieldValue and decodeFieldValue wrap these two for a
 * separator-joined text form, using Base64 for strings and a marker for null, which
 * joinEncodedFieldValues and splitEncodedFieldValues assemble and take apart.
 * validataDisplayFormat checks which format parameters each field type accepts.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.DatePatternUtil;
import com.jalvelio.platform.util.DateUtil;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.math.NumberUtils;
import org.bson.types.ObjectId;

/**
 * Static-only utility; the private constructor blocks instances, and its state lives in static
 * fields.
 */
public class FieldUtil {

	/**
	 * Display-format strings are ';'-separated parts, each matched by one of these prefixes with
	 * startsWith after trimming, so a "negative-mask:" part never matches the "mask:" test.
	 */
	private static final String DISPLAY_FORMAT_PARAM_MASK = "mask:";
	private static final String DISPLAY_FORMAT_PARAM_NEGATIVE_MASK = "negative-mask:";
	private static final String DISPLAY_FORMAT_PARAM_TIMEZONE = "timezone:";
	private static final String DISPLAY_FORMAT_PARAM_COLOR = "color:";
	private static final String DISPLAY_FORMAT_PARAM_NEGATIVE_COLOR = "negative-color:";

	/**
	 * Used when a date format has no mask part; the trailing S prints milliseconds.
	 */
	private static final String DEFATULT_DATE_TIME_MASK = "dd/MM/yyyy HH:mm:ss.S";
	/**
	 * Applied as a localized pattern where ',' is the decimal separator, so this means an integer
	 * part plus up to 20 optional fraction digits with no grouping: 1234.5 prints as "1234,5".
	 */
	private static final String DEFATULT_NUMBER_MASK = "#,####################";


	/**
	 * Formats dates with one SimpleDateFormat built from the mask and timezone parts of a format
	 * string; other parts such as color are ignored.
	 */
	private static class DateFieldFormatter implements FieldFormatter {

		private SimpleDateFormat simpleDateFormat;

		public DateFieldFormatter(String format) {
			// When a part appears twice the later one wins; an empty format yields one empty part,
			// hence the default mask in the JVM default time zone.
			String[] parts = format.split(";");

			String mask = null;
			String timezone = null;

			for(String part : parts) {
				part = part.trim();

				if(part.startsWith(DISPLAY_FORMAT_PARAM_MASK))
					mask = part.replace(DISPLAY_FORMAT_PARAM_MASK, "").trim();
				else if(part.startsWith(DISPLAY_FORMAT_PARAM_TIMEZONE))
					timezone = part.replace(DISPLAY_FORMAT_PARAM_TIMEZONE, "").trim();
			}

			if(mask != null)
				simpleDateFormat = DatePatternUtil.getDateFormat(mask);
			else
				simpleDateFormat = new SimpleDateFormat(DEFATULT_DATE_TIME_MASK);

			simpleDateFormat.setLenient(false);

			// TimeZone.getTimeZone returns GMT for an ID it does not recognise.
			if(timezone != null)
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
		}


		@Override
		public String format(FieldType fieldType, Object value) {
			// DateFormat.format accepts a Date or a Number of epoch milliseconds and throws
			// IllegalArgumentException for anything else.
			return simpleDateFormat.format(value);
		}

	}


	/**
	 * Formats numbers through one DecimalFormat whose symbols use ',' for decimals and '.' for
	 * grouping, built from the mask and negative-mask parts.
	 */
	private static class NumberFieldFormatter implements FieldFormatter {

		private DecimalFormat decimalFormat = new DecimalFormat();


		public NumberFieldFormatter(String format) {
			// ENGLISH symbols are taken and then both separators replaced, so output does not
			// depend on the JVM locale.
			DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
			formatSymbols.setDecimalSeparator(',');
			formatSymbols.setGroupingSeparator('.');
			decimalFormat.setDecimalFormatSymbols(formatSymbols);

			String[] parts = format.split(";");

			String mask = DEFATULT_NUMBER_MASK;
			String negativeMask = null;

			for(String part : parts) {
				part = part.trim();

				if(part.startsWith(DISPLAY_FORMAT_PARAM_MASK))
					mask = part.replace(DISPLAY_FORMAT_PARAM_MASK, "").trim();
				else if(part.startsWith(DISPLAY_FORMAT_PARAM_NEGATIVE_MASK))
					negativeMask = part.replace(DISPLAY_FORMAT_PARAM_NEGATIVE_MASK, "").trim();
			}

			// Masks are applied in localized form, so they are written with these swapped symbols:
			// "#.##0,00" gives "1.234,50" for 1234.5. A negative mask becomes the negative
			// subpattern after ';'.
			if(negativeMask == null)
				decimalFormat.applyLocalizedPattern(mask);
			else
				decimalFormat.applyLocalizedPattern(mask + ';' + negativeMask);
		}


		@Override
		public String format(FieldType fieldType, Object value) {
			// DecimalFormat.format throws IllegalArgumentException when value is not a Number.
			return decimalFormat.format(value);
		}

	}


	/**
	 * Color and negative color parsed from one format string; each stays null when its part is
	 * absent.
	 */
	private static class ColorFormat {
		public String color;
		public String negativeColor;
	}


	/**
	 * Shared parser and formatter for unmasked date text in parseFieldValue and toStringValue.
	 */
	private static final DateUtil dateUtil = new DateUtil();

	/**
	 * Caches keyed by the exact format string, filled lazily and never emptied; strings that
	 * differ only in spacing or part order get separate entries.
	 */
	private static final Map<String, FieldFormatter> dateFieldFormatters = new HashMap<String, FieldFormatter>();
	private static final Map<String, FieldFormatter> numberFieldFormatters = new HashMap<String, FieldFormatter>();
	private static final Map<String, ColorFormat> colorFormats = new HashMap<String, ColorFormat>();


	/**
	 * Lista de FieldType's numéricos ou booleano.
	 */
	private static final EnumSet<FieldType> numericOrBooleanFieldTypesSet =
			EnumSet.of(FieldType.BIGINT, FieldType.BOOLEAN, FieldType.NUMBER, FieldType.SMALLINT);
	/**
	 * The same array is returned to every caller of getNumericOrBooleanFieldTypes, so writing into
	 * it would change it for all of them.
	 */
	private static final FieldType[] numericOrBooleanFieldTypes = numericOrBooleanFieldTypesSet.toArray(new FieldType[0]);

	/**
	 * Lista de FieldType's numéricos.
	 */
	private static final EnumSet<FieldType> numericFieldTypesSet =
			EnumSet.of(FieldType.BIGINT, FieldType.NUMBER, FieldType.SMALLINT);
	/**
	 * Shared array returned by getNumericFieldTypes, handed out like the one above.
	 */
	private static final FieldType[] numericFieldTypes = numericFieldTypesSet.toArray(new FieldType[0]);


	@SuppressWarnings("unused")
	private FieldUtil() {
	}


	/**
	 * Parses without a field, so error messages name only the type.
	 */
	public static Object parseFieldValue(FieldType fieldType, Object value) throws InvalidValueException {
		return parseFieldValue(null, fieldType, value);
	}


	/**
	 * Uses the field's own type and names the field in error messages.
	 */
	public static Object parseFieldValue(Field field, Object value) throws InvalidValueException {
		return parseFieldValue(field, field.getFieldType(), value);
	}


	/**
	 * Normalises value to the class used for fieldType: Boolean, Date, Double, Long, Long or
	 * ObjectId for OBJECT, Short, or String. A null value returns null for every type, a value
	 * already of the target class is returned as is, and for the non-string types a blank string
	 * becomes null.
	 */
	private static Object parseFieldValue(Field field, FieldType fieldType, Object value) throws InvalidValueException {
		Object parsedValue = null;

		if(value != null) {
			parsedValue = value;

			switch(fieldType) {
				// Only the text "0" or "1" is accepted after trimming, so "true" is rejected while
				// an Integer 1 passes through its toString.
				case BOOLEAN:
					if(!(value instanceof Boolean)) {
						String strValue = value.toString().trim();

						if(!strValue.isEmpty()) {
							if(strValue.equals("0"))
								parsedValue = Boolean.FALSE;
							else if(strValue.equals("1"))
								parsedValue = Boolean.TRUE;
							else
								throwInvalidFieldValue(field, fieldType, value);
						} else
							parsedValue = null;
					}

					break;

				// The trimmed length picks the parser: up to 10 characters goes to parseDate, 11
				// to 19 to parseDateTime, and anything longer to parseDateTimeMillis.
				case DATE_TIME:
					if(!(value instanceof Date)) {
						String strValue = value.toString().trim();

						if(!strValue.isEmpty()) {
							if(strValue.length() > 19) {
								try {
									parsedValue = dateUtil.parseDateTimeMillis(strValue);
								} catch (ParseException ex) {
									throwInvalidFieldValue(field, fieldType, value);
								}
							} else if(strValue.length() > 10) {
								try {
									parsedValue = dateUtil.parseDateTime(strValue);
								} catch (ParseException ex) {
									throwInvalidFieldValue(field, fieldType, value);
								}
							} else {
								try {
									parsedValue = dateUtil.parseDate(strValue);
								} catch (ParseException ex) {
									throwInvalidFieldValue(field, fieldType, value);
								}
							}
						} else
							parsedValue = null;
					}

					break;

				// Only a Double passes unchanged; other Numbers widen with doubleValue, and
				// strings are read with comma decimals.
				case NUMBER:
					if(!(value instanceof Double)) {
						if(value instanceof String) {
							String strValue = ((String)value).trim();

							if(!strValue.isEmpty()) {
								try {
									// Every '.' is dropped as grouping before ',' becomes the
									// decimal point: "1.234,5" becomes "1234.5" and so 1234.5,
									// while "1.5" becomes 15.0.
									strValue = strValue.replace(".", "");
									strValue = strValue.replace(',', '.');
									parsedValue = Double.valueOf(strValue);
								} catch(NumberFormatException ex) {
									throwInvalidFieldValue(field, fieldType, value);
								}
							} else
								parsedValue = null;
						} else if(value instanceof Number) {
							parsedValue = ((Number)value).doubleValue();
						} else
							throwInvalidFieldValue(field, fieldType, value);
					}

					break;

				// Strings must be plain integer text for Long.valueOf; other Numbers are narrowed
				// with longValue, which drops any fraction.
				case BIGINT:
					if(!(value instanceof Long)) {
						if(value instanceof String) {
							String strValue = ((String)value).trim();

							if(!strValue.isEmpty()) {
								try {
									parsedValue = Long.valueOf(strValue);
								} catch(NumberFormatException ex) {
									throwInvalidFieldValue(field, fieldType, value);
								}
							} else
								parsedValue = null;
						} else if(value instanceof Number) {
							parsedValue = ((Number)value).longValue();
						} else
							throwInvalidFieldValue(field, fieldType, value);
					}

					break;

				// A Long or an ObjectId is kept as is; a string that NumberUtils.isNumber accepts
				// is read as a Long, and any other string must be valid ObjectId text.
				case OBJECT:
					if(!(value instanceof Long) && !(value instanceof ObjectId)) {
							if(value instanceof String) {
							String strValue = ((String)value).trim();

							if(!strValue.isEmpty()) {
								// isNumber also accepts forms such as "1.5" or "1e3", which
								// Long.valueOf then rejects, so these end as invalid values rather
								// than being tried as ObjectIds.
								if(NumberUtils.isNumber(strValue)) {
									try {
										parsedValue = Long.valueOf(strValue);
									} catch(NumberFormatException ex) {
										throwInvalidFieldValue(field, fieldType, value);
									}
								} else {
									try {
										parsedValue = new ObjectId(strValue);
									} catch(Exception ex) {
										throwInvalidFieldValue(field, fieldType, value);
									}
								}
							} else
								parsedValue = null;
						} else if(value instanceof Number) {
							parsedValue = ((Number)value).longValue();
						} else
							throwInvalidFieldValue(field, fieldType, value);
					}

					break;

				// Strings go through Short.valueOf, which rejects text outside -32768 to 32767;
				// other Numbers narrow with shortValue.
				case SMALLINT:
					if(!(value instanceof Short)) {
						if(value instanceof String) {
							String strValue = ((String)value).trim();

							if(!strValue.isEmpty()) {
								try {
									parsedValue = Short.valueOf(strValue);
								} catch(NumberFormatException ex) {
									throwInvalidFieldValue(field, fieldType, value);
								}
							} else
								parsedValue = null;
						} else if(value instanceof Number) {
							parsedValue = ((Number)value).shortValue();
						} else
							throwInvalidFieldValue(field, fieldType, value);
					}

					// The range check runs on every non-null result, including a Short passed in
					// directly.
					if(parsedValue != null) {
						Short shortVal = ((Short)parsedValue);
						// Of all short values only -32768 fails this test, so the accepted range
						// is -32767 to 32767.
						if(shortVal.shortValue() < -32767 || shortVal.shortValue() > 32767)
							throwInvalidFieldValue(field, fieldType, value);
					}

					break;

				// Non-strings are rendered by toStringValue(Object) with default formats; strings
				// are kept untrimmed, and only the empty string becomes null.
				case STRING:
					if(!(value instanceof String)) {
						parsedValue = toStringValue(value);
					} else {
						if(((String)value).isEmpty())
							parsedValue = null;
					}

					break;

				// Reached for UNDEFINED and any type without a case above, but only when value is
				// non-null.
				default:
					throw new IllegalArgumentException("Tipo de campo inválido: " + fieldType.toString());
			}
		}

		return parsedValue;
	}


	/**
	 * Always throws, so parseFieldValue never returns after an invalid value. With a field, the
	 * message uses the field's name and its own type rather than the fieldType argument.
	 */
	private static void throwInvalidFieldValue(Field field, FieldType fieldType, Object value) throws InvalidValueException {
		if(field != null)
			throw new InvalidValueException("Valor inválido para o campo '" + field.getName() + "' do tipo '" +
					field.getFieldType().toString() + "': '" + value.toString() + "'");
		else
			throw new InvalidValueException("Valor inválido para o tipo de campo '" + fieldType +
					"': '" + value.toString() + "'");
	}


	/**
	 * Returns a new ListMap, in input order, of each field whose type is none of typesToExclude;
	 * with no types given every field is copied.
	 */
	public static <T extends Field> ListMap<T> getFieldsExcludingTypes(ListMap<T> fields, FieldType... typesToExclude) {
		ListMap<T> resultFields = new ArrayListMap<T>();

		for(T field : fields) {
			boolean exclude = false;

			for(FieldType typeToExclude : typesToExclude) {
				if(field.getFieldType() == typeToExclude) {
					exclude = true;
					break;
				}
			}

			if(!exclude)
				resultFields.add(field);
		}

		return resultFields;
	}


	/**
	 * Keeps fields whose type matches any of types, in input order; with no types given the result
	 * is empty.
	 */
	public static <T extends Field> ListMap<T> getFieldsForTypes(ListMap<T> fields, FieldType... types) {
		ListMap<T> resultFields = new ArrayListMap<T>();

		for(T field : fields) {
			for(FieldType type : types) {
				if(field.getFieldType() == type) {
					resultFields.add(field);
					break;
				}
			}
		}

		return resultFields;
	}


	/**
	 * Compares exact runtime classes, so a subclass of an excluded class is kept.
	 */
	public static <T extends Field> ListMap<T> getFieldsExcludingClasses(ListMap<T> fields, Class<? extends Field>... classesToExclude) {
		ListMap<T> resultFields = new ArrayListMap<T>();

		for(T field : fields) {
			boolean exclude = false;

			for(Class<? extends Field> classToExclude : classesToExclude) {
				if(field.getClass().equals(classToExclude)) {
					exclude = true;
					break;
				}
			}

			if(!exclude)
				resultFields.add(field);
		}

		return resultFields;
	}


	/**
	 * Exact class match here too; a subclass of a listed class is not included.
	 */
	public static <T extends Field> ListMap<T> getFieldsForClasses(ListMap<T> fields, Class<? extends Field>... classes) {
		ListMap<T> resultFields = new ArrayListMap<T>();

		for(T field : fields) {
			for(Class<? extends Field> theClass : classes) {
				if(field.getClass().equals(theClass)) {
					resultFields.add(field);
					break;
				}
			}
		}

		return resultFields;
	}


	public static FieldType[] getNumericOrBooleanFieldTypes() {
		return numericOrBooleanFieldTypes;
	}


	public static boolean isNumericOrBooleanType(FieldType fieldType) {
		return numericOrBooleanFieldTypesSet.contains(fieldType);
	}


	public static FieldType[] getNumericFieldTypes() {
		return numericFieldTypes;
	}


	public static boolean isNumericType(FieldType fieldType) {
		return numericFieldTypesSet.contains(fieldType);
	}


	/**
	 * Converte o valor em formato de texto, escolhendo o tipo de campo de acordo
	 * com a classe do valor e sem formato específico.
	 * 
	 * @param value Valor a converter.
	 * @return String Valor convertido em formato de texto.
	 */
	public static String toStringValue(Object value) {
		// Chooses the type from the value's class: Integer counts as BIGINT, Float as NUMBER, and
		// a null value falls through to UNDEFINED and yields null.
		if(value instanceof Integer || value instanceof Long)
			return toStringValue(FieldType.BIGINT, value);
		else if(value instanceof Short)
			return toStringValue(FieldType.SMALLINT, value);
		else if(value instanceof Double || value instanceof Float)
			return toStringValue(FieldType.NUMBER, value);
		else if(value instanceof Date)
			return toStringValue(FieldType.DATE_TIME, value);
		else if(value instanceof Boolean)
			return toStringValue(FieldType.BOOLEAN, value);
		else if(value instanceof String)
			return toStringValue(FieldType.STRING, value);
		else
			return toStringValue(FieldType.UNDEFINED, value);
	}


	/**
	 * Converte de acordo com o tipo do campo (<code>fieldType</code>), sem formato
	 * específico, e retorna o valor em formato de texto.
	 *
	 * @param fieldType Tipo do campo, deve ser o tipo do valor informado.
	 * @param value Valor a converter.
	 * @return String Valor convertido em formato de texto.
	 */
	public static String toStringValue(FieldType fieldType, Object value) {
		return toStringValue(fieldType, value, null);
	}


	/**
	 * Converte de acordo com o tipo do campo (<code>fieldType</code>) e com o formato
	 * (<code>format</code>) e retorna o valor em formato de texto.
	 * As configurações de formato na verdade são pares de parâmetros informados em sua string.
	 * <p/>
	 * Ex.:
	 * <code>mask:yyyy-MM-dd;negative-mask:0.00;timezone:ETC</code>
	 * <p/>
	 * Para valores do tipo <code>FieldType.DATE_TIME</code> são utilizados os
	 * parâmetros <b>mask</b> e <b>timezone</b>.
	 * <p/>
	 * Para <code>FieldType.NUMBER</code>, <code>FieldType.BIGINT</code> e
	 * <code>FieldType.SMALLINT</code> podem ser usados os parâmetros
	 * <b>mask</b> e <b>negative-mask</b> ou somente
	 * o parâmetro <b>mask</b>.
	 * <p/>
	 * Para números a máscara deve ser escrita no padrão de <code>DecimalFormat</code>.
	 *
	 * @param fieldType Tipo do campo, deve ser o tipo do valor informado.
	 * @param value Valor a converter.
	 * @param format Formato de saída (máscara).
	 * @return String Valor convertido em formato de texto.
	 */
	public static String toStringValue(FieldType fieldType, Object value, String format) {
		// A null value gives null for every type; a null format is treated as empty, and the empty
		// string is also the cache key for default number formatting.
		String stringValue = null;

		if(value != null) {
			if(format == null)
				format = "";

			switch(fieldType) {
				// Produces the same "1" and "0" that parseFieldValue accepts; any value other than
				// Boolean.TRUE gives "0".
				case BOOLEAN:
					if(Boolean.TRUE.equals(value))
						stringValue = "1";
					else
						stringValue = "0";

					break;

				case DATE_TIME:
					if(!format.isEmpty()) {
						FieldFormatter fieldFormatter = getFieldFormatter(fieldType, format);
						stringValue = fieldFormatter.format(fieldType, value);
					} else {
						// Without a mask the millisecond text is trimmed: a midnight value loses
						// its last 11 characters, the time and the character before it, otherwise
						// a ".0" millisecond suffix is dropped.
						stringValue = dateUtil.formatDateTimeMillis((Date)value);

						if(stringValue.endsWith("00:00:00.0"))
							stringValue = stringValue.substring(0, stringValue.length() - 11);
						else if(stringValue.endsWith(".0"))
							stringValue = stringValue.substring(0, stringValue.length() - 2);
					}

					break;

				// Unlike the integer types, NUMBER always goes through a formatter; with no format
				// the default mask turns 1234.5 into "1234,5", which parseFieldValue reads back as
				// 1234.5.
				case NUMBER:
					FieldFormatter fieldFormatter = getFieldFormatter(fieldType, format);
					stringValue = fieldFormatter.format(fieldType, value);

					break;

				// Integers use plain toString unless a mask is given.
				case BIGINT:
				case SMALLINT:
					if(!format.isEmpty()) {
						fieldFormatter = getFieldFormatter(fieldType, format);
						stringValue = fieldFormatter.format(fieldType, value);
					} else {
						stringValue = value.toString();
					}

					break;

				// STRING, OBJECT, UNDEFINED and any other type use plain toString.
				default:
					stringValue = value.toString();
			}
		}

		return stringValue;
	}


	/**
	 * Returns the formatter cached for this exact format string, creating it on first use; dates
	 * and the three numeric types have separate caches, and any other type throws
	 * RuntimeException.
	 */
	public static FieldFormatter getFieldFormatter(FieldType fieldType, String format) {
		FieldFormatter fieldFormatter;

		switch(fieldType) {
			case DATE_TIME:
				fieldFormatter = dateFieldFormatters.get(format);
				if(fieldFormatter == null) {
					fieldFormatter = new DateFieldFormatter(format);
					dateFieldFormatters.put(format, fieldFormatter);
				}

				break;

			case NUMBER:
			case BIGINT:
			case SMALLINT:
				fieldFormatter = numberFieldFormatters.get(format);
				if(fieldFormatter == null) {
					fieldFormatter = new NumberFieldFormatter(format);
					numberFieldFormatters.put(format, fieldFormatter);
				}

				break;

			default:
				throw new RuntimeException("The FieldType '" + fieldType + "' does not support a field formatter.");
		}

		return fieldFormatter;
	}


	/**
	 * One entry per field in the collection's iteration order, duplicates kept.
	 */
	public static List<FieldType> asFieldTypesList(Collection<? extends Field> fields) {
		List<FieldType> fieldTypes = new java.util.ArrayList<FieldType>();

		for(Field field : fields)
			fieldTypes.add(field.getFieldType());

		return fieldTypes;
	}


	/**
	 * Marcador para valor null no formato de <i>encoding</i> de valor de campo.
	 * Contém caracteres que não pertencem à codificação BASE64, para não ser
	 * confundido com um valor codificado.
	 */
	public static final String MARKER_NULL = "_#N|";

	/**
	 * Separador para concatenação de valores de campos.
	 */
	public static final String MARKER_SEPARATOR = ";";


	/**
	 * Codifica o valor da <code>String</code> para o formato Base64 caso o
	 * tipo de campo seja <code>FieldType.STRING</code>.
	 * <p/>
	 * Usa <code>toStringValue()</code> para converter seu valor de origem.
	 * 
	 * @param fieldType Tipo de campo do valor.
	 * @param value Valor a ser codificado.
	 * @return String String contendo o valor codificado.
	 */
	public static String encodeFieldValue(FieldType fieldType, Object value) {
		// Null becomes MARKER_NULL, strings become Base64 of their text, and other types use
		// toStringValue with default formats, which decodeFieldValue hands back to
		// parseFieldValue.
		String encodedText;

		if(value == null)
			encodedText = MARKER_NULL;
		else if(fieldType == FieldType.STRING) {
			String stringValue = toStringValue(fieldType, value);
			encodedText = StringUtil.encodeBase64(stringValue);
		} else
			encodedText = toStringValue(fieldType, value);

		return encodedText;
	}


	/**
	 * Reverses encodeFieldValue: MARKER_NULL gives null, STRING is Base64-decoded, and other types
	 * are parsed, so invalid text raises what parseFieldValue raises.
	 */
	public static Object decodeFieldValue(FieldType fieldType, String encodedValue) {
		Object value;

		if(encodedValue.equals(MARKER_NULL))
			value = null;
		else if(fieldType == FieldType.STRING) {
			value = StringUtil.decodeBase64(encodedValue);
		} else
			value = parseFieldValue(fieldType, encodedValue);

		return value;
	}


	/**
	 * Joins with MARKER_SEPARATOR: ("a", "b") gives "a;b".
	 */
	public static String joinEncodedFieldValues(String... encodedValues) {
		StringBuilder joinedText = new StringBuilder();
		joinEncodedFieldValues(joinedText, encodedValues);
		return joinedText.toString();
	}


	/**
	 * Appends to existing content, adding a separator first when the builder already holds text,
	 * so repeated calls extend one list.
	 */
	public static void joinEncodedFieldValues(StringBuilder outJoinedText, String... encodedValues) {
		// With no values and a non-empty builder, the separator added here is removed again at the
		// end, leaving the builder unchanged.
		if(outJoinedText.length() > 0)
			outJoinedText.append(MARKER_SEPARATOR);

		for(String encodedValue : encodedValues) {
			outJoinedText.append(encodedValue);
			outJoinedText.append(MARKER_SEPARATOR);
		}

		// Remove o separador final
		if(outJoinedText.length() > 0)
			outJoinedText.setLength(outJoinedText.length() - 1);
	}


	/**
	 * Separe os valores de campos concatenados em uma <code>String</code>.
	 * Os valores continuam com seus dados codificados, mas de maneira separada e
	 * disponíveis em uma <code>List</code>.
	 *
	 * @param joinedValue <code>String</code> contendo os valores concatenados para <i>split</i>.
	 * @return List Lista com os valores separados, mas ainda codificados.
	 */
	public static List<String> splitEncodedFieldValues(String joinedValue) {
		// StringTokenizer treats consecutive separators as one and yields no empty tokens, so
		// "a;;b" gives two values.
		StringTokenizer tokenizer = new StringTokenizer(joinedValue, MARKER_SEPARATOR);
		List<String> encodedValues = new java.util.ArrayList<String>();

		while(tokenizer.hasMoreTokens())
			encodedValues.add(tokenizer.nextToken());

		return encodedValues;
	}


	/**
	 * Walks up the parent chain while each parent is a Field, comparing ids; the walk stops at the
	 * first non-Field parent, and a field is not its own descendent.
	 */
	public static boolean isDescendent(Field descendentField, Field ancestorField) {
		Node parent = descendentField.getParent();

		while(parent instanceof Field) {
			Field parentField = (Field)parent;

			if(parentField.getId().equals(ancestorField.getId()))
				return true;

			parent = parentField.getParent();
		}

		return false;
	}


	public static <T extends Field> ListMap<T> getFieldsExcludingFieldAndDescendents(ListMap<T> fields, Field fieldToExclude) {
		ListMap<T> resultFields = new ArrayListMap<T>();

		for(T possibleField : fields) {
			// Drops the field itself, matched by id, and every field that has it above in the
			// parent chain.
			if(!possibleField.getId().equals(fieldToExclude.getId()) && !isDescendent(possibleField, fieldToExclude))
				resultFields.add(possibleField);
		}

		return resultFields;
	}


	/**
	 * Validates against the field's own type.
	 */
	public static void validataDisplayFormat(final FormatedField field, Property displayFormatProperty) throws InvalidNodeException {
		validataDisplayFormat(field, displayFormatProperty, field.getFieldType());
	}


	/**
	 * Splits the format on ';' and throws InvalidNodeException for any non-empty part whose prefix
	 * this type does not accept; a null format passes. The property value is cast to String, so it
	 * must hold a String or null.
	 */
	public static void validataDisplayFormat(final FormatedField field, Property displayFormatProperty, final FieldType validationFieldType) throws InvalidNodeException {
		String format = (String)displayFormatProperty.getValue();

		if(format != null) {
			String[] parts = format.split(";");

			switch (validationFieldType) {
				// Dates accept mask, timezone and color, and reject negative-color.
				case DATE_TIME:
					for (String part : parts) {
						part = part.trim();
						if (!part.isEmpty() && !part.startsWith(DISPLAY_FORMAT_PARAM_MASK) &&
									!part.startsWith(DISPLAY_FORMAT_PARAM_TIMEZONE) &&
									!part.startsWith(DISPLAY_FORMAT_PARAM_COLOR)) {
							throwInvalidDisplayFormatParameter(field, displayFormatProperty, part);
						}
					}

					break;

				case NUMBER:
				case BIGINT:
				case SMALLINT:
					// Numbers also accept negative-mask and negative-color, but a negative mask
					// needs a mask, since NumberFieldFormatter appends it to the mask as the
					// negative subpattern.
					boolean hasMask = false;
					boolean hasNegativeMask = false;

					for(String part : parts) {
						part = part.trim();

						if(!part.isEmpty()) {
							if (part.startsWith(DISPLAY_FORMAT_PARAM_MASK)) {
								hasMask = true;
							} else if(part.startsWith(DISPLAY_FORMAT_PARAM_NEGATIVE_MASK)) {
								hasNegativeMask = true;
							} else if(!part.startsWith(DISPLAY_FORMAT_PARAM_COLOR) && !part.startsWith(DISPLAY_FORMAT_PARAM_NEGATIVE_COLOR)) {
								throwInvalidDisplayFormatParameter(field, displayFormatProperty, part);
							}
						}
					}

					if(hasNegativeMask && !hasMask)
						throw new InvalidNodeException(field, "A propriedade '" + displayFormatProperty.getName() + "'" +
								" contém o parâmetro '" + DISPLAY_FORMAT_PARAM_NEGATIVE_MASK + "'" +
								" e portanto deve conter também o parâmetro '" + DISPLAY_FORMAT_PARAM_MASK + "'.");

					break;

				// UNDEFINED accepts any parameters.
				case UNDEFINED:
					break;

				// Every other type, such as STRING, BOOLEAN or OBJECT, accepts only color.
				default:
					for(String part : parts) {
						part = part.trim();

						if(!part.isEmpty() && !part.startsWith(DISPLAY_FORMAT_PARAM_COLOR))
							throwInvalidDisplayFormatParameter(field, displayFormatProperty, part);
					}

					break;
			}
		}
	}


	/**
	 * Always throws, naming the property and the rejected part.
	 */
	private static void throwInvalidDisplayFormatParameter(FormatedField field, Property displayFormatProperty,
																												 String invalidParameter) throws InvalidNodeException {
		throw new InvalidNodeException(field, "A propriedade '" + displayFormatProperty.getName() + "' contém uma " +
				"definição de parâmetro inválida para o tipo de campo: '" + invalidParameter + "'");
	}


	/**
	 * Obtém a cor do valor de acordo com o formato (<code>format</code>).
	 * As configurações de formato na verdade são pares de parâmetros informados em sua string.
	 * São utilizados os parâmetros <b>color:</b> e <b>negative-color:</b>; este último
	 * apenas para tipos numéricos com valor negativo.
	 * <p/>
	 * Ex.:
	 * <code>color:DarkGreen;negative-color:Crimson</code>
	 *
	 * @param fieldType Tipo do campo, deve ser o tipo do valor informado.
	 * @param value Valor a avaliar.
	 * @param format Formato contendo os parâmetros de cor.
	 * @return String Cor do valor ou null se não houver.
	 */
	public static String getCustomValueColor(FieldType fieldType, Object value, String format) {
		// Parses and caches the color parts per format string, then picks the negative color only
		// for numeric values below zero.
		String color = null;

		// A null or empty format or a null value returns null before the cache is touched.
		if(format != null && !format.isEmpty() && value != null) {
			ColorFormat colorFormat = colorFormats.get(format);

			if(colorFormat == null) {
				colorFormat = new ColorFormat();

				String[] parts = format.split(";");

				for(String part : parts) {
					part = part.trim();

					if(part.startsWith(DISPLAY_FORMAT_PARAM_COLOR)) {
						colorFormat.color = part.replace(DISPLAY_FORMAT_PARAM_COLOR, "").trim();
					} else if(part.startsWith(DISPLAY_FORMAT_PARAM_NEGATIVE_COLOR)) {
						colorFormat.negativeColor = part.replace(DISPLAY_FORMAT_PARAM_NEGATIVE_COLOR, "").trim();
					}
				}

				colorFormats.put(format, colorFormat);
			}

			// The casts need the classes parseFieldValue produces: Double for NUMBER, Long for
			// BIGINT and Short for SMALLINT; other boxed types throw ClassCastException.
			switch(fieldType) {
				case NUMBER:
					boolean isPositive = ((double)value >= 0);
					color = getNumberColor(isPositive, colorFormat);
					break;

				case BIGINT:
					isPositive = ((long)value >= 0);
					color = getNumberColor(isPositive, colorFormat);
					break;

				case SMALLINT:
					isPositive = (((Short)value).shortValue() >= 0);
					color = getNumberColor(isPositive, colorFormat);
					break;

				default:
					color = colorFormat.color;
			}
		}

		return color;
	}


	/**
	 * Zero counts as positive; without a negative color every number gets color, which may itself
	 * be null.
	 */
	private static String getNumberColor(boolean isPositive, ColorFormat colorFormat) {
		String color;

		if(colorFormat.negativeColor == null)
			color = colorFormat.color;
		else {
			if(isPositive)
				color = colorFormat.color;
			else
				color = colorFormat.negativeColor;
		}

		return color;
	}
}
