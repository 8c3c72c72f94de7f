/*
 * Checked exception thrown by the grid, topology and sector-population methods of the geometric
 * engines.
 */
package com.sylevik.geometricapi.service;

public class GeometricException extends Exception {

	private static final long serialVersionUID = 1L;
}
