/*
 * Factory interface whose createCalculator hands out an ICircularSectorCalculator.
 */
package com.sylevik.geometricapi.service;

public interface ICircularSectorCalculatorFactory {

	ICircularSectorCalculator createCalculator();
}
