/*
 * Lays out an applet's actions as equal-width buttons inside a swipe container, the view that
 * slides when the row is swiped. update rebuilds the buttons only when the action set's id differs
 * from the last one built. Otherwise it rebinds the existing buttons to the current applet.
 * Actions fill the rightmost slots, and the leading slots stay as invisible placeholders.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.AppletPanelSituation;
import fr.ixsator.android_v2.applet.panel.action.AppletAction;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;
import fr.ixsator.android_v2.log.Logger;

import java.util.Iterator;

abstract class BaseSwipeViewHolder
  extends BaseCommonViewHolder {
  private static final String TAG = BaseSwipeViewHolder.class.getSimpleName();

  private ViewGroup mContainer;
  private int lastActionsSetId = 0;

  public BaseSwipeViewHolder(Context context, View itemView) {
    super(context, itemView);

    mContainer = (ViewGroup) itemView.findViewById(R.id.applet_swipe_container);

    initWith(context);
  }

  @Override
  protected int swipeReactionCompatibility() {
    // swipe reaction flags of the swipe manager, none without a container
    return mContainer != null ? 8194 : 0;
  }

  @Override
  public View getSwipeableContainerView() {
    return mContainer;
  }

  private void setupButton(final AppletAction action, View button, final IApplet applet) {
    // Unlike the popup menu holder, this one needs a panelSituation value: unboxing null throws
    // NullPointerException.
    int appletSituation = (Integer) applet.getCustomData().get("panelSituation");

    // Same visibility rule as the popup menu. A button that fails it loses its listener and takes
    // no space.
    if (((action.getVisibilityMask() & appletSituation) > 0)
      && (((AppletPanelSituation.PositionInSection.SINGLE.getValue() & appletSituation) == 0)
        || ((action.getVisibilityMask() & AppletPanelSituation.PositionInSection.SINGLE.getValue()) > 0)))
    {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          action.getAction().run(applet);
        }
      });

      button.setVisibility(View.VISIBLE);
    } else {
      button.setOnClickListener(null);
      button.setVisibility(View.GONE);
    }
  }

  @Override
  protected void update(IApplet applet) {
    AppletActionsSet actionsSet = (AppletActionsSet) applet.getCustomData().get("actionsSetKey");

    if (actionsSet == null) {
      //Remove every view
      mContainer.removeAllViews();
      // Resetting the id makes the next non-null set rebuild the buttons.
      lastActionsSetId = 0;
    }

    if (actionsSet != null) {
      if (actionsSet.getId() != lastActionsSetId) {
        Logger.getLogger().d(TAG, "Full action list buttons building: " + getAdapterPosition());

        LayoutInflater inflater = LayoutInflater.from(context);

        mContainer.removeAllViews();

        //Fill every view
        Iterator<AppletAction> actions = actionsSet.getActions().iterator();
        // With 4 slots and 2 actions, slots 0 and 1 are invisible fillers, and slots 2 and 3 take
        // the actions in order.
        for(int i=0; i<actionsSet.getActionSlots(); ++i) {
          // The button is inflated without a parent, so it gets its layout params from addView.
          // Those are LinearLayout params only when the container is a LinearLayout, which the
          // cast below needs.
          View button = inflater.inflate(R.layout.applet_action_button, null);

          if (i < (actionsSet.getActionSlots() - actionsSet.getActions().size()))
            button.setVisibility(View.INVISIBLE);
          else {
            TextView text = button.findViewById(R.id.applet_action_button_text);
            ImageView picto = button.findViewById(R.id.applet_action_button_picto);

            final AppletAction action = actions.next();

            text.setText(action.getTextId());
            picto.setImageResource(action.getPictoId());

            //Setup
            setupButton(action, button, applet);
          }

          mContainer.addView(button);

          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();

          lp.width = 0;
          // Zero width plus a weight of 1/slots splits the container equally, for example 0.25
          // each for 4 slots.
          lp.weight = 1.0f/actionsSet.getActionSlots();

          button.setLayoutParams(lp);
        }
        lastActionsSetId = actionsSet.getId();
      } else {
        // For the same set, this reuses the buttons at matching indexes and only rebinds listeners
        // and visibility. Text and icons keep what the last rebuild set.
        Iterator<AppletAction> actions = actionsSet.getActions().iterator();
        for(int i=0; i<actionsSet.getActionSlots(); ++i) {
          View button = mContainer.getChildAt(i);

          if (i >= (actionsSet.getActionSlots() - actionsSet.getActions().size())) {
            setupButton(actions.next(), button, applet);
          }
        }
      }
    }

  }
}
