/*
 * Draws one journey as a vertical timeline strip whose height is proportional to time: every
 * quarter hour spans qHourRefHeight pixels, counted from a rounded zero time. The constructor
 * reads the journey's sections from the database once and keeps each section's start, end and line
 * label in parallel lists. It also builds the accessibility description from departure, arrival,
 * transfer count, transport modes and duration. onMeasure sizes the view from that zero time to a
 * padded end time. onDraw paints a relative departure label, one colored block per section with
 * its framed label, wait blocks in wide gaps, and the duration below.
 */
package fr.ixsator.android_v2.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

public class JourneySynthesisResultView extends View {
	private final oJourneyDetailed journey;

	// flexible fields settings
	private final boolean arrivalMode;
	/**
	 * When true, walk, car and bike sections after the first are drawn from the previous section's
	 * end, so they absorb the gap before them.
	 */
	private final boolean hideWaiting;
	private final float qHourRefHeight;
	private final float sectionSeparation;
	private final float lineNumberMinWidth;
	private final float detailsMargin;
	/**
	 * Padding, in quarter hours, added beyond the rounded times at both ends; with 0.5 the padding
	 * is 7.5 minutes.
	 */
	private final double startEndQuarterHourFraction;
	private final float pictureRatio;

	// reference time (upper time for arrival mode, else lower time) in ms
	private long refTime;

	// sections of the journey
	private final List<oJourneyDetailedSection> sections;
	/**
	 * Index i of these lists holds section i's start and end in epoch ms and its label, which may
	 * be empty; onDraw relies on all of them having the same length as sections.
	 */
	private final List<Long> sectionStarts;
	private final List<Long> sectionEnds;
	private final List<String> sectionTexts;
	private oJourneyDetailedSection section;
    
	// time references
	private final long startTime;
	/**
	 * Time mapped to y = 0: the y of a time t is qHourRefHeight * (t - zeroTime) / 15 min.
	 */
	private long zeroTime;
	private long zeroRelativeEndTime;
	private long zeroRelativeStartTime;
	private float yStart;
	private float yEnd;
	private float left;
	private float right;
	private float width;
	
	// colors
	private final int headerColor;
	private final int insideColor;
	private int sectionColor;
	
	// fonts
	private final Paint paint = new Paint();
	private final Typeface regularFont;
	private final Typeface boldFont;
	private final float textSize;
    private String sectionInfoText = "";
	private Rect textBounds = new Rect();

	// content
	private String startTimeText;
	private final String spanNow;
	private final String spanPast;
	private final String spanFuture;
	private final String spanUnitDay;
	private final String spanUnitDays;
	private final String spanUnitHour;
	private final String spanUnitMin;
	/**
	 * Static, so each transport mode's color and picture are resolved once per process and shared
	 * by all instances.
	 */
	private final static Map<String, Integer> transportColors = new HashMap<String, Integer>();
	private final static Map<String, Bitmap> transportPics = new HashMap<String, Bitmap>();
	private long spanTime;
	private long spanTimeAbs;
	private long spanHour;
	private long spanDay;
	private long spanMin;
	private Bitmap sectionPic;
	private float sectionHeight;
	private boolean waitHandled;
	private float sectionInfoHeight;
	private String endTimeText;
	private final Drawable numberFrame;

	// time spans
	private final static long MINUTE_DURATION = 60 * 1000;
	private final static long HOUR_DURATION = 60 * MINUTE_DURATION;
	private final static long DAY_DURATION = 24 * HOUR_DURATION;
	@SuppressWarnings("unused")
	private String accessibility;
	
	private static final long QUARTER_HOUR_DURATION = 15 * MINUTE_DURATION;

