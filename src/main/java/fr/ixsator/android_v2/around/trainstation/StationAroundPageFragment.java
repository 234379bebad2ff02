/*
 * A page fragment lists the passing times at one stop, either departures or arrivals, as chosen by
 * the "is_departure" argument that create stores. When attached, it casts its hosting activity to
 * Container. Once that activity exists, it shows the container's shared stop and calls pageReady;
 * the container then sends rows through refreshData or reports failures through onError. Tapping
 * the stop name stops the container's requests, fades the list out and then opens a stop search
 * screen; a result code of 20 from that screen swaps the shared stop and asks the container to
 * clear and refresh the pages. Tapping a row opens a line-stops screen for that vehicle, but only
 * when the row has a positive line id.
 */
package fr.ixsator.android_v2.around.trainstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.Date;
import java.util.List;

/**
 * - Section to display realtime passing times of the selected stop - of the
 * current city Actions - Tap on passing times list item >
 * HourLineStopsActivity
 */
public class StationAroundPageFragment extends Fragment
{
	private static final String TAG = "HourStationPageFragment";

	/**
	 * Delay in milliseconds, read from a string resource in onCreate. It sets the length of the
	 * show and hide animations, and it is also how long openStationSelector waits before starting
	 * the selector.
	 */
	private long animationDuration;
	
	private Context context;
    private TextView tv_stopName;
    private TextView tv_usermsg;
    private Date departureDate;
    
    private ListView lv_hours;
    private StationAroundPageViewListAdapter mAdapter;
    private boolean isDeparture;
    /**
     * The hosting activity, cast in onAttach; an activity that does not implement Container makes
     * onAttach throw ClassCastException.
     */
    private Container container;
    private oStop mStop;
    private View root;

