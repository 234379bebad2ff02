package fr.ixsator.android_v2.accessibility;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import fr.ixsator.android_v2.log.Logger;

/**
 * All helpers related to accessibility
 */
public class AccessibilityHelper {

    private static final String TAG = AccessibilityHelper.class.getSimpleName();

    /**
     * Vocalize a given text if accessibility is enabled
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void say(Context context, String text)
    {
        // Announcement events are only sent from Jelly Bean on; on older releases this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            AccessibilityManager accManager = (AccessibilityManager)context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (accManager.isEnabled()) {

                AccessibilityEvent e = AccessibilityEvent.obtain();

                e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                // Package and class names are taken from the context.
                e.setPackageName(context.getPackageName());
                e.setClassName(context.getClass().getName());
                e.getText().add(text);
                e.setEnabled(true);

                // Only sent when the accessibility manager is enabled, so with no service running
                // the text is silently dropped.
                accManager.sendAccessibilityEvent(e);
            }
        }
    }

    /**
     * Set focus on a given item after a delay.
     */
    public static void setFocusOn(final View focusedView)
    {
        // Default delay of 1000 ms before the focused event is sent.
        setFocusOn(focusedView, 1000);
    }

    /**
     * Set focus on a given item after a delay.
     * @param msDelay Time in ms to wait to set the focus
     */
    public static void setFocusOn(final View focusedView, long msDelay)
    {
        if (focusedView != null) {
            // The Handler is bound to the calling thread's looper, so this must be called from a
            // thread that has one, usually the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }, msDelay);
        }
    }

    /**
     * Set focus on a given item into a list after a delay.
     */
    public static void selectListItem(final ListView lv, final int position)
    {
        selectListItem(lv, position, 500);
    }

    /**
     * Set focus on a given item into a list after a delay.
     * @param msDelay Time in ms to wait to set the focus
     */
    public static void selectListItem(final ListView lv, final int position, final long msDelay)
    {
        if (lv.getAdapter().getCount() > position)
        {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list takes focus before setSelection, so the selected row is the one
                    // that gets focus.
                    lv.requestFocus();
                    lv.setSelection(position);

                    Logger.getLogger().d(TAG, "Did set focus on list item " + position + " (" + msDelay + "," + lv.isFocusable() + "," + lv.isFocusableInTouchMode() + ")");
                }
            }, msDelay);
        }
    }

    /**
     * Set focus on a given item after a delay.
     */
    public static void selectItem(final View v)
    {
        // Default delay of 500 ms, matching selectListItem.
        selectItem(v, 500);
    }

    /**
     * Set focus on a given item after a delay.
     * @param msDelay Time in ms to wait to set the focus
     */
    public static void selectItem(final View v, final long msDelay)
    {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.requestFocus();
                Logger.getLogger().d(TAG, "Did set focus on item'" + " (" + msDelay + "," + v.isFocusable() + "," + v.isFocusableInTouchMode() + ")");
            }
        }, msDelay);
    }

    /**
     * Override parameters that places dialog above IME.
     */
    public static void showBelowIME(Dialog dialog)
    {
        if (dialog.isShowing()) {
            dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            Logger.getLogger().d(TAG, "showBelowIME called");
        }
    }

    /**
     * Emulate a touch on the selected list child when the center or enter key is pressed or released.
     * @param delegate If non null, its onKey result is returned.
     */
    public static void emulateTouchEvent(final ListView lv, final View.OnKeyListener delegate)
    {
        lv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN
                        || event.getAction() == KeyEvent.ACTION_UP) {

                        lv.getFocusedChild();

                        // Only the first selected visible child is touched; if no child is
                        // selected, no touch is sent.
                        for (int i=0; i<lv.getChildCount(); i++){

                            View c = lv.getChildAt(i);

                            if (c.isSelected()) {

                                int[] xy = new int[2];
                                c.getLocationOnScreen(xy);

                                // Touch 10 pixels inside the selected child
                                Logger.getLogger().d(TAG, "Found selected (" + 10 + "," + i + "): " + event.getAction() + " " + lv.getPositionForView(c) + " " + c.getX() + " " + c.getY() + " " + xy[0] + " " + xy[1]);

                                // The synthetic touch lands 10 px right of and below the child's
                                // top-left corner on screen. For example, a child at (0, 240) is
                                // touched at (10, 250). The key action values are reused as
                                // MotionEvent actions.
                                MotionEvent touchEvent = MotionEvent.obtain(
                                        event.getDownTime(),
                                        event.getEventTime(),
                                        event.getAction(),
                                        xy[0] + 10,
                                        xy[1] + 10,
                                        0
                                );
                                lv.dispatchTouchEvent(touchEvent);

                                break;
                            }
                        }
                    }
                }

                // The delegate runs even after a touch was emulated, and its result decides
                // whether the key is consumed.
                if (delegate != null)
                    return delegate.onKey(v, keyCode, event);

                return false;
            }
        });

    }

    /**
     * Sets the spoken description and replaces any existing delegate with one that reports every
     * accessibility action as handled without acting on it.
     */
    public static void changeAccessibilityAnnounceForView(View view, String newtext) {
        view.setContentDescription(newtext);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args)
            {
                // Swallow every accessibility action on this view
                return true;
            }
        });
    }
}
