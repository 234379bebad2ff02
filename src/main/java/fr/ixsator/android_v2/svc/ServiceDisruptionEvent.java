/*
 * Polls a web service for road disruption events and replaces the locally stored set with the
 * fresh result. Each start caches the database, the context and a date parser, then launches a
 * PollTask. The task's background step checks the last stored refresh time, downloads and parses
 * the "Data" array with one of two parsers chosen by the app's API version, and rewrites the
 * tables. After saving, the map and list screens are asked to refresh if they are registered and
 * the app is in the foreground. The service stops itself once the task finishes.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.SparseArray;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionEventListActivity;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDisruptionEvent extends AService
{
	/**
	 * The database handle and context are fetched again from the application object on each start
	 * and are read by the background task, so handleIntent must run before PollTask executes.
	 */
	private SmartmovesDB DB;
	private Context context;
	/**
	 * Parser for event dates, built from the datetime_format resource; both parsers use it, and
	 * the newer format also uses it to round-trip timestamps.
	 */
	private SimpleDateFormat jsonReceivedDateFormat = null;
	private String TAG = getClass().getSimpleName();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service only works through start commands.
		return null;
	}
	
	private void handleIntent(Intent intent)
	{
		DB = G.app.getDB();
		context = G.app.context;
		jsonReceivedDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format), Locale.getDefault());
		// The network and database work runs off the main thread, and the service is stopped from
		// onPostExecute.
		new PollTask().execute();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Legacy start callback; it routes to the same setup as onStartCommand.
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleIntent(intent);
		// If the process is killed, the system does not restart the service, so the next poll only
		// happens when something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	
	/**
	 * Background task that performs the whole refresh; it reads the outer service's fields, so
	 * those must be set before execute is called.
	 */
	private class PollTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			//DB
			if (DB != null && DB.isExist())
			{
				//Récupération du référentiel
				oRecordedTime oRT = null;
				// A null pointer while reading the stored times ends the poll without touching the
				// stored data.
				try
				{
					oRT = (oRecordedTime)(DB.getRecordedTime());
				}
				catch (NullPointerException e)
				{
					return null;
				}
				
				// Downloads only when no refresh time is stored yet, or when Tools reports that
				// the interval of 6 since the stored availability stamp has passed; otherwise the
				// task ends with the stored events unchanged.
				if (oRT==null || oRT.getDisruptionEventsAvailability()==null || Tools.isIntervalTimeRespected(oRT.getDisruptionEventsAvailability(), 6))	//Mise a jour uniquement si l'intervalle depuis la derniere mise a jour est respecté
				{
					//Webservice
					SparseArray<Object> res = Http.getInformations(WsUrl.getServiceDisruptionEventsUrl(new Date()));

					// The HTTP helper returns the body at index 0 and the number of bytes received
					// at index 1; only a positive count is logged as data usage.
					String json = (String)res.get(0);
					long nbOctets = (long)res.get(1);
					if (nbOctets > 0) logDataConsumption(nbOctets);
					
					//je parse les informations
					if (json != null && !json.equals(""))
					{
						List<oDisruptionEvent> listDisruptionEvents = new ArrayList<oDisruptionEvent>();
						try
						{
							// Any JSON error, including a missing "Data" array, is logged and
							// leaves the list with whatever events were parsed before the error,
							// and those events are still saved below.
							JSONObject jObjectList = new JSONObject(json);
							JSONArray jArrayDisruption = jObjectList.getJSONArray("Data");
							// API version 1 uses parsingV2 and version 0 uses parsingV1; any other
							// version leaves the list empty, so nothing is saved or cleared.
							int countDisruption = jArrayDisruption.length();
							
							//DisruptionVersion2
							if (G.app.getApiVersionDisruptionEvents() == 1) 
							{
								parsingV2(listDisruptionEvents, jArrayDisruption, countDisruption);
							} 
							//DisruptionVersion1
					      	else if (G.app.getApiVersionDisruptionEvents() == 0)
					      	{
					      		parsingV1(listDisruptionEvents, jArrayDisruption, countDisruption);	
					      	}
						}
						catch (JSONException e)
						{
							Logger.getLogger().e(TAG, "Error parsing JSON", e);
						}
						
						//Enregistrer en base
						if (DB != null && DB.isExist() && listDisruptionEvents.size()>0)
						{
							// Only a non-empty result replaces the stored data, so an empty or
							// failed download keeps the previous events and does not reset the
							// refresh time.
							boolean bNoRecordedTimeInDB = false;
							oRecordedTime oRT1 = (oRecordedTime) (DB.getRecordedTime());
							if (oRT1 == null)
							{
								oRT1 = new oRecordedTime();
								bNoRecordedTimeInDB = true;
							}
							
							Date dNow = new Date();
							// The refresh time is stored as text in the date_format plus " : "
							// plus timeall_format pattern; this is the stamp that the interval
							// check above reads back.
							SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format)+" : "+ context.getString(R.string.timeall_format), Locale.getDefault());
							String sDateFormat = dateFormat.format(dNow);
							oRT1.setDisruptionEventsAvailability(sDateFormat);
							
							if (bNoRecordedTimeInDB)
							{
								DB.insertRecordedTime(oRT1);
							}
							else
							{
								DB.updateRecordedTime(oRT1);
							}
							
							// Comments are removed before events, then every parsed event is
							// inserted with the true flag, so the old set is gone before the new
							// one is written.
							DB.removeAllDisruptionEventComments();
							DB.removeAllDisruptionEvents();
							
							try
							{
								// A single try wraps the whole loop, so an exception on one event
								// stops the remaining inserts while the events already inserted
								// stay.
								for(oDisruptionEvent disruptionEvent : listDisruptionEvents)
								{
									DB.insertDisruptionEvent(disruptionEvent, true);
								}
							}
							catch (Exception e)
							{
								Logger.getLogger().e(TAG, "Error saving elements to DB", e);
							}
							
							//Puis on rafraichi MapRoadTrafficActivity si elle est en cours (on va utiliser les données présente en base)
							G.app.log("On rafraichi MapRoadTrafficActivity");
							// Screens are looked up by class name in the G registry; a screen is
							// refreshed only when it is registered and the app is in the
							// foreground, and it reloads from the database.
							MapRoadTrafficActivity actMapRoadTrafficActivity = (MapRoadTrafficActivity) G.get(MapRoadTrafficActivity.class.getName());
							if (actMapRoadTrafficActivity != null && G.app.isForeground)
							{
								actMapRoadTrafficActivity.refreshData();
							}
							
							// on rafraichi DisruptionEventListActivity si elle est en cours
							DisruptionEventListActivity actDisruptionEventListActivity = (DisruptionEventListActivity) G.get(DisruptionEventListActivity.class.getName());
							if (actDisruptionEventListActivity != null && G.app.isForeground)
							{
								actDisruptionEventListActivity.refreshData();
							}
							
						}
					}
				}
			}
			
			return null;
		}
		
		/**
		 * Parses the newer format. Each entry becomes an event that is added to the list only if
		 * it ends up with coordinates, a start date and a resolved type; other entries are dropped
		 * silently. Values from nested arrays come from the last matching entry, except the type,
		 * which comes from the first attribute that maps. A missing "Id" throws JSONException, and
		 * a non-numeric date or record type throws NumberFormatException; either one stops the
		 * parse for all remaining entries.
		 */
		private void parsingV2(List<oDisruptionEvent> listDisruptionEvents, JSONArray jArrayDisruption, int countDisruption) throws JSONException, NumberFormatException
		{
		
		//Parcours des Situation	
			for(int i=0; i<countDisruption; i++)
			{
				/**
				 * conditions to test that the data is conform 
				 */
				boolean hasLatLng = false;
				boolean hasStartDate = false;
				boolean hasType = false;
				
			//Disruption
				JSONObject jDisruptionEvent = jArrayDisruption.getJSONObject(i);
				ArrayList<oDisruptionEventComment> disruptionEventComments = new ArrayList<oDisruptionEventComment>();
				oDisruptionEvent disruptionEvent = new oDisruptionEvent();
					
				String situation= "";
				String valueSituationValidityPeriods = "";
				disruptionEvent.setId(jDisruptionEvent.getInt("Id"));		
				if(!jDisruptionEvent.isNull("IdRecord"))
				{
					String record =jDisruptionEvent.getString("IdRecord");				
						disruptionEvent.setIdRecord(record);			
				}
				// Only the "pcrd_itinisere_etat_cols" situation is kept; any other IdSituation
				// becomes "", so the type lookup uses an empty situation key.
				if(!jDisruptionEvent.isNull("IdSituation")){	
					if(jDisruptionEvent.getString("IdSituation").equals("pcrd_itinisere_etat_cols"))
					{		
					situation=jDisruptionEvent.getString("IdSituation");
					}
					else
					{
						situation="";
						
					}
				}
					
				/**
				 * Each LocationPoints entry may hold "Coordinates": 
				 * 			{
                  					"Latitude": ...,
                  					"Longitude": ...
              				}
				 * extract the coordinates and the location point descriptors
				 */

				String descriptorKindLocationPointDescriptor ="";
				String valueLocationPointDescriptor ="";
				// A literal "[]" array is skipped just like null. hasLatLng is only set inside
				// this block, so an event without location points is dropped.
				if(!jDisruptionEvent.isNull("LocationPoints") && !jDisruptionEvent.getString("LocationPoints").equals("[]"))
					{
					//LocationPoints
					JSONArray jLocationPoints = jDisruptionEvent.getJSONArray("LocationPoints");
					// Each point that carries Coordinates overwrites the previous ones, so the
					// last such point gives the position. In the same way, only the last
					// descriptor of the last point with a descriptor list survives.
					for (int j = 0; j < jLocationPoints.length(); j++)
					{
						//Coordinates
						if(!jLocationPoints.getJSONObject(j).isNull("Coordinates"))
						{
							JSONObject jCoordinates = jLocationPoints.getJSONObject(j).getJSONObject("Coordinates");
				
							disruptionEvent.setLatitude(jCoordinates.getString("Latitude"));
							disruptionEvent.setLongitude(jCoordinates.getString("Longitude"));
						}
						//LocationPointDescriptor
						if(!jLocationPoints.getJSONObject(j).isNull("LocationPointDescriptorList"))
						{
							JSONArray jLocationPointsDescriptor = jLocationPoints.getJSONObject(j).getJSONArray("LocationPointDescriptorList");
							
							for (int k = 0; k < jLocationPointsDescriptor.length(); k++)
							{
								descriptorKindLocationPointDescriptor =jLocationPointsDescriptor.getJSONObject(k).getString("DescriptorKind");
								valueLocationPointDescriptor =jLocationPointsDescriptor.getJSONObject(k).getString("Value");
							}
						}
					
					}
					// Both coordinates must be non-null, non-empty strings.
					if(disruptionEvent.getLatitude()!=null&&disruptionEvent.getLongitude()!=null && !disruptionEvent.getLatitude().isEmpty() && !disruptionEvent.getLongitude().isEmpty())
					{
						hasLatLng = true;		
					}
					else
					{
						hasLatLng = false;
					}
				}
					
				/**
				 * "SituationValidityPeriods" entries hold "StartTime", "EndTime" and "Value"
				 */
					
				//SituationValidityPeriods
				if(!jDisruptionEvent.isNull("SituationValidityPeriods") && !jDisruptionEvent.getString("SituationValidityPeriods").equals("[]"))
				{	
					// Periods are processed in order, and dates from later periods overwrite
					// earlier ones; hasStartDate reflects the last period that carries a
					// StartTime.
					JSONArray jSituationValidityPeriodList = jDisruptionEvent.getJSONArray("SituationValidityPeriods");				
					
					for (int k = 0; k < jSituationValidityPeriodList.length(); k++)
					{
						JSONObject jSituationValidityPeriod = jSituationValidityPeriodList.getJSONObject(k);
						//start date
							if(!jSituationValidityPeriod.isNull("StartTime"))
							{
								String startDateStr =jSituationValidityPeriod.getString("StartTime");
										
								// expected format ->  /Date(<millis>+hhmm)/
								String startDateStr1= startDateStr.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/","$1");
								// The regex keeps the millisecond count from a
								// "/Date(millis+hhmm)/" value, so "/Date(1500000000000+0200)/"
								// gives "1500000000000". A non-numeric value that does not match
								// stays unchanged, and Long.parseLong then throws
								// NumberFormatException.
								Timestamp timestampStart = startDateStr1.isEmpty() ? null : new Timestamp(Long.parseLong(startDateStr1));
									if(timestampStart != null){
									Date startDate = new Date(timestampStart.getTime());
										if (!startDateStr1.equals(""))
										{
											try
											{
												// Formatting and then reparsing with
												// jsonReceivedDateFormat drops any precision the
												// pattern does not hold, for example seconds if the
												// pattern stops at minutes.
												disruptionEvent.setStartDate(jsonReceivedDateFormat.parse(jsonReceivedDateFormat.format(startDate)));
											}
										catch (ParseException e)			
										{
											Logger.getLogger().e(getClass().getSimpleName(), "Impossible to parse the 'StartTimeString' with value: "+startDateStr1+" for Id:"+jDisruptionEvent.getInt("Id")+", maybe the date format has changed? current ("+jsonReceivedDateFormat.toPattern()+")", e);
										}
									}	
								}
								// If this period's StartTime produced no date, the flag still
								// depends on any start date set by an earlier period.
								if(disruptionEvent.getStartDateForDB()!=null && !disruptionEvent.getStartDateForDB().isEmpty())
								{
									hasStartDate = true;		
								}
								else
								{
									hasStartDate = false;
								}
							}
							//EndDate
							if(!jSituationValidityPeriod.isNull("EndTime"))
							{

								String endDateStr = jSituationValidityPeriod.getString("EndTime");
								// expected format ->  /Date(<millis>+hhmm)/
								String endDateStr1= endDateStr.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/","$1");	
									Timestamp timestampEnd	= endDateStr1.isEmpty() ? null : new Timestamp(Long.parseLong(endDateStr1));
										if(timestampEnd != null){
										Date endDate = new Date(timestampEnd.getTime());
											if (!endDateStr1.equals(""))
											{
												try
												{
													disruptionEvent.setEndDate(jsonReceivedDateFormat.parse(jsonReceivedDateFormat.format(endDate)));
												}
												catch (ParseException e)			
												{
													Logger.getLogger().e(TAG, "Impossible to parse the 'EndTimeString' with value: "+endDateStr1+" for Id:"+jDisruptionEvent.getInt("Id")+", maybe the date format has changed? current ("+jsonReceivedDateFormat.toPattern()+")", e);
												}
											}	
									
									}
							}
							// For the cols situation, a period Value of "active" or "suspended"
							// adds a suffix: situation "pcrd_itinisere_etat_cols" with "active"
							// gives the lookup key "pcrd_itinisere_etat_cols_active". Any other
							// value clears the suffix, and a null Value keeps the previous suffix.
							if(situation.equals("pcrd_itinisere_etat_cols")) 
							{	
								if(!jSituationValidityPeriod.isNull("Value"))
								{
									if(jSituationValidityPeriod.getString("Value").equals("active")||jSituationValidityPeriod.getString("Value").equals("suspended"))
									{
										valueSituationValidityPeriods ="_"+jSituationValidityPeriod.getString("Value");
									}
									else
									{
										valueSituationValidityPeriods ="";
									}
								}
							}
						}
				}
					
				//SituationAttributs : IdSituation, Qualification, SubQualification
				oDisruptionEventComment disruptionEventComment = new oDisruptionEventComment();
				oDisruptionEventComment disruptionEventCommentSecond = new oDisruptionEventComment();
				String qualification = "";
				String subQualification ="";
				String valueSituationAttributes ="";
				//SituationAttribut
				if(!jDisruptionEvent.isNull("SituationAttributes"))
				{
				JSONArray jSituationAttributList = jDisruptionEvent.getJSONArray("SituationAttributes");
				//Parcours des SituationAttribut												
					for (int l = 0; l < jSituationAttributList.length(); l++)
					{
						JSONObject jSituationAttribut = jSituationAttributList.getJSONObject(l);
						if(jSituationAttribut.isNull("Qualification"))
						{
							qualification ="";
						}
						else
						{
							qualification= jSituationAttribut.getString("Qualification").replace("|", ""); 
						}
						if(jSituationAttribut.isNull("SubQualification"))
						{
							subQualification ="";
						}
						else
						{
							subQualification=jSituationAttribut.getString("SubQualification").replace("|","");	
						}
						if(jSituationAttribut.isNull("Value"))
						{
							valueSituationAttributes = "";
						}
						else
						{
							valueSituationAttributes =jSituationAttribut.getString("Value").replace("|","");
						}

						int disruptionEventTypeId = DB.getDisruptionEventTypeIdBySituationQualificationAndSubqualification(situation + valueSituationValidityPeriods, qualification, subQualification);
						if (disruptionEventTypeId != Integer.MIN_VALUE)
						{
							disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);
							break;
						}								
					}
					/**
					 * a type id of -1 means no type
					 */
					if(disruptionEvent.getType()!= null && disruptionEvent.getDisruptionEventTypeId()>-1  )
					{
						// A type counts only when the event resolves a type object and its id is
						// above -1.
						hasType = true;		
					}
					else
					{
						hasType = false;
					}						
					
					
					// The comment text depends on the case. Roadworks maintenance uses the
					// attribute value. The cols situation uses the descriptor kind, adds a second
					// comment with the descriptor value, and stores the attribute value on the
					// event. Any other case uses the descriptor kind. These comments are only set
					// when SituationAttributes is present.
					if(qualification.equals("MaintenanceWorks") && subQualification.equals("roadworks") )
					{
						if(valueSituationAttributes!=null && !valueSituationAttributes.isEmpty())
						{
							disruptionEventComment.setComment(valueSituationAttributes);
							disruptionEventComment.setLang("fr");
						}
					}
					else if(situation.equals("pcrd_itinisere_etat_cols") )
					{
							if(descriptorKindLocationPointDescriptor!=null && !descriptorKindLocationPointDescriptor.isEmpty())
							{
								disruptionEventComment.setComment(descriptorKindLocationPointDescriptor);
								disruptionEventComment.setLang("fr");
							}
							if(valueLocationPointDescriptor!=null	&&	!valueLocationPointDescriptor.isEmpty())
							{
								disruptionEventCommentSecond.setComment(valueLocationPointDescriptor);
								disruptionEventCommentSecond.setLang("fr");
							}
							if( valueSituationAttributes != null && !valueSituationAttributes.isEmpty() ){
								disruptionEvent.setValueSituationAttribut(valueSituationAttributes);
							}
					}
					else
					{
							if(descriptorKindLocationPointDescriptor!=null && !descriptorKindLocationPointDescriptor.isEmpty() )
							{
								disruptionEventComment.setComment(descriptorKindLocationPointDescriptor);
								disruptionEventComment.setLang("fr");
							}
					}	
				}	
				
				/**
				 * "SituationDescriptions" entries hold "Lang" and "Comment"
				 */
				//SituationDescription
				if(!jDisruptionEvent.isNull("SituationDescriptions") )
				{
					// Each description with a Comment overwrites the first comment's text, so the
					// last one wins and replaces any text set above. Lang is only replaced when
					// given; otherwise the previous language stays.
					JSONArray jSituationDescriptionList = jDisruptionEvent.getJSONArray("SituationDescriptions");
					//Parcours des SituationDescriptions
					for (int l = 0; l < jSituationDescriptionList.length(); l++)
					{
						JSONObject jSituationDescription = jSituationDescriptionList.getJSONObject(l);
						if(!jSituationDescription.isNull("Comment"))
						{
							disruptionEventComment.setComment(jSituationDescription.getString("Comment"));
							if(!jSituationDescription.isNull("Lang"))
								{
								disruptionEventComment.setLang(jSituationDescription.getString("Lang"));
								}		
						}
					}
				}	
				/** 
				 * SituationRecordType mapped to a type, when the project enables it
				 */
				if(!jDisruptionEvent.isNull("SituationRecordType") && context.getResources().getBoolean(R.bool.specific_project_disruptions_event_with_situation_record_type))
				{
						// This branch is enabled per project by a boolean resource. The record
						// type must be an integer string, or Integer.parseInt throws
						// NumberFormatException. A mapped id overrides the attribute-based type
						// and recomputes hasType, while Integer.MIN_VALUE leaves both unchanged.
						String situationrecord =jDisruptionEvent.optString("SituationRecordType");
						if(situationrecord != null)
						{
							int disruptionEventTypeId = Define.SITUATION_RECORD_TYPE_ID_TO_DISRUPTION_EVENT_TYPE_ID.get(Integer.parseInt(situationrecord));
							if (disruptionEventTypeId != Integer.MIN_VALUE)
							{
								disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);
								hasType = disruptionEvent.getType()!= null && disruptionEvent.getDisruptionEventTypeId()>-1;
							}
						}
				}
					// Comments that are null, empty or the literal text "null" are dropped; the
					// second comment is also dropped when it repeats the first.
					if( disruptionEventComment.getComment()!=null && !disruptionEventComment.getComment().equals("null") && !disruptionEventComment.getComment().isEmpty())
					{														
						disruptionEventComments.add(disruptionEventComment);	
					}
					if(disruptionEventCommentSecond.getComment()!=null && !disruptionEventCommentSecond.getComment().equals("null") && !disruptionEventCommentSecond.getComment().isEmpty() && !disruptionEventCommentSecond.getComment().equals(disruptionEventComment.getComment()))
					{													
					disruptionEventComments.add(disruptionEventCommentSecond);	
					}
				
				//comments	
					if(disruptionEventComments!=null && disruptionEventComments.size() > 0 )
					{	
						disruptionEvent.setComments(disruptionEventComments);
					}

					/**
					 * keep only events with coordinates, a start date and a type
					 */
					if(hasLatLng && hasStartDate && hasType)
					{
						// Events that fail any of the three checks are skipped without logging.
						listDisruptionEvents.add(disruptionEvent);
					}
			} 
		}
			
		/**
		 * Parses the older format, where all four arrays are required; a missing one throws
		 * JSONException and ends the whole parse. Every entry is added without checks. The last
		 * location point gives the coordinates, times are parsed directly with
		 * jsonReceivedDateFormat, the type comes from the last attribute's qualification, and each
		 * description becomes one comment.
		 */
		private void parsingV1(List<oDisruptionEvent> listDisruptionEvents, JSONArray jArrayDisruption, int countDisruption) throws JSONException
		{
			//Parcours des Disruption
			for(int i=0; i<countDisruption; i++)
			{
				//Disruption
				JSONObject jDisruptionEvent = jArrayDisruption.getJSONObject(i);
				ArrayList<oDisruptionEventComment> disruptionEventComments = new ArrayList<oDisruptionEventComment>();
				oDisruptionEvent disruptionEvent = new oDisruptionEvent();
				disruptionEvent.setId(jDisruptionEvent.getInt("Id"));
			
				//LocationPointList 
				JSONArray jLocationPointList = jDisruptionEvent.getJSONArray("LocationPointList");
				for (int j = 0; j < jLocationPointList.length(); j++)
				{
					JSONObject jLocationPoint = jLocationPointList.getJSONObject(j);
					disruptionEvent.setLatitude(jLocationPoint.optString("Latitude"));
					disruptionEvent.setLongitude(jLocationPoint.optString("Longitude"));
				}
		
				//SituationValidityPeriodList
				JSONArray jSituationValidityPeriodList = jDisruptionEvent.getJSONArray("SituationValidityPeriodList");
				for (int k = 0; k < jSituationValidityPeriodList.length(); k++)
				{
					JSONObject jSituationValidityPeriod = jSituationValidityPeriodList.getJSONObject(k);
					
					// An empty time string is skipped. An unparsable one is logged and leaves the
					// date unset, or as set by an earlier period.
					String startDateStr = jSituationValidityPeriod.getString("StartTimeString");
					String endDateStr = jSituationValidityPeriod.getString("EndTimeString");
						
					if (!startDateStr.isEmpty())
					{
						try
						{
							disruptionEvent.setStartDate(jsonReceivedDateFormat.parse(startDateStr));
						}
						catch (ParseException e)
						{
							Logger.getLogger().e(TAG, "Impossible to parse the 'StartTimeString' with value: "+startDateStr+" for Id:"+jDisruptionEvent.getInt("Id")+", maybe the date format has changed? current ("+jsonReceivedDateFormat.toPattern()+")", e);
						}
					}

					if (!endDateStr.isEmpty())
					{
						try
						{
							disruptionEvent.setEndDate(jsonReceivedDateFormat.parse(endDateStr));
						}
						catch (ParseException e)
						{
							Logger.getLogger().e(TAG, "Impossible to parse the 'EndTimeString' with value: "+endDateStr+" for Id:"+jDisruptionEvent.getInt("Id")+", maybe the date format has changed? current ("+jsonReceivedDateFormat.toPattern()+")", e);
						}
					}	
				}
				
				//SituationAttributList 
				JSONArray jSituationAttributList = jDisruptionEvent.getJSONArray("SituationAttributList");
				// Each attribute overwrites the type id, so the last attribute decides the type.
				for (int l = 0; l < jSituationAttributList.length(); l++)
				{
					JSONObject jSituationAttribut = jSituationAttributList.getJSONObject(l);
					String qualification = jSituationAttribut.getString("Qualification");
					if (qualification == null) qualification = "";
					
					int disruptionEventTypeId = DB.getDisruptionEventTypeIdByQualification(qualification);
					disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);	
				}
				
				
				//SituationDescriptionList 
				JSONArray jSituationDescriptionList = jDisruptionEvent.getJSONArray("SituationDescriptionList");
				for (int l = 0; l < jSituationDescriptionList.length(); l++)
				{
					JSONObject jSituationDescription = jSituationDescriptionList.getJSONObject(l);
					oDisruptionEventComment disruptionEventComment = new oDisruptionEventComment();
					disruptionEventComment.setComment(jSituationDescription.getString("Comment"));
					disruptionEventComment.setLang(jSituationDescription.getString("Lang"));
					disruptionEventComments.add(disruptionEventComment);
				}
				
				disruptionEvent.setComments(disruptionEventComments);
				
				listDisruptionEvents.add(disruptionEvent);
				}
			//Fin Parcours des Disruption
	        
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The service stops after every poll, whether it downloaded, skipped the download or
			// hit a JSON error.
			ServiceDisruptionEvent.this.stopSelf();
		}
	}
	
}
