/*
 * EditText that accepts no typed text and reports presses as clicks. init replaces the key
 * listener with one that passes key callbacks to an optional delegate and otherwise handles
 * nothing. It also installs a touch listener that calls the stored click listener when a touch
 * ends, then hands the event to an optional touch delegate. dispatchKeyEvent also calls the click
 * listener when the center or enter key is released, then lets normal key dispatch continue.
 */
package fr.ixsator.android_v2.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import fr.ixsator.android_v2.log.Logger;

/**
 * Non editable EditText that behaves like a button: releasing a touch or the
 * center/enter key calls the click listener.
 */
public class EditTextAsButton extends EditText {

    private static final String TAG = EditTextAsButton.class.getSimpleName();

    /**
     * The click listener is held here because setOnClickListener is overridden. It is reached only
     * through the touch and key paths below.
     */
    private OnClickListener clickListener;
    private View.OnTouchListener touchListenerDelegate;
    private android.text.method.KeyListener keyListenerDelegate;

    public EditTextAsButton(Context context) {
        super(context);
        init();
    }

    public EditTextAsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextAsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditTextAsButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setTouchListenerDelegate(View.OnTouchListener delegate) {
        touchListenerDelegate = delegate;
    }

    public void setkeyListenerDelegate(android.text.method.KeyListener delegate) {
        keyListenerDelegate = delegate;
    }

    /**
     * The listener is stored, not registered with View. Null clears it, and both call sites check
     * for null.
     */
    @Override public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * getInputType returns 0, which is InputType.TYPE_NULL, so input methods treat the field as
     * not editable. Key handling then depends entirely on keyListenerDelegate.
     */
    private void init() {

        // Prevent text from being entered using a keyboard
        setKeyListener(new android.text.method.KeyListener() {
            @Override
            public int getInputType() {
                return 0;
            }

            @Override
            public boolean onKeyDown(android.view.View view, android.text.Editable content, int keyCode, android.view.KeyEvent event) {
                return keyListenerDelegate != null
                    ? keyListenerDelegate.onKeyDown(view, content, keyCode, event)
                    : false;
            }

            @Override
            public boolean onKeyUp(android.view.View view, android.text.Editable content, int keyCode, android.view.KeyEvent event) {
                return keyListenerDelegate != null
                    ? keyListenerDelegate.onKeyUp(view, content, keyCode, event)
                    : false;
            }

            @Override
            public boolean onKeyOther(android.view.View view, android.text.Editable content, android.view.KeyEvent event) {
                return keyListenerDelegate != null
                    ? keyListenerDelegate.onKeyOther(view, content, event)
                    : false;
            }

            @Override
            public void clearMetaKeyState(android.view.View view, android.text.Editable content, int states) {
                if (keyListenerDelegate != null) {
                    keyListenerDelegate.clearMetaKeyState(view, content, states);
                }
            }
        });

        // Call the click listener when a touch is released
        setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {

                // KeyEvent.ACTION_UP and MotionEvent.ACTION_UP share the value 1, so this test
                // matches the end of a touch.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Logger.getLogger().d(TAG, "Calling click listener from touch one");
                    if (clickListener != null)
                        clickListener.onClick(v);
                }

                // The delegate's result decides whether the touch is consumed. With no delegate,
                // false is returned and EditText's own touch handling still runs.
                return (touchListenerDelegate != null)
                        ? touchListenerDelegate.onTouch(v, event)
                        : false;
            }
        });
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the release of the key fires the click, giving one click per press. The event is
        // still dispatched normally afterwards, including to the key listener set in init.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                Logger.getLogger().d(TAG, "Calling click listener from dispatchKeyEvent");
                if (clickListener != null)
                    clickListener.onClick(this);
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
