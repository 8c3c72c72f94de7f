/*
 * Pairs two placeable points with the distance between them, computed once through JTSUtil when
 * the pair is built, so pairs can be sorted or compared by separation.
 */
package com.sylevik.geometricapi;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.geometricapi.util.JTSUtil;

public class DistancePair implements Comparable<DistancePair>{
	private I2DCartesianPlaceable first;
	private I2DCartesianPlaceable second;
	private Double distance;

	public DistancePair(I2DCartesianPlaceable first, I2DCartesianPlaceable second){
		this.second = second;
		this.first = first;
		// Computed once here; the getters always return this stored value.
		this.distance = JTSUtil.getDistance(first, second);
	}

	/**
	 * @return the first
	 */
	public I2DCartesianPlaceable getFirst() {
		return first;
	}

	/**
	 * @return the second
	 */
	public I2DCartesianPlaceable getSecond() {
		return second;
	}

	/**
	 * @return the distance
	 */
	public Double getDistance() {
		return distance;
	}

	/**
	 * Orders by ascending distance via Double.compare, so a sorted list starts with the closest
	 * pair.
	 */
	@Override
	public int compareTo(DistancePair o) {
		return Double.compare(this.distance, o.getDistance());
	}

}
