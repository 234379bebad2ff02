package fr.ixsator.android_v2.applet.data;

import java.util.Collection;

/**
 * Base class for IAppletDataProvider implementations, keeping the delegate
 * and the time of the last fetch request.
 */
public abstract class BaseDataProvider implements IAppletDataProvider {
	/**
	 * Time of the last fetchData call; subclasses must call super.fetchData to keep it up to date.
	 */
	private long rqTimestamp;
	private final Delegate delegate;
	
	protected BaseDataProvider(Delegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void fetchData(Collection<ISignature> signatures, FetchMode fetchMode) {
		rqTimestamp = System.currentTimeMillis();
	}	

	protected Delegate getDelegate() {
		return delegate;
	}

	/**
	 * Defaults to a light provider, so applets are fetched with ALL_DATA directly.
	 */
	@Override
	public boolean performsHeavyFetch() {		
		return false;
	}

	public long getRequestTimestamp() {
		return rqTimestamp;
	}
}
