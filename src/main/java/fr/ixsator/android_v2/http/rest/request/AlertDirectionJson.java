package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert settings for one direction of a line, sent as JSON. The caller picks only the direction.
 * Every other field starts with these defaults: enabled, the hour span runs from BEGIN_HOUR (0) to
 * END_HOUR (1439), and the day list holds all seven values 0 through 6.
 */
public class AlertDirectionJson {

    private final static int BEGIN_HOUR = 0;
    private final static int END_HOUR = 1439;

    @SerializedName("BeginHour")
    public int beginHour = BEGIN_HOUR;

    @SerializedName("EndHour")
    public int EndHour = END_HOUR;

    @SerializedName("Days")
    public List<Integer> days = getPopulatedList();

    @SerializedName("IsEnabled")
    public boolean isEnabled = true;

    @SerializedName("Direction")
    public int direction;

    public AlertDirectionJson(int direction) {
        this.direction = direction;
    }

    /**
     * This runs during field initialisation. It fills the days field itself and returns that same
     * list, so the initializer stores the same object again.
     */
    private List<Integer> getPopulatedList(){
        days = new ArrayList<Integer>();
        for(int i=0; i<7; i++) {
            days.add(i);
        }

        return days;
    }

}
