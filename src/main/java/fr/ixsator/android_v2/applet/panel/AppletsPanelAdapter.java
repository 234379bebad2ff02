/*
 * Feeds the applets held by an AppletsManager into a swipe-enabled RecyclerView. Each applet's
 * Type id becomes its view type, and holders are built by reflection from the class registered for
 * that type. Binding hands the applet to its holder and routes card clicks to AppletClicksManager.
 * As a change listener, the adapter redraws rows when the manager reports changes, and left and
 * right swipes record in the applet's custom data whether its action panel is shown.
 */
package fr.ixsator.android_v2.applet.panel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.log.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class AppletsPanelAdapter extends RecyclerView.Adapter<BaseViewHolder> implements AppletsManager.ChangeListener,
                                                                                        SwipeableItemAdapter<BaseViewHolder> {
    /* Logging tag : */
    private static final String TAG = AppletsPanelAdapter.class.getSimpleName();
    /**
     * Boolean key written by onSwipeItem: true after a left swipe, false after a right swipe, and
     * absent until the first swipe.
     */
    private static final String IS_ACTION_PANEL_SHOWN_KEY = "isActionPanelShown";

    /*** Fields : ***/
    private AppletsManager appletsManager;
    private AppletClicksManager clicksManager;
    private Context context;

    /**
     * One holder class per applet type; onCreateViewHolder fails for any type without an entry.
     */
    private Map<IApplet.Type, Class<? extends BaseViewHolder>> holdersImplementations = new HashMap<>();

    public AppletsPanelAdapter(Context context, AppletsManager appletsManager, AppletClicksManager clickManager) {
        this.appletsManager = appletsManager;
        this.clicksManager = clickManager;
        this.context = context;
        appletsManager.addChangeListener(this);
        // RecyclerView only accepts setHasStableIds while the adapter has no observers, so this
        // must happen before BaseAppletsPanel attaches the adapter to its list.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) { return getItem(position).getType().getId(); }

    IApplet getItem(int position) {
        // Returns null when no manager is set or the position is at or past the count; negative
        // positions go straight to getApplet.
        return (appletsManager != null && position < appletsManager.getAppletsCount()) ? appletsManager.getApplet(position) : null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from the applet Type ids in getItemViewType, so fromId maps them back to
        // the registration key.
        IApplet.Type type = IApplet.Type.fromId(viewType);
        Class<? extends BaseViewHolder> holderClass = holdersImplementations.get(type);

        if (holderClass == null) {
            throw new IllegalStateException("No known holder implementation for applet type " + type);
        } else {
            try {
                // Each registered holder class needs a public (Context, ViewGroup) constructor; a
                // missing constructor or one that throws is rethrown as IllegalStateException.
                Constructor<? extends BaseViewHolder> ctor = holderClass.getConstructor(Context.class, ViewGroup.class);
                BaseViewHolder holder = ctor.newInstance(context, parent);
                return holder;
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
    }

    @Override
    public int getItemCount() { return appletsManager.getAppletsCount(); }

    /**
     * Ids equal positions, so an applet's id changes after an insertion, deletion or move; those
     * callbacks below redraw the whole list.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Logger.getLogger().d(TAG, "onBind' " + position + " => " + getItem(position));

        // Restores the swipe state. A shown action panel gives a slide amount of 0, while a false
        // or missing flag (an applet never swiped) gives the fixed 65536.0f.
        final Boolean isActionPanelShown = (Boolean)getItem(position).getCustomData().get(IS_ACTION_PANEL_SHOWN_KEY);
        float slideAmount = (isActionPanelShown != null && isActionPanelShown ? 0f : 65536.0f);
        holder.setSwipeItemHorizontalSlideAmount(slideAmount);

        bindApplet(holder, position);
    }

    private void bindApplet(final BaseViewHolder holder, final int position) {
        IApplet applet = getItem(position);

        if (applet != null && holder != null) {
            holder.update(applet);

            //Click listener(s) added here :
            final View cardView = holder.itemView;
            // The listener keeps the bound position and looks up the applet only when clicked, so
            // it reports whatever applet then sits at that index; each rebind replaces the
            // listener.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clicksManager != null) {
                        clicksManager.onClick(getItem(position));
                    }
                }
            });
        }
    }

    @Override
    public DataPosition dataPosition() { return DataPosition.Consumer; }

    @Override
    public void onAppletChange(AppletsManager appletsManager, IApplet applet, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onAppletInsertion(AppletsManager appletsManager, IApplet applet, int position) {
        Logger.getLogger().d(TAG, "onAppletInsertion ! " + position);
        notifyDataSetChanged();
    }

    @Override
    public void onAppletDeletion(AppletsManager appletsManager, IApplet applet, int position) {
        Logger.getLogger().d(TAG, "onAppletDeletion " + position);
        notifyDataSetChanged();
    }

    @Override
    public void onAppletMove(AppletsManager appletsManager, IApplet applet, int prevPosition, int newPosition) {
        Logger.getLogger().d(TAG, "onAppletMove' " + prevPosition + " => " + newPosition);
        notifyDataSetChanged();
    }

    @Override
    public SwipeResultAction onSwipeItem(BaseViewHolder holder, int position, int result) {
        Logger.getLogger().d(TAG, "onSwipeItem(position = " + position + ", result = " + result + ")");

        // Only results 2 and 4 change the stored flag; any other result leaves it as it was and
        // returns no action.
        switch (result) {
            case 2: // swiped left
                // Storing the flag here means the next onBindViewHolder for this row restores a
                // slide amount of 0.
                getItem(position).getCustomData().put(IS_ACTION_PANEL_SHOWN_KEY, true);
                return new SwipeLeftResultAction(this, position);
            case 4: // swiped right
                getItem(position).getCustomData().put(IS_ACTION_PANEL_SHOWN_KEY, false);
                return null;
            default:
                return null;
        }
    }

    @Override
    public int onGetSwipeReactionType(BaseViewHolder holder, int position, int x, int y) {
        // The holder decides which swipe directions its row reacts to.
        return holder.swipeReactionCompatibility();
    }

    @Override
    public void onSetSwipeBackground(BaseViewHolder holder, int position, int type) { }

    @Override
    public void onSwipeItemStarted(BaseViewHolder holder, int position) { }

    /**
     * Registering a type twice throws, so replacing a holder class needs
     * unregisterHolderImplementation first.
     */
    public void registerHolderImplementation(IApplet.Type appletType, Class<? extends BaseViewHolder> holderImplClass) {
        if (holdersImplementations.containsKey(appletType)) {
            throw new IllegalStateException("An implementation is already registered for applet type " + appletType);
        }
        holdersImplementations.put(appletType, holderImplClass);
    }

    /**
     * Only the type is checked: the class argument is not compared, and an unregistered type
     * throws.
     */
    public void unregisterHolderImplementation(IApplet.Type appletType, Class<? extends BaseViewHolder> holderImplClass) {
        if (!holdersImplementations.containsKey(appletType)) {
            throw new IllegalStateException("An implementation is not already registered for applet type " + appletType);
        }
        holdersImplementations.remove(appletType);
    }

    /**
     * Built on the library action that leaves the row at its swiped position; each override runs
     * the library behaviour first, then logs the stage.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private AppletsPanelAdapter mAdapter;
        private final int mPosition;
        private boolean mSetPinned;

        SwipeLeftResultAction(AppletsPanelAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            Logger.getLogger().d(TAG, "onPerformAction");
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            Logger.getLogger().d(TAG, "onSlideAnimationEnd");
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            Logger.getLogger().d(TAG, "onCleanUp");
            // Drops the adapter reference once the library cleans up the action.
            mAdapter = null;
        }
    }
}
