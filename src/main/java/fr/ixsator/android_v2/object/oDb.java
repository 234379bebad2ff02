/*
 * Mutable record describing the installed network database: name, version, format, update date and
 * application version, each with a plain getter and setter. The version fields are kept as
 * strings, so any comparison of them is textual unless a caller parses them. The Date reference is
 * stored and returned as given.
 */
package fr.ixsator.android_v2.object;

import java.util.Date;

/**
 * Informations sur la base de données du réseau téléchargée : nom du réseau, version,
 * format de la base, date de mise à jour et version de l'application qui l'a installée.
 */
public class oDb {

	private String name;
	private String version;
	private String format;
	private Date updated;
	private String appVersion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
