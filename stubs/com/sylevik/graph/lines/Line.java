// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.lines;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** A list of points, and the network nodes found for them. */
public class Line implements ILine {

	protected final List<I2DCartesianPlaceable> points = new ArrayList<I2DCartesianPlaceable>();
	protected final List<I2DCartesianPlaceable> nodes = new ArrayList<I2DCartesianPlaceable>();

	public Line() {
	}

	public Line(List<I2DCartesianPlaceable> points) {
		this.points.addAll(points);
	}

	/** An empty line of the same class; sort and getSubLine fill it. */
	protected Line create() {
		return new Line();
	}

	@Override
	public List<I2DCartesianPlaceable> getPoints() {
		return points;
	}

	@Override
	public boolean isEmpty() {
		return points.isEmpty();
	}

	public int size() {
		return points.size();
	}

	public I2DCartesianPlaceable getPoint(int index) {
		return points.get(index);
	}

	public int indexOf(I2DCartesianPlaceable point) {
		return points.indexOf(point);
	}

	public boolean contains(I2DCartesianPlaceable point) {
		return points.contains(point);
	}

	public void add(I2DCartesianPlaceable point) {
		points.add(point);
	}

	public void addPoints(List<I2DCartesianPlaceable> newPoints) {
		points.addAll(newPoints);
	}

	public List<I2DCartesianPlaceable> getNodes() {
		return nodes;
	}

	/** Adds the nodes not held yet. */
	public void addNodes(List<I2DCartesianPlaceable> newNodes) {
		for (I2DCartesianPlaceable node : newNodes) {
			if (!nodes.contains(node)) nodes.add(node);
		}
	}

	/** A line of the same class with the points from index from (inclusive) to to (exclusive). */
	public ILine getSubLine(int from, int to) {
		Line ret = create();
		ret.points.addAll(points.subList(from, to));
		return ret;
	}

	/**
	 * A line of the same class with the points ordered along the line's direction (the direction
	 * of its two farthest-apart points), starting at the end nearest the given point.
	 */
	@Override
	public ILine sort(I2DCartesianPlaceable ref) {
		Line ret = create();
		ret.points.addAll(points);
		double dx = 0, dy = 0, max = -1;
		for (I2DCartesianPlaceable a : points) {
			for (I2DCartesianPlaceable b : points) {
				double d = a.distance(b);
				if (d > max) {
					max = d;
					dx = b.getX() - a.getX();
					dy = b.getY() - a.getY();
				}
			}
		}
		final double ux = dx, uy = dy;
		ret.points.sort(Comparator.comparingDouble(p -> p.getX() * ux + p.getY() * uy));
		if (ref != null && ret.size() > 1 && ref.distance(ret.getPoint(ret.size() - 1)) < ref.distance(ret.getPoint(0))) {
			java.util.Collections.reverse(ret.points);
		}
		return ret;
	}

	/** Of the given lines other than the given one, the one with a point nearest to one of its points. */
	public static <L extends ILine> L getNearest(HydrantLine line, List<L> lines) {
		L ret = null;
		double min = Double.MAX_VALUE;
		for (L other : lines) {
			if (other == line) continue;
			double d = distance(line.getPoints(), other.getPoints());
			if (ret == null || d < min) {
				min = d;
				ret = other;
			}
		}
		return ret;
	}

	/** Of the given lines, the one with a point nearest to one of the given points. */
	public static <L extends ILine> L getNearest(List<I2DCartesianPlaceable> targets, List<L> lines) {
		L ret = null;
		double min = Double.MAX_VALUE;
		for (L other : lines) {
			double d = distance(targets, other.getPoints());
			if (ret == null || d < min) {
				min = d;
				ret = other;
			}
		}
		return ret;
	}

	private static double distance(List<I2DCartesianPlaceable> a, List<I2DCartesianPlaceable> b) {
		double min = Double.MAX_VALUE;
		for (I2DCartesianPlaceable p : a) {
			for (I2DCartesianPlaceable q : b) {
				min = Math.min(min, p.distance(q));
			}
		}
		return min;
	}
}
