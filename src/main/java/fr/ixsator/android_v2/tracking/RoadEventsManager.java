/*
 * Estimates how late the tracked car journey will run, and stores and announces road disruptions
 * on its remaining steps. startRoadEventsRequester reads the current step and section from the
 * database, posts the remaining steps' street-section ids and directions, and hands the XML reply
 * to startRoadEventsParser. The parser converts the reply to JSON, walks road links, directions,
 * disruptions and situation records, and sums a duration per link; a sum above the planned
 * remaining duration goes to startRoadEventsNotifier. Each situation record becomes an event that
 * is stored and notified only when its record id is new. The cloneTypeEvent field carries the last
 * dialog-shown disruption type from one call to the next.
 */
package fr.ixsator.android_v2.tracking;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.Httppost;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NotificationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class RoadEventsManager
{
	private String									TAG						= getClass().getSimpleName();

	/**
	 * Matches the JSON object that org.json's XML conversion yields for an element whose only
	 * content is the i:nil="true" attribute, so comparing a field's string form with it detects an
	 * explicitly nil value.
	 */
	private static final String					INIL_TRUE				= "{\"i:nil\":true}";

	// divides a speed in km/h to get it in m/s
	private static final double					CONVERT_METRE_SECOND	= 3.6;
	/**
	 * Last disruption type shown in an alert dialog; showNonBlockingNotification compares against
	 * it so the same type is not shown twice in a row, and it lives as long as this instance.
	 */
	private String									cloneTypeEvent			= "";
	private static final String					EMPTY_STRING			= "";

	private final SmartmovesDB			DB;
	private final Context						context;

	/**
	 * Both references are read once here and reused by every request, database lookup and
	 * notification made through this instance.
	 */
	public RoadEventsManager()
	{
		this.DB = G.app.getDB();
		this.context = G.app.context;
	}

	/**
	 * Does nothing when there is no current step or its section is not in the database, and sends
	 * no request when no steps remain from the current one. The POST returns its reply as a string
	 * and the parse follows on the same thread, so the caller waits for the whole round trip.
	 */
	public void startRoadEventsRequester(oJourneyDetailed journeyDetailedTracked)
	{
		oJourneyDetailedStep currentStep = Tools.getCurrentStep(journeyDetailedTracked);
		oJourneyDetailedSection currentSection = currentStep == null ? null : (oJourneyDetailedSection) DB.getJourneyDetailedSection(currentStep
				.getJourneyDetailedSectionId());

		Logger.getLogger().d(TAG, "ROAD sectionstart  stepstart " + (currentStep == null ? "none" : currentStep.getStartId()));
		if (currentStep != null && currentSection != null)
		{
			List<oJourneyDetailedStep> listStep = DB.getJourneysDetailedStepFromCurrentStepAsList(
					currentSection.getId(), currentStep.getId());

			// Computed from the same step list that is sent, so the parsed sum and this baseline
			// cover the same steps.
			int remainingDuration = getTheoricalRemainingDuration(listStep);

			if (listStep.size() != 0)
			{
				String listparams = getStepsList(listStep);

				String result = Httppost.getPostInformation(context.getString(R.string.url_road_disruptions),
						WsUrl.getRoadLinksDetails(listparams));

				startRoadEventsParser(result, currentSection, journeyDetailedTracked, remainingDuration);
			}

		}
	}

	/**
	 * Sums getDuration over the steps; an empty list gives 0, and steps of 120 and 300 give 420.
	 */
	private int getTheoricalRemainingDuration(List<oJourneyDetailedStep> listStep)
	{
		int remainingDuration = 0;

		if (listStep.size() != 0)
		{

			for (oJourneyDetailedStep step : listStep)
			{
				remainingDuration += step.getDuration();
			}

		}

		return remainingDuration;
	}

	/**
	 * Parses the XML reply and, when its status matches the success code, turns each road link
	 * into a duration from its live or default speed. Disruptions inside every direction are
	 * stored and notified as a side effect of the walk. A JSONException or ParseException from any
	 * nested step is logged here and ends the parse, so links after the failing one are skipped.
	 */
	public void startRoadEventsParser(	String result, oJourneyDetailedSection currentSection,
																		oJourneyDetailed journeyDetailedTracked, int theoricalRemainingDuration)
	{
		Logger.getLogger().d(TAG, "ROAD parser");

		int sumDuration = 0;
		double sumDistance = 0;
		long streetSectionId = 0;

		try
		{
			// XML.toJSONObject turns an element that appears once into an object and a repeated
			// element into an array, which is why each list below is read as an array first and as
			// a single object otherwise.
			JSONObject jsonResult = XML.toJSONObject(result);

			JSONObject response = jsonResult.getJSONObject("Response");

			JSONObject data = response.getJSONObject("Data");


			Logger.getLogger().d(TAG, "ROAD parser after xmltojson");
			
			// With any other status the sums stay 0 and the delay check below compares 0 with the
			// baseline; a missing RoadLinkData returns before that check.
			if (response.optInt("StatusCode",
					-1) == context.getResources().getInteger(R.integer.webservices_success_status_code)
					&& data != null)
			{
				JSONArray roadLinkData = data.optJSONArray("RoadLinkData");

				if (roadLinkData == null)
				{
					return;
				}

				int dataSize = roadLinkData.length();

				for (int i = 0; i < dataSize; i++)
				{
					double realTimeSpeed = 0;
					JSONObject step = roadLinkData.optJSONObject(i);

					if (step != null)
					{
						// optDouble gives NaN for a missing field; calculateNewDuration checks NaN
						// only for the live speed.
						double defaultSpeed = step.optDouble("DefaultSpeed");
						// Overwritten on each link, so after the loop it holds the Id of the last
						// link parsed, which the delay notification receives.
						streetSectionId = step.optLong("Id");
						double distance = step.optDouble("Distance");

						Logger.getLogger().d(TAG, "ROAD parser roadlinkdata");


						// getJSONObject throws when Direction is absent, and the catch below then
						// ends the whole parse.
						JSONObject direction = step.getJSONObject("Direction");

						if (direction != null)
						{
							JSONArray roadLinkDataDirectionList = direction.optJSONArray("RoadLinkDataDirection");
							
							

							if (roadLinkDataDirectionList != null)
							{
								int directionSize = roadLinkDataDirectionList.length();

								// Each direction's disruptions are processed, but realTimeSpeed
								// keeps only the value from the last entry.
								for (int j = 0; j < directionSize; j++)
								{
									JSONObject stepDirection = roadLinkDataDirectionList.optJSONObject(j);
									realTimeSpeed = getRoadLinkDataDirectionFrom(
											stepDirection,
											journeyDetailedTracked,
											streetSectionId);
								}
							}
							else
							{
								JSONObject stepDirection = direction.optJSONObject("RoadLinkDataDirection");
								
								realTimeSpeed = getRoadLinkDataDirectionFrom(
										stepDirection,
										journeyDetailedTracked,
										streetSectionId);
							}
						}

						Logger.getLogger().d(TAG, "ROAD parser new duration");

						// For example distance 500 with live speed 36 gives 500 / (36 / 3.6) = 50.
						int newDuration = calculateNewDuration(realTimeSpeed, defaultSpeed, distance);

						sumDuration += newDuration;
						sumDistance += distance;
					}
				}
			}

			sumDuration = Math.abs(sumDuration);
			Logger.getLogger().d(	TAG,
														"ROAD Duration sumduration / sumDistance " + sumDuration + " / " + sumDistance
																+ " theorical " + theoricalRemainingDuration);

			// For example a sum of 1500 against a baseline of 300 gives 1200; 1200 / 60 = 20 with
			// integer division, which reaches the top threshold in startRoadEventsNotifier.
			if (sumDuration > theoricalRemainingDuration)
			{
				final int delay = (sumDuration - theoricalRemainingDuration);
				startRoadEventsNotifier(Math.abs(delay / 60), journeyDetailedTracked, streetSectionId);
			}

			Logger.getLogger().d(TAG, "ROAD sectionDuration " + currentSection.getDuration());
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Error parsing JSON", e);
		}
		catch (ParseException e)
		{
			Logger.getLogger().e("ERROR", "An error occurs", e);
		}

	}
	
	private void getTheNextSection(	oJourneyDetailedSection currentSection,	oJourneyDetailed journeyDetailedTracked)
	{
		List<oJourneyDetailedSection> listSections;
		listSections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedTracked.getId());
		
		if (listSections != null || listSections.size() > 1)
		{
			for (oJourneyDetailedSection section : listSections)
			{
				int idSection = section.getId();
				if(idSection == currentSection.getId()+1)//next section
				{
					section.getTransportMode();
				}
			}
		}
		
	}
	
	/**
	 * Divides distance by the speed converted with CONVERT_METRE_SECOND, preferring the live speed
	 * and falling back to the default when the live one is NaN or 0. A NaN quotient, as from a
	 * missing default speed, casts to 0, and Math.abs counts a negative distance or speed as
	 * positive.
	 */
	private int calculateNewDuration(	double realTimeSpeed,	double defaultSpeed,	double distance)
	{
		int newDuration;

		Logger.getLogger().d(	TAG,
													"ROAD Duration realTimeSpeed " + realTimeSpeed
															+ " defaultSpeed " + defaultSpeed
															+ " distance " + distance);

		if (!Double.isNaN(realTimeSpeed) && realTimeSpeed != 0)
		{
			double speed = (realTimeSpeed / CONVERT_METRE_SECOND);
			newDuration = (int) Math.abs(distance / speed);
			Logger.getLogger().d(	TAG,
														"ROAD Duration realTimeSpeed " + speed + " newDuration "
																+ newDuration);
		}
		else
		{
			double speed = (defaultSpeed / CONVERT_METRE_SECOND);
			newDuration = (int) Math.abs(distance / speed);
			Logger.getLogger().d(	TAG, "ROAD Duration defaultSpeed " + speed + " newDuration " +
																		newDuration);
		}

		return newDuration;

	}

	/**
	 * Reads one direction's live speed and passes its disruptions, given as an array or as a
	 * single object, to getDisruptionTypeFrom. A null direction yields 0, which
	 * calculateNewDuration treats as no live speed.
	 */
	private double getRoadLinkDataDirectionFrom(JSONObject stepDirection,
																							oJourneyDetailed journeyDetailedTracked,
																							long streetSectionId) throws JSONException, ParseException
	{
		Logger.getLogger().d(TAG, "ROAD parser roadlinkdatadirection");
		
		double realTimeSpeed = 0;

		if (stepDirection != null)
		{
			int directionId = stepDirection.optInt("DirectionId");
			realTimeSpeed = stepDirection.optDouble("RealTimeSpeed");

			JSONArray disruptionsList = stepDirection.optJSONArray("Disruptions");
			if (disruptionsList != null)
			{
				int disruptionsTypeSize = disruptionsList.length();

				for (int k = 0; k < disruptionsTypeSize; k++)
				{
					JSONObject disruption = disruptionsList.optJSONObject(k);
					getDisruptionTypeFrom(disruption, journeyDetailedTracked, streetSectionId);
				}
			}
			else
			{
				JSONObject disruption = stepDirection.optJSONObject("Disruptions");
				getDisruptionTypeFrom(disruption, journeyDetailedTracked, streetSectionId);
			}
		}

		return realTimeSpeed;
	}

	private void getDisruptionTypeFrom(	JSONObject disruption,
																			oJourneyDetailed journeyDetailedTracked,
																			long streetSectionId) throws JSONException, ParseException
	{
		Logger.getLogger().d(TAG, "ROAD parser disruptionTypefrom");
		
		if (disruption != null)
		{
			// A disruptions element marked nil holds no situation records, so the record walk is
			// skipped.
			if(disruption.optString("Disruptions").equals(INIL_TRUE)) return;
			
			JSONArray disruptionsEventList = disruption.optJSONArray("SituationRecord");
			if (disruptionsEventList != null)
			{
				int disruptionsEventListSize = disruptionsEventList.length();

				for (int k = 0; k < disruptionsEventListSize; k++)
				{
					JSONObject jDisruptionEvent = disruptionsEventList.optJSONObject(k);
					getDisruptionRecordFrom(jDisruptionEvent, journeyDetailedTracked, streetSectionId);

				}
			}
			else
			{
				JSONObject jDisruptionEvent = disruption.optJSONObject("SituationRecord");
				getDisruptionRecordFrom(jDisruptionEvent, journeyDetailedTracked, streetSectionId);
			}
		}
	}

	/**
	 * Builds one oDisruptionEvent from a situation record: ids, coordinates and point descriptor,
	 * validity dates, an event type looked up in the database, and up to two comments. It inserts
	 * and notifies only when no event with the same IdRecord is stored, so a record seen again in
	 * a later poll is announced once.
	 */
	private void getDisruptionRecordFrom(	JSONObject jDisruptionEvent,
																				oJourneyDetailed journeyDetailedTracked,
																				long streetSectionId) throws JSONException, ParseException
	{
		Logger.getLogger().d(TAG, "ROAD parser disruptionTyperecordfrom");
		
		if (jDisruptionEvent != null)
		{
			try
			{
				// Pauses the calling thread 100 ms per record, on top of the network wait in the
				// requester.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			SimpleDateFormat jsonReceivedDateFormat = new SimpleDateFormat(
					context.getString(R.string.datetime_format), Locale.getDefault());
			ArrayList<oDisruptionEventComment> disruptionEventComments = new ArrayList<oDisruptionEventComment>();

			oDisruptionEvent disruptionEvent = new oDisruptionEvent();
			String record = "";
			String situation = "";
			String valueSituationValidityPeriods = "";

			// getInt throws when Id is missing or not numeric, which ends the parse of this and
			// all later records.
			disruptionEvent.setId(jDisruptionEvent.getInt("Id"));

			if (!jDisruptionEvent.isNull("IdRecord"))
			{
				record = jDisruptionEvent.getString("IdRecord");
				disruptionEvent.setIdRecord(record);
			}

			// situation is set only for this one literal id; every other id leaves it empty, so
			// the type lookup and comment rules below treat such records alike.
			if (!jDisruptionEvent.isNull("IdSituation"))
			{
				if (jDisruptionEvent.getString("IdSituation").equals("pcrd_itinisere_etat_cols"))
				{
					situation = jDisruptionEvent.getString("IdSituation");
				}
			}

			String descriptorKindLocationPointDescriptor = "";

			String valueLocationPointDescriptor = "";

			// A LocationPoints value whose string form is "[]" is skipped along with null.
			if (!jDisruptionEvent.isNull("LocationPoints")
					&& !jDisruptionEvent.optString("LocationPoints").equals("[]"))
			{

				JSONObject jLocationPoints = jDisruptionEvent.optJSONObject("LocationPoints");
				if (jLocationPoints != null)
				{

					JSONArray jLocationPointsArray = jLocationPoints.optJSONArray("LocationPoint");

					// A single LocationPoint object is wrapped in an array so the one loop below
					// handles both shapes.
					if (jLocationPointsArray == null)
					{
						JSONObject jLocationPoint = jLocationPoints.optJSONObject("LocationPoint");
						
						if(jLocationPoint != null)
						{
							jLocationPointsArray = new JSONArray();
							jLocationPointsArray.put(jLocationPoint);
						}
					}

					if (jLocationPointsArray != null)
					{
						// Later points overwrite the coordinates and descriptor of earlier ones,
						// so the event keeps the last values found.
						for (int j = 0; j < jLocationPointsArray.length(); j++)
						{

							if (!jLocationPointsArray.getJSONObject(j).isNull("Coordinates"))
							{
								JSONObject jCoordinates = jLocationPointsArray.getJSONObject(j).optJSONObject(
										"Coordinates");
								if (jCoordinates != null)
								{
									// getString throws if either coordinate field is missing from
									// a present Coordinates object.
									disruptionEvent.setLatitude(jCoordinates.getString("a:Latitude"));
									disruptionEvent.setLongitude(jCoordinates.getString("a:Longitude"));
								}
							}

							if (!jLocationPointsArray.getJSONObject(j).isNull(
									"LocationPointDescriptorList"))
							{

								JSONArray jLocationPointsDescriptor = jLocationPointsArray.getJSONObject(j)
										.optJSONArray("LocationPointDescriptorList");
								if(jLocationPointsDescriptor == null)
								{
									JSONObject jLocationPointDescriptor = jLocationPointsArray.getJSONObject(j).optJSONObject("LocationPointDescriptorList");
									if(jLocationPointDescriptor != null)
									{
										jLocationPointsDescriptor = new JSONArray();
										jLocationPointsDescriptor.put(jLocationPointDescriptor);
									}
								}
								for (int k = 0; jLocationPointsDescriptor != null && k < jLocationPointsDescriptor.length(); k++)
								{

									JSONObject jLocationPointDescriptorItem = jLocationPointsDescriptor.optJSONObject(k);
									if(jLocationPointDescriptorItem != null)
									{

										JSONObject jLocationPointDescriptor = jLocationPointDescriptorItem.optJSONObject("LocationPointDescriptor");
											
										if(jLocationPointDescriptor != null)
										{
											descriptorKindLocationPointDescriptor = jLocationPointDescriptor.optString("DescriptorKind");
											valueLocationPointDescriptor = jLocationPointDescriptor.optString("Value");
										}
										
									}
									
								}
							}
							
						}
					}
				}
			}

			if (!jDisruptionEvent.isNull("SituationValidityPeriods"))
			{
				JSONObject situationValidityPeriod = jDisruptionEvent.optJSONObject("SituationValidityPeriods");
				String ssituationValidityPeriod = jDisruptionEvent.optString("SituationValidityPeriods");
				// The nil check keeps an explicitly nil element from being read as a list of
				// periods.
				if (situationValidityPeriod != null && !ssituationValidityPeriod.equals(INIL_TRUE))
				{

					JSONArray jSituationValidityPeriodList = situationValidityPeriod.optJSONArray("SituationValidityPeriod");
					
					if(jSituationValidityPeriodList != null)
					{
						for (int k = 0; k < jSituationValidityPeriodList.length(); k++)
						{

							JSONObject jSituationValidityPeriod = jSituationValidityPeriodList.optJSONObject(k);

							// Each period may set start and end dates; the returned suffix is fed
							// back in, so the last period that carries a Value decides it.
							valueSituationValidityPeriods = getDateEventFrom(	jSituationValidityPeriod,
																																disruptionEvent,
																																situation,
																																valueSituationValidityPeriods,
																																jsonReceivedDateFormat);
						}
					}
					else
					{

						JSONObject jSituationValidityPeriod = situationValidityPeriod.optJSONObject("SituationValidityPeriod");
						valueSituationValidityPeriods = getDateEventFrom(	jSituationValidityPeriod,
																															disruptionEvent,
																															situation,
																															valueSituationValidityPeriods,
																															jsonReceivedDateFormat);
					}
				}
			}

			int disruptionEventTypeId = 0;

			// The first comment can be filled from the attributes and then overwritten by a
			// situation description; the second only ever holds the point descriptor value.
			oDisruptionEventComment disruptionEventComment = new oDisruptionEventComment();
			oDisruptionEventComment disruptionEventCommentSecond = new oDisruptionEventComment();

			String qualification = "";
			String subQualification = "";
			String valueSituationAttributes = "";
			String attributKind = "";

			if (!jDisruptionEvent.isNull("SituationAttributes"))
			{
				Logger.getLogger().d(TAG, "ROAD parser situationattribut");
				JSONObject jSituationAttributes = jDisruptionEvent.optJSONObject("SituationAttributes");
				if (jSituationAttributes != null)
				{
					JSONArray jSituationAttributList = jSituationAttributes.optJSONArray("SituationAttribut");

					if (jSituationAttributList != null)
					{
						for (int l = 0; l < jSituationAttributList.length(); l++)
						{

							JSONObject jSituationAttribut = jSituationAttributList.getJSONObject(l);
							long id = jSituationAttribut.optLong("Id");
							attributKind = jSituationAttribut.optString("AttributKind");
							qualification = jSituationAttribut.optString("Qualification");

							subQualification = jSituationAttribut.optString("SubQualification");
							// A nil SubQualification becomes the literal "NULL" for the type
							// lookup.
							if (subQualification.contains("i:nil"))
							{
								subQualification = "NULL";
							}
							valueSituationAttributes = jSituationAttribut.optString("Value");

							// The key is situation plus the validity suffix, such as the literal
							// id with "_active" appended; for other records both parts are empty,
							// so only qualification and subqualification tell them apart.
							disruptionEventTypeId = DB
									.getDisruptionEventTypeIdBySituationQualificationAndSubqualification(	situation
																																																					+ valueSituationValidityPeriods,
																																																				qualification,
																																																				subQualification);
							// Integer.MIN_VALUE is taken as no match; the first matching attribute
							// stops the loop with its qualification, kind and value kept, and with
							// no match the last attribute's values remain.
							if (disruptionEventTypeId != Integer.MIN_VALUE)
							{
								disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);
								break;
							}
						}
					}
					else if (jSituationAttributes.optJSONObject("SituationAttribut") != null)
					{
						JSONObject jSituationAttribut = jSituationAttributes.optJSONObject("SituationAttribut");

						long id = jSituationAttribut.optLong("Id");
						attributKind = jSituationAttribut.optString("AttributKind");
						qualification = jSituationAttribut.optString("Qualification");

						subQualification = jSituationAttribut.optString("SubQualification");
						if (subQualification.contains("i:nil"))
						{
							subQualification = "NULL";
						}
						valueSituationAttributes = jSituationAttribut.optString("Value");

						disruptionEventTypeId = DB
								.getDisruptionEventTypeIdBySituationQualificationAndSubqualification(	situation
																																																				+ valueSituationValidityPeriods,
																																																			qualification,
																																																			subQualification);
						if (disruptionEventTypeId != Integer.MIN_VALUE)
						{
							disruptionEvent.setDisruptionEventTypeId(disruptionEventTypeId);
						}
					}
				}

				// These checks use the values left by the attribute walk above.
				if (qualification.equals("MaintenanceWorks") && subQualification.equals("roadworks"))
				{
					if (valueSituationAttributes != null && !valueSituationAttributes.isEmpty())
					{
						disruptionEventComment.setComment(valueSituationAttributes);
						disruptionEventComment.setLang("fr");
					}
				}
				else if (situation.equals("pcrd_itinisere_etat_cols"))
				{
					if (descriptorKindLocationPointDescriptor != null &&
							!descriptorKindLocationPointDescriptor.isEmpty())
					{
						disruptionEventComment.setComment(descriptorKindLocationPointDescriptor);
						disruptionEventComment.setLang("fr");
					}
					if (valueLocationPointDescriptor != null && !valueLocationPointDescriptor.isEmpty())
					{
						disruptionEventCommentSecond.setComment(valueLocationPointDescriptor);
						disruptionEventCommentSecond.setLang("fr");
					}
					if (valueSituationAttributes != null && !valueSituationAttributes.isEmpty())
					{
						disruptionEvent.setValueSituationAttribut(valueSituationAttributes);
					}
				}
				else
				{
					// Other records only get the descriptor kind as their comment.
					if (descriptorKindLocationPointDescriptor != null &&
							!descriptorKindLocationPointDescriptor.isEmpty())
					{
						disruptionEventComment.setComment(descriptorKindLocationPointDescriptor);
						disruptionEventComment.setLang("fr");
					}
				}
			}

			// A description overwrites the first comment's text and language, so with several
			// descriptions the last non-nil one is kept.
			if (!jDisruptionEvent.isNull("SituationDescriptions"))
			{
				JSONObject situationDescriptions = jDisruptionEvent.optJSONObject("SituationDescriptions");
				String ssituationDescriptions = jDisruptionEvent.optString("SituationDescriptions");
				if (situationDescriptions != null && !ssituationDescriptions.equals(INIL_TRUE))
				{
					JSONArray jSituationDescriptionList = situationDescriptions
							.optJSONArray("SituationDescription");

					if (jSituationDescriptionList != null)
					{
						for (int l = 0; l < jSituationDescriptionList.length(); l++)
						{
							JSONObject jSituationDescription = jSituationDescriptionList.optJSONObject(l);
							getSituationdescriptionFrom(jSituationDescription, disruptionEventComment);
						}
					}
					else
					{

						JSONObject jSituationDescription = situationDescriptions
								.optJSONObject("SituationDescription");

						getSituationdescriptionFrom(jSituationDescription, disruptionEventComment);
					}
				}
			}

			// A comment that is null, empty or the text "null" is not kept.
			if (!(disruptionEventComment.getComment() == null
					|| disruptionEventComment.getComment().equals("null") || disruptionEventComment
					.getComment().isEmpty()))
			{
				disruptionEventComments.add(disruptionEventComment);
			}

			if (!(disruptionEventCommentSecond.getComment() == null
					|| disruptionEventCommentSecond.getComment().equals("null") || disruptionEventCommentSecond
					.getComment().isEmpty()))
			{
				// The second comment is dropped when it repeats the first.
				if (!disruptionEventCommentSecond.getComment().equals(disruptionEventComment.getComment()))
				{
					disruptionEventComments.add(disruptionEventCommentSecond);
				}
			}

			if (disruptionEventComments != null && disruptionEventComments.size() > 0)
			{
				disruptionEvent.setComments(disruptionEventComments);
			}

			// An event already stored under this IdRecord means the record was announced before,
			// so nothing is inserted or notified.
			oDisruptionEvent currentDisruptionEvent = DB.getDisruptionEvent(record);
			
			Logger.getLogger()
					.d(TAG, "ROAD end parse event "	+ disruptionEvent.getIdRecord());
			if (currentDisruptionEvent == null)
			{
				long insertedId = DB.insertDisruptionEvent(disruptionEvent);
				
				Logger.getLogger()
				.d(TAG, "ROAD end parse event insert ID event "	+ insertedId);
				Logger.getLogger()
				.d(TAG, "ROAD end parse event insert event "	+ disruptionEvent);
					Logger.getLogger()
							.d(TAG, " ROAD end parse event disruptioneventid " + disruptionEventTypeId);
						
					// Runs even when no type matched; disruptionEventTypeId is then 0 or
					// Integer.MIN_VALUE, and startRoadDisruptionNotification replaces an unknown
					// id with 0.
					startRoadDisruptionNotification(qualification, attributKind, disruptionEventTypeId, journeyDetailedTracked, streetSectionId);
				

				
				// The map screen receives the row id returned by the insert.
				Tools.sendMessageToMapActivity(context, insertedId);
			}
			else
			{
				Logger.getLogger().d(TAG, "ROAD end parse event BAD");
			}
		}
	}

	/**
	 * Copies Comment and Lang onto the given comment object, skipping a null or nil Comment; Lang
	 * is copied whenever it is not null, even when Comment was skipped.
	 */
	private void getSituationdescriptionFrom(	JSONObject jSituationDescription,
																						oDisruptionEventComment disruptionEventComment) throws JSONException
	{
		Logger.getLogger().d(TAG, "ROAD parser situationdescription");
		
		if (jSituationDescription != null)
		{
			if (!jSituationDescription.isNull("Comment") &&
					!jSituationDescription.optString("Comment").equals(INIL_TRUE))
			{
				disruptionEventComment.setComment(jSituationDescription.getString("Comment"));
			}
			if (!jSituationDescription.isNull("Lang"))
			{
				disruptionEventComment.setLang(jSituationDescription.getString("Lang"));
			}
		}

	}

	/**
	 * Sets start and end dates from non-nil StartTime and EndTime, leaving a date unset when
	 * conversion yields null. For the literal situation id it returns "_active" or "_suspended"
	 * from Value and an empty suffix for any other Value; for other situations, or a null Value,
	 * it returns the suffix it was given.
	 */
	private String getDateEventFrom(JSONObject jSituationValidityPeriod,
																	oDisruptionEvent disruptionEvent,
																	String situation,
																	String valueSituationValidityPeriods,
																	SimpleDateFormat jsonReceivedDateFormat) throws JSONException, ParseException
	{
		Logger.getLogger().d(TAG, "ROAD parser dataeventfrom");

		if (!jSituationValidityPeriod.isNull("StartTime"))
		{
			String startDateStr = jSituationValidityPeriod.optString("StartTime");
			if (startDateStr != null && !startDateStr.equals(INIL_TRUE))
			{
				Date startDate = Tools.convertTypeDateWithT(startDateStr);
				if (startDate != null)
				{
					disruptionEvent.setStartDate(startDate);
				}
			}
		}
		if (!jSituationValidityPeriod.isNull("EndTime"))
		{
			String endDateStr = jSituationValidityPeriod.optString("EndTime");
			if (endDateStr != null && !endDateStr.equals(INIL_TRUE))
			{
				Date endDate = Tools.convertTypeDateWithT(endDateStr);
				if (endDate != null)
				{
					disruptionEvent.setEndDate(endDate);
				}
			}
		}
		if (situation.equals("pcrd_itinisere_etat_cols") && !jSituationValidityPeriod.isNull("Value"))
		{
			if (jSituationValidityPeriod.getString("Value").equals("active") ||
					jSituationValidityPeriod.getString("Value").equals("suspended"))
			{
				valueSituationValidityPeriods = "_" + jSituationValidityPeriod.getString("Value");
			}
			else
			{
				valueSituationValidityPeriods = EMPTY_STRING;
			}

		}

		return valueSituationValidityPeriods;
	}

	
	public void startRoadEventsSaver()
	{
		
	}

	/**
	 * delay comes from the parser's division by 60: 20 or more shows the tracking notification for
	 * the journey, 5 to 19 a non-blocking one, and less than 5 nothing. For example 12 goes to
	 * showNonBlockingNotification with a null type, so the delay text is used.
	 */
	private void startRoadEventsNotifier(	int delay,
																				oJourneyDetailed journeyDetailed,
																				long streetSectionId)
	{

		if (delay >= 20)
		{
			NotificationTool notificationTool = new NotificationTool(context);

			notificationTool.showNotificationTrackingRoad(RoadTrackingEventType.CAR_TRIP_IN_LATE_NOTIFICATION,
																										delay,
																										journeyDetailed);
		}
		else if (delay >= 5)
		{
			showNonBlockingNotification(RoadTrackingEventType.CAR_TRIP_IN_LATE_NOTIFICATION,
																	null,
																	delay,
																  streetSectionId);

		}
	}

	/**
	 * Type ids missing from the resource map are replaced by 0 before the label lookup. Blocking
	 * disruptions get the journey notification; otherwise isNonBlockingDisruption, which returns
	 * true for any arguments, sends the label to showNonBlockingNotification with delay 0.
	 */
	private void startRoadDisruptionNotification(	String qualification,
																								String attribut,
																								int disruptionEventTypeId,
																								oJourneyDetailed journeyDetailedTracked, long streetSectionId)
	{
		String typeEvent;
		
		if(!isValidDisruptionEventTypeId(disruptionEventTypeId))
		{
			disruptionEventTypeId = 0;
		}
		
		if (isBlockingDisruption(qualification, attribut))
		{
			typeEvent =	context.getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID
					.get(disruptionEventTypeId));

			NotificationTool notificationTool = new NotificationTool(context);
			
			notificationTool.showNotificationDisruptionTrackingRoad(typeEvent,journeyDetailedTracked);
		}
		else if(isNonBlockingDisruption(qualification, attribut))
		{
			typeEvent =	context.getString(Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID
					.get(disruptionEventTypeId));
			

			showNonBlockingNotification(RoadTrackingEventType.DISRUPTION_ON_TRIP_NOTIFICATION,
					typeEvent,
					0,
					streetSectionId);
		}
	}
	
	/**
	 * Takes ticker and title from the event type's resources. When a label and a positive street
	 * section id are given and the label differs from cloneTypeEvent, the message names the type
	 * and the step's end name and is also shown as a timed alert dialog; otherwise it states the
	 * delay in minutes. A notification is posted in both cases.
	 */
	private void showNonBlockingNotification(	RoadTrackingEventType roadTrackingEventType,
																						String typeEvent,
																						int delay,
																						long streetSectionId)
	{
		String message;
		String sTicker = context.getString(roadTrackingEventType.getTickerRoadTrackingEvent());

		String sTitle = context.getString(roadTrackingEventType.getTitleRoadTrackingEvent());

		if (typeEvent != null && streetSectionId > 0 && typeEvent.compareTo(cloneTypeEvent) != 0)
		{
			// The street section id is passed as the step key for this lookup.
			oJourneyDetailedStep currentStep = (oJourneyDetailedStep) DB.getJourneyDetailedStep(streetSectionId);
			message = context.getString(roadTrackingEventType.getMessageRoadTrackingEvent()) + " " +
								typeEvent + " " + context.getString(R.string.tracking_navigation_speech_to) +
								" " + currentStep.getEndName();

			Tools.showAlertDialogInCurrentActivity(context.getString(R.string.Alert),	message,	context
					.getResources().getInteger(R.integer.tracking_alertdialog_timeout));
			
			// Remembering the label suppresses the dialog, and the named message, for the same
			// type on the next call.
			cloneTypeEvent = typeEvent;
		}
		else
		{
			message = context.getString(roadTrackingEventType.getMessageRoadTrackingEvent()) + " " + delay +
								" " + context.getString(R.string.minutes);
		}

		NotificationTool notificationTool = new NotificationTool(context);

		notificationTool.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher,
																																		R.drawable.ic_launcher,
																																		sTicker, sTitle, message, System
																																																						.currentTimeMillis(),
																																		40, true, false, false);
	}
	
	
	private boolean isNonBlockingDisruption(String qualification, String attribut) {
		
		boolean nonBlockingDisruption = true;
		
		
		
		return nonBlockingDisruption;
	}

	
	/**
	 * indexOfKey returns a negative value for an absent key, so only ids present in the map count
	 * as valid.
	 */
	private boolean isValidDisruptionEventTypeId(int disruptionEventTypeId)
	{
		boolean validTypeId = false;

		int realTypeId = Define.DISRUPTION_EVENT_TYPE_ID_TO_STRING_RESID.indexOfKey(disruptionEventTypeId);
		if (realTypeId >= 0)
		{
			validTypeId = true;
		}

		return validTypeId;
	}
	
	/**
	 * Blocking means a roadClosed qualification or one of three attribute kinds; both arrive as
	 * empty strings when the record had no SituationAttributes, which gives false.
	 */
	private boolean isBlockingDisruption(String qualification, String attribut)
	{
		
		boolean blockingDisruption = false;
		
		if(qualification.equals("roadClosed") || 
				attribut.equals("Accident") ||
				attribut.equals("EnvironmentalObstruction") ||
				attribut.equals("InfrastructureDamageObstruction"))
		{
			blockingDisruption = true;
		}
		
		
		return blockingDisruption;
	}
	
	
	/**
	 * Builds comma-separated JSON objects with each step's street section id and direction,
	 * without enclosing brackets; the countdown keeps a comma off the last item. For example steps
	 * (12, 1) and (34, 0) give {"Id":12,"Direction":1},{"Id":34,"Direction":0}, and an empty list
	 * gives an empty result.
	 */
	private String getStepsList(List<oJourneyDetailedStep> listStep)
	{
		
		StringBuffer stringToUrl = new StringBuffer();
		int listStepSize = listStep.size();

		if (listStepSize != 0)
		{

			for (oJourneyDetailedStep privateVehiculeStep : listStep)
			{
				stringToUrl.append("{\"Id\":");
				stringToUrl.append(privateVehiculeStep.getStreetSectionId());
				stringToUrl.append(",\"Direction\":");
				stringToUrl.append(privateVehiculeStep.getDirection());
				stringToUrl.append("}");
				if (listStepSize != 1)
				{
					stringToUrl.append(",");
				}
				listStepSize--;
			}

		}
		Logger.getLogger().d("RoadEvents", "ROAD url "+stringToUrl.toString());
		return stringToUrl.toString();
	}

}
