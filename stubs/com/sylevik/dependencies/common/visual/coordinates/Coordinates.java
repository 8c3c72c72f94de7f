// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.visual.coordinates;

import java.util.Objects;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** A point of the plane with a "used" mark; equal when x and y are. */
public class Coordinates implements I2DCartesianPlaceable {

	private Double x;
	private Double y;
	private boolean used;

	public Coordinates() {
		this(0d, 0d);
	}

	public Coordinates(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Coordinates(Double x, Double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Double getX() {
		return x;
	}

	@Override
	public Double getY() {
		return y;
	}

	@Override
	public void setX(Double x) {
		this.x = x;
	}

	@Override
	public void setY(Double y) {
		this.y = y;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Coordinates && Objects.equals(x, ((Coordinates) o).x) && Objects.equals(y, ((Coordinates) o).y);
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
