/*
 * Base class for panel row holders: it stores the context and leaves the swipe reaction and the
 * applet binding to subclasses.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import fr.ixsator.android_v2.applet.data.IApplet;

abstract class BaseCommonViewHolder
    extends AbstractSwipeableItemViewHolder {
  protected Context   context;

  public BaseCommonViewHolder(Context context, View itemView) {
    super(itemView);
    // Overrides of initWith run here, before subclass field initializers run. A field they set
    // must have no initializer, or that initializer resets it afterwards.
    initWith(context);
  }

  abstract protected int swipeReactionCompatibility();

  protected void initWith(Context context) {
    this.context = context;
  }

  /**
   * Update values in the view
   */
  abstract protected void update(IApplet applet);

}
