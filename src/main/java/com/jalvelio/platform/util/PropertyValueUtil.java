/*
 * Checks and converts property values, throwing InvalidPropertyValueException with a Portuguese
 * message that names the property through getName(). The range and length checks use inclusive
 * bounds. The parse methods turn an arbitrary Object into a short or int. The time check accepts
 * "HH:MM" strings, optionally as a comma-separated list. The methods keep no state.
 */
package com.jalvelio.platform.util;

public class PropertyValueUtil {

	private PropertyValueUtil() {
	}
	
	/**
	 * Bounds are inclusive: with minValue 1, a value of 1 passes and 0 throws.
	 */
	public static void validateIntMinValue(Property property, int value, 
			int minValue)
				throws InvalidPropertyValueException {
		
		if (value < minValue) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ser maior ou igual a " + minValue + ".");
		}
	}
	
	public static void validateIntMaxValue(Property property, int value, 
			int maxValue)
				throws InvalidPropertyValueException {
		
		if (value > maxValue) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ser menor ou igual a " + maxValue + ".");
		}
	}
	
	/**
	 * Both bounds are inclusive, so min 1 and max 10 accept 1 through 10; if minValue exceeds
	 * maxValue, every value fails one of the two tests.
	 */
	public static void validateIntValue(Property property, int value, 
			int minValue, int maxValue)
				throws InvalidPropertyValueException {
		
		if (value > maxValue || value < minValue) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ser entre " + minValue + " e " + maxValue + "."); 
		}
	}
	
	/**
	 * The short arguments are widened to int for the comparison and print as plain numbers in the
	 * message.
	 */
	public static void validateShortMinValue(Property property, short value, 
			short minValue)
				throws InvalidPropertyValueException {
		
		if (value < minValue) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ser maior ou igual a " + minValue + ".");
		}
	}
	
	public static void validateShortMaxValue(Property property, short value, 
			short maxValue)
				throws InvalidPropertyValueException {
		
		if (value > maxValue) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ser menor ou igual a " + maxValue + ".");
		}
	}
	
	public static void validateShortValue(Property property, short value, 
			short minValue, short maxValue)
				throws InvalidPropertyValueException {
		
		if (value > maxValue || value < minValue) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ser entre " + minValue + " e " + maxValue + "."); 
		}
	}
	
	public static void validateStringRequiredLength(Property property, String value, 
			int requiredLength)
				throws InvalidPropertyValueException {
		
		if (value.length() != requiredLength) {
			// A required length of 1 gets a singular message; any other mismatch, longer or
			// shorter, reports the exact count required.
			if (requiredLength == 1) {
				throw new InvalidPropertyValueException(
						"O valor da propriedade '" + property.getName() + "' deve ter apenas 1 caractere.");
			}
			else {
				throw new InvalidPropertyValueException(
						"O valor da propriedade '" + property.getName() + "' deve ter " + requiredLength + " caracteres.");
			}
		}
	}
	
	public static void validateStringLength(Property property, String value, 
			int minLength, int maxLength)
				throws InvalidPropertyValueException {
		
		// Inclusive on both ends, so with 3 and 8 the lengths 3 to 8 pass; length counts UTF-16
		// chars, as String.length() does.
		if (value.length() < minLength || value.length() > maxLength) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ter entre " + minLength + " e " + maxLength + " caracteres.");
		}
	}
	
	public static void validateStringMaxLength(Property property, String value, int maxLength)
			throws InvalidPropertyValueException {
		
		if (value.length() > maxLength) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ter no máximo " + maxLength + " caracteres.");
		}
	}
	
	public static void validateStringMinLength(Property property, String value, int minLength)
			throws InvalidPropertyValueException {
		
		if (value.length() < minLength) {
			throw new InvalidPropertyValueException(
					"O valor da propriedade '" + property.getName() + "' deve ter no mínimo " + minLength + " caracteres.");
		}
	}
	
	public static short parseShortValue(Property property, Object value) 
			throws InvalidPropertyValueException {

		// null is rejected first so toString() below is never called on it; the exception carries
		// the property and the raw value.
		if (value == null) {
			throw new InvalidPropertyValueException(property, value);
		}
		
		if (value instanceof Short) {
			return ((Short) value).shortValue();
		}
		else if (value instanceof Number) {
			// Other Number types are narrowed by shortValue() with no range check: an Integer
			// 70000 yields 4464 and a Double 3.9 yields 3.
			return ((Number) value).shortValue();
		}
		else {
			try {
				// Any other object is parsed from its toString(); text such as "abc", " 12" or
				// "40000" (outside the short range) makes Short.valueOf throw, which is rethrown
				// as InvalidPropertyValueException.
				return Short.valueOf(value.toString()).shortValue();
			}
			catch (Exception ex) {
				throw new InvalidPropertyValueException(property, value);
			}
		}
	}
	
	public static int parseIntValue(Property property, Object value) 
			throws InvalidPropertyValueException {
		
		if (value == null) {
			throw new InvalidPropertyValueException(property, value);
		}
		
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		else if (value instanceof Number) {
			// Narrowed by intValue() without a range check, so a Double 2.7 becomes 2 and a Long
			// keeps only its low 32 bits.
			return ((Number) value).intValue();
		}
		else {
			try {
				// Text is parsed by Integer.valueOf; any parse failure becomes
				// InvalidPropertyValueException carrying the original value.
				return Integer.valueOf(value.toString()).intValue();
			}
			catch (Exception ex) {
				throw new InvalidPropertyValueException(property, value);
			}
		}
	}
	
	public static void validateTimeStringValue(Property property, String value) 
			throws InvalidPropertyValueException {
		
		// In the single-value form a comma is not a separator, so "08:00,09:00" fails the length
		// check.
		validateTimeStringValue(property, value, false);
	}
	
	public static void validateTimeStringValue(Property property, String value, boolean allowMultiple) 
			throws InvalidPropertyValueException {

		String[] times;
		
		if (allowMultiple) {
			// Entries are split on "," without trimming, so "08:00, 09:30" fails on " 09:30",
			// which has six characters.
			times = value.split(",");
		}
		else {
			times = new String[] {value};
		}
		
		for (String time : times) {
			
			boolean isValid = false;
			
			try {
				// Requires exactly five characters with ':' at index 2: "7:30" fails on length,
				// while "24:00" and "12:60" fail the range test below.
				if (time.length() == 5 && time.charAt(2) == ':') {
					int hour = Integer.parseInt(time.substring(0, 2));
					int minute = Integer.parseInt(time.substring(3, 5));
					
					if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
						isValid = true;
					}
				}
			}
			catch (NumberFormatException ex) {
			}
			
			// A non-numeric part such as "ab:30" lands in the NumberFormatException handler and
			// leaves isValid false; the first bad entry throws, so later entries are never
			// examined.
			if (! isValid) {
				throw new InvalidPropertyValueException(
						"O valor da propriedade '" + property.getName() + "' deve estar no formato \"HH:MM\".\n" + 
						"Múltiplas horas devem ser separadas por \",\".");
			}
		}
	}
}
