package fr.ixsator.android_v2.applet.data;

/**
 * Holds the data the UI want to render for an applet instance, identified
 * by its signature.
 */
public interface IAppletData {
	
	public ISignature getSignature();
	
	/**
	 * Time of the request that produced this data; used to reject out-of-date responses.
	 */
	public long getRequestTimesamp();
}
