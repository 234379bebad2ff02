/*
 * Decides whether the device is being driven without touch: by directional navigation, by a
 * visible hardware keyboard, or by a known accessibility input method. It also dumps the enabled
 * input methods for debugging. accessibilityIMEisRunning reads the static touchModeOn flag that
 * updateTouchModeStatus sets from an activity's content view, so that flag must be refreshed
 * before the result reflects the current mode. The other classes in this package use the result to
 * decide on key listeners and input connections.
 */
package fr.ixsator.android_v2.accessibility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;
import android.util.LogPrinter;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class InputMethodHelper
{
    private static final String TAG = InputMethodHelper.class.getSimpleName();

    // Updated by updateTouchModeStatus
    private static boolean touchModeOn = true;

    public static void dumpMethod(InputMethodInfo im) {

        // Dump the given input method
        LogPrinter lp = new LogPrinter(Log.DEBUG, TAG);
        im.dump(lp, "");
    }

    public static void dumpMethods(Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        List<InputMethodInfo> ims = imm.getEnabledInputMethodList();

        Log.d(TAG, "List of im:");
        for (InputMethodInfo im : ims)
        {
            // A method counts as active when its id equals the system's default input method
            // setting.
            boolean active = im.getId().equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

            Log.d(TAG, "** " + im.getServiceName() + " " + active);

            dumpMethod(im);
        }
        Log.d(TAG, "End of list");
    }

    public static void updateTouchModeStatus(Activity activity) {
        touchModeOn = activity.findViewById(android.R.id.content).isInTouchMode();
        Logger.getLogger().d(TAG, "updateTouchModeStatus: " + touchModeOn);
    }

    /**
     * Outside touch mode, the method returns true without further checks. In touch mode with
     * cfg.navigation NAVIGATION_DPAD, navOk is true and it returns true. With NAVIGATION_NONAV and
     * KEYBOARD_NOKEYS, it falls through to the input method list and returns true only if the
     * default method's service name is in accessibility_ime_name.
     */
    public static boolean accessibilityIMEisRunning(Context context) {

        boolean result = true;

        if (touchModeOn) {

            Configuration cfg = context.getResources().getConfiguration();
            if (cfg != null) {

                // A navigation device or a visible hardware keyboard counts as accessible input
                boolean navOk = (cfg.navigation != Configuration.NAVIGATION_UNDEFINED && cfg.navigation != Configuration.NAVIGATION_NONAV);
                Logger.getLogger().d(TAG, "Nav status: " + cfg.navigation + " => " + navOk);

                if (navOk)
                    return result;

                boolean kbdOk = (cfg.keyboard != Configuration.KEYBOARD_UNDEFINED && cfg.keyboard != Configuration.KEYBOARD_NOKEYS && cfg.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES );
                Logger.getLogger().d(TAG, "Kbd status: " + cfg.keyboard + "/"+ cfg.hardKeyboardHidden + " => " + kbdOk);

                if (kbdOk)
                    return result;
            }

            // The resource array holds service names compared with InputMethodInfo.getServiceName.
            Collection<String> imeNames = Arrays.asList(context.getResources().getStringArray(R.array.accessibility_ime_name));

            result = false;

            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            List<InputMethodInfo> ims = imm.getEnabledInputMethodList();

            for (InputMethodInfo im : ims)
            {
                // The default input method setting is read again for each enabled method. Only the
                // active method is checked against the name list.
                boolean active = im.getId().equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

                if (active) {

                    if (imeNames.contains(im.getServiceName())) {

                        Logger.getLogger().d(TAG, "An accessibility IME is used: " + im.getServiceName());
                        result = true;
                        break;
                    }
                }
            }

            if (!result)
                Logger.getLogger().d(TAG, "Running IME is not an accessibility known one");
        }

        return result;
    }
}
