/*
 * Starts activities for a result and plays a slide transition afterwards. Every launch first
 * clears the global "new_intent" value. The overloads differ only in flags, extras, request code
 * and animation direction; the defaults are no flag change, request code 0 and the left animation.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;

public class IntentUtils {
	public static void callExplicitIntentWithExtraBundle(Activity pActivity, Class<?> pToCall, Bundle pInfoBunble) {
		// A flags value of -1 means the flags of the created intent are left as they are.
		callExplicitIntentWithExtraBundle(pActivity, pToCall, -1, pInfoBunble, 0);
	}
	
	public static void callExplicitIntentWithExtraBundle(Activity pActivity, Class<?> pToCall, int pFlags, Bundle pInfoBundle) {
		callExplicitIntentWithExtraBundle(pActivity, pToCall, pFlags, pInfoBundle, 0);
	}
	
	public static void callExplicitIntentWithExtraBundle(Activity pActivity, Class<?> pToCall, int pFlags, Bundle pInfoBundle, int requestCode) {
		Intent i = Tools.createIntentByPackage(pActivity, pToCall);
		G.set("new_intent", null);
		if (pFlags >= 0) {
			// setFlags replaces every flag the created intent already had, so passing 0 clears
			// them all.
			i.setFlags(pFlags);
		}
		i.putExtras(pInfoBundle);
		pActivity.startActivityForResult(i, requestCode);
		
		// The bundle variants always play the left animation; there is no right-animation option
		// for them.
		AnimationTool.leftTransitionAnimation(pActivity);
	}
	public static void callExplicitIntent(Activity pActivity, Class<?> pToCall) {
		callExplicitIntent(pActivity, pToCall, 0,false);
	}
	
	public static void callExplicitIntent(Activity pActivity, Class<?> pToCall, boolean pRightAnimation) {
		callExplicitIntent(pActivity, pToCall, 0,pRightAnimation);
	}

	public static void callExplicitIntent(Activity pActivity, Class<?> pToCall, int requestCode) {
		callExplicitIntent(pActivity, pToCall, requestCode,false);
	}
	
	public static void callExplicitIntent(Activity pActivity, Class<?> pToCall, int requestCode, boolean pRightAnimation) {
		Intent i = Tools.createIntentByPackage(pActivity, pToCall);
		G.set("new_intent", null);

		pActivity.startActivityForResult(i, requestCode);


		
		// Callers pass true for the right animation, as LegendActivity does when it goes back to
		// the home screen.
		if(pRightAnimation){
		    AnimationTool.rightTransitionAnimation(pActivity);
		} else {
			AnimationTool.leftTransitionAnimation(pActivity);
		}


	}
}