    /**
     * onCreate reads the departure flag back from these arguments, so pages must be built here: a
     * fragment made with the bare constructor has null arguments and fails in onCreate.
     */
    public static StationAroundPageFragment create(boolean departure) 
    {
    	Bundle args = new Bundle();
        args.putBoolean("is_departure", departure);
        
    	StationAroundPageFragment f = new StationAroundPageFragment();
    	f.setArguments(args);
    	
        return f;
    }

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        this.context = activity;
        this.container = (StationAroundPageFragment.Container)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.isDeparture = getArguments().getBoolean("is_departure");
        // Long.parseLong throws NumberFormatException unless the resource holds a plain integer.
        this.animationDuration = Long.parseLong(getString(R.string.Animation_Hide_Duration));
    }

    @Override
    public View onCreateView(LayoutInflater inflator, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflator, container, savedInstanceState);
    	root = inflator.inflate(R.layout.around_station_page_hour, null);
        this.lv_hours = (ListView) root.findViewById(R.id.around_station_lv_hours);
        this.tv_stopName = (TextView) root.findViewById(R.id.around_station_tv_stop_name);
        this.tv_usermsg = (TextView) root.findViewById(R.id.around_station_tv_lv_hours_msg);
        this.tv_usermsg.setText(R.string.around_station_tv_lv_hours_empty);
        this.tv_usermsg.setVisibility(View.GONE);
        // The list starts fully transparent and becomes visible only through makeListAppear, once
        // data has arrived.
        this.lv_hours.setAlpha(0.0f);
        
        tv_stopName.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				openStationSelector(true);
			}
		});
   
        this.lv_hours.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
		        oHourStation hourStation = (oHourStation)l.getItemAtPosition(position);
		        
		        onJourneyItemSelected(isDeparture(), hourStation);
			}
		});
        
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView because setStop writes to tv_stopName; pageReady then tells
        // the container that this page can take data.
        this.setStop(container.getGlobalStop());
        this.container.pageReady(this);
    }
    
    public boolean isDeparture()
    {
    	return this.isDeparture;
    }
    
    private void showPassingTimes()
    {
        tv_usermsg.setVisibility(View.GONE);
    	// Clearing the empty view keeps the list itself shown even when it has no rows.
    	lv_hours.setEmptyView(null);
    }
    
    private void hidePassingTimesWithMessage(int msgId)
    {
        tv_usermsg.setText(msgId);
        tv_usermsg.setVisibility(View.VISIBLE);
        // With the message set as the empty view, ListView shows the message instead of the list
        // while the adapter holds no rows, for example after onError has cleared it.
        lv_hours.setEmptyView(tv_usermsg);
    }
    
    /**
     * A null exception is ignored. Otherwise the rows are cleared, the exception is logged twice
     * (once with its stack trace, once as a class-and-message line), and the error text takes the
     * list's place.
     */
    public void onError(Exception e)
    {
    	//An error occurs
    	if (e != null)
		{			
    		if(mAdapter!=null)
    			mAdapter.clear();
    		
    		Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
            Logger.getLogger().i(TAG, "Error: "+e.getClass().getName() + ": " + e.getMessage());
			this.hidePassingTimesWithMessage(R.string.around_station_error_accured);
		}
    }

    /**
     * hourStations must be non-null. The first call builds the adapter around this list; later
     * calls replace the adapter's contents. In both cases the list fades in, even when it is
     * empty, which is what lets the empty message appear.
     */
    public void refreshData(List<oHourStation> hourStations)
    {
    	//Nothing to display
        if(hourStations.size()==0)
        {
        	this.hidePassingTimesWithMessage(R.string.around_station_tv_lv_hours_empty);
        }
        else
        {
        	this.showPassingTimes();
        }

        if(mAdapter == null)
        {
        	mAdapter = new StationAroundPageViewListAdapter(context, android.R.layout.simple_list_item_1, hourStations);
            lv_hours.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.clear();
            mAdapter.addAll(hourStations);
            mAdapter.notifyDataSetChanged();
        }
        
        makeListAppear();
    }
	
	/**
	 * Hides the list at once, with no animation, before emptying it. Before the first refreshData
	 * there is no adapter, so this does nothing.
	 */
	public void clearPage()
	{
	    //Erase data before notifying listener change
        if(mAdapter != null)
        {
        	lv_hours.setAlpha(0.0f);
        	mAdapter.clear();
        }
	}
    
    public Date getDepartureDate()
    {
    	return departureDate;
    }
    
    public void setDepartureDate(Date departureDate)
    {
    	this.departureDate = departureDate;
    }
    
    public oStop getStop()
    {
    	return mStop;
    }
    
    /**
     * A null stop clears mStop but leaves the name shown earlier on screen. Example: the name
     * "Gare" with the city "Lyon" becomes "Gare (Lyon)", and the span from index 4 to 11 shrinks "
     * (Lyon)" to 80%. With no city the span range is empty.
     */
    public void setStop(oStop stop)
    {
    	mStop = stop;
    	
    	if (mStop == null)
		{
			return;
		}
		
		String name = mStop.getName();
		if(mStop.getCity()!=null)
		{
			name += " " + "(" + mStop.getCity().getName() + ")";
		}
		
		Spannable span = new SpannableString(name);
		span.setSpan(new RelativeSizeSpan(0.8f), mStop.getName().length(), name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_stopName.setText(span); //($name $city)

    }
	
	public void makeListAppear()
	{
		Tools.showElementWithAnimation(lv_hours, animationDuration);
	}
	public void makeListDisappear()
	{
		Tools.hideElementWithAnimation(lv_hours, animationDuration);
	}

    /**
     * Requests are stopped and the list is hidden first, so that no refresh lands while the
     * selector is open.
     */
    private void openStationSelector(final boolean isDeparture)
    {
    	container.stopAllRequests();
    	makeListDisappear();
    	
    	// The selector opens only after the hide animation has run for animationDuration; the
    	// Handler posts to the looper of the thread that created it, here the UI thread.
    	new Handler().postDelayed(new Runnable()
    	{
			@Override
			public void run()
			{
		    	Intent intentSelect = Tools.createIntentByPackage(getActivity(), JourneySelectActivity.class);
		        G.set("new_intent", null);

		        Bundle infobunbleSelect = new Bundle();
		        infobunbleSelect.putInt("type", 2);
		        infobunbleSelect.putString("input_title", getString(R.string.around_station_select_title));
		        infobunbleSelect.putString("input_subtitle", getString(R.string.around_station_select_subtitle));
		        infobunbleSelect.putString("input_hint", getString(R.string.around_station_hint_search));
		        infobunbleSelect.putInt("search_type", 1);
		        infobunbleSelect.putInt("scoping_transport_id", container.getStationsTransportId());
		        intentSelect.putExtras(infobunbleSelect);
		        
		        // Request code 0 sends the selector's result to case 0 of onActivityResult.
		        startActivityForResult(intentSelect, 0);
				getActivity().overridePendingTransition(0, 0);
			}
		}, this.animationDuration);
    }
    private void onJourneyItemSelected(boolean isDeparture, oHourStation hourStation)
    {
        // A line id of zero or less leaves nothing to open, so a toast is shown instead; its text
        // follows this page's own departure flag.
        if(hourStation.getLineId() <= 0)
        {
            String msgToast = this.getResources().getString(this.isDeparture() ? R.string.around_station_departure_missing_information : R.string.around_station_arrival_missing_information);
            Toast toast = Toast.makeText(getActivity(), msgToast, Toast.LENGTH_SHORT);
            toast.show();
        }
        else
        {
        	container.stopAllRequests();
        	
            Bundle bundle = new Bundle();
            bundle.putInt("stop_id", hourStation.getCurrentPointId());
            bundle.putInt("line_id", hourStation.getLineId());
            bundle.putInt("line_direction", hourStation.getLineDirection());
            bundle.putString("vehicle_type", hourStation.getVehicleType());
            bundle.putString("vehicle_number", hourStation.getTrainNumber());
            if (hourStation.getHourMinute() != null)
			{
				// The start time is set one minute (60000 ms) before the passing time; a 10:15
				// passing gives a start of 10:14.
				bundle.putLong("start_time_mn", hourStation.getHourMinute().getTime() - 60000L);
			}
            bundle.putBoolean("is_departure", isDeparture);
            bundle.putInt("transport_id", container.getStationsTransportId());
            bundle.putInt("vehicle_journey_id", hourStation.getVehicleJourneyId());
            
            Intent intent = Tools.createIntentByPackage(getActivity(), HourLineStopsActivity.class);
            G.set("new_intent", null);
            intent.putExtras(bundle);
            // This uses the same request code 0 as the stop selector, so results from both screens
            // pass through the same switch.
            startActivityForResult(intent, 0);
            AnimationTool.leftTransitionAnimation(getActivity());
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 0:
			Bundle infos = data.getExtras();
			
			switch (resultCode)
			{
			// RESULT_OK from either screen closes the app through finishApp(false).
			case Activity.RESULT_OK:
				((AppActivity) getActivity()).finishApp(false);
				break;
			
			// A stop was selected
			case 20:
				int id = infos.getInt("id");
				if (id > 0 && (getStop() == null || getStop().getId() != id))
				{
					oStop stop = (oStop)G.app.getDB().getStop(id);
					if (stop != null)
					{
						container.setGlobalStop(stop);
					}
					container.clearPages();
					container.refreshRequired();
				}
				long mAnimationTime = Long.parseLong(getString(R.string.Animation_Hide_Duration));
				makeListAppear();
				break;
				
			// Result code 10 is accepted without any action.
			case 10:
				break;
				
			default:
				Logger.getLogger().d(TAG, "UNEXPECTED resultCode = " + resultCode);
		    break;
			}
			break;
		}
	}
    
	/**
	 * Implemented by the hosting activity, which holds the stop shared across pages and runs the
	 * requests that feed refreshData and onError.
	 */
	public interface Container
	{
		public oStop getGlobalStop();
		public void setGlobalStop(oStop selectedStop);
		public int getStationsTransportId();
		public void pageReady(StationAroundPageFragment fragment);
		public void refreshRequired();
		public void stopAllRequests();
		public void clearPages();
	}
}
