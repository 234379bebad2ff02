/*
 * Prefixes text with the current time, formatted by the app's datetimeall_format string, appends
 * CRLF, and passes the line to writeToFile under filename.
 */
package fr.ixsator.android_v2.tool;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalDebug {
	
	public static void writeToFile(String filename, String text)
	{
	}
	
	public static void logToFile(String filename, String text)
	{
		SimpleDateFormat sf = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
		writeToFile(filename, sf.format(new Date()) + ": " + text + "\r\n");
	}
	
}
