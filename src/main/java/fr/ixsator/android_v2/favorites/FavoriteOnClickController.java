/*
 * Gate for favorite actions: isFavoriteAvailable returns true only when DataTool reports a data
 * connection; otherwise it shows an info crouton and returns false.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.Tools;

public class FavoriteOnClickController {
	
	public boolean isFavoriteAvailable(Context context) {
		boolean isFavoriteAvailable = true;

		if (!DataTool.checkDataConnectionState(context)) {
			Tools.showCroutonInCurrentActivity(R.string.favorite_internet_connection_required, Style.INFO, 1000);
			isFavoriteAvailable = false;
		}
		
		return isFavoriteAvailable;
	}
}
