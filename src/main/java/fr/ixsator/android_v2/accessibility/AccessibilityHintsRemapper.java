/*
 * Rewrites the accessibility actions a view advertises to services such as screen readers.
 * removeActions and addAction are chained to record action ids to drop and ids to add, each added
 * id getting a label loaded from a string resource. onInitializeAccessibilityNodeInfo lets the
 * default delegate fill the node, then on API 21 and later removes the listed actions, clears the
 * click flags that match removed click actions, and adds the labelled actions. Below API 21 the
 * node is left as the default delegate built it.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AccessibilityHintsRemapper extends View.AccessibilityDelegate {

    private static final String TAG = AccessibilityHintsRemapper.class.getSimpleName();
    private Collection<Integer> actionsToRemove = new ArrayList<Integer>();
    private Map<Integer, String> actionsToAdd = new HashMap<Integer, String>();
    private Context context;

    public AccessibilityHintsRemapper(Context context) {
        this.context = context;
    }

    /**
     * Builds name=value pairs, one for each boolean no-argument is* method declared on the node's
     * class, such as "isChecked=false isEnabled=true" once substring(1) has cut the leading space.
     * Methods whose invocation throws are skipped.
     */
    private String dump(AccessibilityNodeInfo info) {
        StringBuffer sb = new StringBuffer();

        // List the boolean is* getters declared by the node's class through reflection
        Method[] methods = info.getClass().getDeclaredMethods();
        for (Method m:methods) {
            try {
                if (m.getName().startsWith("is")
                        && (m.getReturnType() == boolean.class)
                        && (m.getParameterTypes().length == 0)) {

                    sb.append(" ").append(m.getName()).append("=").append(m.invoke(info));
                }
            } catch (Exception e) {}
        }

        return sb.substring(1);
    }

    private void dump(String prefix, View host, AccessibilityNodeInfo info) {
    }

    public AccessibilityHintsRemapper removeActions(Integer...actions)
    {
        actionsToRemove.addAll(Arrays.asList(actions));
        return this;
    }

    public AccessibilityHintsRemapper addAction(int id, int labelId)
    {
        actionsToAdd.put(id, context.getString(labelId));
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {

        super.onInitializeAccessibilityNodeInfo(host, info);

        dump("BEFORE", host, info);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Loops over a copy of the action list because removeAction changes the node's own
            // list during the loop.
            for (AccessibilityNodeInfo.AccessibilityAction action : new ArrayList<AccessibilityNodeInfo.AccessibilityAction>(info.getActionList())) {
                if (actionsToRemove.contains(action.getId()))
                    info.removeAction(action);
            }

            // The clickable and long-clickable flags are kept apart from the action list, so they
            // are cleared here as well as removing the actions.
            for (int action:actionsToRemove) {

                if (action == AccessibilityNodeInfo.ACTION_CLICK)
                    info.setClickable(false);

                if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK)
                    info.setLongClickable(false);
            }

            for (Map.Entry<Integer, String> action:actionsToAdd.entrySet()) {
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(action.getKey(), action.getValue()));
            }

            dump("AFTER", host, info);
        }
    }

}
