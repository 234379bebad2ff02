/* Stand-in for the android-viewbadger library (com.readystatesoftware.viewbadger, not available here): a TextView badge drawn over a target view. */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge (a count, a mark) shown over a corner of a target view. The target is put in
 * a FrameLayout that takes its place in the parent, and the badge is added on top of it. The badge
 * starts hidden: show() makes it visible, hide() hides it again.
 */
public class BadgeView extends TextView {

	public static final int	POSITION_TOP_LEFT		= 1;
	public static final int	POSITION_TOP_RIGHT		= 2;
	public static final int	POSITION_BOTTOM_LEFT	= 3;
	public static final int	POSITION_BOTTOM_RIGHT	= 4;
	public static final int	POSITION_CENTER			= 5;

	private static final int	DEFAULT_MARGIN_DIP		= 5;
	private static final int	DEFAULT_PADDING_DIP		= 5;
	private static final int	DEFAULT_CORNER_DIP		= 8;
	private static final int	DEFAULT_BADGE_COLOR		= Color.parseColor("#CCFF0000");
	private static final int	DEFAULT_TEXT_COLOR		= Color.WHITE;

	private View	target;
	private int		badgePosition	= POSITION_TOP_RIGHT;
	private int		badgeMargin;
	private int		badgeColor		= DEFAULT_BADGE_COLOR;
	private boolean	customBackground;

	/**
	 * A TabWidget given as the target is wrapped like any other view here, unlike
	 * android-viewbadger, which has a constructor taking a TabWidget and a tab index and puts the
	 * badge on that one tab.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		int padding = dipToPixels(DEFAULT_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(DEFAULT_TEXT_COLOR);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		setTarget(target);
	}

	/**
	 * Moves the badge onto the given view. Nothing changes when the badge already sits on it.
	 */
	public void setTarget(View newTarget) {
		if (newTarget == null) {
			return;
		}
		FrameLayout container = containerOf(newTarget);
		if (newTarget == target && container != null && getParent() == container) {
			return;
		}
		ViewParent oldParent = getParent();
		if (oldParent instanceof ViewGroup) {
			((ViewGroup) oldParent).removeView(this);
		}
		target = newTarget;
		if (container == null) {
			container = wrap(newTarget);
		}
		if (container != null) {
			container.addView(this, layoutParamsForPosition());
		}
	}

	/** The FrameLayout already holding the target for badges, or null. */
	private static FrameLayout containerOf(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof BadgeContainer) {
			return (FrameLayout) parent;
		}
		return null;
	}

	/**
	 * Puts the target in a new container at the same place of its parent, with the same layout
	 * parameters. A target without a parent cannot be wrapped: the badge then stays detached.
	 */
	private FrameLayout wrap(View view) {
		ViewParent parent = view.getParent();
		if (!(parent instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(view);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		group.removeView(view);

		BadgeContainer container = new BadgeContainer(getContext());
		container.setId(View.NO_ID);
		group.addView(container, index, params);
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return container;
	}

	public void show() {
		applyBackground();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		if (getParent() != null) {
			setLayoutParams(layoutParamsForPosition());
		}
	}

	public void setBadgeMargin(int badgeMargin) {
		this.badgeMargin = badgeMargin;
		if (getParent() != null) {
			setLayoutParams(layoutParamsForPosition());
		}
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		this.badgeColor = badgeColor;
		customBackground = false;
		applyBackground();
	}

	/** Replaces the rounded coloured background by the given drawable. */
	public void setBadgeBackgroundBadgeDrawble(Drawable drawable) {
		customBackground = true;
		setBackground(drawable);
	}

	private void applyBackground() {
		if (!customBackground) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setCornerRadius(dipToPixels(DEFAULT_CORNER_DIP));
			shape.setColor(badgeColor);
			setBackground(shape);
		}
	}

	private FrameLayout.LayoutParams layoutParamsForPosition() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
			case POSITION_TOP_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.setMargins(badgeMargin, badgeMargin, 0, 0);
				break;
			case POSITION_BOTTOM_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				lp.setMargins(badgeMargin, 0, 0, badgeMargin);
				break;
			case POSITION_BOTTOM_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				lp.setMargins(0, 0, badgeMargin, badgeMargin);
				break;
			case POSITION_CENTER:
				lp.gravity = Gravity.CENTER;
				lp.setMargins(0, 0, 0, 0);
				break;
			case POSITION_TOP_RIGHT:
			default:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.setMargins(0, badgeMargin, badgeMargin, 0);
				break;
		}
		return lp;
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	/** The frame put around a badged view; several badges may share it. */
	private static final class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
