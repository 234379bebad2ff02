package fr.ixsator.android_v2.applet.data;

import java.util.Map;

/**
 * Interface that must implement all entities that can be displayed on a home
 * 
 * Concrete implementation generally extends BaseApplet.  
 */
public interface IApplet {
	
	/** The current data associated with this IApplet. */
	IAppletData getData();
	
	/** Updates the data associated with this IApplet. Supported argument must match the current getType(). */
	void setData(IAppletData data);
	
	/** Defines various states of the data of given IApplet. The UI is generally responsible of adapting its visual 
	 * layout to each state (changing label to "Refreshing", or grey out the applet... */
	enum DataStatus { 
		/** Used when the data is invalid, typically because errors occured during the data pull */
		INVALID, 
		/** Used when the data pullup is in progress */
		REFRESHING, 
		/** Used when the data was pulled and was valid */
		READY 
	};
	
	/** The status of the associated data pull */
	DataStatus getDataStatus();
	
	/** The position of this IApplet within the dataset */
	int getPosition();
	
	/** The signature used to fetch data from its backend. */
	ISignature getSignature();
	
	/** The type of this IApplet */
	Type getType();
	
	/** 
	 * Additional custom application defined data we need to hold
	 * related to this IApplet. 
	 * */
	Map<String, Object> getCustomData(); 
	
	/** Defines the various types that can be associated with a given IApplet */
	enum Type {
		/**
		 * Ids are not unique: HEADER shares 1 with nothing else, but ids are matched in
		 * declaration order, so the first matching constant wins.
		 */
		UNKNOWN(0),
		HEADER(1),
		PTTRANSIT(1003),
		PARKING(9),
		BIKESTATION(8),
		JOURNEY(1001);
		
		private int id;
		
		private Type(int id) {
			this.id = id;
		}
		
		/**
		 * Unknown ids map to UNKNOWN instead of throwing.
		 */
		public static Type fromId(int id) {
			for (Type type: Type.values()) {
				if (type.id == id)
					return type;
			}
			return Type.UNKNOWN;
		}
		
		public int getId () {
			return this.id;
		}
	};
	
}
