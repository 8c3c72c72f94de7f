// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.services.interfaces;

/** An IDiameterCalculator to register. */
public class DiameterCalculator implements IDiameterCalculator {
}
