/*
 * Drives a screen of test buttons that each send one JSON request through HttpsAsyncJson to a
 * member endpoint and show the outcome as text. onCreate looks up every widget and then attaches
 * listeners. The create and update member buttons build credentials from the first Google account
 * on the device. The stop, place, line and street button pairs each call one manage method,
 * passing true to create or false to remove. Each request's anonymous HttpsAsyncJson subclass
 * sends onSuccess and onError to that kind's success or error method, which writes "Good" or
 * "Error" into its label, and back presses remove the entry registered under this class name and
 * finish the screen.
 */
package fr.ixsator.android_v2.member;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.json.JsonUpdateMember;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.ws.WsUrl;

public class MemberActivityTest extends AppActivity {

	/**
	 * Kept alongside context so the anonymous listeners and callbacks can reach the activity,
	 * since inside them this refers to the listener object.
	 */
	private Activity activity;

	// ===========================================================
	// ActionBar
	// ===========================================================

	private ActionBar actionBar;

	// ===========================================================
	// Fields
	// ===========================================================

	private Context context;
	private SmartmovesDB DB = null;

	private oUser user = null;
	private oState state = null;
	private oPosition position = null;

	// ===========================================================
	// Widget
	// ===========================================================

	private TextView tv_member;
	/**
	 * Together with tv_member, one label per request kind; the success and error methods overwrite
	 * its text, so it only ever shows the latest outcome for that kind.
	 */
	private TextView tv_stop;
	private TextView tv_place;
	private TextView tv_line;
	private TextView tv_street;

	/**
	 * Create buttons; each except btn_member has a matching remove button below that calls the
	 * same manage method with false instead of true.
	 */
	private Button btn_member;
	private Button btn_stop;
	private Button btn_place;
	private Button btn_line;
	private Button btn_street;

