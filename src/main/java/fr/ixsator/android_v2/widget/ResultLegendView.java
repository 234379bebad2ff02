package fr.ixsator.android_v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.journey.mapsection.SectionType;

/**
 * One legend cell: a colored square or circle with an optional pictogram, above a label centered
 * under it.
 */
public class ResultLegendView extends View {
    private final Drawable legendPic;
    private final String legendLabel;
    private final int legendSquareColor;
    private final int legendLabelColor;
    private final float legendSpacing;
    private final float legendLabelSize;
    private float squareSide;
    private float textZoneHeight;
    /**
     * Static, so every legend cell draws its label at one shared size that fits the widest label.
     */
    private static float globalFontSize;
    private final Paint paint = new Paint();
    private Rect textBounds = new Rect();
    private static final float legendPicRatio = 0.8f;

    // Not very clean way (the 2 variables should be in the control method where these variables are used)
    // Variables shared amongst all instances allows each instance to consider its own AND the other instances' data
    private static String biggestText = "";
    /**
     * Read from a resource in each constructor, so the last instance created sets the style for
     * all.
     */
    private static boolean circle = false;


    public ResultLegendView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ResultLegendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResultLegendView);
        int N = typedArray.getIndexCount();

        String transportMode = SectionType.UNKNOWN.name();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.ResultLegendView_transportMode) {
                transportMode = typedArray.getString(attr);
                // The loop stops at transportMode; a missing attribute keeps UNKNOWN.
                break; // no other attribute to check
            }
        }
        circle = context.getResources().getBoolean(R.bool.specific_project_journey_synthesis_use_circle_in_legend);
        SectionType sectionType = SectionType.fromName(transportMode);

        // Display of pictograms
        switch (sectionType) {
            case BUS:
            case METRO:
            case TRAIN:
            case TOD:
            case TRAM:
            case SCHOOL:
            case BIKE:
            case BOAT:
                // Only these modes show a pictogram, and only if they define one; the circle style
                // uses the normal pictogram, the square style the white one.
                if (sectionType.getPic() > 0) {
                    legendPic = context.getResources().getDrawable(circle ? sectionType.getPic() : sectionType.getWhitePic());
                } else {
                    legendPic = null;
                }
                break;
            default:
                legendPic = null;
        }

        // Display of text and colors
        legendLabel = (sectionType.getLabel() > 0) ? context.getString(sectionType.getLabel()) : sectionType.name();
        legendSquareColor = context.getResources().getColor(sectionType.getColor());
        legendLabelColor = context.getResources().getColor(R.color.journey_result_legend_color);
        legendLabelSize = context.getResources().getDimension(R.dimen.journey_synthesis_legend_textsize);
        legendSpacing = context.getResources().getDimension(R.dimen.journey_synthesis_legend_spacing);

        // Creating Paint object to trace textwidth
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);

        typedArray.recycle();

        // Default: we consider the font large enough to be potentially changed than later
        // Thus we set it as the biggest font at the start so that it fits all texts afterwards
        globalFontSize = legendLabelSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Resize text
        paint.setTextSize(legendLabelSize);
        // A sample with ascenders and descenders gives a text zone tall enough for any label.
        paint.getTextBounds("lgkjyfpqdb", 0, "lgkjyfpqdb".length(), textBounds);
        textZoneHeight = textBounds.height();

        // The shape is the largest square that fits the width and the height left over after the
        // text zone and spacing.
        squareSide = Math.min(getHeight() - textZoneHeight - legendSpacing, getWidth());

        // Display the colored square
        paint.setColor(legendSquareColor);
        if(circle){
            if(legendPic != null) {
                legendPic.setBounds((int) ((getWidth() - squareSide) / 2), (int) ((getHeight() - textZoneHeight - legendSpacing - squareSide) / 2), (int) ((getWidth() + squareSide) / 2), (int) ((getHeight() - textZoneHeight - legendSpacing + squareSide) / 2));
                legendPic.draw(canvas);
            } else {
                canvas.drawCircle(getWidth() / 2f, (getHeight() - textZoneHeight - legendSpacing) / 2, squareSide / 2, paint);
            }
        } else {
            canvas.drawRect((getWidth() - squareSide) / 2, (getHeight() - textZoneHeight - legendSpacing - squareSide) / 2, (getWidth() + squareSide) / 2, (getHeight() - textZoneHeight - legendSpacing + squareSide) / 2, paint);
            if(legendPic != null) {
                // The pictogram is 0.8 of the square side and centered on it, so a colored border
                // stays visible.
                legendPic.setBounds((int) ((getWidth() - squareSide * legendPicRatio) / 2), (int) ((getHeight() - textZoneHeight - legendSpacing - squareSide * legendPicRatio) / 2), (int) ((getWidth() + squareSide * legendPicRatio) / 2), (int) ((getHeight() - textZoneHeight - legendSpacing + squareSide * legendPicRatio) / 2));
                legendPic.draw(canvas);
            }
        }

        // Display the legend text
        paint.setTextSize(globalFontSize);
        paint.setColor(legendLabelColor);
        paint.getTextBounds(legendLabel, 0, legendLabel.length(), textBounds);
        // Subtracting textBounds.top moves the baseline so the label is vertically centered in the
        // text zone at the bottom.
        canvas.drawText(legendLabel, getWidth() / 2, getHeight() - textZoneHeight / 2 - textBounds.top - textZoneHeight / 2, paint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // The instance that last forced a shrink tests whether the label would fit at half a
            // point larger; if so, the shared size goes back to this label's own size and is
            // fitted again.
            if(biggestText.equals(legendLabel)){
                // Detection of possible future font change
                paint.setTextSize(globalFontSize + 0.5f);
                paint.getTextBounds(legendLabel, 0, legendLabel.length(), textBounds);
                // If the biggest bounding rectangle of all texts has reached the legend width of any other instance,
                // a new global biggestText is set to potentially take its place
                // In that case, if it already contains an old biggestText from another instance, it must be cleared
                // Thus we compare the size of its current text and this attribute to their respective bounding rectangles
                if (textBounds.width() < w){
                    globalFontSize = legendLabelSize;
                }
            }
            paint.setTextSize(globalFontSize);
            paint.setColor(legendLabelColor);
            paint.getTextBounds(legendLabel, 0, legendLabel.length(), textBounds);
            // The size drops in steps of 0.5 until the label fits the width w, and this label is
            // then recorded as the widest.
            while(textBounds.width() > w) {
                globalFontSize -= 0.5f;
                paint.setTextSize(globalFontSize);
                biggestText = legendLabel;
                paint.getTextBounds(legendLabel, 0, legendLabel.length(), textBounds);
            }
        }
    }
}
