package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;

import fr.ixsator.android_v2.app.G;

/**
 * This class help to forward application parameters (resource IDs, ...)
 * to an HTML page with a JavaScript interface.
 *
 */
public class JSLocalizer{
	/**
	 * Resources object
	 */
	private Resources	res;
	private final Context mContext;

	/**
	 * Create a JS Localizer object
	 * @param c	Current context
	 * @param r Resource object
	 */
	public JSLocalizer(Context c, Resources r) {
		this.res = r;
	    mContext = c;
	}

    /**
     * @param key String resource ID
     * @return corresponding string
     */
    @JavascriptInterface
    public String get(String key) {
    		// An unknown key makes getIdentifier return 0, and getString(0) then throws
    		// Resources.NotFoundException into the JavaScript call.
    		int id = res.getIdentifier(key, "string", mContext.getPackageName());
    		return res.getString(id);
    }

  /**
   * @param dimensDp String dimension in dotDensityPixel
   * @return pixel size with a "px" unit
   */
  @JavascriptInterface
  public String getPixelsFromDp(String dimensDp) {
    // An empty string falls back to 15 dp. Any non-empty value must parse as a float.
    float dimens = 15; //default value
    if(dimensDp.length() > 0) dimens = Float.parseFloat(dimensDp);
    int result = DisplayTools.dpToPixels(mContext, dimens);
    // On screens 1440 px wide or more, the pixel value is halved, e.g. 60 becomes "30px".
    if(G.app.getWidthScreen()>=1440){
    	result = result/2;
    }
    return result+"px";
  }

    /**
     * @param colorResId String resource ID of the color
     * @return corresponding HTML color with a '#' before the css code
     */
    @JavascriptInterface
    public String getHtmlColor(String colorResId) {
      int colorId = res.getIdentifier(colorResId, "color", mContext.getPackageName());
      String style = res.getString(colorId);
      // A 9-character value such as "#ff123456" loses its alpha pair and becomes "#123456". Other
      // lengths are returned unchanged.
      if(style.length() == 9) style = "#" + style.substring(3);
      return style;
    }
}
