package fr.ixsator.android_v2.settings.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;

/**
 * Clickable settings row that shows the current value of one choice and opens a single-choice
 * dialog to change it. The host activity must implement SettingsItemChoiceFragmentListener, or
 * onAttach throws ClassCastException.
 */
public class SettingsItemChoiceFragment extends Fragment implements android.view.View.OnClickListener {
	private static final String SAVED_FRAGMENT_TAG_ID = "SAVED_FRAGMENT_TAG_ID";
	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_PVALUES = "ARG_PVALUES";
	private SettingsItemChoiceFragmentListener listener;
	private CharSequence[] possibleValues;
	private TextView settingsChoiceSummary;
	private int currentIndex;
	private SettingsItemChoiceFragmentTag fragmentTag;

	/**
	 * Default constructor
	 */
	public SettingsItemChoiceFragment() {
		super();
		// A fragment recreated by the system through this constructor has no tag until
		// onActivityCreated restores it from the saved state.
		fragmentTag = SettingsItemChoiceFragmentTag.NOT_SUPPORTED;
	}

	/**
	 * Factory method to create a new {@link SettingsItemChoiceFragment} instance
	 * @param tag the tag to create instance for.
	 * @return the SettingsItemChoiceFragment created instance. 
	 */
	public static final SettingsItemChoiceFragment create(final SettingsItemChoiceFragmentTag tag) {
		// The title and value-array ids go into the arguments, so they survive recreation. The tag
		// itself is saved separately in onSaveInstanceState.
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, tag.getTitleId());
		args.putInt(ARG_PVALUES, tag.getPossibleValuesId());
		SettingsItemChoiceFragment fragment = new SettingsItemChoiceFragment();
		fragment.setArguments(args);
		fragment.setFragmentTag(tag);
		return fragment;
	}

	
	/**
	 * Event triggered on fragment clicked.
	 */
	@Override
	public void onClick(final View v) {
		AlertDialog.Builder builder;

		// si demandé dans la config projet, activation du theme custom de la boite de dialog
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		if (isCustomDialogActivated) {
			// creation d'un alert dialog Builder pour le theme custom
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		
		builder.setSingleChoiceItems(
				possibleValues, 
				currentIndex, 
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						// The index is stored before the listener is notified, and the view is
						// refreshed after, so the summary shows what was reported.
						currentIndex = which;
						//Select new choice in global App
						listener.onChangedChoice(SettingsItemChoiceFragment.this, which);
						
						//Show new choice in current view
						updateCurrentChoiceInView();
						
						//Close dialog
						dialog.dismiss();
					}
				})
				;
		
		builder.setTitle(((TextView)v.findViewById(R.id.settings_choices_summary_title)).getText());
		AlertDialog dialog =  builder.showAccessible();
	
		//si demandé dans la config du projet, utilisation de la couleur pour accent du titre de la dalog reussite
		if(isCustomDialogActivated) {
			//recuperation de la ligne plit dans le popup
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
	        View titleDivider = dialog.findViewById(titleDividerId);
	        if (titleDivider != null) {
	        	//changement de la couleur de la barre du separateur du dialog
	        	titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
	        }
		}
	}

	/**
	 * Event triggered when the fragment is attached to her activity.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		listener = (SettingsItemChoiceFragmentListener) activity;
	}

	/**
	 * Event triggered on fragment creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Event triggered on fragment view creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings__choices_summary, container, false);
		Bundle args = getArguments();
		
		((TextView)view.findViewById(R.id.settings_choices_summary_title)).setText(getActivity().getString(
				args.getInt(ARG_TITLE)));
		
		view.setOnClickListener(this);
		
		settingsChoiceSummary = (TextView) view.findViewById(R.id.settings_choices_summary_choice);
		
		return view;
	}
	
	/**
	 * Event triggered on fragment resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Event triggered when activity has created.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// restauration de la sauvegarde de l'etat precedemment memorisé
		if (savedInstanceState != null) { 
			int savedInstanceStateInt = savedInstanceState.getInt(SAVED_FRAGMENT_TAG_ID);
			// The tag is restored before the listener is asked for the choice, because the
			// listener uses the tag to tell which setting to restore.
			setFragmentTag(SettingsItemChoiceFragmentTag.fromId(savedInstanceStateInt));
		} 
		Bundle args = getArguments();
		possibleValues = getActivity().getResources().getTextArray(args.getInt(ARG_PVALUES));
		
		CharSequence choice = listener.onRestoreChoice(this);
		
		// The index defaults to the first value when the stored choice is null or matches none of
		// the possible values. For example, "x" against {"a","b"} gives index 0.
		currentIndex = 0;
		if (null != choice)
		{
			for (int i = 0; i < possibleValues.length; i++) {
				// Search the choice in possible choices
				if (choice.equals(possibleValues[i])) {
					currentIndex = i;
					break;
				}
			}
		}
		
		updateCurrentChoiceInView();
	}

	/**
	 * Accessor for {@link fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragment#fragmentTag} attribute.
	 * @return the fragmentTag attribute value.
	 */
	public SettingsItemChoiceFragmentTag getFragmentTag() {
		return fragmentTag;
	}

	/**
	 * Mutator for {@link fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragment#fragmentTag}.
	 * @param fragmentTag the fragmentTag to set
	 */
	public void setFragmentTag(SettingsItemChoiceFragmentTag fragmentTag) {
		this.fragmentTag = fragmentTag;
	}
	
	/**
	 * Event triggered when the activity is recreating, to save the activity's dynamic state. 
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Sauvegarde de l'état courant de l'application
		outState.putInt(SAVED_FRAGMENT_TAG_ID, fragmentTag.getId());
	}

	/**
	 * Update the choice in the view.
	 */
	private void updateCurrentChoiceInView() {
		// currentIndex always comes from a match in possibleValues or from 0, so an empty array
		// would throw here.
		CharSequence choice = possibleValues[currentIndex];
		settingsChoiceSummary.setText(choice);
	}

	public interface SettingsItemChoiceFragmentListener {

		public void onChangedChoice(SettingsItemChoiceFragment source, int selectIndex);

		public CharSequence onRestoreChoice(SettingsItemChoiceFragment source);
	}

	
}
