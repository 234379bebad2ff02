/*
 * Pairs two JsonMember objects, an old one and a new one, through plain accessors; both are null
 * until set.
 */
package fr.ixsator.android_v2.json;

public class JsonUpdateMember {
	private JsonMember OldMember;
	private JsonMember NewMember;
	
	public JsonMember getOldMember() {
		return OldMember;
	}
	public JsonMember getNewMember() {
		return NewMember;
	}
	public void setOldMember(JsonMember OldMember) {
		this.OldMember = OldMember;
	}
	public void setNewMember(JsonMember NewMember) {
		this.NewMember = NewMember;
	}
}
