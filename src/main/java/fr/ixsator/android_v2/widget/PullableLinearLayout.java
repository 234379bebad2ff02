package fr.ixsator.android_v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;

/**
 * A layout that the user resizes by dragging, revealing a hidden child below the always visible
 * child.
 */
public class PullableLinearLayout extends LinearLayout {
	private Context mContext;
	
	private View v_pullable;
	private View v_trigger;
	/**
	 * Touch Y is negated when position is 1, so a drag upward gives the same positive height as a
	 * drag downward.
	 */
	public int position = 0;		// 0 is DOWN, 1 is UP
	private LinearLayout ll_hidden, ll_visible;
	private int initialVisibleHeight;
	private int initialHiddenHeight;
	
	private GestureDetector myGestDetector	= null;
	private boolean bPullableLinearOpened;
	
	public PullableLinearLayout(Context context) {
		super(context);
		init(context);
	}
	
	public PullableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	    init(context);
	}

	public PullableLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		// A resource flag decides whether the hidden part starts expanded.
		bPullableLinearOpened = context.getResources().getBoolean(R.bool.specific_project_pullable_linear_opened);
		
		ViewTreeObserver vto = getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 
		        // The listener removes itself so the measured heights are captured only once, from
		        // the first layout.
		        getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		        initLayouts();
		    } 
		}); 
				
		myGestDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
				int firstMoveY = (int) e1.getY();
				int secondMoveY = (int) e2.getY();
				if (firstMoveY != secondMoveY) {
					if (position == 0) {
						v_pullable.getLayoutParams().height = secondMoveY;
					}
					else if (position == 1) {
						v_pullable.getLayoutParams().height = (firstMoveY - secondMoveY);
					}
				}
				return false;
			}
		});
	}
	
	public void initLayouts() {
		ll_hidden = (LinearLayout)findViewById(R.id.pullable_linear_layout_hidden);
		ll_visible = (LinearLayout)findViewById(R.id.pullable_linear_layout_visible);
		// Both children must exist under these ids or the view fails on its first layout.
		if (ll_hidden==null)
			throw new RuntimeException("Your content must have a LinearLayout whose id attribute is " +
					"R.id.pullable_relative_layout_hidden");
		if (ll_visible==null)
			throw new RuntimeException("Your content must have a LinearLayout whose id attribute is " +
					"R.id.pullable_relative_layout_visible");
		
		// These measured heights are the bounds used by every later drag.
		initialHiddenHeight = ll_hidden.getMeasuredHeight();
		initialVisibleHeight = ll_visible.getMeasuredHeight();
		
		if(!bPullableLinearOpened) {
			ll_hidden.getLayoutParams().height = 0;					// Hide hidden layout, only visible layout is shown
			ll_hidden.requestLayout();
		}

		v_pullable = this;
		v_pullable.setOnTouchListener(new TriggerOnTouchListener());	// Set the trigger listener for drag and drop resizing
	}
	
	/**
	 * Height follows the finger and is clamped between the visible-only height and the full
	 * height, each plus 2 * touchPadding.
	 */
	class TriggerOnTouchListener implements OnTouchListener {
		private static final int touchPadding = 5;	// Padding in order to avoid the hidden linear layout to reach the top of the screen or the map
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int newY = (int)event.getY();
			// With visible 100 and hidden 200: Y 50 closes to 110, Y 150 gives hidden 50 and total
			// 160, Y 400 pins hidden 200 and total 310.
			if (position == 1)
				newY *= -1;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Already opened or drawing opening
				if (newY <= initialHiddenHeight + initialVisibleHeight){	// Bellow the maximum height
					// Drawing opening
					if (newY >= initialVisibleHeight){		// Over the minimum height
						v_pullable.getLayoutParams().height = newY + 2 * touchPadding;			// Open the pullable layout
						ll_hidden.getLayoutParams().height = newY - initialVisibleHeight;	// Stretch hidden layout
					}
					// Completely closed
					else{	// Under the minimum height
						ll_hidden.getLayoutParams().height = 0;							// Hide hidden layout
						v_pullable.getLayoutParams().height = initialVisibleHeight + 2 * touchPadding;		// Completely close the pullable layout
					}
				}
				// Overlapping the top of the map
				else{
					ll_hidden.getLayoutParams().height = initialHiddenHeight;			// Fix hidden layout to its original height
					v_pullable.getLayoutParams().height = initialHiddenHeight + initialVisibleHeight + 2 * touchPadding; 	// Fix pullable layout to its maximum height
				}
				// Only the layout params change above, so a new layout pass is needed to apply
				// them.
				v_pullable.requestLayout();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			
			// The whole gesture is consumed so DOWN is kept and the MOVE events keep coming.
			return true;
		}
	}
}
