/*
 * Holds the state that AppletsManager keeps for one applet: its fixed type and signature, the
 * latest data and status, its position in the list, the time of its latest refresh request, and a
 * free-form map of custom values. Subclasses pick the data and signature types through the generic
 * parameters.
 */
package fr.ixsator.android_v2.applet.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal base class that should be extended by all implementations of IApplet.
 */
public abstract class BaseApplet<D extends IAppletData, S extends ISignature> implements IApplet {
	private final S signature;
	private D data;
	/**
	 * Zero until the first refresh, so any response with a non-negative timestamp is accepted
	 * before then.
	 */
	private long lastRqTimestamp;
	/**
	 * Null until AppletsManager first sets a status.
	 */
	private DataStatus status;
	private int position;
	private Type type;
	private Map<String, Object> customData = new HashMap<>();	
	
	protected BaseApplet(Type type, S signature) {		
		this.type = type;
		this.signature = signature;
	}

	@Override
	public DataStatus getDataStatus() {		
		return status;
	}

	@Override
	public int getPosition() {		
		return position;
	}
	
	/**
	 * Package-private so that only code in this package, such as AppletsManager's renumbering, can
	 * change the position.
	 */
	void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public D getData() {
		return data;
	}
	
	@Override
	public void setData(IAppletData data) {
		// Unchecked cast: data of another class is not caught here and fails only where a D is
		// expected.
		this.data = (D)data;
	}

	public void setDataStatus(DataStatus status) {
		this.status = status;		
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public Map<String, Object> getCustomData() {				
		// Returns the live map, so changes made by callers are kept on the applet.
		return customData;
	}

	public void updateLastRequestTimesamp() {
		lastRqTimestamp = System.currentTimeMillis();		
	}

	public long getLastRequestTimestamp() {		
		return lastRqTimestamp;
	}
	
	@Override
	public S getSignature() {		
		return signature;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		
		// Strips the package from Object's default text, so "a.b.Foo@1f" becomes "Foo@1f (2): "
		// followed by the signature.
		int idx = s.lastIndexOf(".");		
		
		if ( idx != -1) 
		  s = s.substring(idx+1);
		
		return s+" ("+getPosition()+"): "+getSignature();
	}

}