	/**
	 * btn_update_member has no label of its own: its callbacks write into tv_member, the same
	 * label the create member button uses, so the two results overwrite each other.
	 */
	private Button btn_update_member;
	private Button btn_remove_stop;
	private Button btn_remove_place;
	private Button btn_remove_line;
	private Button btn_remove_street;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.member_activity_test);

		// ===========================================================
		// Store references
		// ===========================================================

		activity = this;
		context = this;

		// ===========================================================
		// ActionBar
		// ===========================================================

		actionBar = getActionBar();
		// Title hidden and up arrow shown; a press on the arrow is not matched in
		// onOptionsItemSelected and falls through to the superclass.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// ===========================================================
		// Store activity
		// ===========================================================

		G.set(getClass().getName(), this);

		// ===========================================================
		// Find widget
		// ===========================================================

		tv_member = (TextView) findViewById(R.id.member_activity_tv_create);
		tv_stop = (TextView) findViewById(R.id.member_activity_tv_create_stop);
		tv_place = (TextView) findViewById(R.id.member_activity_tv_create_place);
		tv_line = (TextView) findViewById(R.id.member_activity_tv_create_line);
		tv_street = (TextView) findViewById(R.id.member_activity_tv_create_street);

		btn_member = (Button) findViewById(R.id.member_activity_btn_create);
		btn_stop = (Button) findViewById(R.id.member_activity_btn_create_stop);
		btn_place = (Button) findViewById(R.id.member_activity_btn_create_place);
		btn_line = (Button) findViewById(R.id.member_activity_btn_create_line);
		btn_street = (Button) findViewById(R.id.member_activity_btn_create_street);

		btn_update_member = (Button) findViewById(R.id.member_activity_btn_update);
		btn_remove_stop = (Button) findViewById(R.id.member_activity_btn_remove_stop);
		btn_remove_place = (Button) findViewById(R.id.member_activity_btn_remove_place);
		btn_remove_line = (Button) findViewById(R.id.member_activity_btn_remove_line);
		btn_remove_street = (Button) findViewById(R.id.member_activity_btn_remove_street);

		// ===========================================================
		// Initialize
		// ===========================================================

		DB = G.app.getDB();
		user = G.app.getUser_2();

		// ===========================================================
		// Widget listener
		// ===========================================================

		btn_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The account list is read on each click, so accounts added while the screen is
				// open are picked up.
				AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
				Account[] accounts = accountManager.getAccounts();
				JsonMember cMember = null;

				for (Account cAccount : accounts) {
					// Takes the first account whose type matches "com.google" ignoring case and
					// stops looking; with no such account cMember stays null, no request is sent
					// and tv_member keeps its text.
					if (cAccount.type.equalsIgnoreCase("com.google")) {
						cMember = new JsonMember();
						cMember.setLogin(cAccount.name);
						cMember.setPassword("PASSWORD_PLACEHOLDER");
						break;
					}
				}

				if (cMember != null) {

					// The overridden callbacks forward the tag, response and exception values in
					// scope to this activity's handlers.
					HttpsAsyncJson httpCreateMember = new HttpsAsyncJson() {
						public void onSuccess() {
							memberSuccess(tag, response);
						}

						public void onError() {
							memberError(tag, exception);
						}
					};

					String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_create_user));
					// This request passes 0; each request in this screen passes a different
					// integer: 0 to 4 for creates, 6 to 9 for removes and 10 for update.
					httpCreateMember.request(url, 0, cMember);
				}
			}
		});

		btn_update_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
				Account[] accounts = accountManager.getAccounts();
				JsonUpdateMember cUMember = null;

				for (Account cAccount : accounts) {
					if (cAccount.type.equalsIgnoreCase("com.google")) {

						// Old and new members share the account name as login, so only the
						// password differs between the two halves of the payload.
						cUMember = new JsonUpdateMember();
						JsonMember cOldMember = new JsonMember();
						JsonMember cNewMember = new JsonMember();

						cOldMember.setLogin(cAccount.name);
						cOldMember.setPassword("PASSWORD_PLACEHOLDER");

						cNewMember.setLogin(cAccount.name);
						cNewMember.setPassword("NEW_PASSWORD_PLACEHOLDER");

						cUMember.setOldMember(cOldMember);
						cUMember.setNewMember(cNewMember);
						break;
					}
				}

				if (cUMember != null) {

					HttpsAsyncJson httpUpdateMember = new HttpsAsyncJson() {
						public void onSuccess() {
							memberSuccess(tag, response);
						}

						public void onError() {
							memberError(tag, exception);
						}
					};

					String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_update_user));
					// Uses the same success and error handlers as creation, so either outcome
					// lands in tv_member.
					httpUpdateMember.request(url, 10, cUMember);
				}
			}
		});

		// The four entity kinds each have a create and remove button pair sharing one manage
		// method; the flag only chooses the URL and integer, the payload is identical.
		btn_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manageStop(true);
			}
		});

		btn_remove_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manageStop(false);
			}
		});

		btn_place.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				managePlace(true);
			}
		});

		btn_remove_place.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				managePlace(false);
			}
		});

		btn_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manageLine(true);
			}
		});

		btn_remove_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manageLine(false);
			}
		});

		btn_street.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manageStreet(true);
			}
		});

		btn_remove_street.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manageStreet(false);
			}
		});
	}

	/**
	 * Builds the callback, then a payload of fixed ids, then sends it to one of two URLs; both
	 * branches send the same jStop, so create and remove target the same subscription and stop.
	 */
	private void manageStop(boolean bCreate) {

		HttpsAsyncJson httpManageStop = new HttpsAsyncJson() {
			public void onSuccess() {
				stopSuccess(tag, response);
			}

			public void onError() {
				stopError(tag, exception);
			}
		};

		JsonStop jStop = new JsonStop();
		// Every call sends subscription 3 with stop 14607; the user field is not consulted.
		jStop.setIdSubscription(3);
		jStop.setStopId(14607);

		// For example manageStop(true) requests the url_member_create_stop URL with 1, while
		// manageStop(false) requests url_member_remove_stop with 6.
		if (bCreate) {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_create_stop));
			httpManageStop.request(url, 1, jStop);
		} else {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_remove_stop));
			httpManageStop.request(url, 6, jStop);
		}
	}

	/**
	 * Same pattern as manageStop, with subscription 3 and place 2002, passing 2 to create and 7 to
	 * remove.
	 */
	private void managePlace(boolean bCreate) {

		HttpsAsyncJson httpManagePlace = new HttpsAsyncJson() {
			public void onSuccess() {
				placeSuccess(tag, response);
			}

			public void onError() {
				placeError(tag, exception);
			}
		};

		JsonPlace jPlace = new JsonPlace();
		jPlace.setIdSubscription(3);
		jPlace.setPlaceId(2002);

		if (bCreate) {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_create_place));
			httpManagePlace.request(url, 2, jPlace);
		} else {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_remove_place));
			httpManagePlace.request(url, 7, jPlace);
		}
	}

	private void manageLine(boolean bCreate) {

		HttpsAsyncJson httpManageLine = new HttpsAsyncJson() {
			public void onSuccess() {
				lineSuccess(tag, response);
			}

			public void onError() {
				lineError(tag, exception);
			}
		};

		JsonLine jLine = new JsonLine();
		jLine.setIdSubscription(3);
		jLine.setLineId(2);

		if (bCreate) {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_create_line));
			httpManageLine.request(url, 3, jLine);
		} else {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_remove_line));
			httpManageLine.request(url, 8, jLine);
		}
	}

	/**
	 * Same pattern, with subscription 3 and road 7247 set through setRoadId, passing 4 to create
	 * and 9 to remove.
	 */
	private void manageStreet(boolean bCreate) {

		HttpsAsyncJson httpManageStreet = new HttpsAsyncJson() {
			public void onSuccess() {
				streetSuccess(tag, response);
			}

			public void onError() {
				streetError(tag, exception);
			}
		};

		JsonStreet jStreet = new JsonStreet();
		jStreet.setIdSubscription(3);
		jStreet.setRoadId(7247);

		if (bCreate) {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_create_street));
			httpManageStreet.request(url, 4, jStreet);
		} else {
			String url = WsUrl.getMemberUrlString(activity.getString(R.string.url_member_remove_street));
			httpManageStreet.request(url, 9, jStreet);
		}
	}

	/**
	 * All ten handlers follow one rule: success writes "Good", error writes "Error", and tag,
	 * response and the exception are never inspected, so a label says nothing about what the
	 * server returned.
	 */
	public void memberSuccess(String[] tag, String response) {
		tv_member.setText("Good");
	}

	public void memberError(String[] tag, Exception e) {
		tv_member.setText("Error");
	}

	public void stopSuccess(String[] tag, String response) {
		tv_stop.setText("Good");
	}

	public void stopError(String[] tag, Exception e) {
		tv_stop.setText("Error");
	}

	public void placeSuccess(String[] tag, String response) {
		tv_place.setText("Good");
	}

	public void placeError(String[] tag, Exception e) {
		tv_place.setText("Error");
	}

	public void lineSuccess(String[] tag, String response) {
		tv_line.setText("Good");
	}

	public void lineError(String[] tag, Exception e) {
		tv_line.setText("Error");
	}

	public void streetSuccess(String[] tag, String response) {
		tv_street.setText("Good");
	}

	public void streetError(String[] tag, Exception e) {
		tv_street.setText("Error");
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Removes the "new_intent" entry through G.del each time the screen comes to the front.
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Removes the entry onCreate stored through G.set under the same class name, before the
		// activity finishes.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK leads to finishApp(false); other codes, cancelled
		// results and the data intent are ignored.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finishApp(false);
			}
		}
	}

	// ===========================================================
	// Action Bar
	// ===========================================================

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.menu_exit_application:

				// The exit item calls finishApp() with no argument, unlike the false passed from
				// onActivityResult; returning true marks the item as handled.
				finishApp();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// ===========================================================
	// Keys
	// ===========================================================

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back is routed to onBackPressed and true returned so the superclass does not also act on
		// the key; every other key goes to super.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

}
