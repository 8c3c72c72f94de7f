/*
 * Supplies ICircularSectorCalculator instances, constructing a fresh CircularSectorCalculator on
 * each createCalculator call, so callers never share one calculator.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.geometricapi.service.ICircularSectorCalculator;
import com.sylevik.geometricapi.service.ICircularSectorCalculatorFactory;

public class CircularSectorCalculatorFactoryImpl implements ICircularSectorCalculatorFactory {

    @Override
    public ICircularSectorCalculator createCalculator() {
        return new CircularSectorCalculator();
    }

}
