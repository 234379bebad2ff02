package fr.ixsator.android_v2.log;

/**
 * Logging abstraction, so that logs can be withdrawn from release versions 
 * of the project.
 *
 */
public interface LoggerWrapper {
	/**
	 * Debug message tagged with the calling class name.
	 */
	public void d(String pClassName, String pMessage);
	public void i(String pMessage);
	public void i(String pMessageTag, String pMessage);
	/**
	 * Error with its cause; implementations may drop it.
	 */
	public void e(String pClassName, String pMessage, Throwable e);
}
