package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionLineActivity;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tools {
	
	public static final String TAG = Tools.class.getSimpleName();
	/**
	 * Returns true when enough time has passed since availability_time to justify a new server
	 * request of type server_request.
	 */
	public static boolean isIntervalTimeRespected(String availability_time, int server_request) {
		Date dDateNow = new Date();
		Date dDateLastRecordedTime = null;
		boolean bIntervalTimeRespected = false;

		long lIntervalTimeToReach = 0;
		// The pattern is the date format, " : ", then the time format; availability_time must be
		// stored in exactly this shape or parsing fails and a request is forced.
		SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format), Locale.getDefault());

		try {
			dDateLastRecordedTime = formatter.parse(availability_time);

			long lDateNow = dDateNow.getTime();
			long lDateLastRecordedTime = dDateLastRecordedTime.getTime();
			// If time interval between last data update and now is greater than interval than launch a new server request			
			long lTimeInterval = (lDateNow - lDateLastRecordedTime);

			// Four tables of intervals, chosen by foreground/background and battery state; each
			// case reads a string resource and Long.parseLong throws NumberFormatException if it
			// is not a plain integer.
			if (G.app.isForeground) {
				if (G.app.isLowBattery) {

					//In foreground mode but low battery, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_tracking));
							break;
						default:
							break;
					}

				} else {

					//In foreground mode, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_tracking));
							break;
						default:
							break;
					}
				}

			} else {
				if (G.app.isLowBattery) {

					//Background mode with low battery, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_tracking));
							break;
						default:
							break;
					}

				} else {

					//In background mode, Defines parameters for the requested data
					switch (server_request) {
						case 3:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_parking));
							break;
						case 4:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_bikestation));
							break;
						case 5:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption));
							break;
						case 6:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption_events));
							break;
						case 7:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_get_favorite_disruptions));
							break;
						case 8:
							lIntervalTimeToReach = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_tracking));
							break;
						default:
							break;
					}
				}
			}

			// A zero interval means the request type matched no case (only 3 to 8 are mapped) or
			// its resource is "0"; the caller then gets false, so an unknown type never triggers a
			// request.
			if (lIntervalTimeToReach == 0) {
				//Parameter invalid or no configured
				bIntervalTimeRespected = false;
			} else {
				//Parameter Defined for configuration
				lIntervalTimeToReach = lIntervalTimeToReach * 1000;
				//-10% margin on the interval
				long offset = (10 * lIntervalTimeToReach) / 100;
				lIntervalTimeToReach = lIntervalTimeToReach - offset;
				bIntervalTimeRespected = lTimeInterval >= lIntervalTimeToReach;
			}

		} catch (ParseException e) {
			e.printStackTrace();

			//Launch server request to have informations
			bIntervalTimeRespected = true;
		}
		return bIntervalTimeRespected;
	}

	/**
	 * Same staleness check for road tracking, using one integer resource in seconds and no 10%
	 * margin.
	 */
	public static boolean isIntervalTimeRespectedSpecificRoadTracking(String availability_time) {
		Date dDateNow = new Date();
		Date dDateLastRecordedTime = null;
		boolean bIntervalTimeRespected = false;

		long lIntervalTimeToReach = 0;
		// This formatter uses the default locale implicitly, matching the one in
		// isIntervalTimeRespected only while both default locales agree.
		SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));

		try {
			dDateLastRecordedTime = formatter.parse(availability_time);

			long lDateNow = dDateNow.getTime();
			long lDateLastRecordedTime = dDateLastRecordedTime.getTime();
			// If time interval between last data update and now is greater than interval than launch a new server request			
			long lTimeInterval = (lDateNow - lDateLastRecordedTime);

			//Defines interval for road server request   
			lIntervalTimeToReach = G.app.context.getResources().getInteger(R.integer.service_tracking_road_details_interval) * 1000L;
			Logger.getLogger().d(TAG, "ROAD timeIntervale " + lTimeInterval + "repeat " + lIntervalTimeToReach);
			bIntervalTimeRespected = lTimeInterval >= lIntervalTimeToReach;

		} catch (ParseException e) {
			e.printStackTrace();
			//Launch server request to have informations
			bIntervalTimeRespected = true;
		}
		return bIntervalTimeRespected;
	}


	public static void sendMail(Context context, String mailto, String subject, String message, String title) {
		sendMail(context, mailto, null, subject, message, title);
	}

	/**
	 * The cc value is appended without encoding, unlike subject and body, so it must already be
	 * valid in a mailto URI.
	 */
	public static void sendMail(Context context, String mailto, String cc, String subject, String message, String title) {

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; setData after setType
		// clears the type, so the URI drives the match.
		intent.setType("message/rfc822");
		intent.setData(Uri.parse("mailto:" + mailto + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message) + ((cc != null) ? "&cc=" + cc : "")));
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void sendHtmlMail(Context context, String mailto, String subject, String message, String title) {
		sendHtmlMail(context, mailto, null, subject, message, title);
	}

	/**
	 * mailto and cc are accepted but not put on the intent; the user picks recipients in the
	 * chosen app.
	 */
	public static void sendHtmlMail(Context context, String mailto, String cc, String subject, String message, String title) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		context.startActivity(Intent.createChooser(emailIntent, title));

	}

	/**
	 * Shows ll with the disruption name (one disruption) or a generic "several" text when a
	 * disruption on line id fully covers sDateStart to sDateEnd. Both bounds are strict: a
	 * disruption starting exactly at sDateStart is not shown.
	 */
	public static void setSectionDisruption(final Context context, final int id, LinearLayout ll, TextView tv, String sDateStart, String sDateEnd) {
		ArrayList<oDisruption> listDisruption = G.app.getDB().getAllDisruptionsForLineAsList(id);

		if (listDisruption != null && listDisruption.size() > 0) {
			Date dDisruptionDateStart = null;
			Date dDisruptionDateEnd = null;
			Date dDateStart = null;
			Date dDateEnd = null;

			if (listDisruption.size() == 1) {
				oDisruption oD = listDisruption.get(0);

				SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
				try {
					dDateStart = formatter.parse(sDateStart);
					dDateEnd = formatter.parse(sDateEnd);
					dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
					dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
					// Any unparsable date aborts before the click listener is set, leaving ll
					// unchanged.
					return;
				}

				if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {
					tv.setText(oD.getName());
					ll.setVisibility(View.VISIBLE);
				}

			} else {
				for (oDisruption oD : listDisruption) {
					SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
					try {
						dDateStart = formatter.parse(sDateStart);
						dDateEnd = formatter.parse(sDateEnd);
						dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
						dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}

					// With several disruptions the text is the same for any covering one, so later
					// matches only repeat the same assignment.
					if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {
						tv.setText(context.getString(R.string.journeydetailedsection_activity_several_disruptions));
						ll.setVisibility(View.VISIBLE);
					}

				}
			}

			// The listener is attached whenever the line has any disruptions, even if none covered
			// the period and ll stayed hidden.
			ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intentDisruptionLine = new Intent(context, DisruptionLineActivity.class);

					Bundle infobunbleDisruptionLine = new Bundle();
					infobunbleDisruptionLine.putInt("intent_disruption_line_id", id);
					intentDisruptionLine.putExtras(infobunbleDisruptionLine);
					// Cleared so the opened activity does not reuse an intent left over from
					// earlier navigation.
					G.set("new_intent", null);
					((Activity) context).startActivityForResult(intentDisruptionLine, 0);
					AnimationTool.leftTransitionAnimation((Activity) context);

				}
			});

		}

	}

	/**
	 * Sets the background by the most severe covering disruption; the "ok" background is applied
	 * first and stays when nothing matches. The resource array maps a line's service level id to 1
	 * info, 2 warning, 3 alert.
	 */
	public static void setBackgroundImageDisruption(final int id, ImageView iv, String sDateStart, String sDateEnd) {

		ArrayList<oDisruption> listDisruption = G.app.getDB().getAllDisruptionsForLineAsList(id);

		int[] serviceLevelId = G.app.context.getResources().getIntArray(R.array.disruption_service_level_id);

		iv.setBackgroundResource(R.drawable.background_disruption_ok);

		if (listDisruption != null && listDisruption.size() > 0) {
			Date dDisruptionDateStart = null;
			Date dDisruptionDateEnd = null;
			Date dDateStart = null;
			Date dDateEnd = null;

			if (listDisruption.size() == 1) {
				oDisruption oD = listDisruption.get(0);


				SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));

				try {
					dDateStart = formatter.parse(sDateStart);
					dDateEnd = formatter.parse(sDateEnd);
					dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
					dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}

				if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {


					List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(oD.getId());

					// With a single disruption each line overwrites the background, so the last
					// line wins rather than the most severe.
					for (oDisruptionLine oDL : listDisruptionLine) {
						if (oDL != null) {
							// Ids at or beyond the array length are skipped so indexing cannot
							// throw; a negative id would still throw.
							if (oDL.getServiceLevelId() < serviceLevelId.length) {
								if (serviceLevelId[oDL.getServiceLevelId()] == 3) //--> alert
									iv.setBackgroundResource(R.drawable.background_disruption_alert);
								else if (serviceLevelId[oDL.getServiceLevelId()] == 2) //--> warning
									iv.setBackgroundResource(R.drawable.background_disruption_warning);
								else if (serviceLevelId[oDL.getServiceLevelId()] == 1) //--> information
									iv.setBackgroundResource(R.drawable.background_disruption_information);
							}

						} else {
							iv.setBackgroundResource(R.drawable.background_disruption_information);
						}
					}
				}

			} else {

				// With several disruptions, flags are combined and the highest severity chosen
				// after the loop.
				boolean bDisruptionAlert = false;
				boolean bDisruptionWarning = false;
				boolean bDisruptionInfo = false;
				boolean bDisruptionDisrupt = false;

				for (oDisruption oD : listDisruption) {

					SimpleDateFormat formatter = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
					try {
						dDateStart = formatter.parse(sDateStart);
						dDateEnd = formatter.parse(sDateEnd);
						dDisruptionDateStart = formatter.parse(oD.getBeginValidityDate());
						dDisruptionDateEnd = formatter.parse(oD.getEndValidityDate());
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}

					if (dDisruptionDateStart.before(dDateStart) && dDisruptionDateEnd.after(dDateEnd)) {

						List<oDisruptionLine> listDisruptionLine = G.app.getDB().getDisruptionLinesForDisruptionAsList(oD.getId());

						for (oDisruptionLine oDL : listDisruptionLine) {
							if (oDL != null) {
								if (oDL.getServiceLevelId() < serviceLevelId.length) {
									if (serviceLevelId[oDL.getServiceLevelId()] == 3) {
										//--> alert
										bDisruptionAlert = true;
										// The break stops scanning this disruption's lines at the
										// first level found, so a later alert in the same list is
										// missed if a warning or info line comes first.
										break;
									} else if (serviceLevelId[oDL.getServiceLevelId()] == 2 && !bDisruptionAlert) {
										//--> warning
										bDisruptionWarning = true;
										break;
									} else if (serviceLevelId[oDL.getServiceLevelId()] == 1 && !bDisruptionAlert && !bDisruptionWarning) {
										//--> information
										bDisruptionInfo = true;
										break;
									}
								}

							} else {
								// A null line resets alert and warning found so far and falls back
								// to information.
								bDisruptionDisrupt = false;
								bDisruptionAlert = false;
								bDisruptionWarning = false;
								bDisruptionInfo = true;
							}
						}
					}
				}

				if (bDisruptionAlert) iv.setBackgroundResource(R.drawable.background_disruption_alert);
				else if (bDisruptionWarning) iv.setBackgroundResource(R.drawable.background_disruption_warning);
				else if (bDisruptionInfo) iv.setBackgroundResource(R.drawable.background_disruption_information);
				else if (bDisruptionDisrupt) iv.setBackgroundResource(R.drawable.background_disruption_warning);
				else iv.setBackgroundResource(R.drawable.background_disruption_information);

			}
		}
	}

	public static void setBadgeDisruption(final Context context, final ImageView iv){
		setBadgeDisruption(context,iv,null);
	}

	/**
	 * Shows a single generic disruption badge with no count; a passed-in badge is reused instead
	 * of wrapping iv again.
	 */
	public static void setBadgeDisruption(final Context context, final ImageView iv, BadgeView badge){

		// badge_alpha is a percentage, e.g. 80 gives 0.8.
		float fAlpha = (float) context.getResources().getInteger(R.integer.badge_alpha) / 100;
		if (badge==null) {
			badge = new BadgeView(context, iv);
		}
		badge.setContentDescription(context.getString(R.string.talkback_one) + " "+context.getString(R.string.talkback_disruption));
		badge.setBadgePosition(2);
		badge.setAlpha(fAlpha);
		badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));

		// In projects with the triangle flag the badge shows an icon with no text instead of a
		// coloured dot.
		if(context.getResources().getBoolean(R.bool.specific_project_disruption_badge_triangle)){
			badge.setText("");
			badge.setBadgeBackgroundBadgeDrawble(ContextCompat.getDrawable(context, R.drawable.alert_red));
		}

		badge.show();
	}

	public static boolean setBadgeDisruption(final Context context, final int id, final ImageView iv, String sDateStart, String sDateEnd){
		return setBadgeDisruption( context,  id,  iv,  sDateStart, sDateEnd, null);
	}

	/**
	 * Shows a count badge coloured by max severity of line id disruptions in the period, makes iv
	 * open the line's disruptions, and returns whether any were found.
	 */
	public static boolean setBadgeDisruption(final Context context, final int id, final ImageView iv, String sDateStart, String sDateEnd, BadgeView badge){

		boolean bDisrupted = false;
		float fAlpha = (float) context.getResources().getInteger(R.integer.badge_alpha) / 100;

		boolean bDisruptionAlert = false;
		boolean bDisruptionWarning = false;
		boolean bDisruptionInfo = false;

		Date dDateStart = null;
		Date dDateEnd = null;
		// Two empty strings mean "now"; only both empty do this, and a null string throws before
		// reaching here.
		if (sDateStart.length() == 0 && sDateEnd.length() == 0) {
			dDateStart = dDateEnd = new Date();
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
			try {
				dDateStart = formatter.parse(sDateStart);
				dDateEnd = formatter.parse(sDateEnd);
			} catch (ParseException e) {
				e.printStackTrace();
				return bDisrupted;
			}
		}

		Pair<Integer, Integer> infos = DisruptionsHelper.getSharedHelper().getMaxSeverityAndCountForLineDisruptionsInPeriod(id, dDateStart, dDateEnd);
		int maxSeverity = infos.first;
		int countDisruption = infos.second;
		if( countDisruption > 0){
			if (maxSeverity == 3) {
				bDisruptionAlert = true;
			} else if (maxSeverity == 2 ) {
				bDisruptionWarning = true;
			} else {
				// Any severity other than 2 or 3, including 0 or 1, is shown as information.
				bDisruptionInfo = true;
			}
			if (badge==null){
				badge = new BadgeView(context, iv);
			}
			badge.setText(Integer.toString(countDisruption));
			if( countDisruption == 1 ){
				badge.setContentDescription(context.getString(R.string.talkback_one) + " "+context.getString(R.string.talkback_disruption));
			}else {
				// English plural by appending "s", e.g. 3 gives "3 disruption" text plus "s".
				badge.setContentDescription(Integer.toString(countDisruption)+ " "+context.getString(R.string.talkback_disruption)+"s");
			}
			badge.setTextColor(context.getResources().getColor(R.color.text));
			badge.setBadgePosition(2);
			badge.setAlpha(fAlpha);
			if (bDisruptionAlert) {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_alert));
			} else if (bDisruptionWarning) {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_warning));
			} else if (bDisruptionInfo) {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
			} else {
				badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.background_disruption_information));
			}
			badge.show();
			bDisrupted = true;
			// Applied after show(), replacing the count with the red triangle icon.
			if(context.getResources().getBoolean(R.bool.specific_project_disruption_badge_triangle)){
				badge.setText("");
				badge.setBadgeBackgroundBadgeDrawble(ContextCompat.getDrawable(context, R.drawable.alert_red));
			}
		}

		if (bDisrupted) {

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intentDisruptionLine = new Intent(context, DisruptionLineActivity.class);

					Bundle infobunbleDisruptionLine = new Bundle();
					infobunbleDisruptionLine.putInt("intent_disruption_line_id", id);
					intentDisruptionLine.putExtras(infobunbleDisruptionLine);
					G.set("new_intent", null);
					((Activity) context).startActivityForResult(intentDisruptionLine, 0);
					AnimationTool.leftTransitionAnimation((Activity) context);

				}
			});

		} else {
			// A badge created here is never kept, so only a passed-in badge can be hidden when the
			// line is no longer disrupted.
			if (badge != null){
				badge.hide();
			}
			iv.setOnClickListener(null);
			iv.setClickable(false);
		}
		return bDisrupted;
	}

	/**
	 * Sums getLeft up the parent chain until the root, giving the x offset from the root view;
	 * each parent must be a View.
	 */
	public static int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
}
