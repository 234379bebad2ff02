/*
 * Shows a vertical list of navigation rows and runs each row's action when it is tapped. Callers
 * fill it through the chained addTitle and addItem calls. The items list is shared with the
 * adapter, so every add is followed by notifyDataSetChanged. A touch interceptor turns single taps
 * into actions without taking over scrolling. A tap the adapter maps to position -1 runs
 * headerAction instead of a row's action.
 */
package fr.ixsator.android_v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenu extends RecyclerView {
    NavigationDrawerAdapter adapter;
    /**
     * Passed by reference to the adapter in the constructor, so items appended here are what the
     * adapter renders.
     */
    List<NavItem> items;
    Context context;
    /**
     * Optional; a header tap does nothing while it is null.
     */
    Runnable headerAction;

    public NavigationMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.NavigationMenu);
        // Falls back to 0 when the layout gives no headerId attribute; the adapter receives that
        // value unchanged.
        int headerId = styledAttrs.getResourceId(R.styleable.NavigationMenu_headerId, 0);
        styledAttrs.recycle();

        items = new ArrayList<>();
        setHasFixedSize(true);
        adapter = new NavigationDrawerAdapter(items, context, headerId);
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        setupClickListener();
    }

    private void setupClickListener() {
        // onSingleTapUp returning true makes onTouchEvent report true only on the event that
        // completes a single tap, so drags and flings never count as clicks.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        // Every touch event on the list passes through this interceptor, including events that
        // start a scroll.
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                View child = findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // Each event is fed to the detector, but only when it lands on a child, so taps on
                // empty space below the rows are ignored.
                if(child!=null && gestureDetector.onTouchEvent(motionEvent)) {
                    int position = adapter.getItemPosition(getChildViewHolder(child));
                    if(position == -1) {
                        if(headerAction != null) headerAction.run();
                    } else {
                        // Assumes any position other than -1 from the adapter is a direct index
                        // into items.
                        NavItem item = items.get(position);
                        // Title rows carry a null action, so tapping them is a no-op.
                        if(item.getAction() != null) item.getAction().run();
                    }
                }
                // Never intercepting leaves scrolling and the child views' own touch handling to
                // RecyclerView.
                return false;
            }

            @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
    }

    public NavigationMenu setHeaderAction(Runnable headerAction) {
        this.headerAction = headerAction;
        return this;
    }

    public NavigationMenu addTitle(int title) {
        items.add(new NavItem(title));
        adapter.notifyDataSetChanged();
        return this;
    }

    public NavigationMenu addItem(int title, int icon, Runnable action) {
        // Uses the same drawable for the normal and selected states.
        return addItem(title, icon, icon, action);
    }

    public NavigationMenu addItem(int title, int icon, int selectedIcon, Runnable action) {
        items.add(new NavItem(title, icon, selectedIcon, action, false));
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Inner class, so each item holds a reference to its owning menu. Titles are items with
     * isTitle true, zero icons and no action.
     */
    public class NavItem {
        private final int text;
        private final int icon;
        private final int selectedIcon;
        private final Runnable action;
        private final boolean isTitle;

        public NavItem(int title) {
            this(title, 0, 0, null, true);
        }

        public NavItem(int text, int icon, int selectedIcon, Runnable action, boolean isTitle) {
            this.text = text;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.action = action;
            this.isTitle = isTitle;
        }

        public int getText() {
            return text;
        }

        public int getIcon() { return icon; }

        public int getSelectedIcon() { return selectedIcon; }

        public Runnable getAction() { return action; }

        public boolean isTitle() {
            return isTitle;
        }
    }
}
