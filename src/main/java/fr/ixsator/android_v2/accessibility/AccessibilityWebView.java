/*
 * WebView that hands the input method a bare BaseInputConnection instead of its own editor
 * connection while InputMethodHelper reports an accessibility input method or directional
 * hardware, and returns the normal connection otherwise. Every constructor stores the context
 * through init so that check has a context to read.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class AccessibilityWebView extends WebView
{
    private static final String TAG = AccessibilityWebView.class.getSimpleName();
    Context context;

    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs) {

        if (InputMethodHelper.accessibilityIMEisRunning(context)) {
            // Return dummy implementation while an accessibility IME is running
            return new BaseInputConnection(this, false);
        }

        return super.onCreateInputConnection(outAttrs);
    }

    private void init(Context context)
    {
        this.context = context;
    }

    public AccessibilityWebView(Context context)
    {
        super(context);
        init(context);
    }

    public AccessibilityWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AccessibilityWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
}
