/*
 * Polls a disruption web service in the background, turns the JSON reply into disruption, line and
 * stop objects, and saves them. Each start command runs handleIntent, which captures the database
 * and context and then launches a PollTask. The task may raise one summary notification for
 * disruptions touching favourite or tracked lines or stops. It then stores the lists through
 * DisruptionsHelper, refreshes any registered disruption screens while the app is in the
 * foreground, and finally stops the service. The forced-refresh extra skips the check that
 * throttles polls against the last recorded disruption time.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsAlertsActivity;
import fr.ixsator.android_v2.disruptions.DisruptionsAllActivity;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.disruptions.DisruptionsMyAlertsActivity;
import fr.ixsator.android_v2.disruptions.DisruptionsTransitActivity;
import fr.ixsator.android_v2.disruptions.DisruptionsTransitNetworkActivity;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oDisruptionStop;
import fr.ixsator.android_v2.object.oNotificationDisruptionHistory;
import fr.ixsator.android_v2.object.oNotificationHistory;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDisruption extends AService
{
	/**
	 * Boolean intent extra; when true the poll ignores the interval check against the recorded
	 * disruption time.
	 */
	public static final String	FORCED_REFRESH_KEY			= "forcedRefreshKey";

	/**
	 * Set in handleIntent before the task starts and then read by the task on its worker thread.
	 */
	private SmartmovesDB		DB;

	private Context				context;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported, so the service only runs through start commands.
		return null;
	}

	/**
	 * A missing extra counts as false, so an ordinary start goes through the interval check.
	 */
	private void handleIntent(Intent intent)
	{
		DB = G.app.getDB();
		context = G.app.context;

		Logger.getLogger().d(this.getClass().getSimpleName(), "handleIntent()");

		new PollTask().execute(intent.getBooleanExtra(FORCED_REFRESH_KEY, false));
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Older start path; it does the same work as onStartCommand.
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleIntent(intent);
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed, so handleIntent, which dereferences the intent, is not called again without one.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Takes the forced-refresh flag as params[0], runs one full poll, and stops the service when
	 * it finishes.
	 */
	private class PollTask extends AsyncTask<Boolean, Void, Void>
	{
		@Override
		protected Void doInBackground(Boolean... params)
		{
			// get project specific alerts option for notifications
			boolean specificProjectNotification = G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_notification_without_member);
			// Settings are read once per poll and used for every disruption in the loop below.
			boolean areNotificationsEnabled = Settings.areNotificationsEnabled(ServiceDisruption.this);
			boolean areNotificationsSoundsEnabled = Settings.areNotificationsSoundsEnabled(ServiceDisruption.this);
			// Both values build up across the disruption loop; newDisruptions picks the plural
			// form of the notification title.
			boolean hasToBeNotified = false;
			int newDisruptions = 0;

			// Without an existing database the whole poll is skipped, and nothing is fetched or
			// stored.
			if (DB != null && DB.isExist()) // Force refresh time...
			{
				if (!params[0])
				{
                    oRecordedTime oRT;
                    try
                    {
                        // A NullPointerException while reading the recorded time ends the poll
                        // without fetching.
                        oRT = (oRecordedTime) DB.getRecordedTime();
                    }
                    catch (NullPointerException npe)
                    {
                        return null;
                    }
					 
					// With no recorded time or no disruption timestamp the poll goes ahead, so a
					// first run always fetches.
					if( oRT!= null && oRT.getDisruptionAvailability() != null ) {
						if (!Tools.isIntervalTimeRespected(oRT.getDisruptionAvailability(), 5))
						{
							return null;
						}
					}
				}

			// Entry 0 of the returned map is read as the response body and entry 1 as its byte
			// length, which is logged as data use only when positive.
			SparseArray<Object> resMap = Http.getInformations(WsUrl.getServiceDisruptionUrl());
			String result = (String) resMap.get(0);
			long contentLength = (Long) resMap.get(1);
			if (contentLength > 0)
			{
				logDataConsumption(contentLength);
			}

			// A null or empty body skips parsing, notification and storage, and leaves the
			// recorded time unchanged.
			if (result != null && !result.isEmpty())
			{

				boolean disruptionMergeActivated = G.app.context.getResources().getBoolean(R.bool.specific_project_disruption_merge_activated);

				List<oDisruption> listDisruption = new ArrayList<oDisruption>();
				List<oDisruptionLine> listDisruptionLine = new ArrayList<oDisruptionLine>();
				List<oDisruptionStop> listDisruptionStop = new ArrayList<oDisruptionStop>();

				JSONArray jArrayDisruption;
				JSONObject jObjectList;
				JSONObject jDisruption;
				JSONObject jCause;
				JSONObject jType;
				JSONArray jDisruptedLinesList;
				JSONObject jDisruptedLine;
				
				JSONArray jDisruptedStopList;
				JSONObject jDisruptedStop;				
				JSONArray jAttachedFiles;
				JSONObject jAttachedFile;

				oDisruption oDisrupt;
				oDisruptionLine oDisruptLine;
				oDisruptionStop oDisruptStop;
				int[] lineIds;
				int[] stopIds;
				boolean clearDisruptions = false;

				SimpleDateFormat jsonDateFormat = new SimpleDateFormat(ServiceDisruption.this.context.getString(R.string.datetimeall_format));

				// Local ids continue after the last stored disruption, for example last id 41
				// gives 42, then 43; with none stored they start at 1.
				int lastDisruptionId = 1;
				if (DB != null && DB.isExist())
				{
					oDisruption oLastDisrupt = DB.getLastDisruption();
					if (oLastDisrupt != null)
					{
						lastDisruptionId = oLastDisrupt.getId() + 1;
					}
				}

				try
				{
					jObjectList = new JSONObject(result);

					// Status 300 means the server has no disruptions; clearDisruptions makes the
					// storage step run even though the lists stay empty. Any other status requires
					// a "Data" array, and a missing one throws and skips the loop.
					int jObjectStatus = jObjectList.getInt("StatusCode");
					if( jObjectStatus == 300 ){ // No elements : clear list!!!
						jArrayDisruption=new JSONArray();
						clearDisruptions = true;
					}
					else{
						jArrayDisruption = jObjectList.getJSONArray("Data");
					}
					jArrayDisruption.length();

					for (int i = 0; i < jArrayDisruption.length(); i++)
					{
						jDisruption = jArrayDisruption.getJSONObject(i);

						oDisrupt = new oDisruption();
						// Every new disruption takes the next local id, but the counter only
						// advances when the object is actually added to the list.
						oDisrupt.setId(lastDisruptionId);
						jAttachedFiles = null;
						
						// Only API versions 0 and 2 set validity dates; any other version leaves
						// them unset and reads no attached files.
						if (G.app.getApiVersionDisruption() == 0)
						{
							oDisrupt.setBeginValidityDate(jDisruption.optString("BeginValidityDateString", ""));
							oDisrupt.setEndValidityDate(jDisruption.optString("EndValidityDateString", ""));
						}
						else if (G.app.getApiVersionDisruption() == 2)
						{
							String strBeginDate=jDisruption.optString("BeginValidityDate", "");
							if(strBeginDate.length()>0)
							{
								// A date that is empty or fails to convert leaves the matching
								// validity date unset; a valid one is stored as text in the
								// datetimeall_format pattern.
								Date beginDate=Tools.convertJsonDateToDate(strBeginDate);
								if(beginDate!=null)
								{
									oDisrupt.setBeginValidityDate(jsonDateFormat.format(beginDate));
								}
							}
							
							String strEndDate=jDisruption.optString("EndValidityDate", "");							
							if(strEndDate.length()>0)
							{
								Date endDate=Tools.convertJsonDateToDate(strEndDate);
								if(endDate!=null)
								{
									oDisrupt.setEndValidityDate(jsonDateFormat.format(endDate));
								}
							}
							
							jAttachedFiles=jDisruption.optJSONArray("AttachedFiles");
						}

						String description=jDisruption.optString("Description", "");
						// optString never returns null here, so attached files are the real
						// condition. Each file with both Name and Path becomes a link of base_url
						// followed by Path, for example base_url plus "docs/a.pdf". The heading
						// and list tags are added even when every file is skipped.
						if(description!=null && jAttachedFiles!=null && jAttachedFiles.length()>0)
						{
							String baseUrl=context.getString(R.string.base_url);
							// An empty base_url leaves the description without any file list.
							if(!TextUtils.isEmpty(baseUrl))
							{
								StringBuffer sb=new StringBuffer(description);
								sb.append("<p>").append(context.getString(R.string.attached_files)).append(" :<ul>");
								for(int j=0; j<jAttachedFiles.length();j++)
								{
									jAttachedFile=jAttachedFiles.getJSONObject(j);
									String name=jAttachedFile.optString("Name");
									if(!TextUtils.isEmpty(name))
									{
										String path=jAttachedFile.optString("Path");
										if(!TextUtils.isEmpty(path))
										{
											sb.append("<li><a href=\"").append(baseUrl).append(path).append("\">").append(name).append("</a></li>");
										}
									}
								}
								sb.append("</ul>");
								description=sb.toString();
							}
						}
						oDisrupt.setName(jDisruption.optString("Name", ""));
						oDisrupt.setDescription(description);
						// The server Id becomes the ref that the notification history uses to
						// recognise disruptions it has already notified; a missing Id gives 0.
						oDisrupt.setRef(jDisruption.optInt("Id"));

						// Cause and type are optional; isNull covers both an absent key and a JSON
						// null, and leaves the field at its default.
						if (!jDisruption.isNull("Cause"))
						{
							jCause = jDisruption.getJSONObject("Cause");
							if (!jCause.isNull("Id"))
							{
								oDisrupt.setCause(jCause.getInt("Id"));
							}
						}

						if (!jDisruption.isNull("DisruptionType"))
						{
							jType = jDisruption.getJSONObject("DisruptionType");
							if (!jType.isNull("Id"))
							{
								oDisrupt.setType(jType.getInt("Id"));
							}
						}

						// When the merge flag is on, a disruption whose positive cause matches one
						// already listed is replaced by that earlier object. Its own name and
						// description are dropped, and its lines and stops attach to the earlier
						// id. For example, A (cause 3, id 10) and then B (cause 3) puts B's lines
						// under id 10. Cause 0 never merges.
						if (disruptionMergeActivated)
						{
							// we generate disruption for alerts only for
							// interfaces that shows only one disruption per
							// cause
							boolean bProtect = false;
							for (oDisruption oDisruptCmp : listDisruption)
							{
								if (oDisruptCmp.getCause() > 0 && oDisrupt.getCause() > 0)
								{
									if (oDisruptCmp.getCause() == oDisrupt.getCause())
									{
										oDisrupt = oDisruptCmp;
										bProtect = true;
										break; // one corresponding cause was
												// found, inherit properties
									}
								}
							} // foreach only if disruption merge is activated

							if (!bProtect)
							{
								listDisruption.add(oDisrupt);
								lastDisruptionId++;
							}

						}
						else
						{
							listDisruption.add(oDisrupt);

							lastDisruptionId++;
						}

						// DisruptedLines is required; if it is missing, the JSONException ends the
						// whole loop, and the disruptions parsed before it are still notified and
						// stored.
						jDisruptedLinesList = jDisruption.getJSONArray("DisruptedLines");
						int disruptedLinesLength = jDisruptedLinesList.length();
						lineIds = new int[disruptedLinesLength];

						for (int j = 0; j < jDisruptedLinesList.length(); j++)
						{
							jDisruptedLine = jDisruptedLinesList.getJSONObject(j);

							// The ids collected here feed the favourite and tracking check; a
							// missing LineId gives 0.
							lineIds[j] = jDisruptedLine.optInt("LineId");

							oDisruptLine = new oDisruptionLine();
							oDisruptLine.setDisruptionId(oDisrupt.getId());
							oDisruptLine.setLineId(lineIds[j]);

							oDisruptLine.setSens(jDisruptedLine.optInt("Direction"));

							if (!jDisruptedLine.isNull("ServiceLevel"))
							{
								JSONObject jServiceLevel = jDisruptedLine.optJSONObject("ServiceLevel");
								if (jServiceLevel != null)
								{
									oDisruptLine.setServiceLevelId(jServiceLevel.optInt("Id"));
									oDisruptLine.setServiceLevelName(jServiceLevel.optString("Name", ""));
								}
							}

							listDisruptionLine.add(oDisruptLine);

						}

						// The stop array key depends on the API version; under other versions, or
						// when absent, stopIds is empty and no stop rows are made.
						jDisruptedStopList = null;
						if (G.app.getApiVersionDisruption() == 0)
						{
							jDisruptedStopList = jDisruption.optJSONArray("DisruptedStopPoints");
						}
						else if (G.app.getApiVersionDisruption() == 2)
						{
							jDisruptedStopList=jDisruption.optJSONArray("DisruptedStops");
						}
						
						int disruptedStopsLength = jDisruptedStopList != null ? jDisruptedStopList.length() : 0;
						stopIds = new int[disruptedStopsLength];

						if( jDisruptedStopList != null){
							for (int k = 0; k < jDisruptedStopList.length(); k++)
							{

								jDisruptedStop = jDisruptedStopList.getJSONObject(k);
								
								if (G.app.getApiVersionDisruption() == 0)
								{
									stopIds[k] = jDisruptedStop.optInt("StopPointId");
								}
								else if (G.app.getApiVersionDisruption() == 2)
								{
									stopIds[k] = jDisruptedStop.optInt("StopId");
								}

								oDisruptStop = new oDisruptionStop();
								oDisruptStop.setDisruptionId(oDisrupt.getId());
								oDisruptStop.setStopId(stopIds[k]);

								if (!jDisruptedStop.isNull("ServiceLevel"))
								{
									JSONObject jServiceLevel = jDisruptedStop.optJSONObject("ServiceLevel");
									if (jServiceLevel != null)
									{
										oDisruptStop.setServiceLevelId(jServiceLevel.optInt("Id"));
										oDisruptStop.setServiceLevelName(jServiceLevel.optString("Name", ""));
									}
								}

								listDisruptionStop.add(oDisruptStop);

							}
						}
						
						// Notifies only when the project flag and the notification setting are
						// both on, any line or stop is a favourite or is tracked, and this ref has
						// no history yet. Saving the history right away stops later polls from
						// notifying the same ref again. With merging on, the ref is that of the
						// earlier disruption.
						if (specificProjectNotification && areNotificationsEnabled && (DB.areAnyLineOrStopInFavorite(lineIds, stopIds) || DB.areAnyLineOrStopInTracking(lineIds, stopIds)) && !DB.isDisruptionNotificationHistoryAlreadyNotified(oDisrupt.getRef()))
						{
							oNotificationHistory notificationHistory = new oNotificationHistory();
							notificationHistory.setNotifiedDate(new Date());
							notificationHistory.save();

							oNotificationDisruptionHistory notificationDisruptionHistory = new oNotificationDisruptionHistory();
							notificationDisruptionHistory.setDisruption(oDisrupt);
							notificationDisruptionHistory.setNotificationHistory(notificationHistory);
							notificationDisruptionHistory.save();

							hasToBeNotified = true;
							newDisruptions++;
						}
					}

				}
				catch (JSONException e)
				{
					// The failure is only printed; whatever was parsed before it goes on to the
					// notification and storage steps.
					e.printStackTrace();
				}

				// Notification
				if (hasToBeNotified)
				{
					// One notification sums up every qualifying disruption and opens the my-alerts
					// screen with request code 10 in its extras.
					NotificationTool notificationWithLargeAndSmallIconAndReceiver = new NotificationTool(ServiceDisruption.this);

					Intent intent;

					intent = new Intent(ServiceDisruption.this, DisruptionsMyAlertsActivity.class);


					Bundle bundle = new Bundle();

					bundle.putInt("fr.ixsator.android_v2.app.Define.REQUEST_CODE", 10);

					intent.putExtras(bundle);

					// The plural resource chooses its wording from the count; for example 3
					// selects the plural form and fills in 3.
					String title = getResources().getQuantityString(R.plurals.disruptions_new_disruptions_title, newDisruptions, newDisruptions);
					String description = getString(R.string.disruptions_new_disruptions_description);

					notificationWithLargeAndSmallIconAndReceiver.launchNotificationLargeAndSmallIconAndReceiver(intent, 10,
							20, R.drawable.notification, R.drawable.ic_launcher, getString(R.string.app_title) + ": " + title, title, description,
							System.currentTimeMillis(), areNotificationsSoundsEnabled);

				}

				// DATABASE
				if (DB != null && DB.isExist() && (listDisruption.size() > 0 || clearDisruptions))
				{
					// Storage runs when something was parsed or the server asked for a clear.
					// Refreshing the timestamp makes unforced polls inside the interval return
					// early.
					boolean bNoRecordedTimeInDB = false;

					oRecordedTime oRT = (oRecordedTime) DB.getRecordedTime();
					if (oRT == null)
					{
						oRT = new oRecordedTime();
						bNoRecordedTimeInDB = true;
					}

					Date dNow = new Date();
					// The stored text is date_format, then " : ", then timeall_format, and it is
					// what the interval check reads on the next unforced poll.
					SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)+" : "+context.getString(R.string.timeall_format), Locale.getDefault());
					oRT.setDisruptionAvailability(dateFormat.format(dNow));

					if (bNoRecordedTimeInDB)
					{
						DB.insertRecordedTime(oRT);
					}
					else
					{
						DB.updateRecordedTime(oRT);
					}

					// The helper receives the disruptions with the lines and stops keyed by their
					// local ids.
					DisruptionsHelper.getSharedHelper().updateDisruptions(context, listDisruption, listDisruptionLine,listDisruptionStop);

					//LINK BETWEEN ACTIVITY AND SERVICE
					DisruptionsAlertsActivity actDisruptionsAlertsActivity = (DisruptionsAlertsActivity) G.get(DisruptionsAlertsActivity.class.getName());
					// Screens are looked up in G by class name; each registered screen is
					// refreshed only while the app is in the foreground.
					if (actDisruptionsAlertsActivity != null && G.app.isForeground)
					{
						actDisruptionsAlertsActivity.refreshData();
					}
					DisruptionsAllActivity actDisruptionsAllActivity = (DisruptionsAllActivity) G.get(DisruptionsAllActivity.class.getName());
					if (actDisruptionsAllActivity != null && G.app.isForeground)
					{
						actDisruptionsAllActivity.refreshData();
					}
					DisruptionsMyAlertsActivity actDisruptionsMyAlertsActivity = (DisruptionsMyAlertsActivity) G.get(DisruptionsMyAlertsActivity.class.getName());
					if (actDisruptionsMyAlertsActivity != null && G.app.isForeground)
					{
						actDisruptionsMyAlertsActivity.refreshData();
					}
					DisruptionsTransitActivity actDisruptionsPublicTransportActivity = (DisruptionsTransitActivity) G.get(DisruptionsTransitActivity.class.getName());
					if (actDisruptionsPublicTransportActivity != null && G.app.isForeground)
					{
						actDisruptionsPublicTransportActivity.refreshData();
					}
					DisruptionsTransitNetworkActivity actDisruptionsTransitNetworkActivity = (DisruptionsTransitNetworkActivity) G.get(
							DisruptionsTransitNetworkActivity.class.getName());
					if (actDisruptionsTransitNetworkActivity != null && G.app.isForeground)
					{
						actDisruptionsTransitNetworkActivity.refreshData();
					}
				}
			}
			}
			// Every path, including the early returns, reaches onPostExecute, so the service
			// always stops after one poll.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread after doInBackground and ends the service started for this
			// poll.
			stopSelf();
		}
	}

}
