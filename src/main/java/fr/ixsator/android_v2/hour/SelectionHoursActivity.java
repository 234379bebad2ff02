/*
 * Screen offering two choices, each row opening another hours screen when clicked. Both click
 * listeners go through the private startActivity helper, which clears the shared "new_intent"
 * entry in G, starts the chosen activity for a result and then plays a left transition. The
 * options menu is built by AppActivity from the resource id returned by getMenuLayoutResId.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;

/**
 * Activity screen class
 */
public class SelectionHoursActivity extends AppActivity {

	private ActionBar actionBar;	
	private LinearLayout ll_selectionlinehours;
	private LinearLayout ll_selectionstophours;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectionhours_activity);

		/* ACTIONBAR */
		actionBar	= getActionBar();
		// The bar shows no title text, only the up arrow enabled below.
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayHomeAsUpEnabled(true);

		/* FINDVIEWBYID */

		ll_selectionlinehours			= (LinearLayout) findViewById(R.id.selectionlinehours_item_ll_next);
		ll_selectionstophours			= (LinearLayout) findViewById(R.id.selectionstophours_item_ll_next);

		/* ONCLICKLISTENER */
		ll_selectionlinehours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the line-based hours screen; the stop row below opens the stop-based one.
				startActivity(HourLineActivity.class);
			}
		});
		ll_selectionstophours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(HourStopLineActivity.class);
			}
		});

	}
	@Override
	protected int getMenuLayoutResId() {
		// Supplies menu_simple as the menu resource AppActivity asks for.
		return R.menu.menu_simple;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items of its own; the result is whatever the base class reports.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		return isDisplayed;
	}

	/**
	 * Run an Activity from here
	 * @param intentToBeLaunched The Activity class to be launched
	 */
	private void startActivity(@SuppressWarnings("rawtypes") Class intentToBeLaunched){
		Intent intent	= new Intent(this, intentToBeLaunched);
		// Clears the shared "new_intent" entry in G before every launch, so neither destination
		// sees a value left from an earlier one.
		G.set("new_intent", null);
		// Both destinations use request code 0, so returned results cannot be told apart by that
		// code.
		startActivityForResult(intent, 0);
		// Runs after the launch so the transition applies to the activity just started.
		AnimationTool.leftTransitionAnimation(this);
	}
}
