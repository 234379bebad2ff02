/*
 * Mutable record of one row of a service's traffic log: id, name, date and byte count. The date
 * can be set either as a Date or as a database string, which goes through getDateFromDb inherited
 * from oBase.
 */
package fr.ixsator.android_v2.object;

import java.util.Date;

/**
 * Trace de la consommation réseau d'un service (table ServiceLog) : nom du service, date et
 * nombre d'octets échangés.
 */
public class oServiceLog extends oBase {

	private int id;
	private String name;
	private Date date;
	/**
	 * A long, so byte totals larger than an int can hold still fit.
	 */
	private long bandwidthConsumption;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Date lue en base, au format de SmartmovesDB ; null si elle ne peut être lue.
	 */
	public void setDate(String date) {
		this.date = getDateFromDb(date);
	}

	public long getBandwidthConsumption() {
		return bandwidthConsumption;
	}

	public void setBandwidthConsumption(long bandwidthConsumption) {
		this.bandwidthConsumption = bandwidthConsumption;
	}
}
