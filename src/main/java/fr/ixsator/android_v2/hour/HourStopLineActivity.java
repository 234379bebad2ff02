/*
 * Lets the user find a stop by typing its name and opens a timetable screen for the chosen stop.
 * Each text change goes through onSearchAction, which stops any search still running and then
 * shows the history adapter for blank text, runs selectRunnable on a single-thread executor
 * against the local database, or hands the text to ODSelectionWSHelper, whose delegate callbacks
 * below feed the same list. Background work never touches views directly: it posts Messages to
 * selectHandler or defaultHandler, where arg1 == 2 clears mAdapter and a non-null obj carries
 * entries to append. mAdapter, ListStops and oldListStops are shared between the worker thread and
 * these handlers.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.StopLineAdapter;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HourStopLineActivity extends AppActivity implements ODSelectionWSHelper.Delegate
{
	static final int DATE_DIALOG_ID = 0;
	private static final String TAG = HourStopLineActivity.class.getSimpleName();
	/**
	 * Used both to fetch the filtered network providers for searches and to tell the filters
	 * screen which filter set it is editing.
	 */
	private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;
	private Context context;
	private Activity activity;
	/**
	 * Backing list handed to mAdapter in onCreate; selectRunnable declares a local variable of the
	 * same name that shadows it.
	 */
	private ArrayList<Object> ListStops = new ArrayList<Object>();
	private ListView lv_stop;
	private ClearableEditText et_stop;
	private LinearLayout ll_stop;
	private SmartmovesDB DB = null;
	private StopLineAdapter mAdapter;
	// adapter shown when no search text is entered (history)
	private StopLineAdapter mEmptyChoiceAdapter;
	private ActionBar actionBar;
	private ODSelectionWSHelper odSelectionWSHelper;
	/**
	 * A single worker thread means at most one local or default search runs at a time;
	 * runningTaskFurure keeps the last submitted task so it can be cancelled.
	 */
	private ExecutorService threadPoolExecutor = null;
	private Future runningTaskFurure = null;
	/**
	 * Replaced in onCreate by the cursor_limit resource; results are capped at cursorLimit - 1
	 * entries, e.g. 99 when it is 100.
	 */
	private int cursorLimit = 100;
	JourneyODHistoryManager historyManager;

	/**
	 * Last non-empty local result, replayed when a new search finds nothing so the list does not
	 * go blank.
	 */
	ArrayList<Object> oldListStops = new ArrayList<Object>();
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Entries are
	 * appended only if the field still holds non-blank text when the message arrives, which drops
	 * results that come in after the user cleared the field; arg1 == 1 messages have no effect
	 * here.
	 */
	private Handler selectHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.arg1 == 2)
				mAdapter.clear();
			if (msg.obj != null
					&& Tools.removeMultipleWhiteSpaces(et_stop.getText().toString()).length() > 0)
			{
				List<Object> l = (List<Object>) msg.obj;
				mAdapter.addAll(l);
				Logger.getLogger().d(TAG, "Added " + l.size() + " entries");
			}
		}
	};

	private StoppableRunnable selectRunnable = new StoppableRunnable()
	{
		@Override
		public void stoppableRun()
		{
			// Local result list for this run; it does not write to the ListStops field.
			ArrayList<Object> ListStops = new ArrayList<Object>();
			String sSelect = et_stop.getText().toString();

			// A word from the words_to_remove array is dropped only when it has a space on both
			// sides, so a word at the very start or end of the text is kept.
			if (sSelect.length() > 1)
			{
				CharSequence[] array = G.app.context.getResources().getTextArray(
						R.array.words_to_remove);
				for (CharSequence c : array)
				{
					if (sSelect.contains(" " + c + " "))
						sSelect = sSelect.replace(" " + c + " ", " ");
				}
			}
			sSelect = Tools.removeMultipleWhiteSpaces(sSelect);

			String sSelectPattern = Tools.getStreetNamePattern(sSelect);
			Tools.getStreetNumberPattern(sSelect);
			// 1. vider le adapter

			Message msg = Message.obtain();
			// The clear message goes out before the database query so old entries disappear while
			// the new query runs.
			msg.arg1 = 2;
			selectHandler.sendMessage(msg);

			// 2. Recuperer un cursor sur les lieux suceptible de correspondre
			Cursor cStops = DB.getStopsByName(sSelectPattern, -1, true);

			// isStopped is checked after each slow step so a search cancelled by a newer keystroke
			// posts nothing further.
			if (isStopped())
				return;

			ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();
			ArrayList<ISortable<?, String>> stopsPhonetic = new ArrayList<ISortable<?, String>>();
			// Name matches go into stops and phonetic-only matches into stopsPhonetic; appending
			// the latter afterwards keeps direct matches at the top.
			addStopsInList(cStops, stops, stopsPhonetic, "oStop.logicalname", sSelect, true);
			if (isStopped())
				return;
			stops.addAll(stopsPhonetic);

			if (isStopped())
				return;

			// When nothing matches, the previous result is posted again; because stops is empty,
			// oldListStops is then left unchanged.
			if (stops.size() == 0)
			{
				ListStops = oldListStops;
			}
			else if (stops.size() > (cursorLimit - 1))
				ListStops.addAll(stops.subList(0, (cursorLimit - 1)));
			else
				ListStops.addAll(stops);

			if (stops.size() > 0)
				oldListStops = ListStops;

			msg = Message.obtain();
			msg.obj = ListStops;
			selectHandler.sendMessage(msg);

			msg = Message.obtain();
			msg.arg1 = 1;
			selectHandler.sendMessage(msg);
		}
	};
	/**
	 * The stopped check is done when each message is delivered, so pages still queued from a
	 * cancelled load are dropped.
	 */
	private Handler defaultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (defaultRunnable.isStopped()) // No need to handle segments, we were interrupted
			{
				Logger.getLogger().d(TAG,
						"defaultHandler: ignoring message from stopped defaultRunnable");
			}
			else
			{
				if (msg.arg1 == 2)
					mAdapter.clear();
				if (msg.obj != null)
				{
					ArrayList<Object> ListTemp = (ArrayList<Object>) msg.obj;
					if (ListTemp.size() > 0)
					{
						mAdapter.addAll(ListTemp);
						Logger.getLogger().d(TAG, "Adding default objects");
					}
				}

			}
		}
	};

	/**
	 * Loads every stop grouped by logical id in pages of 2500 rows and posts each page. The loop
	 * ends on the first empty page or on stop: with 6000 stops it reads from offsets 0, 2500 and
	 * 5000, and the empty page at 7500 ends it.
	 */
	private StoppableRunnable defaultRunnable = new StoppableRunnable()
	{
		@Override
		public void stoppableRun()
		{
			ArrayList<Object> ListTemp = new ArrayList<Object>();
			int start = 0;
			int limit = 2500;
			Message msg = Message.obtain();
			msg.arg1 = 2;
			defaultHandler.sendMessage(msg);

			do
			{
				ListTemp.clear();
				Cursor cStops = DB.getAllStopsGroupedByLogicalIdWithLimit(start, limit);
				if (!isStopped() && cStops != null)
				{
					ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();
					addStopsInList(cStops, stops);
					if (stops.size() > 0)
					{
						ListTemp.addAll(stops);
						msg = Message.obtain();
						msg.obj = ListTemp;
						defaultHandler.sendMessage(msg);
					}
				}

				try
				{
					// Pauses briefly between pages so the main thread can handle the previous page
					// before the next one is posted.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				start += limit;
			}
			while (!isStopped() && ListTemp.size() > 0);

			if (isStopped())
				Logger.getLogger().d(TAG, "defaultRunnable: stopped");
			else
			{
				msg = Message.obtain();
				msg.arg1 = 1;
				defaultHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// onResume later calls onSearchAction, which needs the adapters, helper and executor built
		// here, so all of them must exist by the end of this method.
		setContentView(R.layout.hourstopline_activity);
		setTitle(R.string.accessibility_title_schedule_by_stop);
		context = this;
		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Registers this activity in G under its class name; onBackPressed removes the entry.
		G.set(getClass().getName(), this);
		lv_stop = (ListView) findViewById(R.id.hourstopline_lv_stop);
		et_stop = (ClearableEditText) findViewById(R.id.hourstopline_et_stop);
		et_stop.setClickable(true);
		ll_stop = (LinearLayout) findViewById(R.id.hourstopline_ll_stop);
		DB = G.app.getDB();
		// Passes this activity as the delegate, so web service results come back through the
		// callbacks further down.
		odSelectionWSHelper = new ODSelectionWSHelper(context, DB, this, 1);
		
		historyManager = new JourneyODHistoryManager(context, 1, 0, 0, null);
		mAdapter = new StopLineAdapter(this, R.layout.hourstopline_display, ListStops);
		mEmptyChoiceAdapter = new StopLineAdapter(this, R.layout.hourstopline_display, historyManager);
		switchToHistoryAdapter();

		// Each change to the text starts a new search, which first cancels the previous one.
		et_stop.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				onSearchAction(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});
		lv_stop.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Records the pick in the history so it ranks in the most used list, then chooses
				// the next screen from the hourstopnext_enabled flag: the physical stop id for
				// HourStopPhysicalActivity, or the logical id for HourStopNextActivity.
				oStop stop = (oStop) parent.getItemAtPosition(position);
				historyManager.registerODnewUsage(stop.getLogicalId(), 6);
				// Display Hour board
				Bundle infobunbleLineSens = new Bundle();
				Intent intentNext;
				if (!context.getResources().getBoolean(R.bool.hourstopnext_enabled))
				{
					infobunbleLineSens.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID",
							stop.getId());
					intentNext = new Intent(HourStopLineActivity.this,
							HourStopPhysicalActivity.class);
				}
				else
				{
					infobunbleLineSens.putInt("stop_logical_id", stop.getLogicalId());
					intentNext = Tools.createIntentByPackage(context, HourStopNextActivity.class);
				}

				intentNext.putExtras(infobunbleLineSens);
				G.set("new_intent", null);
				// Request code 0 is the one checked in onActivityResult.
				startActivityForResult(intentNext, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		});
		lv_stop.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any change of scroll state hides the keyboard, so the list is not covered while
				// scrolling.
				Tools.hideSoftKeyboard(activity, et_stop);
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
			}
		});
		
		// Set after the listeners are attached; text changes coming from the user happen only once
		// onCreate has returned.
		cursorLimit = context.getResources().getInteger(R.integer.cursor_limit);
		threadPoolExecutor = Executors.newSingleThreadExecutor();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
		G.del("new_intent");

		// Rebuilds the menu so the favourites icon reflects favourites added on other screens.
		invalidateOptionsMenu();

		// Focus is cleared and requested again after a one second delay, once the screen has
		// settled.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{

				et_stop.clearFocus();
				et_stop.requestFocus();
			}
		}, 1000);
		// Reruns the search for the current text so the list, including the history, is fresh
		// after returning from another screen.
		onSearchAction(et_stop.getText());
	}

	@Override
	public void onBackPressed()
	{
		// Removes the G entry made in onCreate before finishing, then plays the reverse slide
		// animation.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A screen opened from the list that returns RESULT_OK makes this activity call
		// finishApp(false) as well.
		if (requestCode == 0)
		{
			if (resultCode == RESULT_OK)
			{
				finishApp(false);
			}
		}
	}

	/**
	 * Searches stops matching the given text (web service or local database),
	 * or shows the history when the text is empty.
	 * 
	 * @param s
	 */
	private void onSearchAction(CharSequence s)
	{
		// kill running tasks
		int[] networkIdsArray = FilterHelper.getFilteredProviders(this, FILTER_TYPE);
		// The web request is aborted and the networks updated before anything new starts. The
		// future is cancelled with interruption, and both runnables are flagged stopped so their
		// isStopped checks and defaultHandler ignore what they post late.
		odSelectionWSHelper.abortRunningRequest();
		odSelectionWSHelper.setSearchNetworks(networkIdsArray);
		
		if (runningTaskFurure != null)
		{
			runningTaskFurure.cancel(true);
		}
		if (selectRunnable != null)
		{
			selectRunnable.stop();
			selectHandler.removeCallbacks(selectRunnable);
		}
		if (defaultRunnable != null)
		{
			defaultRunnable.stop();
			defaultHandler.removeCallbacks(defaultRunnable);
		}

		// Blankness is judged after collapsing repeated spaces, the same test selectHandler
		// applies when results arrive.
		if (Tools.removeMultipleWhiteSpaces(s.toString()).length() > 0)
		{
			switchToChoiceAdapter();
			boolean useWS = getResources().getBoolean(R.bool.hour_select_use_ws);
			
			// The local database is searched when the web service is turned off by resource or the
			// helper reports no data; otherwise the raw text goes to the helper.
			if (!useWS || !odSelectionWSHelper.hasData())
			{
				Logger.getLogger().d(TAG, "Launching local search");
				runningTaskFurure = threadPoolExecutor.submit(selectRunnable);
			}
			else
			{
				odSelectionWSHelper.runNewRequest(s.toString());
			}
		}
		else
		{
			Message msg = Message.obtain();
			msg.arg1 = 1;
			selectHandler.sendMessage(msg);
			switchToHistoryAdapter();
		}
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_hourstopline_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean res = super.onCreateOptionsMenu(menu);

		MenuItem mi = menu.findItem(R.id.menu_hourstopline_favorite);
		if (mi != null)
		{
			// The greyed icon shows when there are no favourite stops.
			mi.setIcon(DB.getFavoriteStopsCount() == 0 ? R.drawable.favoris_icon_disabled
					: R.drawable.favoris_icon);
		}
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemHandled = true;

		final int itemId = item.getItemId();

		// Handle item selection
		if (itemId == R.id.menu_hourstopline_favorite)
		{

			if (DB.getFavoriteStopsCount() == 0)
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite,
						Style.INFO, 1000);
			else
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(
						R.string.hourstopline_activity_favorite_dialog_title),
						HourStopPhysicalActivity.class, false);
		}
		else if (itemId == R.id.menu_exit_application)
		{
			finishApp();
		}
		else if (itemId == R.id.hour_line)
		{
			// Precedence among the project flags: department screen first, then city, then single
			// network, and the plain line screen only when all three are off.
			if (!G.app.context
					.getResources()
					.getBoolean(
							R.bool.specific_project_hour_by_department_actived))
			{
				
				// Hour board by city not activated : proceed with classical
				// mechanism
				if (!G.app.context
						.getResources().getBoolean(
								R.bool.specific_project_hour_by_city_actived))
				{
					
					// Hour board by network not activated : proceed with
					// classical mechanism
					if (!G.app.context
							.getResources().getBoolean(
							R.bool.specific_project_hour_by_single_network_actived)) {
					    IntentUtils.callExplicitIntent(this, HourLineActivity.class);
					} else {
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
					}

				}
				else
				{
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
				}
			}
			else
			{
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			}
		}
		else if (itemId == R.id.hour_stop)
		{
			IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
		}
		else if (itemId == R.id.hour_line_favorite)
		{
			if (DB.getFavoriteLinesCount() == 0)
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite,
						Style.INFO, 1000);
			else
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(
						R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class,
						false);
		}
		else if (itemId == R.id.hour_stop_favorite)
		{
			if (DB.getFavoriteStopsCount() == 0)
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite,
						Style.INFO, 1000);
			else
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(
						R.string.hourstopline_activity_favorite_dialog_title),
						HourStopPhysicalActivity.class, false);
		}
		else if (itemId == R.id.share)
		{

			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), this
					.getString(R.string.share_standard_subject), this
					.getString(R.string.share_standard_message));
		}
		else if (itemId == R.id.refresh)
		{
		}
		else if (itemId == R.id.settings)
		{
			if (getResources().getBoolean(
					R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE",
						FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		}
		else if (itemId == R.id.welcome_screen)
		{
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else
		{
			itemHandled = super.onOptionsItemSelected(item);
		}
		return itemHandled;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e)
	{
		// The back key is sent to onBackPressed so the G cleanup and transition animation also run
		// for hardware back.
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
			this.onBackPressed();
			return true;
		}

		return super.onKeyDown(keycode, e);
	}

	/**
	 * Builds one stop per row through the database helper and appends all of them, then closes the
	 * cursor; its only caller checks the cursor for null first.
	 */
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list)
	{
		if (cStops != null && cStops.getCount() > 0)
		{
			if (cStops.moveToFirst())
			{
				do
				{
					oStop objStop = DB.buildStopFromCursor(cStops);
					list.add(objStop);
				}
				while (cStops.moveToNext());
			}
		}
		cStops.close();
	}

	/**
	 * Keeps a row only when the number of phonetic search words found in the stop's phonetic name
	 * plus those found in its city's phonetic name reaches the number of phonetic words. Example:
	 * two words where one appears in both names count 2 and the row is kept.
	 */
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list, String sortOrder, String originalSearch, boolean noSimilarity)
	{
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		if (cStops != null)
			if (cStops.moveToFirst())
			{
				do
				{
					oStop objStop = new oStop();
					// Only the city id (column 1) and phonetic name (column 9) are read first, so
					// the full stop is built only for rows that pass the filter.
					objStop.setCityId(cStops.getInt(1));
					objStop.setLogicalNamePhonetic(cStops.getString(9));
					oCity objCity = objStop.getCity();

					int countWordCommon = 0;
					for (String phoneticW : listPhoneticWords)
					{
						if (objStop.getLogicalNamePhonetic().contains(phoneticW))
							countWordCommon++;
						if (objCity.getNamePhonetic().contains(phoneticW))
							countWordCommon++;
					}

					if (countWordCommon >= sizePhoneticWords)
					{
						objStop = DB.buildStopFromCursor(cStops);
						objStop.setOrder(sortOrder);
						list.add(objStop);
					}
				}
				while (cStops.moveToNext());
			}
		cStops.close();
	}

	/**
	 * Ranking used by selectRunnable: rows with any phonetic hit in the stop or city phonetic name
	 * are built and sorted into list or listPhonetic. With at most one phonetic word, a logical
	 * name containing the text goes first if it starts a word, else is appended, and anything else
	 * goes to listPhonetic. With more words, plain word hits in the logical name and name are
	 * counted.
	 */
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list, ArrayList<ISortable<?, String>> listPhonetic, String sortOrder,
			String originalSearch, boolean noSimilarity)
	{
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);

		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;

		// Lower-cased so the contains checks below compare against the lower-cased logical name.
		String s = originalSearch.toLowerCase();

		if (cStops != null)
			if (cStops.moveToFirst())
			{
				do
				{
					oStop objStop = new oStop();
					objStop.setCityId(cStops.getInt(1));
					objStop.setLogicalNamePhonetic(cStops.getString(9));
					oCity objCity = objStop.getCity();

					int countWordCommonPhonetic = 0;
					for (String phoneticW : listPhoneticWords)
					{
						if (objStop != null && objStop.getLogicalNamePhonetic() != null
								&& objStop.getLogicalNamePhonetic().contains(phoneticW))
							countWordCommonPhonetic++;
						if (objCity != null && objCity.getNamePhonetic() != null
								&& objCity.getNamePhonetic().contains(phoneticW))
							countWordCommonPhonetic++;
					}

					if (countWordCommonPhonetic > 0)
					{
						objStop = DB.buildStopFromCursor(cStops);
						objStop.setOrder(sortOrder);

						String str = "";
						String cityStr = "";
						if (objStop.getLogicalName() != null)
							str = objStop.getLogicalName().toLowerCase();
						if (objStop.getName() != null)
							cityStr = objStop.getName().toLowerCase();
						// Si pas d'espace ajout en fin de liste
						if (sizePhoneticWords <= 1)
						{
							if (str.contains(s)) // si le terme recherche est contenu
							{
								if (str.startsWith(s) || str.contains(" " + s))
									list.add(0, objStop); // le placer en tete de liste
								else
									list.add(objStop);

							}
							else
								listPhonetic.add(objStop);
						}
						else
						{
							int countWordCommon = 0;
							for (String w : listWords)
							{
								if (str.contains(w))
									countWordCommon++;
								if (cityStr.contains(w))
									countWordCommon++;

							}
							// Full matches sit before partial ones. A full match scoring above the
							// best so far goes to index 0 and moves bestWordsPosition up; an equal
							// or lower one goes in at bestWordsPosition. Example, two words: a
							// first full match scoring 2 goes to 0, position 1, and a later 2 goes
							// in at 1.
							if (countWordCommon >= sizeWords)
							{
								if (countWordCommon > bestWordsLevel)
								{
									list.add(0, objStop);
									bestWordsPosition++;
									bestWordsLevel = countWordCommon;
								}
								else
									list.add(bestWordsPosition, objStop);
							}
							else
							{
								// Partial word matches are appended after the full ones; rows with
								// a phonetic hit but no word hit go to listPhonetic.
								if (countWordCommon > 0)
								{
									list.add(objStop); // meme niveau de bas
								}
								else
									// ajouter dans la liste globale
									listPhonetic.add(objStop);
							}

						}

					}

				}
				while (cStops.moveToNext());
			}
		cStops.close();
	}

	private void reloadDefaultStopsList()
	{
		// The list is emptied and redrawn before the default load starts, so the pages it posts
		// are not added to old entries.
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		loadDefaultStopsList();
	}

	private void loadDefaultStopsList()
	{
		// Every running task is stopped before the default load is queued, so only its pages reach
		// the list.
		if (runningTaskFurure != null)
		{
			runningTaskFurure.cancel(true);
		}
		if (defaultRunnable != null)
		{
			defaultRunnable.stop();
			defaultHandler.removeCallbacks(defaultRunnable);
		}
		if (selectRunnable != null)
		{
			selectRunnable.stop();
			selectHandler.removeCallbacks(selectRunnable);
		}
		runningTaskFurure = threadPoolExecutor.submit(defaultRunnable);
	}

	@Override
	public void onNewRequestStarting()
	{
		// Do nothing
		
	}

	/**
	 * Clearing goes through selectHandler so the adapter changes on the main thread, whatever
	 * thread the helper calls from.
	 */
	@Override
	public void onTripPointsReady()
	{
		// Clear the view
		Message msg = Message.obtain();
		msg.arg1 = 2;
		selectHandler.sendMessage(msg);
		
	}

	@Override
	public void newTripPointsSegment(List<Object> list)
	{
		// Display Web Service stops
		Message msg = Message.obtain();
		// These entries are added only if the field is still non-blank when the message is
		// handled.
		msg.obj = list;
		selectHandler.sendMessage(msg);
		
	}

	@Override
	public void onRequestCompleted()
	{
		// Do nothing
		
	}

	@Override
	public void onRequestInterrupted()
	{
		// Do nothing
		
	}

	@Override
	public void onRequestError(Exception e)
	{
		// Do nothing
		
	}
	
	/**
	 * Replace the current list content with the search results.
	 */
	private void switchToChoiceAdapter()
	{
		// Emptied before being attached so entries from an earlier search are not shown while the
		// new one runs.
		mAdapter.clear();
		lv_stop.setAdapter(mAdapter);
	}

	/**
	 * Replace the current list content with most popular stops from history.
	 */
	private void switchToHistoryAdapter()
	{
		// The most used entries are read again on each switch, so a stop picked just before shows
		// up when the field is cleared.
		mEmptyChoiceAdapter.clear();
		List<ITripPoint> ods = historyManager.getMostUsedODs();
		mEmptyChoiceAdapter.addAll(ods);
		lv_stop.setAdapter(mEmptyChoiceAdapter);
	}

}
