/*
 * Holds five int readings with plain accessors; isGpsEnabled is the only method that interprets a
 * value.
 */
package fr.ixsator.android_v2.object;

/**
 * Represents a State from the database.
 */
public class oState {
    private int data;
    private int gps;
    private int gpsstatus;
    private int network;
    private int battery;

    public int getData() {
        return this.data;
    }

    public int getGps() {
        return this.gps;
    }

    public int getGpsStatus() {
        return this.gpsstatus;
    }

    public int getNetwork() {
        return this.network;
    }

    public int getBattery() {
        return this.battery;
    }


    public void setData(int data) {
        this.data = data;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsstatus = gpsStatus;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * True only when gps is exactly 1. Any other value, including the 0 a fresh object starts
     * with, reads as disabled.
     */
    public boolean isGpsEnabled() {
        return (1 == this.gps);
    }
}
