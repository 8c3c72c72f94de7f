/*
 * Factory that returns a new MainPipeAutomaticBuilderImpl on each call, passing the
 * pumping-network flag straight to its constructor.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.geometricapi.service.IMainPipeAutomaticBuilder;
import com.sylevik.geometricapi.service.IPipeAutomaticBuilderFactory;

public class PipeAutomaticBuilderFactoryImpl implements IPipeAutomaticBuilderFactory {

    @Override
    public IMainPipeAutomaticBuilder createMainPipeBuilder(boolean usePumpingNetwork) {
        return new MainPipeAutomaticBuilderImpl(usePumpingNetwork);
    }

}
