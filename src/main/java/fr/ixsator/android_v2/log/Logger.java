package fr.ixsator.android_v2.log;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

/**
 * This class allows to choose an implementation of the Logger.
 *
 */
public class Logger {
	/**
	 * Indicate if the FILE_LOGGER is available.
	 */
	private static boolean isFileLoggerEnabled = false;
	
	/**
	 * @return A new release {@link LoggerWrapper}, which discards every message.
	 */
	public static LoggerWrapper getLogger() {
		LoggerWrapper result =  null;
		result = new LoggerWrapperRelease();
		
		return result;
	}
	
	/**
	 * @return A file {@link LoggerWrapper} if the file logger is activated in the project's 
	 * configuration, a release {@link LoggerWrapper} otherwise.
	 */
	public static LoggerWrapper getFileLogger() {
		LoggerWrapper result = null;
		
		// The flag is re-read from resources on every call, so each call reflects the current
		// configuration.
		isFileLoggerEnabled = G.app.context.getResources().getBoolean(R.bool.specific_project_file_logger_activated);
		if (isFileLoggerEnabled) {
			result = new LoggerWrapperFile();
		} else {
			result = new LoggerWrapperRelease();
		}
		
		return result;
	}
}
