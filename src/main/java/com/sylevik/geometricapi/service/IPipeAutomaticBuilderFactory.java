/*
 * Factory interface that returns an IMainPipeAutomaticBuilder, choosing the semi-automatic variant
 * by flag.
 */
package com.sylevik.geometricapi.service;

public interface IPipeAutomaticBuilderFactory {

	IMainPipeAutomaticBuilder createMainPipeBuilder(boolean semiAutomatic);
}
