// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/** Number helpers. */
public class NumericUtils {

	/** The value truncated (towards zero) to the given number of decimals. */
	public static double trunc(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).doubleValue();
	}

	/** The value rounded to the given number of decimals, with a dot and no grouping (e.g. "-1234.500"). */
	public static String convertDoubleToString(Double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/** The arithmetic mean, 0 for an empty list. */
	public static double mean(List<Double> values) {
		double sum = 0d;
		for (Double v : values) {
			sum += v;
		}
		return values.isEmpty() ? 0d : sum / values.size();
	}
}
