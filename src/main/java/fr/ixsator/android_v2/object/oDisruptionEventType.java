/*
 * Describes a disruption event type: its id, attribute type, qualification, pre-trip and level
 * flags, and a pictogram resource id. getVerboseTypeResId maps the id to a string resource through
 * one of two Define lookup tables, chosen by a boolean resource flag.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;

import java.io.Serializable;

/**
 * oDisruptionEventType Model and function accessors
 *
 */
public class oDisruptionEventType implements Serializable {

	private static final long serialVersionUID = 8670516300393039206L;

	private int id;
	private String attributType;
	/**
	 * Defaults to an empty string rather than null, though setQualification can still store null.
	 */
	private String qualification = "";
	private boolean isPreTrip;
	private boolean isLevel1;
	private boolean isLevel2;
	private int pictoResId;

	public int getId() {
		return id;
	}
	public String getAttributType() {
		return attributType;
	}
	public String getQualification() {
		return qualification;
	}
	public boolean isPreTrip() {
		return isPreTrip;
	}
	public boolean isLevel1() {
		return isLevel1;
	}
	public boolean isLevel2() {
		return isLevel2;
	}
	public int getPictoResId() {
		return pictoResId;
	}

    /**
     * Returns 0 when the id is absent from the chosen table, so callers must check for 0 before
     * using the result as a resource id. The project flag is read from resources on every call.
     */
    public int getVerboseTypeResId() {
        int disruptionEventTypeResId = 0;
        if (G.app.getResources().getBoolean(R.bool.specific_project_disruptions_event_with_situation_record_type)) {
            disruptionEventTypeResId = Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_MESSAGE.get(id, 0);
        } else {
            disruptionEventTypeResId = Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.get(id, 0);
        }
        return disruptionEventTypeResId;
    }
	
	public void setId(int id) {
		this.id = id;
	}
	public void setAttributType(String attributType) {
		this.attributType = attributType;
	}
	public void setQualification(String qualification) {
		this.qualification = qualification;
	}
	public void setPreTrip(boolean isPreTrip) {
		this.isPreTrip = isPreTrip;
	}
	public void setLevel1(boolean isLevel1) {
		this.isLevel1 = isLevel1;
	}
	public void setLevel2(boolean isLevel2) {
		this.isLevel2 = isLevel2;
	}
	public void setPictoResId(int pictoResId) {
		this.pictoResId = pictoResId;
	}


	
	@Override
	public String toString() {
		// Only the id, attribute type, qualification and pictogram are printed; the pre-trip and
		// level flags are left out.
		return "oDisruptionEventType [id=" + id + ", attributType="
				+ attributType + ", qualification=" + qualification
				+ ", pictoResId=" + pictoResId + "]";
	}
	
	

	
	
}
