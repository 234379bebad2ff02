/*
 * Lets the user pick one stop from a list of stop ids passed as an integer list, and returns the
 * chosen id with result code 250. onCreate loads each stop, sorts them by name, drops the second
 * of exactly two equal stops and binds the rest to the list. A tap returns the tapped stop's id,
 * and back returns NO_CHOICE_STOP_ID; both go through finishAndResult.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourTwinStopsChooserAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HourTwinStopsChooserActivity extends AppActivity {
	
	private static final String TAG = HourTwinStopsChooserActivity.class.getSimpleName();
	
	/**
	 * Returned when the user leaves without choosing, so callers must tell it apart from a real
	 * stop id.
	 */
	public static final int NO_CHOICE_STOP_ID =0; 
	
	public static final String INTENT_EXTRA_STOP_ID = "INTENT_EXTRA_STOP_ID";
	public static final  String INTENT_EXTRA_STOPS_IDS = "INTENT_EXTRA_STOPS_IDS";
	
	private Context context;
	private Activity activity;
	
	private HourTwinStopsChooserAdapter adapter;
	private ListView lvStops;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hourtwinstopschooser_activity);
		
		context = this;
		activity = this;
		G.set(getClass().getName(), this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Bundle infobundle = getIntent().getExtras();
		if (infobundle != null) {
			List<Integer> stopIds=infobundle.getIntegerArrayList(INTENT_EXTRA_STOPS_IDS);
			
			SmartmovesDB db = G.app.getDB();
			List<oStop> stops = new ArrayList<oStop>();
			// Each id is loaded with its own query, in the order given.
			for (int stopId : stopIds)
				stops.add((oStop) db.getStop(stopId));
			
			//If names are identical, they are sorted by id (order of ids)
			Collections.sort(stops, new Comparator<oStop>() {
				@Override
				public int compare(oStop lhs, oStop rhs) {
					// An empty name on the left sorts first, one on the right sorts after;
					// otherwise names compare ignoring case, so "Gare" and "gare" tie and, since
					// Collections.sort is stable, keep their input order.
					return TextUtils.isEmpty(lhs.getName())?-1:TextUtils.isEmpty(rhs.getName())?1:lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
			// Only the two-stop case is deduplicated, through oStop.equals; longer lists keep all
			// entries.
			if (stops.size()==2 && stops.get(0).equals(stops.get(1)))
				stops.remove(1);
			
			adapter = new HourTwinStopsChooserAdapter(context, R.layout.hourtwinstopschooser_display, stops);
			
			lvStops = (ListView) findViewById(R.id.hourtwinstopschooser_activity_lv_stops);
			lvStops.setAdapter(adapter);
			lvStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					oStop stop=((HourTwinStopsChooserAdapter)parent.getAdapter()).getItem(position);
					finishAndResult(stop.getId());
				}
			});
		}
		else {
			// Without extras the screen closes without setting any result.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finishAndResult(NO_CHOICE_STOP_ID);
	}

	private void finishAndResult(int stopId) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_STOP_ID, stopId);
		// When hosted in a parent activity the result goes on the parent, which is the one its
		// caller hears from.
		if (getParent() == null)
			setResult(250, intent);
		else
			getParent().setResult(250, intent);
		// Removes this screen from the shared registry set in onCreate.
		G.del(this.getClass().getName());
		finish();
		AnimationTool.leftTransitionAnimation(activity);
	}
}
