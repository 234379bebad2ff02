/*
 * Draws a vertical time scale of quarter-hour gradations, each a centred time label with a
 * horizontal line running from the label column to the right edge. The reference time is rounded
 * to a quarter hour and shifted by a configured fraction of a quarter hour. In departure mode,
 * draw lays times out from the top of the canvas downward. In arrival mode it lays them out from
 * the bottom upward. Through getPadding, the width of the label column is reported as left padding
 * to the host.
 */
package fr.ixsator.android_v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRulerDrawable extends Drawable {
    private final Context context;
    private final boolean arrivalMode;
    private final Paint paint = new Paint();
    /**
     * Fraction of one quarter hour of slack kept before the first gradation, or after the last one
     * in arrival mode, read as a float dimension.
     */
    private final double startEndQuarterHourFraction;
    /**
     * Pixel distance between two consecutive gradations.
     */
    private final float qHourRefHeight;
    private final int rulerColor;
    private final float rulerWidth;
    private final float strokeWidth;
    private final float textOffsetY;
    private final SimpleDateFormat dateFormat;
    /**
     * These fields are reused by every draw call instead of allocating a Date per gradation.
     */
    private Date date = new Date();
    private long refTime;
    private float y;
    private long time;
    private String gradation;
    /**
     * One quarter hour in milliseconds: 900000.
     */
    private static final long QUARTER_HOUR_DURATION = 15*60*1000; // 15'


    public TimeRulerDrawable(Context context, Date refDate, boolean arrivalMode) {
        this.context = context;
        this.arrivalMode = arrivalMode;

        qHourRefHeight = context.getResources().getDimension(R.dimen.journey_synthesis_result_quarter_hour_ref_height);

        TypedValueWrapper typedValueWrapper = new TypedValueWrapper(context);
        startEndQuarterHourFraction = typedValueWrapper.getFloatValue(R.dimen.journey_synthesis_result_start_end_quarter_hour_fraction);

        // rounding refDate to closest quarter hours relatively to start end end
        if (arrivalMode)
            refTime = (long) ((Math.ceil(refDate.getTime() / (double) QUARTER_HOUR_DURATION) + startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
        else
            refTime = (long) ((Math.floor(refDate.getTime() / QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);

        rulerColor = context.getResources().getColor(R.color.time_ruler_color);

        strokeWidth = context.getResources().getDimension(R.dimen.time_ruler_stroke_width);

        dateFormat = new SimpleDateFormat(context.getString(R.string.time_format));

        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        paint.setTextSize(context.getResources().getDimension(R.dimen.time_ruler_textsize));
        paint.setColor(rulerColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextAlign(Paint.Align.CENTER);

        // time_ruler_ruler_padding occurres twice in rulerWidth to havve symetrical margins when centering gradations
        String templateDate = dateFormat.format(new Date(0, 0, 1, 22, 22));
        // The measured width of a formatted sample time, plus a padding on each side, gives a
        // column in which the centred labels keep equal margins.
        rulerWidth = paint.measureText(templateDate) + 2 * context.getResources().getDimension(R.dimen.time_ruler_ruler_padding);

        Rect textBounds = new Rect();
        paint.getTextBounds(templateDate, 0, templateDate.length(), textBounds);
        // Centres the text vertically on y. For example, top -20 and height 24 give an offset of
        // 8, so the glyph box spans y-12 to y+12.
        textOffsetY = -textBounds.top - (textBounds.height() / 2);
    }

    /**
     * Same rounding as the constructor. With a fraction of 0.5, a departure refDate of 10:07
     * floors to 10:00 and becomes 9:52:30. An arrival refDate of 10:07 ceils to 10:15 and becomes
     * 10:22:30. Only the next draw shows the change.
     */
    public void updateRefDate(Date refDate) {
        // rounding refDate to closest quarter hours relatively to start end end
        if (arrivalMode)
            refTime = (long) ((Math.ceil(refDate.getTime() / (double) QUARTER_HOUR_DURATION) + startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
        else
            refTime = (long) ((Math.floor(refDate.getTime() / QUARTER_HOUR_DURATION) - startEndQuarterHourFraction) * QUARTER_HOUR_DURATION);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        if (arrivalMode) {
            // Undoes the fraction shift, so the first label is the rounded quarter hour itself. It
            // sits fraction×qHourRefHeight above the bottom, and earlier times follow upward until
            // y is no longer positive.
            time = (long) (refTime - startEndQuarterHourFraction * QUARTER_HOUR_DURATION);
            y = (float) (canvas.getHeight() - qHourRefHeight * startEndQuarterHourFraction);
            while (y > 0) {
                date.setTime(time);
                gradation = dateFormat.format(date);
                canvas.drawText(gradation, rulerWidth / 2, y + textOffsetY, paint);
                canvas.drawLine(rulerWidth, y, canvas.getWidth(), y, paint);
                time -= QUARTER_HOUR_DURATION;
                y -= qHourRefHeight;
            }
        } else {
            // Undoes the fraction shift to get back the floored quarter hour. It is placed
            // fraction×qHourRefHeight below the top, and later times follow each qHourRefHeight
            // lower until the canvas height is reached.
            time = (long) (refTime + startEndQuarterHourFraction * QUARTER_HOUR_DURATION);
            // start [start_end_fraction quarter hour] high [qHourRefHeight * start_end_fraction]
            y = (float) (qHourRefHeight * startEndQuarterHourFraction);
            while (y < canvas.getHeight()) {
                date.setTime(time);
                gradation = dateFormat.format(date);
                canvas.drawText(gradation, rulerWidth / 2, y + textOffsetY, paint);
                canvas.drawLine(rulerWidth, y, canvas.getWidth(), y, paint);
                time += QUARTER_HOUR_DURATION;
                y += qHourRefHeight;
            }
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public boolean getPadding(Rect padding) {
        Logger.getLogger().d(TimeRulerDrawable.class.getSimpleName(), "getPadding()");
        // Reports the label column as left padding, so a view using this drawable as its
        // background can lay out content to the right of the labels.
        padding.set((int) rulerWidth, 0, 0, 0);
        return true;
    }
}
