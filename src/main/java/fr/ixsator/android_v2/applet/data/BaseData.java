/*
 * Immutable base for fetched data, pairing the signature it answers with the request timestamp
 * that AppletsManager compares to discard stale responses.
 */
package fr.ixsator.android_v2.applet.data;

/**
 * Base class for all IAppletData implementations
 */

public abstract class BaseData implements IAppletData {

	private final ISignature signature;
	private final long rqTimeStamp;
		
	public BaseData(ISignature signature, long rqTimeStamp) {
		this.signature = signature;
		this.rqTimeStamp = rqTimeStamp;
	}
	
	@Override
	public ISignature getSignature() {
		return signature;
	}

	@Override
	public long getRequestTimesamp() {
		return rqTimeStamp;
	}

}
