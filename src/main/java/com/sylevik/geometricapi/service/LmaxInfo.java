/*
 * Result of a maximum-lateral-length calculation: a direct and an inverse length, the emitter
 * positions along the longest lateral, and the emitter spacing. getLmaxFactor finds how many parts
 * the full lateral length (position count × spacing) must be cut into so that each part stays near
 * a limit. getLmax returns the length of one part. The lateralsMaxLength flag is refreshed by each
 * getLmaxFactor call and is true when one part is enough.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;

import java.util.List;

public	class LmaxInfo {
	
	

	
	private Double lMaxDir;
	private Double lMaxInv;
	private List<Coordinate3D> lateralMax;

	private Double emitterSpacing;
	private boolean lateralsMaxLength;
	
	

	public boolean isLateralsMaxLength() {
		return lateralsMaxLength;
	}



	public LmaxInfo(Double lMaxDir, Double lMaxInv, List<Coordinate3D> lateralMax, Double emitterSpacing) {

		this.lMaxDir = lMaxDir;
		this.lMaxInv = lMaxInv;
		this.lateralMax = lateralMax;
		this.emitterSpacing = emitterSpacing;

	}



	public Double getLmax(Double limit, int desType) {
		// getLmax depends on getLmaxFactor, so it also overwrites lateralsMaxLength.
		Double totalLatlen = lateralMax.size() * emitterSpacing;
		Integer factor = getLmaxFactor(limit, desType);
		return totalLatlen / factor;
	}



	public Integer getLmaxFactor(Double limit, int desType) {
		Double maxLength = null; Double fact = null;
		// A null direct length makes the whole lateral count as the maximum in the branch without
		// a limit. Both branches overwrite the flag afterwards.
		lateralsMaxLength = lMaxDir == null;
		Double totalLatlen = lateralMax.size() * emitterSpacing;
		Integer factor;
		if (limit != null) {
			Double lmax = limit;
			// design type 11 doubles the length limit
			if (desType == 11) {
				lmax = 2 * limit;
			}
			factor = (int) (totalLatlen / lmax);
			if (factor == 0)
				factor = 1;
			// A part may exceed the limit by up to 5% before an extra part is added. For example,
			// 40 positions × 0.5 spacing gives 20; with limit 8, (int)2.5 = 2, and 20/2/8 = 1.25 >
			// 1.05, so the factor becomes 3 and getLmax returns about 6.67.
			if (totalLatlen / factor / lmax > 1.05) {
				factor++;
			}
			lateralsMaxLength = factor == 1;
		} else {
			if (lateralsMaxLength) {
				maxLength = totalLatlen;
			} else {
				maxLength = lMaxDir;
				if (lMaxInv != null)
					maxLength += lMaxInv;

			}
			factor = (int) (totalLatlen / maxLength);
			if (factor == 0)
				factor = 1;

			if (totalLatlen / factor / maxLength > 1.05) {
				factor++;
			}
			lateralsMaxLength = factor == 1;
		}
		return factor;
	}

	/**
	 * Returns the inverse share of the combined length, for example 3 / (7 + 3) = 0.3. It returns
	 * null if either length is missing.
	 */
	public Double getLmaxInversePercentage() {
		if (lMaxInv == null || lMaxDir == null) 
			return null;
		double len = lMaxDir + lMaxInv;
		return  lMaxInv /len;
	}

	/**
	 * Spreads the overflow beyond whole multiples of latMax across the parts, rounding up. For
	 * example, lat 25 and latMax 10 give 2 parts and a remainder of 5; ceil(2.5) = 3, so the
	 * result is 13. If lat is below latMax, lat is returned unchanged.
	 */
	public Double spreadLmax(Double lat, Double latMax) {
		int parts = (int) (lat / latMax);
		if (parts == 0)
			return lat;
		double remainderPerPart = Math.ceil(lat % latMax / parts);
		return latMax + remainderPerPart;
	}

}
