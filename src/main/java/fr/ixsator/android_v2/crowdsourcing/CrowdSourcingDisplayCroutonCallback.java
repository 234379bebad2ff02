/*
 * Reports each crowd-sourcing outcome to the user as a crouton in the current activity. Successes
 * use Style.INFO and errors use Style.ALERT, each with the message resource for that action and
 * outcome and a duration of 1000 passed to Tools.
 */
package fr.ixsator.android_v2.crowdsourcing;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Holds no state, so a single instance can serve any number of controllers.
 */
public class CrowdSourcingDisplayCroutonCallback implements CrowdSourcingCallback {

	@Override
	public void onSubmitSuccess() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_submit_success, Style.INFO, 1000);
	}

	@Override
	public void onSubmitError() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_submit_error, Style.ALERT, 1000);
	}

	@Override
	public void onConfirmSuccess() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_confirm_success, Style.INFO, 1000);
	}

	@Override
	public void onConfirmError() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_confirm_error, Style.ALERT, 1000);
	}

	@Override
	public void onDenySuccess() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_deny_success, Style.INFO, 1000);
	}

	@Override
	public void onDenyError() {
		Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_deny_error, Style.ALERT, 1000);
	}
}
