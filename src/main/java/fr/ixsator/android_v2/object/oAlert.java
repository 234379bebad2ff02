/*
 * Mutable holder for the three integers of an alert subscription: alert id, direction and line id.
 * Each has a plain setter and getter with no checks, and each stays zero until set.
 */
package fr.ixsator.android_v2.object;

/**
 * Alerte de perturbation à laquelle l'utilisateur est abonné : une ligne dans un sens.
 * Lue depuis la table NotificationAlert (id, sens, ligne).
 */
public class oAlert {

	private int alertId;
	private int direction;
	private int lineId;

	public int getAlertId() {
		return alertId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}
}
