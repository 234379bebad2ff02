/*
 * Offers an applet's actions through a popup menu anchored to an optional action button in the
 * row. update reads the action set from the applet's custom data under "actionsSetKey" and shows
 * or hides the button. If the set's id changes while the popup is open, it closes the popup and
 * rebuilds it. Each opening builds the popup from the current set and lists only the actions whose
 * visibility mask fits the "panelSituation" value.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.AppletPanelSituation;
import fr.ixsator.android_v2.applet.panel.action.AppletAction;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;

abstract class BaseMenuViewHolder
  extends BaseCommonViewHolder {
  private AppletActionsSet actionsSet;
  private View             actionMenuButton;
  private PopupMenu        menu;
  private IApplet          applet;
  private int lastActionsSetId = 0;

  public BaseMenuViewHolder(Context context, View itemView) {
    super(context, itemView);
  }

  @Override
  public int swipeReactionCompatibility() {
    // No swipe reactions, so these rows never slide.
    return 0;
  }

  @Override
  public View getSwipeableContainerView() {
    // menu rows never swipe (no reaction above): no container to slide (the swipe manager refuses
    // the item view itself)
    return null;
  }

  @Override
  protected void initWith(Context context) {
    super.initWith(context);
    //Nothing but menu popup that show up in "no" menu mode
    actionMenuButton = itemView.findViewById(R.id.applet_actions_menu);

    if (actionMenuButton != null)
      actionMenuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showActionsMenu();
        }
      });
  }

  private void showActionsMenu() {
    // The null check on menu stops a second click from stacking another popup while one is open.
    if (actionsSet != null && menu == null) {
      menu = new PopupMenu(context, actionMenuButton);

      Integer appletSituation = (Integer) applet.getCustomData().get("panelSituation");
      // Menu ids start at 1 and advance for every action, listed or not, so id - 1 is always the
      // action's index. With actions A, B, C and B filtered out, the items get ids 1 and 3, and id
      // 3 runs C.
      int i = 1;

      for(final AppletAction action : actionsSet.getActions()) {
        // An action is listed when its mask shares a bit with the situation and, if the situation
        // has the SINGLE bit, the mask has it too. With no situation, every action is listed.
        if (appletSituation == null
          || (((action.getVisibilityMask() & appletSituation) > 0)
              && (((appletSituation & AppletPanelSituation.PositionInSection.SINGLE.getValue()) == 0)
                  || ((action.getVisibilityMask() & AppletPanelSituation.PositionInSection.SINGLE.getValue()) > 0))
            )
          )
          menu.getMenu().add(0, i, i, action.getTextId());

        ++i;
      }
      menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          actionsSet.getActions().get(item.getItemId() -1).getAction().run(applet);
          return true;
        }
      });
      menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
          // Clearing menu here lets the next button click build a fresh popup.
          dismissMenu();
        }
      });
      menu.show();
    }
  }

  private boolean dismissMenu() {
    boolean dismissed = false;
    if (menu != null) {
      menu.dismiss();
      menu = null;
      dismissed = true;
    }
    return dismissed;
  }

  @Override
  public void update(IApplet applet) {
    this.applet = applet;
    actionsSet = (AppletActionsSet) applet.getCustomData().get("actionsSetKey");

    if (actionsSet == null) {
      dismissMenu();
      if (actionMenuButton != null)
        actionMenuButton.setVisibility(View.GONE);
    } else {

      if (actionMenuButton != null)
        actionMenuButton.setVisibility(View.VISIBLE);

      // A changed set rebuilds the popup only if one was open. A closed popup picks up the new set
      // the next time it opens.
      if (actionsSet.getId() != lastActionsSetId)
        if (dismissMenu())
          showActionsMenu();

      lastActionsSetId = actionsSet.getId();
    }
  }
}
