// Stand-in for the host program's database model bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.db.model.odb;

/** An irrigation element (emitter, pipe...). */
public class ElementoIrriguo {
}
