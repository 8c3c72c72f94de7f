// Stand-in for the host program's database model bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.db.model.odb;

/** A pipe, with its nominal and internal diameters. */
public class Condotta extends ElementoIrriguo {

	private Double diamNom;
	private Double diamInt;

	public Double getDiamNom() {
		return diamNom;
	}

	public void setDiamNom(Double diamNom) {
		this.diamNom = diamNom;
	}

	public Double getDiamInt() {
		return diamInt;
	}

	public void setDiamInt(Double diamInt) {
		this.diamInt = diamInt;
	}
}
