/*
 * Binds a bike station applet row: station name and identifier, free bikes and places, and two
 * animated real-time icons. update first lets the menu base refresh the actions, then acts only on
 * BikeStationData. The applet's data status picks the display, except that a stored global state
 * whose data field is 0 forces INVALID. While refreshing, a side panel takes half the width and
 * the counts are hidden but keep their space.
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
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationData;
import fr.ixsator.android_v2.object.oState;

public class BikeStationViewHolder
    extends BaseViewHolder {
  private TextView stationType;
  private TextView stationName;
  private TextView stationIdentifier;
  private TextView stationAvailableBikes;
  private TextView stationAvailablePlaces;
  private LinearLayout availabilityPanel;
  private LinearLayout refreshingPanel;
  private ImageView iv_realtime_bikestation;
  private ImageView iv_realtime_terminal;
  private AnimationDrawable anim_realtime_bikestation;
  private AnimationDrawable anim_realtime_terminal;

  public BikeStationViewHolder(Context context, ViewGroup parent) {
    super(context, LayoutInflater.from(context).inflate(R.layout.bikestation_applet, parent, false));
  }

  @Override
  protected void initWith(Context context) {
    super.initWith(context);
    stationType = (TextView) itemView.findViewById(R.id.bikestation_applet_station_type);
    stationName = (TextView) itemView.findViewById(R.id.bikestation_applet_station_name);
    stationAvailableBikes = (TextView) itemView.findViewById(R.id.bikestation_applet_available_bikes);
    stationAvailablePlaces = (TextView) itemView.findViewById(R.id.bikestation_applet_available_places);
    stationIdentifier = (TextView) itemView.findViewById(R.id.bikestation_applet_station_identifier);
    availabilityPanel = (LinearLayout) itemView.findViewById(R.id.bikestation_applet_availability_panel);
    refreshingPanel = (LinearLayout) itemView.findViewById(R.id.bikestation_applet_refreshing_panel);
    iv_realtime_bikestation = (ImageView) itemView.findViewById(R.id.bike_realTime_broadcast);
    iv_realtime_terminal = (ImageView) itemView.findViewById(R.id.terminal_realTime_broadcast);

    // These casts need the layout's icon drawables to be AnimationDrawable. They are kept so the
    // icons' animations can be started and stopped.
    anim_realtime_bikestation = (AnimationDrawable) iv_realtime_bikestation.getDrawable();
    anim_realtime_terminal = (AnimationDrawable) iv_realtime_terminal.getDrawable();
  }

  /**
   * Enabled splits the width 0.5/0.5 between the availability and refreshing panels. Disabled
   * gives availability a weight of 1 and collapses the refreshing panel to weight 0.
   */
  void enableRefreshingMode(boolean enabled) {
    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) availabilityPanel.getLayoutParams();

    llp.weight = enabled ? 0.5f : 1.0f;

    availabilityPanel.setLayoutParams(llp);

    llp = (LinearLayout.LayoutParams) refreshingPanel.getLayoutParams();

    llp.weight = enabled ? 0.5f : 0.0f;

    refreshingPanel.setLayoutParams(llp);

    stationAvailableBikes.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    stationAvailablePlaces.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public void update(IApplet applet) {
    super.update(applet);
    if (applet.getData() instanceof BikeStationData) {
      BikeStationData data = (BikeStationData) applet.getData();

      // Fallback text for any missing value.
      String na = context.getString(R.string.applet_data_notavailable);

      stationName.setText(data.getBikeStation() != null && !TextUtils.isEmpty(data.getBikeStation().getName()) ?
                          data.getBikeStation().getName() :
                          na
      );
      // An identifier of 0 or less, or no station, shows the not-available text.
      stationIdentifier.setText(data.getBikeStation() != null && data.getBikeStation().getLpImportId() > 0 ?
                                "" + data.getBikeStation().getLpImportId() :
                                na
      );

      IApplet.DataStatus dStatus = applet.getDataStatus();

      oState state = (oState) G.app.getDB().getState();

      // With no stored state, the applet's own status is kept.
      if (state != null) {
        if (state.getData() == 0) // data out of date
          dStatus = IApplet.DataStatus.INVALID;
      }

      // A status without a case here leaves the views as they were.
      switch(dStatus) {
        case REFRESHING:
          // Only the layout changes here: the counts keep their old text and the icons keep their
          // old state.
          enableRefreshingMode(true);
        break;
        case READY:
          enableRefreshingMode(false);

          // READY reads the station without the null check used for the name, so a READY status
          // needs a station to be present.
          boolean rt = data.getBikeStation().isRealtime(context);

          // Counts are shown only for real-time stations; otherwise both read as not available.
          stationAvailableBikes.setText(rt ?
                                        "" + data.getBikeStation().getFreeBikes() :
                                        na
          );

          stationAvailablePlaces.setText(rt ?
                                          "" + data.getBikeStation().getFreePlaces() :
                                          na
          );

          if (rt) {
            showRealTimeIcon();
          }
          else {
            hideRealTimeIcon();
          }

          break;
        case INVALID:
          enableRefreshingMode(false);

          // Invalid or outdated data shows both counts as not available and stops the icons.
          stationAvailableBikes.setText(R.string.applet_data_notavailable);
          stationAvailablePlaces.setText(R.string.applet_data_notavailable);

          hideRealTimeIcon();
        break;
      }
    }
  }

  private void showRealTimeIcon(){
    iv_realtime_bikestation.setVisibility(View.VISIBLE);
    anim_realtime_bikestation.start();
    iv_realtime_terminal.setVisibility(View.VISIBLE);
    anim_realtime_terminal.start();
  }

  /**
   * Hiding also stops the animations, not just the visibility.
   */
  private void hideRealTimeIcon(){
    iv_realtime_bikestation.setVisibility(View.GONE);
    anim_realtime_bikestation.stop();
    iv_realtime_terminal.setVisibility(View.GONE);
    anim_realtime_terminal.stop();
  }
}
