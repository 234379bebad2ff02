/*
 * Opens the crowd-sourcing dialogs on a given FragmentManager, replacing any earlier one
 * registered under the same tag. Each create method looks up the previous fragment by tag,
 * dismisses it, then shows a new one under that tag so the next call can find it.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;

public class CrowdSourcingDialogBoxController {

	private final FragmentManager fragmentManager;
	/**
	 * The lookups below depend on these tags, and each tag is used only with its own dialog class,
	 * which keeps the casts valid.
	 */
	private static final String CROWD_SOURCING_SUBMIT_FRAGMENT = "crowdsourcingsubmitfragment";
	private static final String CROWD_SOURCING_CONFIRM_DIALOG  = "CrowdSourcingConfirmDialog";


	public CrowdSourcingDialogBoxController(FragmentManager fragmentManager){
		this.fragmentManager = fragmentManager;
	}

	public void createConfirmAndDenyDialog(CrowdSourcingEvent crowdSourcingEvent) {		
		final CrowdSourcingConfirmDialogBox confirmOrDenyDialog = new CrowdSourcingConfirmDialogBox();

		// Pass the event to the next dialogFragment
		Bundle bundle = new Bundle();
		// The confirm dialog reads the event back under this key and builds nothing if it is not a
		// CrowdSourcingEvent.
		bundle.putParcelable(CrowdSourcingConfirmDialogBox.EXTRA_CROWD_SOURCING_EVENT, crowdSourcingEvent);
		confirmOrDenyDialog.setArguments(bundle);

		// if there already is a fragment, dismiss it to recreate it
		Fragment fragment = fragmentManager.findFragmentByTag(CROWD_SOURCING_CONFIRM_DIALOG);
		// Dismissing before show keeps the old dialog from staying on screen beneath the new one.
		if (fragment != null) {
			CrowdSourcingConfirmDialogBox crowdSourcingDialogBox = (CrowdSourcingConfirmDialogBox) fragment;
			crowdSourcingDialogBox.dismiss();
		}
		confirmOrDenyDialog.setCancelable(true);
		confirmOrDenyDialog.show(fragmentManager, CROWD_SOURCING_CONFIRM_DIALOG);

	}

	public void createSubmitDialog() {
		final CrowdSourcingSubmitDialogBox submitDialog = new CrowdSourcingSubmitDialogBox();
		
		// if there already is a fragment, dismiss it to recreate it
		Fragment fragment = fragmentManager.findFragmentByTag(CROWD_SOURCING_SUBMIT_FRAGMENT);
		// Same replace-then-show as for the confirm dialog; the submit dialog needs no arguments.
		if (fragment != null) {
			CrowdSourcingSubmitDialogBox crowdSourcingDialogBox = (CrowdSourcingSubmitDialogBox) fragment;
			crowdSourcingDialogBox.dismiss();
		}
		submitDialog.setCancelable(true);
		submitDialog.show(fragmentManager, CROWD_SOURCING_SUBMIT_FRAGMENT);
	}

}
