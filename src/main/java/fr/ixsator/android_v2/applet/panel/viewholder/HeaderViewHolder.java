/*
 * Fills a header row's title from a string-resource template, substituting the panel's section
 * count.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.header.HeaderData;
import fr.ixsator.android_v2.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

public class HeaderViewHolder
    extends BaseViewHolder {
  private static final String TAG = HeaderViewHolder.class.getSimpleName();
  private TextView title;

  public HeaderViewHolder(Context context, ViewGroup parent) {
    super(context, LayoutInflater.from(context).inflate(R.layout.header_applet, parent, false));
  }

  @Override
  protected void initWith(Context context) {
    super.initWith(context);
    title = (TextView) itemView.findViewById(R.id.header_applet_title);
  }

  @Override
  public void update(IApplet applet) {
    // Only READY header data updates the title; other data or status keeps the old text.
    // super.update is not called, so this holder never updates the inherited action button.
    if (applet.getData() instanceof HeaderData) {
      if (applet.getDataStatus() == IApplet.DataStatus.READY) {
        String titleTemplate = context.getString(((HeaderData) applet.getData()).getTitle());
        Map<String, String> valuesMap = new HashMap<>();

        Integer sectionCount = (Integer) applet.getCustomData().get("panelSectionCount");

        // A missing panelSectionCount becomes "0" rather than leaving the placeholder.
        valuesMap.put("sectionCount", sectionCount != null ? sectionCount.toString() : "0");

        Logger.getLogger().d(TAG, "update section count on " + applet.getPosition() + "=" + sectionCount);

        // StrSubstitutor replaces ${sectionCount} in the template. For example, "${sectionCount}
        // sections" with a count of 3 becomes "3 sections".
        title.setText(new StrSubstitutor(valuesMap).replace(titleTemplate));
      }
    }
  }
}
