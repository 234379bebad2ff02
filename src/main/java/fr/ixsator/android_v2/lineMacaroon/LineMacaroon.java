/*
 * Builds immutable line badge color records, either from a semicolon-separated seed string or from
 * a split CSV row. Both factories return null for null or empty input.
 */
package fr.ixsator.android_v2.lineMacaroon;

import fr.ixsator.android_v2.log.Logger;

import java.util.StringTokenizer;

public class LineMacaroon {

	private final int lineId;
	private final String network;
	private final String hexColorBackground;
	private final String hexTextBackground;

	private LineMacaroon(int pLineId, String pNetwork, String pHexColorBackground, String pHexTextBackground) {
		this.lineId = pLineId;
		this.network = pNetwork;
		this.hexColorBackground = pHexColorBackground;
		this.hexTextBackground = pHexTextBackground;
	}
	
	/**
	 * Strips all whitespace, then reads id;network;background;text in that order and ignores extra
	 * tokens, so "12; TCL ;#FF0000;#FFFFFF" gives id 12 and network "TCL". StringTokenizer skips
	 * empty fields, so "12;;#FF0000;#FFFFFF" yields three tokens, the fourth nextToken throws and
	 * the result is null. A non-numeric id ends the same way.
	 */
	public static LineMacaroon fromStringSeed(String pAsString) {
		LineMacaroon result;

		if (pAsString == null || pAsString.isEmpty()) {
			result = null;
		} else {
			StringTokenizer st = new StringTokenizer(pAsString.replaceAll("\\s", ""), ";");
			
			try {
				int lineId = Integer.valueOf(st.nextToken());
				String network = st.nextToken();
				String hexColorBackground = st.nextToken();
				String hexTextBackground = st.nextToken();
				result = new LineMacaroon(lineId, network, hexColorBackground, hexTextBackground);
			} catch (Exception e) {
				Logger.getLogger().e("TCLineMacaroon", "malformed seed: " + pAsString, e);
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Network is always empty. Only a row of exactly two columns keeps its color; rows of one or
	 * of three or more columns get a null background. A non-numeric id throws
	 * NumberFormatException to the caller.
	 */
	public static LineMacaroon fromCSV(String[] pLineDescription) {
		LineMacaroon result;
		
		if (pLineDescription == null || pLineDescription.length == 0) {
			result = null;
		}else  if (pLineDescription.length == 2) {
			int lineId = Integer.valueOf(pLineDescription[0]);
			// 1 HTML color for line number and line destination
			String strColor = pLineDescription[1];
			result = new LineMacaroon(lineId, "", strColor, "");
		
		} else {
			// no color column: the macaroon has no background color
			int lineId = Integer.valueOf(pLineDescription[0]);
			result = new LineMacaroon(lineId, "", null, "");
		}
		
		return result;
	}

	public int getLineId() {
		return lineId;
	}

	public String getNetwork() {
		return network;
	}

	public String getHexColorBackground() {
		return hexColorBackground;
	}

	public String getHexTextBackground() {
		return hexTextBackground;
	}
}
