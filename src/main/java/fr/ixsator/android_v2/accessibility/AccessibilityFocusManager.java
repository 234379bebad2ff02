/*
 * Moves focus between views with directional pad keys when InputMethodHelper reports an
 * accessibility input method or directional hardware. addView attaches a key listener and caches
 * the view by id only in that case. When a key is released, the listener reads the view's
 * next-focus id for that direction, resolves it from the cache or by searching the root view, and
 * requests focus on it. The listener never consumes the event, so the default focus handling still
 * runs afterwards.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import fr.ixsator.android_v2.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage focus through arrows events with HW or SW keyboard and accessibility
 * IMEs only.
 */
public class AccessibilityFocusManager
{

    private static final String TAG = AccessibilityFocusManager.class.getSimpleName();

    private Context context;
    /**
     * Views cached by id. addView fills it, and so does getView, so an id is looked up in the root
     * only until it is found once.
     */
    private Map<Integer, View> views = new HashMap<Integer, View>();
    private View rootView;

    public AccessibilityFocusManager(Context context, View root) {

        this.context = context;
        rootView = root;

        Logger.getLogger().d(TAG, "Root view' : " + viewDescription(root) + " " + root.isInTouchMode());
    }

    private String viewDescription(View v) {
        String descr;
        descr = String.valueOf(v.getId());
        return descr;
    }

    public AccessibilityFocusManager addView(View v) {

        if (InputMethodHelper.accessibilityIMEisRunning(context)) {
            v.setOnKeyListener(new DirectionalKeysListener());
            views.put(v.getId(), v);
            Logger.getLogger().d(TAG, "View added : " + viewDescription(v));
        }
        return this;
    }

    /**
     * A view that is not found is not cached, so a later call searches the root again.
     */
    private View getView(int id) {

        View v = views.get(id);

        if (v == null) {
            v = rootView.findViewById(id);
            if (v != null)
                views.put(id, v);
        }

        return v;
    }

    private void setFocusOn(int viewId) {
        View v = getView(viewId);

        if (v != null) {
            v.requestFocus();
            Logger.getLogger().d(TAG, "Focus requested on view' " + viewDescription(v));
        }
    }

    private class DirectionalKeysListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Acting only on key release moves focus once per press rather than on both down and
            // up.
            if (event.getAction() == KeyEvent.ACTION_UP) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        setFocusOn(v.getNextFocusUpId());
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        setFocusOn(v.getNextFocusDownId());
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        setFocusOn(v.getNextFocusLeftId());
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        setFocusOn(v.getNextFocusRightId());
                        break;
                }
            }

            return false; // Let the default handling continue
        }
    }
}
