/*
 * Shows the planned detailed journeys read from the app database and routes a tap to their stored
 * detail. When the database reports a journey out of date, a yes/no prompt comes first and can
 * re-plan it instead. Re-planning needs a data connection: it saves the detailed-journey ID and
 * the journey ID under two settings keys and opens JourneyActivity with the journey ID. Without a
 * connection a no-connection dialog is shown. A boolean resource picks custom dialogs or
 * accessible AlertDialogs. The list is reloaded on every resume, and the activity stays registered
 * in G under its class name until it leaves.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.JourneyDetailedPlannedAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class JourneyDetailedPlannedActivity extends AppActivity
{
	/**
	 * Request code checked in onActivityResult: a result for it either ends the app or forwards
	 * code 140 to this activity's caller.
	 */
	private static final int WANT_TO_CALL_IN = 0;
	private ListAdapter adapter;
	private ListView lv_journeys;
	/**
	 * Shared database handle taken from G.app. It serves the list, the out-of-date check and the
	 * menu counts.
	 */
	private SmartmovesDB DB;
	/**
	 * Both context and activity hold this instance. The anonymous listeners below use them instead
	 * of a qualified outer reference.
	 */
	private Context context;
	private Activity activity;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeydetailed_planned_activity);

		context = this;
		activity = this;

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Registers this instance in G under its class name. onBackPressed and finishAndResult
		// delete the same key.
		G.set(getClass().getName(), this);

		DB = G.app.getDB();

		// The cleanup runs before init reads the planned list, so the first list is built after
		// it.
		DB.cleanJourneysDetailedPlanned();

		init();
	}

	private void init()
	{
		initComponents();
	}

	private void initComponents()
	{
		lv_journeys = (ListView) findViewById(R.id.journeydetailed_planned_activity_lv);

		// Read once and captured by the click listener, so the dialog style is fixed while this
		// listener is installed.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

		// The adapter starts with the database rows as they are now; onResume refills this same
		// adapter later.
		adapter = new JourneyDetailedPlannedAdapter(this, R.layout.journeydetailed_planned_display, G.app.getDB().getAllJourneysDetailedPlannedAsList());
		lv_journeys.setAdapter(adapter);
		lv_journeys.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
			{
				final oJourneyDetailed journeyDetailed = (oJourneyDetailed) adapterView.getItemAtPosition(position);

				final Bundle infoBundle = new Bundle();
				// getId is the planned detailed-journey ID, used for the detail screen and the
				// out-of-date check. getJourneyId, used only when re-planning, is a separate ID.
				final int journeyId = journeyDetailed.getId();
				// Both the current path and the declined-reload path open the detail screen with
				// this bundle under the "journeydetailed_id" key.
				infoBundle.putInt("journeydetailed_id", journeyId);

				if (isCustomDialogActivated)
				{
					// Built up front but shown only when the user accepts the reload and no data
					// connection is found.
					final DialogUpdate d = new DialogUpdate(context, R.string.internet_access_journey_planned, R.string.internet_access_journey_planned_message, 0, R.string.dialog_popup_ok);
					// Only out-of-date journeys get the reload prompt; current ones open the
					// stored detail directly.
					if (DB.isJourneyOutOfDate(journeyId)) // périmé
					{
						final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.reload_journey_planned, R.string.reload_journey_planned_message, R.string.dialog_popup_no,
								R.string.dialog_popup_yes);
						dialogYesNo.setActionYes(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (dialogYesNo.getDialog() != null)
									dialogYesNo.getDialog().dismiss();

								// The reload runs only when a connection is reported. Otherwise d
								// is shown and the user stays on this list.
								if (DataTool.checkDataConnectionState(context)) // connexion à Internet OK
								{
									Bundle infobunbleJourney = new Bundle();

									infobunbleJourney.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journeyDetailed.getJourneyId());
									// Both settings are written before JourneyActivity starts: the
									// first holds the detailed-journey ID, the second the journey
									// ID.
									SettingsManager.saveInt(context, "SETTINGS_JOURNEY_DETAILED_PLANNED_ID", journeyDetailed.getId());
									SettingsManager.saveInt(context, "SETTINGS_KEY_AUTOMATIC_PLAN", journeyDetailed.getJourneyId());
									IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyActivity.class, infobunbleJourney);
								}
								else
									d.show();
							}
						});
						dialogYesNo.setActionNo(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (dialogYesNo.getDialog() != null)
									dialogYesNo.getDialog().dismiss();

								// Declining the reload still opens the stored detail of the
								// out-of-date journey.
								IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class, infoBundle);
							}
						});
						dialogYesNo.show();
					}
					else
					{
						IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class, infoBundle);
					}
				}
				else
				{
					// Built up front and shown only on the yes path when no data connection is
					// found.
					final AlertDialog dialogInternetAccess = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.internet_access_journey_planned)
							.setMessage(R.string.internet_access_journey_planned_message).setPositiveButton(R.string.Ok, null).createAccessible();

					if (DB.isJourneyOutOfDate(journeyId))
					{
						// Same choice as the custom branch, built with the standard builder: the
						// positive button re-plans and the negative one opens the stored detail.
						new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.reload_journey_planned)
								.setMessage(R.string.reload_journey_planned_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										if (dialog != null)
										{
											dialog.dismiss();
										}
										if (DataTool.checkDataConnectionState(context)) // connexion à Internet OK
										{
											Bundle infobunbleJourney = new Bundle();

											infobunbleJourney.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journeyDetailed.getJourneyId());
											SettingsManager.saveInt(context, "SETTINGS_JOURNEY_DETAILED_PLANNED_ID", journeyDetailed.getId());
											SettingsManager.saveInt(context, "SETTINGS_KEY_AUTOMATIC_PLAN", journeyDetailed.getJourneyId());
											IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyActivity.class, infobunbleJourney);
										}
										else
											dialogInternetAccess.show();
									}
								}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										if (dialog != null)
										{
											dialog.dismiss();
										}
										IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class, infoBundle);
									}
								}).show();
					}
					else
					{
						IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class, infoBundle);
					}
				}
			}
		});
		// When the database returns no planned journeys, the list shows this empty-text view
		// instead.
		lv_journeys.setEmptyView(findViewById(R.id.journeydetailed_planned_activity_tv_empty));
	}

	@Override
	public void onResume()
	{

		super.onResume();
		log("onResume");

		// Removes the "new_intent" entry from G on every resume.
		G.del("new_intent");

		// The cleanup runs again before the reload, so the refreshed list is read after it.
		DB.cleanJourneysDetailedPlanned();

		// With an adapter already set, the else branch clears it and refills it from the database,
		// keeping the listener installed in initComponents.
		if (adapter == null)
		{
			adapter = new JourneyDetailedPlannedAdapter(this, R.layout.journeydetailed_planned_display, G.app.getDB().getAllJourneysDetailedPlannedAsList());
			lv_journeys.setAdapter(adapter);
			// This listener opens the detail directly, without the out-of-date check done by the
			// listener in initComponents.
			lv_journeys.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
				{
					final oJourneyDetailed journeyDetailed = (oJourneyDetailed) adapterView.getItemAtPosition(position);

					final Bundle infoBundle = new Bundle();
					infoBundle.putInt("journeydetailed_id", journeyDetailed.getId());
					IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class, infoBundle);
				}
			});
			lv_journeys.setEmptyView(findViewById(R.id.journeydetailed_planned_activity_tv_empty));
		}
		else
		{
			((JourneyDetailedPlannedAdapter) adapter).clear();
			((JourneyDetailedPlannedAdapter) adapter).addAll(G.app.getDB().getAllJourneysDetailedPlannedAsList());
		}

	}

	@Override
	public void onBackPressed()
	{
		// Deletes the G entry added in onCreate, then finishes; the right transition plays after
		// finish.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only WANT_TO_CALL_IN is handled; results for other request codes are ignored.
		switch (requestCode)
		{

			case WANT_TO_CALL_IN:
			{

				if (resultCode == Activity.RESULT_OK)
				{
					// RESULT_OK ends the whole app through finishApp(false).
					finishApp(false);
				}
				else if (resultCode == 140)
				{
					// Result code 140 and its data are passed on unchanged to whoever started this
					// activity.
					finishAndResult(140, data);
				}
				break;

			}
		}
	}

	private void finishAndResult(int resultCode, Intent data)
	{
		G.del(getClass().getName());
		// Inside a parent activity the result is set on the parent instead of on this activity.
		if (this.getParent() == null)
			setResult(resultCode, data);
		else
			this.getParent().setResult(resultCode, data);

		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId()
	{
		// Menu resource handed to AppActivity through this override.
		return R.menu.menu_journeydetailed_planned_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean res = super.onCreateOptionsMenu(menu);

		// Runs after the base class has built the menu, so the recent item is adjusted on the
		// finished menu.
		JourneyActivity.manageRecentVisibility(menu);

		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		if (itemId == R.id.menu_exit_application)
		{
			finishApp();
			return true;
		}
		// Both refresh items are consumed here without any action.
		if (itemId == R.id.menu_journeydetailed_refresh || itemId == R.id.refresh)
		{
			return true;
		}

		if (itemId == R.id.journey)
		{
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);
			return true;
		}
		else if (itemId == R.id.journey_recent)
		{
			// The count uses the same item limit and retain time as the history query in
			// showRecentsInDialog. A zero count shows an info crouton for 4000 ms instead of the
			// dialog.
			if (DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0)
			{
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
			}
			else
			{
				showRecentsInDialog();
			}

			return true;
		}
		else if (itemId == R.id.journey_favorite)
		{
			// With no favorites, an info crouton shows for 4000 ms instead of the dialog.
			if (DB.getFavoriteJourneysCount() == 0)
			{
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
			}
			else
			{
				showFavoritesInDialog();
			}

			return true;
		}
		else if (itemId == R.id.share)
		{
			// Shares an image of the window's root view, with the standard subject and message
			// strings.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
			return true;
		}
		else if (itemId == R.id.settings)
		{
			// A boolean resource chooses between the journey-specific settings screen and the
			// general one.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey))
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			else
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			return true;
		}
		else if (itemId == R.id.welcome_screen)
		{
			// Clears the activities tracked by G.app before opening the home screen.
			G.app.clearAllActivities();

			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			return true;
		}
		else
		{

			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Lists recent journeys, limited by the item-count resource and the retain-time setting, in a
	 * list dialog. Picking one opens JourneyActivity with that journey's ID and closes the dialog.
	 */
	private void showRecentsInDialog()
	{
		AlertDialog.Builder builder;
		Context mContext = context;

		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated); //Afficher la popup avec la thématique du client
		if (isCustomDialogActivated)
		{
			// The custom theme is applied by wrapping the context, so the builder inflates the
			// dialog with CustomDialogTheme.
			builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.CustomDialogTheme));
		}
		else
		{
			//L'indication est donnée que je cherche à construire une nouvelle popup de type AlertDialog que je nommerai builder
			builder = new AlertDialog.Builder(mContext);
		}

		builder.setTitle(R.string.journey_activity_recent_dialog_title);

		final ListView lv_favorites = new ListView(this);
		// History journeys are wrapped as oFavoriteJourney with only the ID and the HISTORY source
		// set, so the favorites dialog adapter can show them.
		final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();

		List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
		for (oJourney j : journeys)
		{
			oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}

		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		builder.setView(lv_favorites);

		// Générer la popup et l'afficher
		final AlertDialog dialog = builder.createAccessible();
		// The adapter and listener are attached after createAccessible, because the listener needs
		// the final dialog reference to dismiss it.
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getId());
				// JourneyActivity is started first; the dialog is then dismissed only if it is
				// still showing.
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyActivity.class, infoBundle);

				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		});
		dialog.show();

		//Colorer le trait de séparation entre le titre et le contenu de la popup avec le thème personnalisé
		if (isCustomDialogActivated)
		{
			// The divider is looked up by its platform name after show(). When the view is not
			// found, findViewById gives null and the recoloring is skipped.
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);

			if (titleDivider != null)
			{
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	/**
	 * Same flow as showRecentsInDialog, but lists every favorite journey from the database, with
	 * no count or time limit.
	 */
	private void showFavoritesInDialog()
	{
		AlertDialog.Builder builder;
		Context mContext = context;

		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated); //Afficher la popup avec la thématique du client
		if (isCustomDialogActivated)
		{
			builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.CustomDialogTheme));
		}
		else
		{
			//L'indication est donnée que je cherche à construire une nouvelle popup de type AlertDialog que je nommerai builder
			builder = new AlertDialog.Builder(mContext);
		}

		builder.setTitle(R.string.journey_activity_favorite_dialog_title);

		final ListView lv_favorites = new ListView(this);

		final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();

		// The favorites are copied into a list that this dialog's adapter alone holds.
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());

		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		builder.setView(lv_favorites);

		// Générer la popup et l'afficher
		final AlertDialog dialog = builder.createAccessible();
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				Bundle infoBundle = new Bundle();
				// The favorite's getId is sent as the journey ID extra, the same key used for
				// recent journeys.
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", fj.getId());
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedPlannedActivity.this, JourneyActivity.class, infoBundle);

				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		});
		dialog.show();

		//Colorer le trait de séparation entre le titre et le contenu de la popup avec le thème personnalisé
		if (isCustomDialogActivated)
		{
			// Same divider recoloring as in showRecentsInDialog, skipped when the view is not
			// found.
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);

			if (titleDivider != null)
			{
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean keyPressed = false;

		// The back key goes through onBackPressed, so the G cleanup and the transition also run;
		// other keys go to the base class.
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			keyPressed = true;
		}
		else
			keyPressed = super.onKeyDown(keycode, event);

		return keyPressed;
	}

}
