// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.lines;

import java.util.List;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** A main pipe's line: its points, and the network nodes found for them. */
public class MainLine extends Line {

	public MainLine() {
	}

	public MainLine(List<I2DCartesianPlaceable> points) {
		super(points);
	}

	@Override
	protected Line create() {
		return new MainLine();
	}
}
