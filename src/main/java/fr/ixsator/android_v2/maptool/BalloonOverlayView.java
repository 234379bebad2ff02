package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import fr.ixsator.android_v2.R;

/**
 * Balloon content shown above a map item: a title, a snippet and a close button.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private LinearLayout layout_2;
	private TextView title;
	private TextView snippet;

	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context
	 *            - The activity context.
	 * @param balloonBottomOffset
	 *            - The bottom padding (in pixels) to be applied when rendering
	 *            this view.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {

		super(context);

		// Ten pixels of side padding; the bottom padding lifts the balloon by the given offset.
		setPadding(10, 0, 10, balloonBottomOffset);

		// Set up the main balloon view

		layout_2 = new LinearLayout(context);
		layout_2.setVisibility(VISIBLE);

		setupView(context, layout_2);

		FrameLayout.LayoutParams params_2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_2.gravity = Gravity.NO_GRAVITY;
		addView(layout_2, params_2);

	}

	/**
	 * Sets up the content view, subclasses can override this to provide custom
	 * layouts.
	 */
	protected void setupView(Context context, final ViewGroup parent) {

		// Inflate the layout.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated directly into the parent, so the found views live inside layout_2.
		View v = inflater.inflate(R.layout.custom_balloon_overlay, parent);

		title = (TextView) v.findViewById(R.id.custom_balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.custom_balloon_item_snippet);
		ImageView close = (ImageView) v.findViewById(R.id.custom_balloon_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close hides only the inner layout; setData makes it visible again the next time
				// the balloon opens.
				parent.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * This method is used by BalloonItemizedOverlay to set the values for the
	 * view elements. If your application has subclassed an OverlayItem with
	 * more values than just title/snippet (from which to populate the views),
	 * you can override this method to grab that data.
	 * 
	 * @param item
	 *            - Data for the views.
	 */
	public void setData(Item item) {

		// Undoes a previous close before filling in the new data.
		layout_2.setVisibility(VISIBLE);
		setBalloonData(item, layout_2);
	}

	/**
	 * Sets the view data from a given overlay item. Override this method if you
	 * wish to modify or add functionality to how the view data is set.
	 * 
	 * @param item
	 *            - The overlay item containing the relevant view data (title
	 *            and snippet).
	 * @param parent
	 *            - The view group holding the balloon views.
	 */
	protected void setBalloonData(Item item, ViewGroup parent) {
		// Bind the title and snippet to the views
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setText("");
			// INVISIBLE rather than GONE keeps the balloon size steady when a title or snippet is
			// missing.
			title.setVisibility(INVISIBLE);
		}

		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setText("");
			snippet.setVisibility(INVISIBLE);

		}

	}

}
