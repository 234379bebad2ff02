/*
 * Maps stored integer ids to retry modes and tells how each mode relaxes transport-mode filtering.
 * fromId falls back to NO_RETRY for an unknown id. Any id above 0 allows retries and ignores mode
 * filters, and only RETRY_UNTIL_RESULT stops at the first result.
 */
package fr.ixsator.android_v2.journey;

public enum JourneyRetryMode {
	
	NO_RETRY(0),
	RETRY_UNTIL_RESULT(1),
	RETRY_ALL(2),
	RETRY_TC(3),
	RETRY_PURE_TC(4);
	
	private final int id;
	
	private JourneyRetryMode(int id) {
		this.id = id;
	}
	
	public static JourneyRetryMode fromId(int id) {
		for (JourneyRetryMode mode : JourneyRetryMode.values()) {
			if (mode.id == id) {
				return mode;
			}
		}
		return NO_RETRY;
	}
	
	public boolean allowsRetries() {
		return id > 0;
	}
	
	/**
	 * Id 0 gives false; RETRY_TC gives true for mode codes 0, 4–7 and 11–14; RETRY_PURE_TC gives
	 * true for 0, 13 and 14; RETRY_UNTIL_RESULT and RETRY_ALL give true for every code.
	 */
	public boolean ignoreFilterForMode(int mode) {
		boolean b = false;
		if (id == 0) {
			
  		}
  		else if (id == 3){
  			switch(mode) {
  				case 0:
  	        	case 4:
  	        	case 5:
  	        	case 6:
  	        	case 7:
  	        	case 11:
  	        	case 12:
  	        	case 13:
  	        	case 14:
  	        		b = true;
  	        	break;
  	        	default:
  	        		b = false;
  	        	break;
      		}		
  		}
  		else if (id == 4 || id == 5){
  			switch(mode) {
  				case 0:
  	        	case 13:
  	        	case 14:
  	        		b = true;
  	        	break;
  	        	default:
  	        		b = false;
  	        	break;
      		}		
  		}
  		else {
  			b = true;
  		}
		return b;
	}

	/**
	 * Only RETRY_TC (codes 0, 4–7 and 11–14) and RETRY_PURE_TC (code 0 only) restrict modes; every
	 * other retry mode allows all codes.
	 */
	public boolean allowMode(int mode) {
		boolean b = true;
		if (id == 3) {
      		switch(mode) {
    			case 0:
	        	case 4:
	        	case 5:
	        	case 6:
	        	case 7:
	        	case 11:
	        	case 12:
	        	case 13:
	        	case 14:
	        		b = true;
	        	break;
	        	default:
	        		b = false;
	        	break;
    		}		
      	}
      	else if (id == 4) {
      		switch(mode) {
    			case 0:
	        		b = true;
	        	break;
	        	default:
	        		b = false;
	        	break;
    		}		
      	}
		return b;
	}

	public boolean ignoreTransportModeFilters() {
		return id > 0;
	}
	
	public boolean stopAfterOneResultIsFound() {
		return id == 1;
	}
}
