/*
 * Groups 2D positions into sectors whose sizes differ by at most one. Both split methods first
 * call newSectors, which fixes how many sectors there are and how many positions each must take.
 * splitIntoSectors fills the sectors one after another as it walks a chain of emitters built by
 * the shared router. splitIntoSectorsWithBounds first gives each sector a round-robin share of the
 * boundary points and has the router assign those runs. It then orders the interior points by
 * their distance to the boundary and has the router place them. The constructor that takes points
 * resets their used flag, so it must run before the router sees those points.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.service.ResidentialSectorDesignOutput;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Splits emitter positions into sectors of about the same number of positions, keeping neighbours
 * together.
 */
public class SectorSplitter {

	/**
	 * One router per splitter, shared by both split methods for neighbour ordering and for border
	 * and interior assignment.
	 */
	private final SectorPipeRouter router = new SectorPipeRouter();

	public SectorSplitter() {
	}

	/**
	 * Clears the used mark of the given points, so that the router hands all of them out again.
	 */
	public SectorSplitter(List<Coordinates> internal) {
		for (Coordinates point : internal) {
			point.setUsed(false);
		}
	}

	/**
	 * Chains the emitters from the first one, each followed by the nearest one left, and cuts the
	 * chain into ceil(N / perSector) sectors of even size. Each sector has one pipe, in chain order.
	 */
	public List<ResidentialSectorDesignOutput> splitIntoSectors(List<I2DCartesianPlaceable> emitters, int perSector) {
		// The sectors' quotas add up to emitters.size(), which sizes the loop below; with no
		// emitters the list is empty and the loop never runs.
		List<ResidentialSectorDesignOutput> sectors = newSectors(emitters.size(), perSector);
		Iterator<ResidentialSectorDesignOutput> it = sectors.iterator();
		ResidentialSectorDesignOutput sector = null;
		// A copy, so the caller's list is not emptied; every pass replaces it with the router's
		// result.
		LinkedList<I2DCartesianPlaceable> left = new LinkedList<I2DCartesianPlaceable>(emitters);
		while (!left.isEmpty()) {
			// Opens the next sector, with one empty pipe, when none is open yet or the current one
			// has used up its quota.
			if (sector == null || sector.isCompleted()) {
				sector = it.next();
				sector.getPipes().add(new LinkedList<I2DCartesianPlaceable>());
			}
			I2DCartesianPlaceable last = left.removeFirst();
			sector.getPipes().get(0).add(last);
			// Counting the quota down is what later makes isCompleted switch to the next sector.
			sector.decreaseNumPositionToAssign();
			// The router rebuilds the remaining list around the point just taken, and the next
			// pass always takes its first element, so the chain follows the router's order.
			left = router.rotatedFromNearest(left, new Coordinates(last.getX(), last.getY()));
		}
		return sectors;
	}

	/**
	 * Sectors as splitIntoSectors makes them, of the boundary and the interior points: each sector
	 * takes a run of the boundary (its share, in order), then each interior point, nearest to the
	 * boundary first, joins the nearest sector that is not full.
	 */
	public List<ResidentialSectorDesignOutput> splitIntoSectorsWithBounds(List<Coordinates> internal,
			List<Coordinates> bounds, int perSector) {
		// Quotas cover boundary and interior points together, so a sector's border share counts
		// against its total.
		List<ResidentialSectorDesignOutput> sectors = newSectors(internal.size() + bounds.size(), perSector);
		for (int i = 0; i < bounds.size(); i++) {
			// Round-robin border quotas: 7 boundary points over 3 sectors give 3, 2, 2.
			sectors.get(i % sectors.size()).increaseNumPositionToAssignOnBorder();
		}
		for (ResidentialSectorDesignOutput sector : sectors) {
			sector.setPositionsOnBounds(new LinkedList<I2DCartesianPlaceable>(router.assignBorderPositions(bounds, sector)));
		}
		List<I2DCartesianPlaceable> ring = new ArrayList<I2DCartesianPlaceable>(bounds);
		List<I2DCartesianPlaceable> inner = new ArrayList<I2DCartesianPlaceable>(internal);
		// With no boundary points, the interior points keep their input order.
		if (!ring.isEmpty()) {
			Map<I2DCartesianPlaceable, Double> toRing = new HashMap<I2DCartesianPlaceable, Double>();
			for (I2DCartesianPlaceable p : inner) {
				// The first element of the router's list around p is taken as p's nearest ring
				// point, and its distance to p is p's sort key.
				toRing.put(p, p.distance(router.rotatedFromNearest(ring, new Coordinates(p.getX(), p.getY())).getFirst()));
			}
			// List.sort is stable, so interior points at equal distance keep their input order.
			inner.sort(Comparator.comparingDouble(toRing::get));
		}
		router.assignInteriorPositions(sectors, inner);
		return sectors;
	}

	/**
	 * ceil(total / perSector) sectors (perSector below 1 counts as 1), whose counters share the
	 * total out evenly, the larger shares first.
	 */
	private List<ResidentialSectorDesignOutput> newSectors(int total, int perSector) {
		// Ceiling division: total 10 with perSector 4 gives (10 + 3) / 4 = 3 sectors. Total 0
		// gives 0 sectors, so the loop never divides by zero.
		int n = (total + Math.max(perSector, 1) - 1) / Math.max(perSector, 1);
		List<ResidentialSectorDesignOutput> sectors = new ArrayList<ResidentialSectorDesignOutput>();
		for (int i = 0; i < n; i++) {
			ResidentialSectorDesignOutput sector = new ResidentialSectorDesignOutput();
			// The first total % n sectors get one extra: 10 over 3 gives 4, 3, 3.
			sector.setNumPositionsToAssign(total / n + (i < total % n ? 1 : 0));
			sectors.add(sector);
		}
		return sectors;
	}
}
