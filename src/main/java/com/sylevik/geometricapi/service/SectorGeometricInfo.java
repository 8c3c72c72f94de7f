/*
 * Holds the geometric and spacing parameters of one sector as a plain mutable bean. Every field
 * starts null, or false for the two flags, and changes only through its setter, with no validation
 * or derived values. Callers read back exactly what they stored, so whether the data is usable
 * depends on the caller setting the valid flag.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.topology.TopologyConstants;

/**
 * Property holder for a sector.
 * 
 *
 */
public class SectorGeometricInfo {
    /**
     * These are boxed Double fields, so an unset value is null; unboxing one into double
     * arithmetic before its setter runs throws NullPointerException.
     */
    private Double emitter_spacing;
    private Double row_spacing;
    private Double offset;
    private Integer netType;
    private ITerrainBound terrainBound;
    /**
     * The single-letter accessors map to these fields: getA/setA to sideA, getB to sideB, getC to
     * sideC, getD to sideD, getE to sideE, and getS1/getS2 to segment1/segment2.
     */
    private Double sideA;
    private Double sideB;
    private Double sideC;
    private Double sideE;
    private Double segment1;
    private Double segment2;
    private Double sideD;
    /**
     * This is a primitive flag, so it reads false until setValid(true) is called; nothing in this
     * class derives it from the other fields.
     */
    private boolean isValid;
    private TopologyConstants.TERRAIN_SHAPE terrainShape;
    private Coordinates submainCenter;
    private Double submainAngle;
    private boolean is4Garden;
    
    /**
     * is4Garden is a primitive boolean, so this returns false if it was never set.
     */
    public boolean isIs4Garden() {
        return is4Garden;
    }
    public void setIs4Garden(boolean is4Garden) {
        this.is4Garden = is4Garden;
    }
    public Double getA() {
        return sideA;
    }
    public void setA(Double sideA) {
        this.sideA = sideA;
    }
    public Double getB() {
        return sideB;
    }
    public void setB(Double sideB) {
        this.sideB = sideB;
    }
    public Double getC() {
        return sideC;
    }
    public void setC(Double sideC) {
        this.sideC = sideC;
    }
    public Double getE() {
        return sideE;
    }
    public void setE(Double sideE) {
        this.sideE = sideE;
    }
    public Double getS1() {
        return segment1;
    }
    public void setS1(Double segment1) {
        this.segment1 = segment1;
    }
    public Double getS2() {
        return segment2;
    }
    public void setS2(Double segment2) {
        this.segment2 = segment2;
    }
    public Double getD() {
        return sideD;
    }
    public void setD(Double sideD) {
        this.sideD = sideD;
    }
    public Double getEmitter_spacing() {
        return emitter_spacing;
    }
    public void setEmitter_spacing(Double emitter_spacing) {
        this.emitter_spacing = emitter_spacing;
    }
    public Double getRow_spacing() {
        return row_spacing;
    }
    public void setRow_spacing(Double row_spacing) {
        this.row_spacing = row_spacing;
    }
    public Double getOffset() {
        return offset;
    }
    public void setOffset(Double offset) {
        this.offset = offset;
    }
    public Integer getNetType() {
        return netType;
    }
    public void setNetType(Integer netType) {
        this.netType = netType;
    }
    public ITerrainBound getTerrainBound() {
        return terrainBound;
    }
    /**
     * Stores the given reference as it is, so later changes to that object show through
     * getTerrainBound.
     */
    public void setTerrainBound(ITerrainBound terrainBound) {
        this.terrainBound = terrainBound;
    }
    public boolean isValid() {
        return isValid;
    }
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }
    public TopologyConstants.TERRAIN_SHAPE getTerrainShape() {
        return terrainShape;
    }
    public void setTerrainShape(TopologyConstants.TERRAIN_SHAPE terrainShape) {
        this.terrainShape = terrainShape;
    }
    public Coordinates getSubmainCenter() {
        return submainCenter;
    }
    /**
     * The Coordinates reference is kept rather than copied, as with terrainBound.
     */
    public void setSubmainCenter(Coordinates submainCenter) {
        this.submainCenter = submainCenter;
    }
    public Double getSubmainAngle() {
        return submainAngle;
    }
    public void setSubmainAngle(Double submainAngle) {
        this.submainAngle = submainAngle;
    }
    
    
    
}
