/*
 * Public base class for panel view holders; it takes the popup-menu action handling rather than
 * the swipe buttons.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder
  extends BaseMenuViewHolder {

  public BaseViewHolder(Context context, View itemView) {
    super(context, itemView);
  }
}
