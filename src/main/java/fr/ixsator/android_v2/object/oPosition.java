/*
 * Mutable record of one stored GPS fix: a row id, a timestamp as text, and six doubles for
 * latitude, longitude, altitude, accuracy, speed and bearing, each with a plain accessor. Nothing
 * here applies the -1 convention. Fields that are never set stay 0.0, so a reader must know
 * whether the row was filled with -1 markers or never filled at all.
 */
package fr.ixsator.android_v2.object;

/**
 * Position GPS de l'utilisateur enregistrée dans la table Position.
 * L'horodatage est le texte écrit par le service GPS ; altitude, précision, vitesse et cap valent -1
 * quand la position ne les fournit pas.
 */
public class oPosition {

	private int id;
	/**
	 * Kept as text, so ordering or parsing it is left to whoever reads it.
	 */
	private String gmtTimeStamp;
	private double latitude;
	private double longitude;
	private double altitude;
	private double accuracy;
	private double speed;
	private double bearing;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGmtTimeStamp() {
		return gmtTimeStamp;
	}

	public void setGmtTimeStamp(String gmtTimeStamp) {
		this.gmtTimeStamp = gmtTimeStamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}
}
