/*
 * Lists the two filter screens. Each one carries the preference-key prefixes for its provider and
 * transport-mode checkboxes, the layout to inflate and a title string resource. FiltersActivity
 * looks a screen up by its name string and builds every checkbox key from these prefixes.
 */
package fr.ixsator.android_v2.settings;

import fr.ixsator.android_v2.R;

public enum FilterType {

	/*
	 * Contains the filters activities, with :
	 *		- the name, 
	 *		- reference to the preferences keys prefixes,
	 *		- the associated layout
	 *		- the title reference
	 */
	HOUR_LINE(1,"HourLine","LINE_FILTER_KEY_ITINERARY_PROVIDER_",R.layout.filters__line_hour_activity,"LINE_FILTERS_KEY_ITINERARY_TRANSPORT_MODE_",R.string.filters_activity_hour_line_title),
	DISRUPTION(2,"Disruption","DISRUPTION_FILTER_PROVIDER_PREFIX",R.layout.filters__line_hour_activity,"DISRUPTOIN_FILTERS_KEY_ITINERARY_TRANSPORT_MODE_",R.string.filters_activity_disruption_title);
	
	private final int id;
	
	private final String name;
	
	private final String providerPrefix;
	private final int filtersLayout;
	private final String modePrefix;
	
	private int title;
	
	FilterType(int id,String name,String providerPrefix,int filtersLayout,String modePrefix,int title){
		this.id = id;
		this.name = name;
		this.providerPrefix = providerPrefix;
		this.filtersLayout = filtersLayout;
		this.modePrefix = modePrefix;
		this.title = title;
	}
	
	/**
	 * Scans values() and compares the name field, not the enum constant name, so "HourLine"
	 * matches and "HOUR_LINE" does not. It returns null when nothing matches, including for a null
	 * argument, because equals(null) is false.
	 */
	public static FilterType fromName(String name){
		for(FilterType filterType:FilterType.values()){
			if(filterType.getName().equals(name)){
				return filterType;
			}
		}
		return null;
	}

	public String getProviderPrefix() {
		return providerPrefix;
	}

	public String getName() {
		return name;
	}

	public int getFiltersLayout() {
		return filtersLayout;
	}

	public String getModePrefix() {
		return modePrefix;
	}
	
	public int getTitle(){
		return title;
	}
	
	
}
