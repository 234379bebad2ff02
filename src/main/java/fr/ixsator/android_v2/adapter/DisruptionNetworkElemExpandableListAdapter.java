/*
 * Shared base for expandable lists grouped by a network element, such as a line or a stop, where
 * each group's children are disruptions. Subclasses draw the group header and say how to reach a
 * group's disruptions through getChild and getChildrenCount. Every child row is built by the
 * shared DisruptionsHelper from the disruption returned by getChild. The constructors also load
 * the database handle and base URL from the global application object.
 */
package fr.ixsator.android_v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class DisruptionNetworkElemExpandableListAdapter<T> extends
        BaseExpandableListAdapter
{
    /**
     * Set only through the two-argument constructor; otherwise false.
     */
    protected boolean highlightUnviewed = false;

    protected SmartmovesDB DB = null;

    protected String baseUrl = "";
    
    private SimpleDateFormat formater = new SimpleDateFormat(
            G.app.context.getString(R.string.datetime_display_format),
            Locale.getDefault());

    protected List<T> groups;

    public DisruptionNetworkElemExpandableListAdapter(List<T> groups)
    {
        this.groups = groups;
        DB = G.app.getDB();
        baseUrl = G.app.context.getResources().getString(R.string.base_url);
    }

    public DisruptionNetworkElemExpandableListAdapter(List<T> groups, boolean highlightUnviewed)
    {
        this(groups);
        this.highlightUnviewed = highlightUnviewed;
    }

    @Override
    public boolean isEmpty()
    {
        // Emptiness counts groups only, so a group with no disruptions still makes the list
        // non-empty.
        return groups.isEmpty();
    }
    
    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
        oDisruption disruption = getChild(groupPosition,
                childPosition);
        // Hands the recycled view to the helper, which returns the view to display.
        return DisruptionsHelper.getSharedHelper().buildDisruptionDetailView(convertView, disruption, true);
    }

    @Override
    public abstract oDisruption getChild(int groupPosition, int childPosition);

    @Override
    public abstract int getChildrenCount(int groupPosition);

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child rows are not selectable in this adapter.
        return false;
    }

    /**
     * Replaces the reference without notifying observers; callers must trigger the refresh.
     */
    public void updateDataList(List<T> list)
    {
        groups = list;
    }
}
