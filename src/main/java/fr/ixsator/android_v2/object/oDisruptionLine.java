/*
 * Links a disruption to a line, with a service level and a direction (sens). The related line,
 * disruption and disruptions are loaded from the app database on demand. The line is cached in
 * _line, and the cache is cleared whenever lineid changes. _disruptionRef starts as
 * Integer.MIN_VALUE and is filled in bulk for a list of links by populateDisruptionRefs.
 */
package fr.ixsator.android_v2.object;

import android.util.SparseIntArray;

import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;
import java.util.List;

public class oDisruptionLine {
	private int id;
	private int disruptionid;
	private int lineid;
	private int servicelevelid;
	private String servicelevelname;
	private oLine _line = null;
	/**
	 * Integer.MIN_VALUE until setDisruptionRef or populateDisruptionRefs assigns a value.
	 */
	private int _disruptionRef = Integer.MIN_VALUE;
	private int sens;

	public int getSens() {
		return sens;
	}

	public void setSens(int sens) {
		this.sens = sens;
	}

	public int getId() {
		return id;
	}
	public int getDisruptionId() {
		return disruptionid;
	}
	public int getLineId() {
		return lineid;
	}
	public int getServiceLevelId() {
		return servicelevelid;
	}
	public String getServiceLevelName() {
		return servicelevelname;
	}
	public oLine getLine() {
		// Only positive line ids are looked up; a null result is not cached, so it is fetched
		// again on the next call.
		if (_line == null && lineid > 0) {
			_line = (oLine) G.app.getDB().getLine(lineid);
		}
		return _line;
	}
	public ArrayList<oDisruption> getDisruptionsForLine() {
		// Queried on each call with no caching, ordered by end validity date with the latest
		// first.
		ArrayList<oDisruption> disruptions =
				G.app.getDB().getAllDisruptionsForLineAsList(lineid, "disruptionendvaliditydate DESC");

		return disruptions;
	}

	public int getDisruptionRef() {
		return _disruptionRef;
	}
	public void setDisruptionRef(int disruptionRef) {
		_disruptionRef = disruptionRef;
	}

    public static void populateDisruptionRefs(List<oDisruptionLine> disruptionLines) {
        // One database call fetches the refs for the whole list. SparseIntArray.get returns 0 for
        // a missing id, so a link without a ref gets 0, not Integer.MIN_VALUE.
        SparseIntArray disruptionLinesIdsToDisruptionRef = G.app.getDB().getAllDisruptionRefForDisruptionLines(disruptionLines);
        for (oDisruptionLine dLine : disruptionLines) {
            dLine.setDisruptionRef(disruptionLinesIdsToDisruptionRef.get(dLine.getId()));
        }
    }

	public oDisruption getDisruption() {
        // Queried on each call; the result is not cached.
        return G.app.getDB().getDisruption(disruptionid);
    }

	public void setId(int value) {
		this.id = value;
	}
	public void setDisruptionId(int value) {
		this.disruptionid = value;
	}
	public void setLineId(int value) {
		this.lineid = value;
		// Clearing the cache makes getLine load the line for the new id.
		this._line = null;
	}
	public void setServiceLevelId(int value) {
		this.servicelevelid = value;
	}
	public void setServiceLevelName(String value) {
		this.servicelevelname = value;
	}
}
