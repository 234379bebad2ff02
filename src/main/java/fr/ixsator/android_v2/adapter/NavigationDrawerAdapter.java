/*
 * Feeds a navigation menu list in which rows are either clickable entries with icons or section
 * titles. When a header layout id above zero is given, an extra header row is placed at position 0
 * and every menu position is shifted by one. getItemViewType chooses the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the text and
 * icons. getItemPosition maps a holder back to a menu index, giving a negative value for the
 * header.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.widget.NavigationMenu;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * The header's index in menu coordinates. Adding headerOffset turns it into adapter position 0
     * when a header exists.
     */
    public static final int HEADER_POSITION = -1;

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    private static final int TYPE_ITEM = 1;    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM_TITLE = 2;

    private final Context context;
    private final int headerId;
    /**
     * 1 when a header row exists, else 0. For example, with a header, adapter position 3 maps to
     * navItems index 2.
     */
    private final int headerOffset;
    private List<NavigationMenu.NavItem> navItems;

    public NavigationDrawerAdapter(List<NavigationMenu.NavItem> navItems, Context context, int headerId) {
        this.navItems = navItems;
        this.context = context;
        this.headerId = headerId;
        this.headerOffset = (headerId > 0) ? 1 : 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        int holderId;
        View titleDivider;

        /**
         * Header holders look up no child views, and onBindViewHolder leaves them untouched.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            holderId = ViewType;

            // Entry rows get a text and an icon, title rows get a text and a divider line.
            if (ViewType == NavigationDrawerAdapter.TYPE_ITEM) {

                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);

            } else if (ViewType == TYPE_ITEM_TITLE) {
                textView = (TextView) itemView.findViewById(R.id.rowTitle);
                titleDivider = itemView.findViewById(R.id.nav_title_divider);
            }

        }

    }


    @Override
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = 0;
        switch (viewType) {
            case TYPE_HEADER:
                layout = headerId;
                break;
            case TYPE_ITEM:
                layout = R.layout.navigationmenu_item_row;
                break;
            case TYPE_ITEM_TITLE:
                layout = R.layout.navigationmenu_item_title_row;
                break;

        }

        // A view type that maps to no layout yields no holder.
        if (layout == 0) {
            return null;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolder(v, viewType);
        }
    }

    private NavigationMenu.NavItem getItem(int position) {

        return navItems.get(position - headerOffset);
    }

    /**
     * translate recyclerview holder position into menu item position. return <0 if it is header
     */
    public int getItemPosition(RecyclerView.ViewHolder holder) {
        // getAdapterPosition gives -1 for an unbound holder, so that case is negative as well,
        // just like the header.
        return holder.getAdapterPosition() - headerOffset;
    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.ViewHolder holder, final int position) {

        if (holder.holderId == TYPE_ITEM) {
            holder.textView.setText(context.getResources().getString(getItem(position).getText()));

            int imageViewNormal = getItem(position).getIcon();
            int imageViewSelected = getItem(position).getSelectedIcon();
            // StateListDrawable uses the first matching state, so pressed or focused rows show the
            // selected icon. The empty state set must come last, because it matches every state
            // and serves as the default.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(imageViewSelected));
            states.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(imageViewSelected));
            states.addState(new int[]{}, context.getResources().getDrawable(imageViewNormal));
            holder.imageView.setImageDrawable(states);
        } else if (holder.holderId == TYPE_ITEM_TITLE) {
            holder.textView.setText(context.getResources().getString(getItem(position).getText()));
            // The title in the first menu slot, just below any header, hides its divider so no
            // line sits above it.
            if (isFirstTitle(position)) {
                holder.titleDivider.setVisibility(View.GONE);
            } else {
                holder.titleDivider.setVisibility(View.VISIBLE);
            }
        }

    }


    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        return navItems.size()+headerOffset; // the number of items in the list + header
    }


    // Witht the following method we check what type of view is being passed
    @Override
    public int getItemViewType(int position) {

        // The header check must come first, because getItem on the header position would read
        // index -1.
        return isPositionHeader(position) ? TYPE_HEADER : (getItem(position).isTitle() ? TYPE_ITEM_TITLE : TYPE_ITEM);

    }

    private boolean isPositionHeader(int position) {
        // Without a header no position is a header, even position 0.
        return headerId > 0 && position == HEADER_POSITION+headerOffset;
    }

    private boolean isFirstTitle(int position) {
        return position == headerOffset;
    }
}
