/*
 * Mutable record of one notification raised while tracking. It has plain accessors for its id, the
 * owning tracking id, the date-time text, the title, the message, the delay and the notification
 * type.
 */
package fr.ixsator.android_v2.object;

/**
 * Notification émise pendant le suivi d'un itinéraire (alerte, consigne vocale...),
 * enregistrée dans la table TrackingNotification.
 */
public class oTrackingNotification {

	private int id;
	/**
	 * Links the notification to its tracking session; nothing here checks that the session exists.
	 */
	private int trackingId;
	private String dateTime;
	private String title;
	private String message;
	/**
	 * Stored as a long; this class does not fix its unit.
	 */
	private long delay;
	private String notificationType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(int trackingId) {
		this.trackingId = trackingId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}
}
