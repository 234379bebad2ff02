/*
 * Plain holder for a journey pattern's id, its direction id and name, and the id of its last stop,
 * with only getters and setters.
 */
package fr.ixsator.android_v2.object;

public class oJourneyPattern {
	private int patternid;
	private int directionid;
	private String directionname;
	private int laststopid;

	public int getPatternId() {return patternid;}
	public int getDirectionId() {return directionid;}
	public String getDirectionName() {return directionname;}
	public int getLastStopId() {return laststopid;}
	
	public void setPatternId(int patternId) {this.patternid = patternId;}
	public void setDirectionId(int directionId) {this.directionid = directionId;}
	public void setDirectionName(String directionName) {this.directionname = directionName;}
	public void setLastStopId(int lastStopId) {this.laststopid = lastStopId;}
}
