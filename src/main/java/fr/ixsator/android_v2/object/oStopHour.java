package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Utils;

import java.util.Date;

/**
 * Represents a stop hour from the database.
 */
public class oStopHour {
    /**
     * Times are in minutes since midnight. Values of 1440 or more belong to the next day.
     */
    private int realTime, predictedTime, passingTime;
    private int lastStopId, stopId, directionId;
    private int color, transportMode;
    private int vehicleJourneyId;
    /**
     * -1 marks a time type or difference that is not yet set.
     */
    private int timeType = -1; // -1 si non déterminé

    private int diffMinTime = -1;

    private String directionName;

    private boolean wheelChairAccess;

    /**
     * @return The Real Time
     */
    public int getRealTime() {
        return this.realTime;
    }

    /**
     * @return The Predicted Time
     */
    public int getPredictedTime() {
        return this.predictedTime;
    }

    /**
     * @return The Passing Time
     */
    public int getPassingTime() {
        return this.passingTime;
    }

    /**
     * @return The time Type
     */
    public int getTimeType() {
        return this.timeType;
    }

    /**
     * @return The difference in minute between estimated time and theorical timestamp.
     */
    public int getDiffMinTime() {
        return this.diffMinTime;
    }

    private int getHours(int time) {
        // Wraps the next day once. For example, 1505 becomes 65, giving hour 1. Values of 2880 or
        // more are not reduced again.
        if (time >= 1440) {
            time = time - 1440;
        }
        if (time > 0) {
            return time / 60;
        } else {
            return 0;
        }
    }

    private int getMinutes(int time) {
        // No wrap is needed for minutes because 1440 is a multiple of 60. For example, 1505 % 60
        // gives 5. Zero or negative gives 0.
        if (time > 0) {
            return time % 60;
        } else {
            return 0;
        }
    }

    /**
     * @return The Real Time Hours
     */
    public int getRealTimeHours() {
        return getHours(this.realTime);
    }

    /**
     * @return The Real Time Minutes
     */
    public int getRealTimeMinutes() {
        return getMinutes(this.realTime);
    }

    /**
     * @return The elapsed time between now and departure time into one day
     */
    public int getElapsedRealTimeInMinutes() {
        // Remove the time from the actual date
        Date dateNowWithoutTime = Utils.removeTime(new Date());
        // Add to the actual date the real time in milliseconds
        long realTimeInMilliseconds = dateNowWithoutTime.getTime() + realTime * 60 * 1000;
        // Return the elapsed time in minute between now and departure time
        return (int) Utils.getElapsedTimeInMinute(new Date(realTimeInMilliseconds));
    }

    /**
     * @return The Predicted Time Hours
     */
    public int getPredictedTimeHours() {
        return getHours(this.predictedTime);
    }

    /**
     * @return The Predicted Time Minutes
     */
    public int getPredictedTimeMinutes() {
        return getMinutes(this.predictedTime);
    }

    /**
     * @return The Passing Time Hours
     */
    public int getPassingTimeHours() {
        return getHours(this.passingTime);
    }

    /**
     * @return The Passing Time Minutes
     */
    public int getPassingTimeMinutes() {
        return getMinutes(this.passingTime);
    }

    /**
     * @return The last stop ID
     */
    public int getLastStopId() {
        return this.lastStopId;
    }

    /**
     * @return The stop ID
     */
    public int getStopId() {
        return this.stopId;
    }

    /**
     * @return The direction ID
     */
    public int getDirectionId() {
        return this.directionId;
    }

    /**
     * @return The color
     */
    public int getColor() {
        return this.color;
    }

    /**
     * @return The transport mode
     */
    public int getTransportMode() {
        return this.transportMode;
    }

    /**
     * @return id of vehicle journey
     */
    public int getVehicleJourneyId() {
        return this.vehicleJourneyId;
    }

    /**
     * @return The last stop name (logical name)
     */
    public String getLastStopName() {
        return getLastStopName(true);
    }

    /**
     * @return The last stop name
     * @param logicalName whether to return the logical name
     */
    public String getLastStopName(boolean logicalName) {
        // Queries the database on every call. Returns null when no stop has lastStopId.
        oStop stop = (oStop) G.app.getDB().getStop(this.lastStopId);
        return (stop != null) ? (logicalName ? stop.getLogicalName() : stop.getName()) : null;
    }

    /**
     * @return The direction name
     */
    public String getDirectionName() {
        return this.directionName;
    }


    /**
     * The Real Time
     *
     * @param val
     */
    public void setRealTime(int val) {
        this.realTime = val;
    }

    /**
     * The Predicted Time
     *
     * @param val
     */
    public void setPredictedTime(int val) {
        this.predictedTime = val;
    }

    /**
     * The Passing Time
     *
     * @param val
     */
    public void setPassingTime(int val) {
        this.passingTime = val;
    }

    /**
     * the time type
     *
     * @param val
     */
    public void setTimeType(int val) {
        this.timeType = val;
    }

    /**
     * the difference in minutes between estimated time and theorical timestamp.
     *
     * @param val
     */
    public void setDiffMinTime(int val) {
        this.diffMinTime = val;
    }

    /**
     * The last stop ID
     *
     * @param val
     */
    public void setLastStopId(int val) {
        this.lastStopId = val;
    }

    /**
     * The stop ID
     *
     * @param val
     */
    public void setStopId(int val) {
        this.stopId = val;
    }

    /**
     * The direction ID
     *
     * @param val
     */
    public void setDirectionId(int val) {
        this.directionId = val;
    }

    /**
     * The color
     *
     * @param val
     */
    public void setColor(int val) {
        this.color = val;
    }

    /**
     * The transport mode
     *
     * @param val
     */
    public void setTransportMode(int val) {
        this.transportMode = val;
    }

    /**
     * @param val id of vehicle journey
     */
    public void setVehicleJourneyId(int val) {
        this.vehicleJourneyId = val;
    }

    public boolean hasUsefulInformation() {
        // A stop hour is useful if any time is positive. A time of 0, which is midnight, counts as
        // missing.
        return ((this.realTime > 0) || (this.predictedTime > 0) || (this.passingTime > 0));
    }

    /**
     * The direction name
     *
     * @param val
     */
    public void setDirectionName(String val) {
        this.directionName = val;
    }

    public String toString() {
        return "(rt:" + realTime + ", predT:" + predictedTime + ", pasT:" + passingTime + ")";
    }

    public static String minutesToHumanDate(long theorical) {
        Context ctx = G.app.context;
        String result = "";

        // For example, 125 gives "2" + hours + "5" + minutes, and 60 gives only the hour part.
        // Zero or negative gives the "in approach" text. Unit strings are appended with no added
        // separator.
        if (theorical > 0) {
            long hours = theorical / 60;
            long minute = theorical % 60;
            if (hours == 1) {
                result += hours + ctx.getString(R.string.hour);
            } else if (hours > 1) {
                result += hours + ctx.getString(R.string.hours);
            }
            if (minute == 1) {
                result += minute + ctx.getString(R.string.minute);
            } else if (minute > 1) {
                result += minute + ctx.getString(R.string.minutes);
            }
        } else {
            result = ctx.getString(R.string.hour_stop_coach_in_approach);
        }

        return result;
    }

    /**
     * @param wheelChairAccess the wheelChairAccess to set
     */
    public void setWheelChairAccess(boolean wheelChairAccess) {
        this.wheelChairAccess = wheelChairAccess;
    }

    /**
     * @return the wheelChairAccess
     */
    public boolean isWheelChairAccess() {
        return wheelChairAccess;
    }

}
