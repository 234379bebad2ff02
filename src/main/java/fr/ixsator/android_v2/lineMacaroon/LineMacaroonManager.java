/*
 * Loads the app's line badge colors once, when the class is first used, and paints them onto
 * TextViews. The static block picks a source by app name: CSV rows for ViaAlsace, the
 * tc_line_macaroon seed array otherwise. It sorts the records into two maps, by line id, or by
 * network when the id is -1. The color getters read these maps and fall back to a black background
 * and white text. loadLineMacaroonOnView applies defaults first, then overrides them with
 * per-network rules. G.app.context must be set before this class loads.
 */
package fr.ixsator.android_v2.lineMacaroon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.csv.CSVFileManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineMacaroonManager {

	private static Context CONTEXT = G.app.context;

	/**
	 * Keys are the decimal string of the line id. A later record with the same id replaces the
	 * earlier one.
	 */
	private static HashMap<String, LineMacaroon> LINE_MACAROON_MAP_BY_LINE_ID = new HashMap<String, LineMacaroon>();
	/**
	 * Holds only records whose line id is -1, keyed by network name. Seeds already have their
	 * whitespace removed by fromStringSeed.
	 */
	private static HashMap<String, LineMacaroon> LINE_MACAROON_MAP_BY_NETWORK = new HashMap<String, LineMacaroon>();
	
	static {
		List<LineMacaroon> lineMacaroons = getLineMacaroonListDependingAppName();
        for (LineMacaroon tcLineMacaroon : lineMacaroons) {
            int lineId = tcLineMacaroon.getLineId();
            if (lineId != -1) {
            	LINE_MACAROON_MAP_BY_LINE_ID.put(String.valueOf(lineId), tcLineMacaroon);
            } else {
            	LINE_MACAROON_MAP_BY_NETWORK.put(tcLineMacaroon.getNetwork(), tcLineMacaroon);
            }
        }
	}
	
	public static LineMacaroon getTCLineMacaroonByLineId(int paramLineId) {
		return LINE_MACAROON_MAP_BY_LINE_ID.get(String.valueOf(paramLineId));
	}

	public static LineMacaroon getTCLineMacaroonByNetwork(String pNetwork) {
		// Whitespace is stripped to match the keys, so "Trains Express Régionaux" finds
		// "TrainsExpressRégionaux". A null network throws NullPointerException here.
		return LINE_MACAROON_MAP_BY_NETWORK.get(pNetwork.replaceAll("\\s", ""));
	}
	
	/**
	 * Falls back to Color.BLACK when there is no record, no color, or Color.parseColor rejects the
	 * string.
	 */
	public static int getTCLineMacaroonBackgroundColorByLineId(int paramLineId) {
        int result = Color.BLACK;
        LineMacaroon tcLineMacaroon = getTCLineMacaroonByLineId(paramLineId);
        if (tcLineMacaroon != null) {
        	String strHexColor = tcLineMacaroon.getHexColorBackground();
        	if (strHexColor != null) {
        		try {
        			int intValueColor = Color.parseColor(strHexColor);
        			result = intValueColor;
        		} catch (IllegalArgumentException e) {
        			result = Color.BLACK;
        			e.printStackTrace();
        		}
        	}
        }
        return result;
	}
	
	/**
	 * Text color follows the background's luminance. Unlike the background getters, this does not
	 * catch exceptions from computeTextColorFromBackgroundColor, so a malformed color reaches the
	 * caller.
	 */
	public static int getTCLineMacaroonTextColorByLineId(int lineId) {
		int result = Color.WHITE;
		LineMacaroon tcLineMacaroon = getTCLineMacaroonByLineId(lineId);
		if (tcLineMacaroon != null) {
			String strHexBackgroundColor = tcLineMacaroon.getHexColorBackground();
			if (strHexBackgroundColor != null) {
				result = computeTextColorFromBackgroundColor(strHexBackgroundColor);
			}
		}
		return result;
	}
	
	public static int getTCLineMacaroonBackgroundColorByNetwork(String pNetwork) {
		int result = Color.BLACK;
		LineMacaroon tcLineMacaroon = getTCLineMacaroonByNetwork(pNetwork);
		if (tcLineMacaroon != null) {
			String strHexColor = tcLineMacaroon.getHexColorBackground();
			if (strHexColor != null) {
				try {
					int intValueColor = Color.parseColor(strHexColor);
					result = intValueColor;
				} catch (IllegalArgumentException e) {
					result = Color.BLACK;
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static int getTCLineMacaroonTextColorByNetwork(String pNetwork) {
		int result = Color.WHITE;
		LineMacaroon tcLineMacaroon = getTCLineMacaroonByNetwork(pNetwork);
		if (tcLineMacaroon != null) {
			String strHexBackgroundColor = tcLineMacaroon.getHexColorBackground();
			if (strHexBackgroundColor != null) {
				result = computeTextColorFromBackgroundColor(strHexBackgroundColor);
			}
		}
		return result;
	}
	
	public static void loadLineMacaroonOnView(TextView view, oLine pLine) {
		// Default colors are resource ids, resolved through getColor below, not color values.
		loadLineMacaroonOnView(view, pLine, false, true, android.R.color.black, android.R.color.white);
	}
	
	public static void loadLineMacaroonOnView(TextView view, oLine pLine, boolean bIsLineNumber, boolean bCenterText) {
		loadLineMacaroonOnView(view, pLine, bIsLineNumber, bCenterText, android.R.color.black, android.R.color.white);
	}

	public static void loadLineMacaroonOnView(TextView view, oLine pLine, boolean bIsLineNumber, boolean bCenterText, int defaultBgColor, int defaultTextColor) {
		if (bIsLineNumber) {
			// measure(0,0) uses unspecified specs, so the measured width is the text's natural
			// width. That width becomes both width and height, giving a square badge.
			view.measure (0,0);
			view.setLayoutParams (new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredWidth(),Gravity.CENTER));
		}
		
		if (bCenterText) {
			view.setGravity(Gravity.CENTER);
		}

		// Defaults are set before any lookup, so the view ends with them whenever no record
		// matches.
		view.setBackgroundColor(CONTEXT.getResources().getColor(defaultBgColor));
		view.setTextColor(CONTEXT.getResources().getColor(defaultTextColor));

		if (pLine != null) {
			// Same app-name test as getLineMacaroonListDependingAppName, so the lookup style
			// matches the source the maps were filled from.
			if (CONTEXT.getResources().getString(R.string.app_name).toLowerCase().contains("vialsace")) {
				LoadViaAlsaceLineMacaroonOnView(pLine, view);
			} else {
				loadTCLLineMacaroonOnView(pLine, view);
			}
		}


	}

	/**
	 * Only the id map is consulted, whatever the line's network.
	 */
	private static void LoadViaAlsaceLineMacaroonOnView(oLine pLine, TextView pView) {
		LineMacaroon lm = getTCLineMacaroonByLineId(pLine.getId());
		if (lm != null) {
			pView.setBackgroundColor(getTCLineMacaroonBackgroundColorByLineId(pLine.getId()));
			pView.setTextColor(getTCLineMacaroonTextColorByLineId(pLine.getId()));
		}
	}

	@SuppressWarnings("deprecation")
	private static void loadTCLLineMacaroonOnView(oLine pLine, TextView pView) {
		String networkName = "";

		oNetwork network = (oNetwork)G.app.getDB().getNetwork (pLine.getNetworkId());
		if (network != null)
			networkName = network.getName();

		oTransportMode tRModetremp = (oTransportMode) G.app.getDB().getTransportMode(pLine.getTransportModeId());
		String transportModeName = "";
		if (tRModetremp != null) {
			transportModeName = tRModetremp.getName();
		}

		// With no network name, for example an unknown network id, the view keeps its default
		// colors.
		if (!networkName.equals("")) {
			if (networkName.equals("STAS")) {
				LineMacaroon tcLineMacroon = getTCLineMacaroonByLineId(pLine.getId());
				if (tcLineMacroon != null) {
					pView.setBackgroundColor( getTCLineMacaroonBackgroundColorByLineId(pLine.getId()) );
					pView.setTextColor( getTCLineMacaroonTextColorByLineId(pLine.getId()) );
				}
			} else if (networkName.equals("TCL")) {
				// In TCL, line "RX" has its own id-keyed color; the other TCL lines share the
				// network color.
				if (pLine.getNumber().equals("RX")) {
					LineMacaroon tcLineMacroon = getTCLineMacaroonByLineId(pLine.getId());
					if (tcLineMacroon != null) {
						pView.setBackgroundColor( getTCLineMacaroonBackgroundColorByLineId(pLine.getId()) );
						pView.setTextColor( getTCLineMacaroonTextColorByLineId(pLine.getId()) );
					}
				} else {
					LineMacaroon tcLineMacroon = getTCLineMacaroonByNetwork(networkName);
					if (tcLineMacroon != null) {
						pView.setBackgroundColor( getTCLineMacaroonBackgroundColorByNetwork(networkName) );

						// Hourstop: for TC, the number panel takes the line color too
						if (((View)pView.getParent()).getId() ==
										(fr.ixsator.android_v2.R.id.hourstop_applet_line_number_panel)) {

							((View)pView.getParent()).setBackgroundColor(
									getTCLineMacaroonBackgroundColorByNetwork(networkName));

							if (pView.getWidth() < ((View)pView.getParent()).getWidth()) {
								pView.setWidth(((View)pView.getParent()).getWidth());
							}
						}

						pView.setTextColor( getTCLineMacaroonTextColorByNetwork(networkName) );
					}
				}
			} else if (networkName.equalsIgnoreCase ("Trains Express Régionaux")) {
				LineMacaroon tcLineMacroon = getTCLineMacaroonByNetwork(networkName);
				if (tcLineMacroon != null) {
					pView.setBackgroundColor( getTCLineMacaroonBackgroundColorByNetwork(networkName) );
					pView.setTextColor( getTCLineMacaroonTextColorByNetwork(networkName) );
				}
				// A line with an empty number gets the label "TER".
				if (pLine.getNumber().equals(""))
					pView.setText("TER");
			} else {
				// Any other network is colored by its name only.
				LineMacaroon tcLineMacroon = getTCLineMacaroonByNetwork(networkName);
				if (tcLineMacroon != null) {
					pView.setBackgroundColor( getTCLineMacaroonBackgroundColorByNetwork(networkName) );
					pView.setTextColor( getTCLineMacaroonTextColorByNetwork(networkName) );
				}
			}
		}
	}

	private static List<LineMacaroon> getLineMacaroonListDependingAppName() {
		List<LineMacaroon> lineMacaroons = new ArrayList<LineMacaroon>();

		// On test si l'application est  ViaAlsace
		if (CONTEXT.getResources().getString(R.string.app_name).toLowerCase().contains("vialsace")) {
			CSVFileManager csvFileManager = new CSVFileManager();

			// CSV records carry an empty network, so every one with an id other than -1 goes to
			// the id map.
			lineMacaroons.addAll(csvFileManager.getColorFromCsvFile());

		} else { // Default configuration
			String[] lineMacaroonsAsString = CONTEXT.getResources().getStringArray(R.array.tc_line_macaroon);
			// Malformed seeds return null and are dropped. The rest keep array order, so later
			// duplicates win in the maps.
			for (String tcLineMacaroonAsText : lineMacaroonsAsString) {
				LineMacaroon lineMacaroon = LineMacaroon.fromStringSeed(tcLineMacaroonAsText);
				if (lineMacaroon != null) {
					lineMacaroons.add(lineMacaroon);
				}
			}
		}

		return lineMacaroons;
	}
	
	private static int computeTextColorFromBackgroundColor(String hexBackgroundColor) {
		// Parsing skips the leading '#'. A non-hex string throws NumberFormatException.
		long hexCol = Long.parseLong(hexBackgroundColor.substring(1), 16); 
		int textColor;
        // For "#RRGGBB", relative luminance of the linearised channels is compared with 0.179.
        // "#FFFF00" gives 0.2126+0.7152=0.9278, so black text; "#0000FF" gives 0.0722, so white
        // text; "#808080" gives about 0.216, so black text.
        if (hexBackgroundColor.length() == 7) {
            // Six digit hex color
        	int r = (int) ((hexCol & 0xFF0000L) >> 16);
        	int g = (int) ((hexCol & 0x00FF00L) >> 8);
        	int b = (int) ((hexCol & 0x0000FFL) >> 0);
        	int threshold = 179;
        	double rf = gammaCorrect(r);
        	double gf = gammaCorrect(g);
        	double bf = gammaCorrect(b);
        	double luminance = 0.2126 * rf + 0.7152 * gf + 0.0722 * bf;
        	if (luminance > (threshold / 1000.)) {
        		textColor = Color.BLACK;
        	} else
        		textColor = Color.WHITE;
        } else if (hexBackgroundColor.length() == 9) {
        	textColor = Color.WHITE;
        } else {
        	throw new IllegalArgumentException("Unknown color");
        }
        return textColor; 
	}
	
	/**
	 * Converts a 0 to 255 sRGB channel to linear light: a straight segment up to 0.03928, a 2.4
	 * power curve above it. For example, 128 becomes 0.502 and then about 0.216.
	 */
	private static double gammaCorrect(int c) {
		double result = c / 255.;
		if (result <= 0.03928) {
			result = result/12.92;
		} else {
			result = Math.pow((result+0.055)/1.055, 2.4);
		}
		return result;
	}
	
}
