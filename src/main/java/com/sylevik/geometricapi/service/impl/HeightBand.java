/*
 * Holds a band height and an optional group id, both set once at construction; the one-argument
 * constructor leaves the group id null, marking the band ungrouped.
 */
package com.sylevik.geometricapi.service.impl;

/**
 * One band of cells: its height, and the group id shared by the bands of one grouped range (null
 * for an ungrouped band).
 */
public class HeightBand {

	private Double height;
	private String groupId;

	public HeightBand(Double height) {
		this(height, null);
	}

	public HeightBand(Double height, String groupId) {
		this.height = height;
		this.groupId = groupId;
	}

	public Double getHeight() {
		return height;
	}

	public String getGroupId() {
		return groupId;
	}
}
