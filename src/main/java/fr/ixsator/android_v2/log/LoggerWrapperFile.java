/*
 * Logger that sends each message both to logcat and to a timestamped line appended to log.txt in
 * the app's files directory. Every level method first calls the matching android.util.Log method,
 * then passes a one-letter level, a tag and the text to a single synchronized write. Errors append
 * the throwable's stack trace to the file text. Nothing reaches the file while the application
 * object or its context is not yet available.
 */
package fr.ixsator.android_v2.log;

import android.content.Context;
import android.util.Log;

import fr.ixsator.android_v2.app.G;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ce logger écrit chaque message, daté, à la fin du fichier log.txt du dossier de fichiers de
 * l'application (stockage externe propre à l'application s'il existe, sinon stockage interne),
 * et le transmet aussi au journal Android.<br>
 * Il n'est utilisé que si le projet active le logger fichier.
 */
public class LoggerWrapperFile implements LoggerWrapper {

	private static final String FILE_NAME = "log.txt";
	private static final String DEFAULT_TAG = "Logger";

	@Override
	public void d(String pClassName, String pMessage) {
		// String.valueOf turns a null message into the text "null", so a null message never
		// reaches Log as null.
		Log.d(pClassName, String.valueOf(pMessage));
		write("D", pClassName, pMessage);
	}

	@Override
	public void i(String pMessage) {
		Log.i(DEFAULT_TAG, String.valueOf(pMessage));
		write("I", DEFAULT_TAG, pMessage);
	}

	@Override
	public void i(String pMessageTag, String pMessage) {
		Log.i(pMessageTag, String.valueOf(pMessage));
		write("I", pMessageTag, pMessage);
	}

	@Override
	public void e(String pClassName, String pMessage, Throwable e) {
		// logcat receives the throwable itself; the file receives its printed stack trace below
		// the message, because write takes only text.
		Log.e(pClassName, String.valueOf(pMessage), e);
		String message = pMessage;
		if (e != null) {
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			message = pMessage + "\n" + stack;
		}
		write("E", pClassName, message);
	}

	/**
	 * Ajoute une ligne au fichier ; une erreur d'écriture est ignorée.
	 */
	private static synchronized void write(String level, String tag, String message) {
		// Before the application object exists, messages go to logcat only.
		Context context = (G.app != null) ? G.app.context : null;
		if (context == null) {
			return;
		}
		// getExternalFilesDir returns null when shared storage is not available; the internal
		// files directory is then used.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// A new formatter on each call, because SimpleDateFormat keeps state; the line starts like
		// "yyyy-MM-dd HH:mm:ss.SSS E/Tag: text".
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		BufferedWriter out = null;
		try {
			// The second FileWriter argument opens the file in append mode, so earlier lines are
			// kept and the file only grows.
			out = new BufferedWriter(new FileWriter(new File(dir, FILE_NAME), true));
			out.append(date).append(' ').append(level).append('/').append(tag).append(": ").append(String.valueOf(message));
			out.newLine();
		} catch (IOException e) {
			// A failed write is reported to logcat only; the caller is never told of it.
			Log.e(DEFAULT_TAG, "Ecriture du fichier de log impossible", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
