/*
 * Sends keyword searches for trip points to a web service and turns each JSON answer into local
 * database objects that it hands to a Delegate. runNewRequest debounces calls through a Timer,
 * wsSearchLaunch builds the URL from the filter strings set by the setters and starts an
 * HttpAsync, and jsonLoaded parses the answer on a single-thread executor, resolving each item
 * through getTripPoint and placeForCategory. Each launch gets a larger request id, and comparing
 * it with lastRequestId and lastResponseId makes late or superseded answers and errors be ignored.
 * An accepted answer also cancels the parse of the previous one. Results reach the delegate in
 * segments of segmentSize items, or as one list when segment mode is off.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ODSelectionWSHelper {

	private static final String TAG = ODSelectionWSHelper.class.getSimpleName();
	
	private SmartmovesDB	DB;
	private Context			context;

	private Delegate		delegate;
	private HttpAsync 		request = null;
	/**
	 * Seeded with the clock and pre-incremented at every launch, so each request gets a new,
	 * larger id. Completion, error and interrupt callbacks reach the delegate only while their id
	 * still equals this value.
	 */
	private long 			lastRequestId = System.currentTimeMillis();
	/**
	 * Id of the newest answer accepted for parsing. It starts at -1 so that any first answer
	 * passes the check in jsonLoaded.
	 */
	private long 			lastResponseId = -1;

	/**
	 * The handle and runnable of the parse in progress. Each accepted answer replaces both, after
	 * cancelling the previous parse.
	 */
	private Future 			responseProcessTask = null;
	private StoppableRunnable 		responseProcessRunnable = null;
	private Timer			searchTimer = null;
	/**
	 * A single thread, so parses run one after another and never overlap.
	 */
	private ExecutorService threadPoolExecutor;
	
	
	private String 			pointTypes;
	private String 			categoryIds;
	/**
	 * Null means code 0 was given, meaning all types. placeForCategory reads that as permission to
	 * return bike stations and park-and-ride places.
	 */
	private Collection<Integer>			searchTypes = null;
	private String			networkIds = "";
	private int				segmentSize = 10;
	private boolean			segmentMode = true;
	

	public ODSelectionWSHelper(Context context, SmartmovesDB DB, Delegate delegate, Integer... searchTypes) {
		this.context = context;
		this.delegate = delegate;
		this.DB = DB;
		threadPoolExecutor = Executors.newSingleThreadExecutor();
		setSearchTypes(searchTypes);
		// Called with no argument, so it joins an empty array and categoryIds starts as an empty
		// string.
		setSearchCategories();
	}
	
	/**
	 * Maps each type code to the point type name used in the URL and also records the raw codes.
	 * Codes without a name, such as 8 or 9, are kept in searchTypes but add nothing to pointTypes.
	 * Example: codes 1 and 3 give BOARDING_POSITION and ADDRESS joined by "|", in HashSet order,
	 * which is not fixed.
	 */
	public void setSearchTypes(Integer... searchTypes) {
		// The reset to null turns pointTypes into an early-exit flag, since only the code 0 branch
		// sets it inside the loop.
		pointTypes = null;
		this.searchTypes = new ArrayList<Integer>();
		Collection<String> types = new HashSet<String>();
		for (int searchType : searchTypes) {
			String type = null;
			switch (searchType) {
			case 1:
				type = "BOARDING_POSITION";
				break;
	
			case 2:
				type = "POI";
				break;
				
			case 3:
				type = "ADDRESS";
				break;
	
			case 6:
				type = "STOP_PLACE";
				break;
	
			case 0:
				// all types: no filter at all
				pointTypes = "";
				this.searchTypes = null;
				break;
			}
			// Once code 0 is seen the method returns at once, so codes before or after it are
			// dropped, pointTypes stays empty and searchTypes stays null.
			if (pointTypes != null)
				return;
			if (type != null)
				types.add(type);
			this.searchTypes.add(searchType);
		}
		// With no codes at all, pointTypes becomes an empty string and searchTypes an empty but
		// non-null list, so placeForCategory never picks type 8 or 9.
		pointTypes = StringUtils.join(types, "|");
	}

	public void setSearchCategories(Integer... searchCategories) {
		categoryIds = StringUtils.join(searchCategories, "|");
		Logger.getLogger().d(TAG, "categoryIds: '"+categoryIds+"'");
	}

	/**
	 * Builds the same "|"-joined string as the Integer overload: for example 4 and 7 give "4|7".
	 * An empty argument leaves the string empty.
	 */
	public void setSearchNetworks(int... searchNetworks) {
		networkIds = "";
		for (Integer network : searchNetworks) {
			if (!networkIds.isEmpty())
				networkIds += "|";
			networkIds += network;
		}
		Logger.getLogger().d(TAG, "networkIds: '"+networkIds+"'");
	}
	
	public void setSearchNetworks(Integer... searchNetworks) {
		networkIds = StringUtils.join(searchNetworks, "|");
		Logger.getLogger().d(TAG, "networkIds: '"+networkIds+"'");
	}

	public void setSegmentSize(int size) {
		segmentSize = size;
	}

	public void setSegmentMode(boolean on) {
		segmentMode = on;
	}
	
	/**
	 * Only the request launched last is held, so only that one can be interrupted.
	 */
	public void abortRunningRequest() {
		if (request != null) {
			request.interrupt();
			request = null;
		}
	}

	/**
	 * Each call cancels the pending timer, so only the last keyword given within the resource
	 * delay is sent. With a delay of zero or less, the search starts at once on the calling
	 * thread.
	 */
	public void runNewRequest(String keyword) {
		if (searchTimer != null)
			searchTimer.cancel();
		long ms = context.getResources().getInteger(R.integer.journey_select_ws_launch_timeout_ms);
		if (ms > 0) {
			searchTimer = new Timer();
			searchTimer.schedule(new WSSearchLaunch(keyword), ms);	
			Logger.getLogger().d(TAG, "WS search launch rescheduled in " + ms + " ms");
		} else {
			wsSearchLaunch(keyword);
			Logger.getLogger().d(TAG, "WS search directly launched");
		}
	}
	
	
	/**
	 * True when no oState is stored or when its data value is non-zero.
	 */
	public boolean hasData() {
		oState state = (oState)G.app.getDB().getState();
		return state == null || state.getData() != 0;
	}
		

	
	/**
	 * Runs on the Timer's own thread, so it hands the launch to the delegate's UI-thread runner
	 * before any request state is touched.
	 */
	private class WSSearchLaunch extends TimerTask {
		
		private String keyword;
		
		WSSearchLaunch(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			delegate.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					wsSearchLaunch(keyword);
				}

			});
		}
		
	}
	
	
	private void wsSearchLaunch(String keyword) {
		final long requestId = ++lastRequestId;
		Logger.getLogger().d(TAG, "Launching remote search " + requestId + " / " + pointTypes);
		// The callbacks capture requestId so each answer can be matched to its launch. The
		// previous request is not interrupted here; its answer is filtered out by id instead.
		request = new HttpAsync() {
			
			@Override
			public void onSuccess() {
				jsonLoaded(tag, response, requestId);
			}

			@Override
			public void onError() {
				jsonError(tag, exception, requestId);
			}
			
		};
	    try {
	    	// If encoding fails, the error is only logged: nothing is sent and
	    	// onNewRequestStarting is not called.
	    	keyword = URLEncoder.encode(keyword, "utf-8");
	        String url = WsUrl.getTripPoints(keyword, pointTypes, categoryIds, networkIds);
	        Logger.getLogger().d(TAG, "Request url: "+url);
			delegate.onNewRequestStarting();
	        request.request(url);
	    } catch (UnsupportedEncodingException e) {
			Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
	    }
	}

	
	@SuppressWarnings("unchecked")
	private void jsonLoaded(String[] tag, final byte[] response, final long requestId) {
		// Drops any answer whose id is not newer than the last accepted one. For example, if
		// request 12 answers after request 13, request 12 is ignored.
		if (requestId <= lastResponseId) {
			Logger.getLogger().d(TAG, "Aborting process of reposne of request " + requestId + " (last: "+lastResponseId+")");
			return;
		}
		lastResponseId = requestId;
		// Stops the previous parse. Its loop checks isStopped() before each item, so it ends early
		// instead of sending stale segments.
		if (responseProcessTask != null)
			responseProcessTask.cancel(true);
		if (responseProcessRunnable != null)
			responseProcessRunnable.stop();
		// Runs on the executor thread, so every delegate call inside it comes from that thread,
		// not from the UI thread.
		final StoppableRunnable wsResponseProcessRunnable = new StoppableRunnable() {

			@Override
			public void stoppableRun() {
				try { 
					String json = new String(response);
					if (json != null) {
			
						try {
							// A null result falls through to the empty-answer check. Any exception
							// is logged, and then only onRequestCompleted follows.
							JSONArray jArrayData = WSHelper.getCheckedArrayData(context, json);
							if (jArrayData != null) {
								Logger.getLogger().d(TAG, "Processing* WS reponse: "+jArrayData.length() + " item(s): " + requestId);
								delegate.onTripPointsReady();
								
								JSONObject jTripPoint;
								List<Object> tripPoints = new ArrayList<Object>();
								boolean newTripPointsSegmentNeverCalled = true;
								for (int i=0; i<jArrayData.length(); i++) {
									if (isStopped()) {
										Logger.getLogger().d(TAG, "WS reponse process interrupted: " + requestId);
										break;
									}
									jTripPoint = jArrayData.getJSONObject(i);
									
									Pair<Integer, Object> obj = getTripPoint(jTripPoint);
									if (obj != null) {
										tripPoints.add(obj.second);
										
										// Example: with a segment size of 10 and 25 valid items,
										// the delegate gets lists of 10, 10 and then 5 items. Each
										// call gets a copy because the list is cleared right
										// after.
										if (segmentMode && tripPoints.size() == segmentSize) {
											newTripPointsSegmentNeverCalled = false;
											
											Logger.getLogger().d(TAG, "newTripPointsSegment intermediate call: "+tripPoints.size());
											delegate.newTripPointsSegment(new ArrayList<Object>(tripPoints));
											tripPoints.clear();
										}
									}
								}
								
								// In segment mode nothing more is sent when the last segment is
								// empty, as with exactly 20 items or none found. With segment mode
								// off, one final list is always sent, even an empty one. A return
								// here still runs the finally block.
								if (tripPoints.isEmpty() && (segmentMode || !newTripPointsSegmentNeverCalled))
									return;

								Logger.getLogger().d(TAG, "newTripPointsSegment final call: "+tripPoints.size());
								delegate.newTripPointsSegment(new ArrayList<Object>(tripPoints));

							} else {
								if (WSHelper.isEmptyAnswer(context, json)) {
									delegate.onTripPointsReady();

									// Only whole-list mode gets an explicit empty list. Segment
									// mode gets just onTripPointsReady.
									if (!segmentMode) {
										Logger.getLogger().d(TAG, "newTripPointsSegment empty call");
										delegate.newTripPointsSegment(new ArrayList<Object>());
									}

									Logger.getLogger().d(TAG, "WS empty reponse " + requestId);
								}
							}
						} catch (Exception e) {
							Logger.getLogger().e(TAG, "Error reading WS response", e);
						}
					}
				} finally {
					// onRequestCompleted fires whatever the parse outcome, but only when no newer
					// search has been launched since.
					if (requestId == lastRequestId)
						delegate.onRequestCompleted();
				}
			}
			
		};
		
		responseProcessRunnable = wsResponseProcessRunnable;
		responseProcessTask = threadPoolExecutor.submit(wsResponseProcessRunnable);
	}

	/**
	 * A null exception is treated as an aborted request. Answers from older requests are only
	 * logged.
	 */
	private void jsonError(String[] tag, Exception e, long requestId) {
		if (e != null) {
			Logger.getLogger().e(TAG, "Error waiting for WS response " + requestId, e);
		} else {
			Logger.getLogger().d(TAG, "Aborted WS request: " + requestId);
		}
		if (requestId == lastRequestId) {
			if (e != null) {
				delegate.onRequestError(e);
			} else {
				delegate.onRequestInterrupted();
			}
		}
	}

	/**
	 * Resolves one JSON item to a local object from its "Id" and "__type", paired with a type code
	 * that matches the codes used by setSearchTypes. Items with no positive Id give null, since
	 * optInt yields 0 when the field is absent. Unknown types also give null and are logged with
	 * type -1.
	 */
	private Pair<Integer, Object> getTripPoint(JSONObject jTripPoint) {
		Object obj = null;
		int type = -1;
		int id = jTripPoint.optInt("Id");
		String objectType = jTripPoint.optString("__type");
		if (id > 0 && objectType != null) {
			if (objectType.equals("Road")) {
				type = 3;
				obj = DB.getStreet(id);
				if (obj != null) {
					String number = jTripPoint.optString("Number");
					// Changes the street object returned by the database: the number is copied
					// only when present and not "0", and the coordinates only when the strings are
					// non-empty.
					if (!TextUtils.isEmpty(number) && !number.equals("0")) {
						((oStreet)obj).setNumber(number);
					}
					
					String sLatitude = jTripPoint.optString("Latitude");
					String sLongitude = jTripPoint.optString("Longitude");
					if (sLatitude.length() > 0) {
						((oStreet)obj).setLatitude(sLatitude);
					}
					if (sLongitude.length() > 0) {
						((oStreet)obj).setLongitude(sLongitude);
					}
				}
			} else if (objectType.equals("Place")) {
				// Returns directly, because the type of a place depends on its category and on
				// searchTypes.
				return placeForCategory(id, jTripPoint.optInt("CategoryId"));
			} else if (objectType.equals("LogicalStop")) {
				type = 6;
				obj = DB.getStopByLogical(id);
			} else if (objectType.equals("PhysicalStop")) {
				type = 1;
				obj = DB.getStop(id);
			}
			
			if (obj == null) {
				Logger.getLogger().e(TAG, "Object not found in db for id: " + id + " type: " + type, null);
			}
		}
		return obj != null ? new Pair<Integer, Object>(type, obj) : null;
	}

	/**
	 * Bike stations (8) and park-and-ride places (9) get their own lookups only when the category
	 * matches the resource value and searchTypes is null or lists that code. Every other place,
	 * including those two categories when not requested, is looked up as a plain place (2).
	 */
	private Pair<Integer, Object> placeForCategory(int id, int category) {
		int type;
		Object obj;
		if ((searchTypes == null || searchTypes.contains(8)) && 
				category == context.getResources().getInteger(R.integer.category_place_bikestation)) {
			type = 8;
			obj = DB.getBikeStation(id);
		} else if ((searchTypes == null || searchTypes.contains(9)) && 
				category == context.getResources().getInteger(R.integer.category_place_parkandride)) {
			type = 9;
			obj = DB.getParking(id);
		} else {
			type = 2;
			obj = DB.getPlace(id);
		}
		if (obj == null) {
			Logger.getLogger().e(TAG, "Place not found in db for id: " + id + " category: " + category, null);
		}										
		return obj != null ? new Pair<Integer, Object>(type, obj) : null;
	}
	
	
	/**
	 * runOnUiThread must run the action on the UI thread. onNewRequestStarting is called on the
	 * launching thread, while onTripPointsReady, newTripPointsSegment and onRequestCompleted come
	 * from the executor thread.
	 */
	public static interface Delegate {
		void runOnUiThread(Runnable action);
		
		void onNewRequestStarting();
		void newTripPointsSegment(List<Object> list);
		void onTripPointsReady();
		void onRequestCompleted();
		void onRequestError(Exception e);
		void onRequestInterrupted();
	}
	

	
}
