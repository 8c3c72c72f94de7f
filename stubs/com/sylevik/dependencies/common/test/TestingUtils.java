// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.test;

/** Point comparisons. */
public class TestingUtils {

	/** Whether the points (x1, y1) and (x2, y2) are at the same position. */
	public static boolean findPosition(double x1, double y1, double x2, double y2) {
		return x1 == x2 && y1 == y2;
	}
}
