/*
 * Shows a read-only status screen built from the app database: device state (data link, GPS, GPS
 * status, network, battery), bandwidth used today and this month, and the most recent stored
 * position. onCreate binds the text views, takes the database and user from G.app, registers the
 * activity in G under its class name and calls displayState; onResume calls displayState again, so
 * the screen refreshes each time it returns to the front. The back key and back press both remove
 * that G entry, finish and play the right transition.
 */
package fr.ixsator.android_v2.home;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.Date;

public class HomeStateActivity extends AppActivity {

	private ActionBar actionBar;
	private Context context;

	private Activity activity;

	/**
	 * Assigned in onCreate before the first displayState call, which dereferences it without a
	 * null check, so that order must be kept.
	 */
	private SmartmovesDB DB = null;

	private oUser user = null;
	/**
	 * Overwritten on every displayState call with the latest values read from the database.
	 */
	private oState state = null;
	private oPosition position = null;

	private TextView tv_battery;
	private TextView tv_gps;
	private TextView tv_gpsstatus;
	private TextView tv_network;
	private TextView tv_data;
	private TextView tv_data_consumed_today;
	private TextView tv_data_consumed_month;
	private TextView tv_lastposition_datetime;
	private TextView tv_lastposition_latitude;
	private TextView tv_lastposition_longitude;
	private TextView tv_lastposition_altitude;
	private TextView tv_lastposition_accuracy;
	private TextView tv_lastposition_speed;
	private TextView tv_lastposition_bearing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homestate_activity);

		context = this;
		activity = this;

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Keyed by the class name so onBackPressed can remove the same entry with G.del.
		G.set(this.getClass().getName(), this);

		tv_data = (TextView) findViewById(R.id.homestate_activity_tv_data_value);
		tv_data_consumed_today = (TextView) findViewById(R.id.homestate_activity_tv_data_bandwidth_consumed_today);
		tv_data_consumed_month = (TextView) findViewById(R.id.homestate_activity_tv_data_bandwidth_consumed_month);

		tv_gps = (TextView) findViewById(R.id.homestate_activity_tv_gps_value);
		tv_gpsstatus = (TextView) findViewById(R.id.homestate_activity_tv_gps_status_value);

		tv_network = (TextView) findViewById(R.id.homestate_activity_tv_network_value);

		tv_battery = (TextView) findViewById(R.id.homestate_activity_tv_battery_value);

		tv_lastposition_datetime = (TextView) findViewById(R.id.homestate_activity_tv_last_position_datetime_value);
		tv_lastposition_latitude = (TextView) findViewById(R.id.homestate_activity_tv_last_position_latitude_value);
		tv_lastposition_longitude = (TextView) findViewById(R.id.homestate_activity_tv_last_position_longitude_value);
		tv_lastposition_altitude = (TextView) findViewById(R.id.homestate_activity_tv_last_position_altitude_value);
		tv_lastposition_accuracy = (TextView) findViewById(R.id.homestate_activity_tv_last_position_accuracy_value);
		tv_lastposition_speed = (TextView) findViewById(R.id.homestate_activity_tv_last_position_speed_value);
		tv_lastposition_bearing = (TextView) findViewById(R.id.homestate_activity_tv_last_position_bearing_value);

		DB = G.app.getDB();

		user = G.app.getUser_2();

		// read state and display
		displayState();
	};

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Removes the "new_intent" entry each time the activity returns to the front, before the
		// screen is redrawn.
		G.del("new_intent");

		// read state and display
		displayState();
	}

	@Override
	public void onBackPressed() {
		G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// si l'activity retourne avec un resultat ok
		if (requestCode == 0 && resultCode == RESULT_OK) {

			// Only a child activity started with request code 0 that returns RESULT_OK ends the
			// app here; every other result is ignored.
			finishApp(false);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Starts as true so the exit item counts as consumed; any other item takes the superclass
		// answer.
		boolean result = true;

		switch (item.getItemId()) {

		// cas 1 : si menu "exit" selectionné
		case R.id.menu_exit_application:

			finishApp();
			break;

		// cas 2 : autre
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		// The back key is routed to onBackPressed and reported as consumed; other keys fall
		// through to the superclass.
		boolean result = true;

		switch (keycode) {

		// cas1: back
		case KeyEvent.KEYCODE_BACK:

			onBackPressed();
			break;

		// cas2: no Match
		default:

			result = super.onKeyDown(keycode, event);
			break;
		}

		return result;

	}

	private void displayState() {

		// select state
		state = (oState) DB.getState();

		// select latest position
		Cursor cPositions = DB.getPositions("DESC");
		// The positions are read in "DESC" order and the cursor is converted to one position, the
		// latest per the comment above; it can be null, which the position block checks.
		position = (oPosition) DB.cursorToPosition(cPositions);

		Date today = new Date();

		// The bandwidth figure is divided by 1024 twice, so 5,242,880 becomes 5.0 and shows as
		// "5.0 Mo" after rounding to two decimals; both totals are set even when state is null.
		tv_data_consumed_today
				.setText(Tools.roundTwoDecimals(DB
						.getServiceLogsBandwidthConsumptionForDay(today)
						/ 1024.0 / 1024.0) + " Mo");
		tv_data_consumed_month
				.setText(Tools.roundTwoDecimals(DB
						.getServiceLogsBandwidthConsumptionForMonth(today)
						/ 1024.0 / 1024.0) + " Mo");

		// With no state row, the status and position views keep whatever text they already had.
		if (state != null) {

			// The strings start empty, so a code outside the listed cases shows blank text rather
			// than a stale value.
			String sData = "";
			String sGps = "";
			String sGpsStatus = "";
			String sNetwork = "";

			// cas 1: state data
			switch (state.getData()) {

			// Data codes: 0 means no link, 1 mobile data, 2 Wi-Fi.
			case 0:
				sData = "KO";
				break;
			case 1:
				sData = "3G";
				break;
			case 2:
				sData = "WIFI";
				break;
			}

			tv_data.setText(sData);

			// cas 2: state gps
			switch (state.getGps()) {

			case 0:
				sGps = "DISABLED";
				break;
			case 1:
				sGps = "ENABLED";
				break;
			}

			tv_gps.setText(sGps);

			// cas 3: state gpsStatus
			switch (state.getGpsStatus()) {

			// GPS status codes 0 to 2 map to out of service, temporarily unavailable and
			// available.
			case 0:
				sGpsStatus = "Out of Service";
				break;
			case 1:
				sGpsStatus = "Temporarily Unavailable";
				break;
			case 2:
				sGpsStatus = "Available";
				break;
			}

			tv_gpsstatus.setText(sGpsStatus);

			// cas 4: state network

			switch (state.getNetwork()) {

			case 0:
				sNetwork = "DISABLED";
				break;
			case 1:
				sNetwork = "ENABLED";
				break;
			}

			tv_network.setText(sNetwork);

			// cas 5: state battery

			tv_battery.setText(state.getBattery() + " %");

			// cas 6: position
			if (position != null) {
				// Position fields are filled only when both state and position exist; the doubles
				// are shown unrounded via Double.toString, so a latitude of 48.85 shows as
				// "48.85".
				tv_lastposition_datetime.setText(Tools
						.gmttimestampFormat(position.getGmtTimeStamp()));
				tv_lastposition_latitude.setText(Double.toString(position
						.getLatitude()));
				tv_lastposition_longitude.setText(Double.toString(position
						.getLongitude()));
				tv_lastposition_altitude.setText(Double.toString(position
						.getAltitude()));
				tv_lastposition_accuracy.setText(Double.toString(position
						.getAccuracy()));
				tv_lastposition_speed.setText(Double.toString(position
						.getSpeed()));
				tv_lastposition_bearing.setText(Double.toString(position
						.getBearing()));
			}
		}
	}

}
