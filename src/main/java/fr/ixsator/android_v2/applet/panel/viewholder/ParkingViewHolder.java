/*
 * Binds a parking applet to its card: the parking name, plus the number of free places with a
 * realtime animation. update takes the applet's data status but forces it to INVALID when the
 * stored app state reports data 0. READY shows the free places only for a realtime parking,
 * INVALID shows "not available", and REFRESHING reshapes the panels through enableRefreshingMode
 * while hiding the count.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingData;
import fr.ixsator.android_v2.object.oState;

public class ParkingViewHolder extends BaseViewHolder {

	private TextView parkingName;
    protected TextView parkingType;

    private TextView parkingAvailablePLaces;

    private LinearLayout availabilityPanel;
    private LinearLayout refreshingPanel;
    private ImageView iv_realtime_parking;
    private AnimationDrawable anim_realtime_parking;


    public ParkingViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(
                R.layout.parking_applet, parent, false));
    }

    @Override
    protected void initWith(Context context) {
        super.initWith(context);

        parkingType = (TextView) itemView.findViewById(R.id.parking_applet_parking_type);
    	parkingName = (TextView) itemView.findViewById(R.id.parking_applet_parking_name);

    	parkingAvailablePLaces = (TextView) itemView.findViewById(R.id.parking_applet_available_places);
        availabilityPanel = (LinearLayout) itemView.findViewById(R.id.parking_applet_availability_panel);
        refreshingPanel = (LinearLayout) itemView.findViewById(R.id.parking_applet_refreshing_panel);

        iv_realtime_parking = (ImageView) itemView.findViewById(R.id.parking_realTime_broadcast);
        // The cast requires the icon's drawable to be an AnimationDrawable. The show and hide
        // helpers start and stop it together with the icon's visibility.
        anim_realtime_parking = (AnimationDrawable) iv_realtime_parking.getDrawable();
    }

    private void showRealTimeIcon() {
        iv_realtime_parking.setVisibility(View.VISIBLE);
        anim_realtime_parking.start();
    }

    private void hideRealTimeIcon() {
        iv_realtime_parking.setVisibility(View.GONE);
        anim_realtime_parking.stop();
    }

    /**
     * The weights 0.7/0.3 reveal the refreshing panel while refreshing, and 1.0/0.0 collapse it
     * otherwise. The count is made INVISIBLE rather than GONE, so it keeps its space.
     */
    void enableRefreshingMode(boolean enabled) {
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) availabilityPanel.getLayoutParams();
        llp.weight = (enabled) ? 0.7f : 1.0f;
        availabilityPanel.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) refreshingPanel.getLayoutParams();
        llp.weight = (enabled) ? 0.3f : 0.0f;
        refreshingPanel.setLayoutParams(llp);

        parkingAvailablePLaces.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void update(IApplet applet) {
        super.update(applet);

        if(applet.getData() instanceof ParkingData) {
            ParkingData data = (ParkingData) applet.getData();

            String na = context.getString(R.string.applet_data_notavailable);

            parkingName.setText(data.getParking() != null && !TextUtils.isEmpty(data.getParking().getName()) ? data.getParking().getName() : na);

            IApplet.DataStatus dStatus = applet.getDataStatus();

            // The state comes from the app's database. A null state leaves the applet's own status
            // unchanged.
            oState state = (oState) G.app.getDB().getState();
            if (state != null && state.getData() == 0) {
                // No data in the stored state: treat the parking data as invalid
                dStatus = IApplet.DataStatus.INVALID;
            }

            switch (dStatus)
            {
                case READY:
                    enableRefreshingMode(false);

                    // One realtime flag drives both the text and the icon. For example, a realtime
                    // parking with 42 free places shows "42" and animates, while a non-realtime
                    // one shows "not available" with the icon hidden.
                    boolean rt = data.getParking().isRealtime(context);

                    parkingAvailablePLaces.setText(rt ? ( "" + data.getParking().getFreePlaces()) : na);

                    if (rt)
                        showRealTimeIcon();
                    else
                        hideRealTimeIcon();

                    break;
                case INVALID:
                    enableRefreshingMode(false);
                    // Uses the same string resource as na, passed by id.
                    parkingAvailablePLaces.setText(R.string.applet_data_notavailable);
                    hideRealTimeIcon();
                    break;
                // Only the count and panel weights change, so the previous count text and realtime
                // icon state are left as they were.
                case REFRESHING:
                    enableRefreshingMode(true);
                    break;
                default:
                    break;
            }
        }
    }
}
