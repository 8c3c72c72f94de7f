/*
 * Maps a fully qualified interface name to a new instance of its implementation, returning Object
 * so the caller casts to the interface it asked for.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.geometricapi.service.ICircularSectorCalculatorFactory;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.IPipeAutomaticBuilderFactory;
import com.sylevik.geometricapi.service.IResidentialDesignGeometricEngine;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.graph.utils.IGraphGeometryEngine;

public class ServiceFactory {

    /**
     * Names are compared case-insensitively against each interface's getName() in order, and the
     * first match wins; a null name throws NullPointerException at the first comparison.
     */
    public Object getServiceImpl(String interfaceName) {
        if (interfaceName.equalsIgnoreCase(ISectorGeometricEngine.class.getName())) {
            // Every call constructs a fresh object, so two requests for the same name never return
            // the same instance.
            return new SectorGeometricEngineImpl();
        } else if (interfaceName.equalsIgnoreCase(IGeometryService.class.getName())) {
            return new GeometryServiceImpl();
        } else if (interfaceName.equalsIgnoreCase(IResidentialDesignGeometricEngine.class.getName())) {
            return new ResidentialGeometricEngineImpl();
        } else if (interfaceName.equalsIgnoreCase(ICircularSectorCalculatorFactory.class.getName())) {
            return new CircularSectorCalculatorFactoryImpl();
        } else if (interfaceName.equalsIgnoreCase(IPathFinderService.class.getName())) {
            return new PathFinder();
        } else if (interfaceName.equalsIgnoreCase(IGeometricEngine.class.getName())) {
            return new GeometricEngineImpl();
        } else if (interfaceName.equalsIgnoreCase(IGraphGeometryEngine.class.getName())) {
            return new GeometryEngine();
        } else if (interfaceName.equalsIgnoreCase(IPipeAutomaticBuilderFactory.class.getName())) {
            return new PipeAutomaticBuilderFactoryImpl();
        } else if (interfaceName.equalsIgnoreCase(ILmaxCalculator.class.getName())) {
            return new LmaxCalculatorImpl();
        }
        // An unrecognised name yields null rather than an exception, so callers must check the
        // result before using it.
        return null;
    }
}
