/*
 * Contract for working out the maximum lateral length from pipe, emitter and terrain data. Both
 * grid-step methods return an LmaxInfo, whose getLmax and getLmaxFactor then split the lateral
 * into parts. The constants are computed when the interface is initialised, from the Activator's
 * measurement-system converter. This means Activator.getDefault() must already be available when
 * any of these constants is first read.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;
import com.sylevik.geometricapi.Activator;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;

public interface ILmaxCalculator {
	/**
	 * This field lacks the final modifier, but interface fields are implicitly public static
	 * final. Each constant multiplies an SI length (3, 25, 8 or 12) by fromSILengthFactor to
	 * express it in the current unit system.
	 */
	public Double MAX_LATERAL_LENGHT_CALCULATION_CORRECTION = 3 * Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor();
	public final Double  PC_MAX_LATERAL_LENGHT_CALCULATION_LIMIT = 25D *Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor();
	public final Double NPC_MIN_LATERAL_LENGHT_CALCULATION_LIMIT = 8D *Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor();
	public final Double NPC_MAX_LATERAL_LENGHT_CALCULATION_LIMIT = 12D *Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor();

	
	public Double calculateLmax(List<Coordinate3D> points, Condotta pipe, Erogatore emitter, Double emittersOnLateralPerCell, Integer emittersOnCrossLine, boolean correct, Integer numdiffprop);
	
	public  LmaxInfo calculateTerrainGridStepX(ITerrainBound bound, Double s, Condotta pipe, Erogatore emitter, Integer emittersOnCrossLine, Double hAvg, Double angleLat, Integer hXLat, Integer numdiffprophyds);
	/**
	 * This variant searches over a value range from fvMin to fvMax in steps of fvStep, aiming at
	 * fvTarget, rather than using an average height and angle.
	 */
	public  LmaxInfo calculateTerrainGridStepXByFV(ITerrainBound bound, Double s, Condotta pipe, Erogatore emitter, Integer emittersOnCrossLine, Double fvMin, Double fvMax, Double fvStep, Double fvTarget, Integer hXLat, Integer numdiffprophyds);

	
}
