/*
 * Converts a Number or a numeric String to Double. Any other input, including null, is reported as
 * a ClassCastException.
 */
package com.tormevex.base.util;

public class Numbers {

	// prevent this class to be initialized
	private Numbers() {
	}

	public static Double parseDouble(Object value)
			throws ClassCastException {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value instanceof String) {
			Double retValue;
			try {
				// "1e3" parses to 1000.0. A NumberFormatException is rethrown as a
				// ClassCastException.
				retValue = Double.valueOf((String) value);
			} catch (NumberFormatException nfe) {
				throw new ClassCastException("Unable to parse " + value + " as double.");
			}
			return retValue;
		} else {
			throw new ClassCastException("Unable to parse " + value + " as double.");
		}
	}
}
