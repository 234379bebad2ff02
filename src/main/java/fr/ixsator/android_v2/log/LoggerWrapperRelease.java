package fr.ixsator.android_v2.log;

/**
 * This logger discards every message.<br>
 * This logger should be used in release version.
 *
 */
public class LoggerWrapperRelease implements LoggerWrapper {
	@Override
	public void d(String pClassName, String pMessage) {
	}
	
	@Override
	public void i(String pMessage) {
	}
	
	@Override
	public void i(String pMessageTag, String pMessage) {
	}
	
	@Override
	public void e(String pClassName, String pMessage, Throwable e) {
	}
}
