/*
 * Shows a single checkbox option whose title and identity come from a
 * SettingsItemOptionFragmentTag. create puts the title id into the arguments and sets the tag
 * directly, and the tag is saved and restored through the instance state bundle. The host activity
 * must implement SettingsItemOptionFragmentListener: it supplies the initial checked state and
 * receives each change, identifying the option by this fragment's tag.
 */
package fr.ixsator.android_v2.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

public class SettingsItemOptionFragment extends Fragment implements CheckBox.OnCheckedChangeListener {
	
	private static final String ARG_TITLE = "ARG_TITLE";
	//Key for saving in the SavedInstanceState Bundle
	private static final String SAVED_FRAGMENT_TAG_ID = "SAVED_FRAGMENT_TAG_ID";
	
	/**
	 * Starts as NOT_SUPPORTED until create or a state restore sets the real tag.
	 */
	private SettingsItemOptionFragmentTag fragmentTag = SettingsItemOptionFragmentTag.NOT_SUPPORTED;
	private SettingsItemOptionFragmentListener listener;
	
	public final static SettingsItemOptionFragment create(SettingsItemOptionFragmentTag optionTag) {

		Bundle args = new Bundle();
		// Only the title id goes into the arguments; the tag itself is kept in a field and
		// survives recreation only through onSaveInstanceState.
		args.putInt(ARG_TITLE, optionTag.getTitleId());
		
        SettingsItemOptionFragment settingsItemOptionFragment = new SettingsItemOptionFragment();
        settingsItemOptionFragment.setArguments(args);
        settingsItemOptionFragment.setFragmentTag(optionTag);
        return settingsItemOptionFragment;
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		listener.onChangedOption(this, isChecked);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener interface; any other activity makes this
		// cast throw ClassCastException.
		listener = (SettingsItemOptionFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings__option, container, false);
		Bundle args = getArguments();
		TextView tvTitle = (TextView) view.findViewById(R.id.settings_option_title);
		tvTitle.setText(getActivity().getString(args.getInt(ARG_TITLE)));
		
		if (savedInstanceState != null) {
			// The tag is restored before onRestoreOption runs, so the listener sees the right
			// option after recreation.
			setFragmentTag(SettingsItemOptionFragmentTag.fromId(savedInstanceState.getInt(SAVED_FRAGMENT_TAG_ID)));
		}
		CheckBox cb = (CheckBox) view.findViewById(R.id.settings_option_cb);
		// The initial state is set before the change listener is attached, so restoring it does
		// not call onChangedOption.
		cb.setChecked(listener.onRestoreOption(this));
		cb.setOnCheckedChangeListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Restore the tag from the saved state
        if (savedInstanceState != null) {
			int savedInstanceStateInt = savedInstanceState.getInt(SAVED_FRAGMENT_TAG_ID);
            setFragmentTag(SettingsItemOptionFragmentTag.fromId(savedInstanceStateInt));
		}
    }
	
	public SettingsItemOptionFragmentTag getFragmentTag() {
		return fragmentTag;
	}
	
	public void setFragmentTag(SettingsItemOptionFragmentTag fragmentTag) {
		this.fragmentTag = fragmentTag;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tag's numeric id; fromId turns it back into the enum on restore.
		outState.putInt(SAVED_FRAGMENT_TAG_ID, fragmentTag.getId());
	}
	
	
	public interface SettingsItemOptionFragmentListener {
		void onChangedOption(SettingsItemOptionFragment instance, boolean isChecked);
		boolean onRestoreOption(SettingsItemOptionFragment instance);
	}

}
