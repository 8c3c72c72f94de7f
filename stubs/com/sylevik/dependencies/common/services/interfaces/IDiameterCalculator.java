// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.services.interfaces;

/** Host service for pipe diameters; this plug-in calls none of its members. */
public interface IDiameterCalculator {
}
