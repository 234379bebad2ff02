/*
 * Defines six callbacks, a success and an error for each of submitting, confirming and denying a
 * crowd-sourced event. NO_OP is a shared implementation whose methods only write an info log line,
 * for callers that need no feedback.
 */
package fr.ixsator.android_v2.crowdsourcing;

import fr.ixsator.android_v2.log.Logger;

public interface CrowdSourcingCallback {
	//Callback Methods
	public void onSubmitSuccess();
	public void onSubmitError();
	public void onConfirmSuccess();
	public void onConfirmError();
	public void onDenySuccess();
	public void onDenyError();
		
	/**
	 * Holds no state, so this one instance can be shared; the controller factory passes it to the
	 * mock controller.
	 */
	public static final CrowdSourcingCallback NO_OP = new CrowdSourcingCallback() {

		@Override
		public void onSubmitSuccess() {
			Logger.getLogger().i("# CrowdSourcingCallback", "onSubmitSuccess()");
		}

		@Override
		public void onSubmitError() {
			Logger.getLogger().i("# CrowdSourcingCallback", "onSubmitError()");			
		}

		@Override
		public void onConfirmSuccess() {
			Logger.getLogger().i("# CrowdSourcingCallback", "onConfirmSuccess()");			
		}

		@Override
		public void onConfirmError() {
			Logger.getLogger().i("# CrowdSourcingCallback", "onConfirmError()");			
		}

		@Override
		public void onDenySuccess() {
			Logger.getLogger().i("# onDenySuccess", "onConfirmSuccess()");
		}

		@Override
		public void onDenyError() {
			Logger.getLogger().i("# onDenyError", "onConfirmSuccess()");
		}
	};
}
