package fr.ixsator.android_v2.settings.fragment;

import fr.ixsator.android_v2.R;

/**
 * Each tag pairs a persistent id, saved in the fragment state, with the string resource for its
 * title and the array resource for its values.
 */
public enum SettingsItemChoiceFragmentTag {
	
	/**
	 * NOT_SUPPORTED constant.
	 */
	NOT_SUPPORTED(-1, 0, 0),
	
	/**
	 * BIKE_AND_ME constant.
	 */
	BIKE_AND_ME(0, R.string.wizard_bikes_and_me, R.array.settings_userprofile_bikeandme),
	
	/**
	 * CAR_AND_ME constant.
	 */
	CAR_AND_ME(1, R.string.wizard_cars_and_me, R.array.settings_userprofile_carandme),
	
	/**
	 * WALK_AND_ME constant.
	 */
	WALK_AND_ME(2, R.string.wizard_walking_and_me, R.array.settings_userprofile_walkandme),
	
	/**
	 * PT_AND_ME constant.
	 */
	PT_AND_ME(3, R.string.wizard_pt_and_me, R.array.settings_userprofile_ptandme);
	
	/**
	 * Private constructor.
	 */
	private SettingsItemChoiceFragmentTag(final int settingsItemId, final int titleId, final int possibleValuesId) 
	{
		this.settingsItemId = settingsItemId;
		this.titleId = titleId;
		this.possibleValuesId = possibleValuesId;
	}
	
	/**
	 * Factory methods to create a {@link SettingsItemChoiceFragmentTag} instance according to an unique id.
	 * @param id the unique identifier associated with the tag.
	 * @return the {@link SettingsItemChoiceFragmentTag} instance created.
	 */
	public static SettingsItemChoiceFragmentTag fromId(int id)
	{
		// A linear scan over a few constants. Ids must stay unique, or the first match wins.
		for(SettingsItemChoiceFragmentTag tag: values())
		{
			if (tag.settingsItemId == id)
			{
				return tag;
			}
		}
		return NOT_SUPPORTED;
	}
	
	/**
	 * Accessor for {@link fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragmentTag#settingsItemId} attribute.
	 * @return the id associated with the tag.
	 */
	public int getId() {
		return settingsItemId;
	}
	/**
	 * Accessor for {@link fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragmentTag#titleId} attribute.
	 * @return the titleId attribute value.
	 */
	public int getTitleId() {
		return titleId;
	}
	/**
	 * Accessor for {@link fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragmentTag#possibleValuesId} attribute.
	 * @return the possibleValuesId attribute value.
	 */
	public int getPossibleValuesId() {
		return possibleValuesId;
	}
	/**
	 * settingsItemId is written to saved instance state, so changing the values breaks restoring
	 * state saved earlier.
	 */
	private final int settingsItemId;
	private int titleId;
	private int possibleValuesId;
}
