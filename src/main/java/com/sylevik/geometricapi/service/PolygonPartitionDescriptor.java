/*
 * Mutable holder produced by IGeometricEngine.calculatePartitionDescriptor. It carries a part
 * count plus main and secondary slice counts, each an int that stays 0 until set.
 */
package com.sylevik.geometricapi.service;

public class PolygonPartitionDescriptor {
	private int numParts;
	private int mainSlicesNumber;
	private int secondarySlicesNumber;

	public int getMainSlicesNumber() {
		return mainSlicesNumber;
	}

	public void setMainSlicesNumber(int mainSlicesNumber) {
		this.mainSlicesNumber = mainSlicesNumber;
	}

	public int getSecondarySlicesNumber() {
		return secondarySlicesNumber;
	}

	public void setSecondarySlicesNumber(int secondarySlicesNumber) {
		this.secondarySlicesNumber = secondarySlicesNumber;
	}

	public int getNumParts() {
		return numParts;
	}

	public void setNumParts(int numParts) {
		this.numParts = numParts;
	}

}
