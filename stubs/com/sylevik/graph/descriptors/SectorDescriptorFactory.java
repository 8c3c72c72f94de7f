// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.descriptors;

import java.util.List;

import org.locationtech.jts.geom.LineSegment;

public class SectorDescriptorFactory {

	/** A sector's description: here only its lateral lines. */
	public static class SectorDescriptor {

		private List<LineSegment> lateralLines;

		public List<LineSegment> getLateralLines() {
			return lateralLines;
		}

		public void setLateralLines(List<LineSegment> lateralLines) {
			this.lateralLines = lateralLines;
		}
	}
}
