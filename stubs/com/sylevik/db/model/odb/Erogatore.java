// Stand-in for the host program's database model bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.db.model.odb;

/** An emitter. */
public class Erogatore extends ElementoIrriguo {

	private Boolean dynamic;
	private Integer angCopert;
	private Double portNomErog;
	private String tipologia;
	private Double gittata;
	private Boolean autocompensante;

	public Erogatore() {
	}

	/** Whether it turns (e.g. a rotor) rather than spraying a fixed sector. */
	public Boolean getDynamic() {
		return dynamic;
	}

	public void setDynamic(Boolean dynamic) {
		this.dynamic = dynamic;
	}

	/** Covered angle, in degrees. */
	public Integer getAngCopert() {
		return angCopert;
	}

	public void setAngCopert(Integer angCopert) {
		this.angCopert = angCopert;
	}

	/** Nominal discharge. */
	public Double getPortNomErog() {
		return portNomErog;
	}

	public void setPortNomErog(Double portNomErog) {
		this.portNomErog = portNomErog;
	}

	public String getTipologia() {
		return tipologia;
	}

	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}

	/** Throw radius. */
	public Double getGittata() {
		return gittata;
	}

	public void setGittata(Double gittata) {
		this.gittata = gittata;
	}

	/** Whether it is pressure-compensating. */
	public Boolean getAutocompensante() {
		return autocompensante;
	}

	public void setAutocompensante(Boolean autocompensante) {
		this.autocompensante = autocompensante;
	}
}
