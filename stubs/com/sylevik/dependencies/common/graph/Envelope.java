// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.graph;

/** A bounding box: lower-left corner, width and height. */
public class Envelope {

	public double x;
	public double y;
	public double width;
	public double height;

	public Envelope(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