	@SuppressWarnings("deprecation")
	public JourneySynthesisResultView(Context context, oJourneyDetailed journey, Date refDate, boolean arrivalMode) {
		super(context);

		this.journey = journey;
		this.arrivalMode = arrivalMode;
		this.hideWaiting = context.getResources().getBoolean(R.bool.journey_synthesis_result_hide_waiting);
		this.qHourRefHeight = context.getResources().getDimension(R.dimen.journey_synthesis_result_quarter_hour_ref_height);
		this.sectionSeparation = context.getResources().getDimension(R.dimen.journey_synthesis_result_section_separation);
		this.lineNumberMinWidth = context.getResources().getDimension(R.dimen.journey_synthesis_result_line_frame_min_width);
		this.detailsMargin = context.getResources().getDimension(R.dimen.journey_synthesis_result_detail_margin);
		
        TypedValueWrapper typedValueWrapper = new TypedValueWrapper(context);
		this.startEndQuarterHourFraction = typedValueWrapper.getFloatValue(R.dimen.journey_synthesis_result_start_end_quarter_hour_fraction);
		this.pictureRatio = typedValueWrapper.getFloatValue(R.dimen.journey_synthesis_result_picture_ratio);
		
		// cannot take journey start and end time as it could be "now"
		// rather, take a reference date and build ref enclosing quarter hours
		if (arrivalMode) {
			// Arrival mode rounds up to the next quarter hour, then adds the padding; 10:07 with
			// fraction 0.5 gives 10:15 plus 7.5 min = 10:22:30, and an exact 10:00 stays 10:00
			// before padding.
			refTime = (long) ((Math.ceil(refDate.getTime()/(double) QUARTER_HOUR_DURATION) + startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		} else {
			// Integer division already floors non-negative times; the padding is then subtracted,
			// so 10:07 with 0.5 gives 10:00 - 7.5 min = 9:52:30.
			refTime =  (long) ((Math.floor(refDate.getTime()/QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		}
		
		sections = new ArrayList<oJourneyDetailedSection>();
		sectionStarts = new ArrayList<Long>();
		sectionEnds = new ArrayList<Long>();
		sectionTexts = new ArrayList<String>();

		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("departure", dateFormat.format(journey.getDepartureDateAsDate()));
		valuesMap.put("arrival", dateFormat.format(journey.getArrivalDateAsDate()));

		String transportModes = "";
		// Starts at -1 so the first counted vehicle section means zero transfers; bus, walk, metro
		// counts bus and metro, giving 1.
		int transferCount = -1;		
		
		SmartmovesDB DB = G.app.getDB();
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journey.getId());
		if (cSections != null && cSections.getCount() > 0) {
			if (cSections.moveToFirst()) {
				do {
					oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);

					sections.add(objJourneyDetailedSection);
                    sectionStarts.add(objJourneyDetailedSection.getStartDateAsDate().getTime());
					sectionEnds.add(objJourneyDetailedSection.getEndDateAsDate().getTime());
					
					boolean addedString = false;
					// Public transport sections take a label, then fall through to the bike and
					// car case so they are also listed as a mode and counted.
					SectionType sectionType = SectionType.fromName(objJourneyDetailedSection.getTransportMode());
					switch (sectionType) {
					case BUS:
					case METRO:
					case TRAM:
					case TRAIN:
					case BOAT:
						// With this resource flag set, the activity code is preferred and the line
						// number is used only when the code is empty.
						if (context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)) {
							if (StringUtils.isEmpty(objJourneyDetailedSection.getCodeActivity())) {
								oLine line = (oLine)DB.getLine(objJourneyDetailedSection.getLineId());
								// If the line is not found, no label is added here and the empty
								// string below keeps the lists aligned.
								if (line != null) {
									sectionTexts.add(line.getNumber().trim());
									addedString = true;
								}
							} else {
								sectionTexts.add(objJourneyDetailedSection.getCodeActivity().trim());
								addedString = true;
							}
						} else {
							oLine line = (oLine)DB.getLine(objJourneyDetailedSection.getLineId());
							if (line != null) {
								sectionTexts.add(line.getNumber().trim());
								addedString = true;
							}
						}
						// public transports are also listed as transport modes
					case BIKE:
					case CAR:
						transportModes += (transportModes.isEmpty() ? "" : ", ") + context.getString(sectionType.getLabel());
						transferCount++;
						break;
					default:
						// other sections are neither listed nor counted as transfers
						break;
					}
					// Every section adds exactly one entry, so sectionTexts.get(i) in onDraw
					// matches sections.get(i).
					if (!addedString) {
						sectionTexts.add("");
					}
				} while (cSections.moveToNext());
			}
		}
		// Closed whether or not it had rows.
		if (cSections != null) {
			cSections.close();
		}
		// The max covers journeys with no counted section, where the count stays at -1.
		valuesMap.put("transfers", String.valueOf(Math.max(0, transferCount)));
		// A journey with no vehicle section is described as walking.
		if (transportModes.isEmpty()) {
			transportModes = context.getString(SectionType.WALK.getLabel());
		}
		valuesMap.put("transports", transportModes);

		// initial time is departure for start geometry computation 
		startTime = journey.getDepartureDateAsDate().getTime();
		// In arrival mode the top of the view is the departure floored to a quarter hour minus the
		// padding, while refTime becomes the bottom in onMeasure; in departure mode refTime is the
		// top.
		if (arrivalMode) {
			// lower rounding of the journey start for start geometry computation
			zeroTime = (long) ((Math.floor(startTime/QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		} else {
			// lower rounding for start geometry computation
			zeroTime = refTime;
		}

		headerColor = context.getResources().getColor(R.color.journey_result_header_color);
		insideColor = context.getResources().getColor(R.color.journey_result_inside_color);
		regularFont = Typeface.create(paint.getTypeface(), Typeface.NORMAL);
		boldFont = Typeface.create(paint.getTypeface(), Typeface.BOLD);
		textSize = context.getResources().getDimension(R.dimen.journey_synthesis_result_textsize);
		spanNow = context.getString(R.string.journeysynthesis_activity_result_span_now);
		spanPast = context.getString(R.string.journeysynthesis_activity_result_span_past);
		spanFuture = context.getString(R.string.journeysynthesis_activity_result_span_future);
		spanUnitDay = context.getString(R.string.journeysynthesis_activity_result_span_unit_day);
		spanUnitDays = context.getString(R.string.journeysynthesis_activity_result_span_unit_days);
		spanUnitHour = context.getString(R.string.journeysynthesis_activity_result_span_unit_hour);
		spanUnitMin = context.getString(R.string.journeysynthesis_activity_result_span_unit_min);
		String accessSpanUnitHour = context.getString(R.string.journeysynthesis_activity_result_span_unit_hour_accessibility);
		String accessSpanUnitMin = context.getString(R.string.journeysynthesis_activity_result_span_unit_min_accessibility);

		endTimeText = "";
		String accessEndTimeText = "";
		// 95 minutes gives durationHour 1 and durationMin 35; an exact hour leaves the minutes
		// out, and a duration under one minute leaves both texts empty.
		long duration = journey.getArrivalDateAsDate().getTime() - startTime;
		long durationHour = duration / HOUR_DURATION;
		long durationMin = (duration - durationHour * HOUR_DURATION) / MINUTE_DURATION;
		if (durationHour > 0) {
			endTimeText += String.format(spanUnitHour, String.valueOf(durationHour));
			// A plural "s" is appended when the count is above 1.
			accessEndTimeText += String.format(accessSpanUnitHour, String.valueOf(durationHour) + (durationHour > 1 ? "s" : ""));
		}
		if (durationMin > 0 ) {
			endTimeText += String.format(spanUnitMin, String.valueOf(durationMin));
			accessEndTimeText += String.format(accessSpanUnitMin, String.valueOf(durationMin)) + (durationMin > 1 ? "s" : "");
		}
		endTimeText = endTimeText.trim();

		this.numberFrame = context.getResources().getDrawable(R.drawable.list_line_number_frame);

		// content description
		valuesMap.put("duration", accessEndTimeText.trim());
		// StrSubstitutor fills the ${...} placeholders of the resource template with the
		// departure, arrival, transfers, transports and duration values.
		StrSubstitutor sub = new StrSubstitutor(valuesMap);
		this.accessibility = sub.replace(context.getString(R.string.journeysynthesis_activity_result_accessibility));

		setContentDescription(this.accessibility);
	}

	/**
	 * Recomputes refTime with the same rounding as the constructor, then zeroTime, which follows
	 * refTime in departure mode; it neither requests layout nor invalidates, so the new values
	 * apply at the next measure and draw.
	 */
	public void updateRefDate(Date refDate) {
		// cannot take journey start and end time as it could be "now"
		// rather, take a reference date and build ref enclosing quarter hours
		if (arrivalMode) {
			refTime = (long) ((Math.ceil(refDate.getTime()/(double) QUARTER_HOUR_DURATION) + startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		} else {
			refTime =  (long) ((Math.floor(refDate.getTime()/QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		}
		
		if (arrivalMode) {
			// lower rounding of the journey start for start geometry computation
			zeroTime = (long) ((Math.floor(startTime/QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		} else {
			// lower rounding for start geometry computation
			zeroTime = refTime;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		
		// With width equal to the view width, left is 0 and right is the full width.
		width = this.getWidth();
		left = (this.getWidth() - width) / 2f;
		right = left + width;
		
		zeroRelativeStartTime = (startTime - zeroTime);
		yStart = qHourRefHeight * zeroRelativeStartTime / QUARTER_HOUR_DURATION;
		// The start computed just above is overwritten; the top text follows the first section's
		// start when the journey has sections.
		if (!sectionStarts.isEmpty()) {
			// When there are sections, the first section's start replaces the departure, rounded
			// to whole pixels like the later section edges.
			zeroRelativeStartTime = (sectionStarts.get(0) - zeroTime);
			yStart = (float) Math.round((double) qHourRefHeight * zeroRelativeStartTime / QUARTER_HOUR_DURATION);
		}
		
		// draw top text
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(regularFont);
        paint.setColor(headerColor);
        paint.setTextSize(textSize);
        startTimeText = "";
		// Positive means departure is in the future. Under a minute shows the "now" text. Under a
		// day shows hours and minutes, so 75 min ahead gives spanHour 1 and spanMin 15 inside the
		// future template. A day or more shows whole days, with the singular unit only for exactly
		// one.
		spanTime = startTime - System.currentTimeMillis();
		spanTimeAbs = Math.abs(spanTime);
		if (spanTimeAbs < MINUTE_DURATION) {
			startTimeText = spanNow;
		} else if (spanTimeAbs < DAY_DURATION) {
			spanHour = spanTimeAbs / HOUR_DURATION;
			spanMin = (spanTimeAbs - spanHour * HOUR_DURATION) / MINUTE_DURATION;
			if (spanHour > 0) {
				startTimeText += String.format(spanUnitHour, String.valueOf(spanHour));
			}
			if (spanMin > 0 ) {
				startTimeText += String.format(spanUnitMin, String.valueOf(spanMin));
			}
			startTimeText = String.format(spanTime > 0 ? spanFuture : spanPast, startTimeText).trim();
		} else {
			spanDay = (spanTimeAbs / DAY_DURATION);
			if (spanDay > 1) {
				startTimeText += String.format(spanUnitDays, String.valueOf(spanDay));
			} else {
				startTimeText += String.format(spanUnitDay, String.valueOf(spanDay));
			}
			startTimeText = String.format(spanTime > 0 ? spanFuture : spanPast, startTimeText).trim();
		}
        paint.getTextBounds(startTimeText, 0, startTimeText.length(), textBounds);
        // Shrinks the font in 0.5 px steps until the label fits the width; the size is reset to
        // textSize before the sections are drawn.
        while(textBounds.width() > width) {
			paint.setTextSize(paint.getTextSize() - 0.5f);
	        paint.getTextBounds(startTimeText, 0, startTimeText.length(), textBounds);
        }
		// height + top equals the bounds' bottom, so the lowest pixel of the text sits
		// detailsMargin above yStart.
		canvas.drawText(startTimeText, left + width / 2f, yStart - detailsMargin - (textBounds.height() + textBounds.top), paint);
		
		// draw vertical at transport colors
        paint.setTextSize(textSize);
        // Section labels are measured and drawn in bold.
        paint.setTypeface(boldFont);
		for (int i = 0; i < sections.size(); i++) {
			section = sections.get(i);
			zeroRelativeEndTime = (sectionEnds.get(i) - zeroTime);

			waitHandled = false;
			// The i > 0 check is needed because the block is stretched back to sectionEnds.get(i -
			// 1).
			if (hideWaiting && 
				(section.getTransportMode().equals(SectionType.WALK.getId()) || 
						section.getTransportMode().equals(SectionType.CAR.getId()) || 
						section.getTransportMode().equals(SectionType.BIKE.getId())) &&
						i > 0)
			{
				// The block starts at the previous section's end, so the gap takes this section's
				// color.
				zeroRelativeStartTime = (sectionEnds.get(i - 1) - zeroTime);
				yStart = (float) Math.round((double) qHourRefHeight * zeroRelativeStartTime / QUARTER_HOUR_DURATION);
			}
			// yStart is the first section's start or the next-section start set at the end of the
			// previous iteration.
			yEnd = (float) Math.round((double) qHourRefHeight * zeroRelativeEndTime / QUARTER_HOUR_DURATION);
			sectionColor = getTransportColor(getContext(), section.getTransportMode());
			paint.setColor(sectionColor);
			canvas.drawRect(left, yStart, right, yEnd, paint);

			// encart			
			sectionHeight = yEnd - yStart;
			// The info height is the label height plus one margin, and stays 0 when the label is
			// empty, which skips all label drawing.
			sectionInfoHeight = 0;
			sectionPic = null;
			sectionInfoText = sectionTexts.get(i);
			if (!sectionInfoText.isEmpty()) {
		        paint.getTextBounds(sectionInfoText, 0, sectionInfoText.length(), textBounds);
				sectionInfoHeight += textBounds.height() + detailsMargin;
			}
			// The label is drawn only if it fits strictly inside the block: a 40 px block with 20
			// px text and an 8 px margin needs 28 px and fits.
			if (sectionInfoHeight > 0 && sectionInfoHeight < sectionHeight) {
				if (sectionPic != null) {
					canvas.drawBitmap(sectionPic, 
							left + (right - left - sectionPic.getWidth()) / 2,
							yStart + (sectionHeight - sectionInfoHeight + detailsMargin) / 2,
							paint);
				}
				if (!sectionInfoText.isEmpty()) {
					// Centered horizontally and at least lineNumberMinWidth wide; its top is
					// yStart + (sectionHeight - sectionInfoHeight) / 2, so the frame, one info
					// height tall, sits centered in the block.
					numberFrame.setBounds(
						(int)(left + (width - Math.max((textBounds.width()+detailsMargin), lineNumberMinWidth)) / 2f), 
						(int)(yStart + (sectionHeight + sectionInfoHeight) / 2f - textBounds.height() - detailsMargin), 
						(int)(left + (width + Math.max((textBounds.width()+detailsMargin), lineNumberMinWidth)) / 2f), 
						(int)(yStart + (sectionHeight + sectionInfoHeight) / 2f));
					numberFrame.draw(canvas);

					// The block color is replaced so the label uses the header color.
					paint.setColor(headerColor);
					canvas.drawText(sectionInfoText, 
							left + width / 2f,
							yStart + (sectionHeight + sectionInfoHeight - detailsMargin) / 2f - (textBounds.height() + textBounds.top),
							paint);
				}
			}

			// draw a waiting block between sections, unless current is last or the gap is less than a threshold in height
			if (i < sections.size() - 1) {
				// This next-section top is also reused by the next iteration as its block top.
				zeroRelativeStartTime = (sectionStarts.get(i + 1) - zeroTime);
				yStart = (float) Math.round((double) qHourRefHeight * zeroRelativeStartTime / QUARTER_HOUR_DURATION);
				// A wait block is drawn only when the gap is wider than twice sectionSeparation,
				// and is inset by that amount at each end; with a separation of 4 px the gap must
				// exceed 8 px.
				if (!waitHandled && yStart - yEnd > sectionSeparation * 2) {
					// "WAIT" goes through the same cached fromName lookup as real section modes.
					sectionColor = getTransportColor(getContext(), "WAIT");
					paint.setColor(sectionColor);
					canvas.drawRect(left, yEnd + sectionSeparation, right, yStart - sectionSeparation, paint);
				}
			}
		}

		// draw bottom text
        paint.setTextSize(textSize);
        paint.setTypeface(regularFont);
		paint.setColor(headerColor);
        paint.getTextBounds(endTimeText, 0, endTimeText.length(), textBounds);
        while(textBounds.width() > width) {
			paint.setTextSize(paint.getTextSize() - 0.5f);
	        paint.getTextBounds(endTimeText, 0, endTimeText.length(), textBounds);
        }
		// top is negative, so this puts the top of the text detailsMargin below the last block's
		// end.
		canvas.drawText(endTimeText, left + width / 2f, yEnd + detailsMargin - textBounds.top, paint);
		
		canvas.restore();
	}

	/**
	 * Both measure specs are ignored: the width comes from a resource and the height covers
	 * zeroTime to endTime. Arrival mode runs from the floored, padded departure to refTime.
	 * Departure mode runs from refTime to the arrival rounded up and padded. A span of five
	 * quarter hours at 30 px each gives a height of 150. The local zeroTime hides the field of the
	 * same name.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// compute height from start and end time
		long zeroTime;
		long endTime;
		if (arrivalMode) {
			zeroTime = (long) ((Math.floor(startTime/QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
			endTime = refTime;
		} else {
			zeroTime = refTime;
			endTime = (long) ((Math.ceil(journey.getArrivalDateAsDate().getTime()/(double) QUARTER_HOUR_DURATION) + startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
		}
		int height = (int)Math.ceil(qHourRefHeight * ((endTime - zeroTime) / (float) QUARTER_HOUR_DURATION));

		int width = getContext().getResources().getDimensionPixelSize(R.dimen.journey_synthesis_result_width);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * On its first lookup a mode's color is resolved through SectionType.fromName and stored;
	 * later calls read the static map.
	 */
	private static int getTransportColor(Context context, String transportMode) {
		if (!transportColors.containsKey(transportMode)) {
			transportColors.put(transportMode, context.getResources().getColor(SectionType.fromName(transportMode).getColor()));
		}
		return transportColors.get(transportMode);
	}

	/**
	 * Decodes the mode's white picture once, scales it by creationRatio, caches the scaled copy
	 * and recycles the decoded one. A mode without a picture id caches null, and containsKey keeps
	 * it from being looked up again.
	 */
	private static Bitmap getTransportPic(Context context, String transportMode, float creationRatio) {
		if (!transportPics.containsKey(transportMode)) {
			int id = (SectionType.fromName(transportMode)).getWhitePic();
			if (id > 0) {
				Bitmap tmpPic = BitmapFactory.decodeResource(context.getResources(), id);
				Bitmap scaledPic = Bitmap.createScaledBitmap(tmpPic, (int)(tmpPic.getWidth()*creationRatio), (int)(tmpPic.getHeight()*creationRatio), false);
				transportPics.put(transportMode, scaledPic);
				tmpPic.recycle();
			} else {
				transportPics.put(transportMode, null);
			}
		}
		return transportPics.get(transportMode);
	}

	public oJourneyDetailed getJourney() {
		return journey;
	}
}
