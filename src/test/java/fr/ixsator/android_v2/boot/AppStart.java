package fr.ixsator.android_v2.boot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.busetang.home.HomeActivity;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.member.MemberActivity;
import fr.ixsator.android_v2.svc.ServiceGpsLogger;
import fr.ixsator.android_v2.svc.ServiceMain;
import standin.backend.BackendStandIn;

/**
 * Runs the app as Android would: the launcher activity first; the main looper's messages and delayed
 * runnables run on a clock that moves forward while the background tasks work; each activity that
 * the app starts is opened in turn. Each one's name is printed as it opens and a screenshot of each
 * screen goes to target/screens/. Where the app waits for the user (the database download button,
 * the member screen's "continue without an account" on the way to another screen), it taps as a
 * user would.
 */
public final class AppStart {

	private static int screens;

	/** The display's vsync: Robolectric's paused Choreographer draws a frame only when the clock passes its time. */
	private static final Runnable vsync = new Runnable() {
		@Override
		public void run() {
			Handler.createAsync(Looper.getMainLooper()).postDelayed(this, ShadowChoreographer.getFrameDelay().toMillis());
		}
	};

	private AppStart() {
	}

	/** The backend stand-in answers, then the app starts as a user launches it, up to its home screen. */
	public static Activity home() throws Exception {
		BackendStandIn.start();
		return runUntil(HomeActivity.class, 120_000);
	}

	/** The backend stand-in answers, then the app starts as a user launches it, up to the member screen. */
	public static Activity memberScreen() throws Exception {
		BackendStandIn.start();
		return runUntil(MemberActivity.class, 120_000);
	}

	public static Activity runUntil(Class<? extends Activity> target, long timeoutMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The user accepts the permission dialogs.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// As on a phone, the frames come one by one as the clock moves, not at once on each post.
		ShadowChoreographer.setPaused(true);
		vsync.run();
		Activity current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		boolean downloadTapped = false;
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!target.isInstance(current)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("still on " + current.getClass().getName() + " after " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				current = open(next);
				continue;
			}
			View download = current.findViewById(R.id.database_download_btn_download);
			if (!downloadTapped && download != null && download.isEnabled() && download.isShown()) {
				screenshot(current);
				downloadTapped = download.performClick();
			}
			View skip = current.findViewById(R.id.member_activity_rl_skip);
			if (skip != null && skip.isShown()) {
				tap(skip);
			}
		}
		startServices(app);
		return current;
	}

	/**
	 * As Android does at the app's start (Robolectric only records it): the services that the app
	 * starts run (map/Device runs them: the main service and the location logger it starts) and the
	 * binding that AppMain makes to the main service gets its binder.
	 */
	private static void startServices(Application app) {
		Device.runServices(ServiceMain.class, ServiceGpsLogger.class);
		Intent intent = new Intent(app, ServiceMain.class);
		IBinder binder = Device.running(ServiceMain.class).onBind(intent);
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(intent.getComponent(), binder);
		}
	}

	/**
	 * Lets the app run (looper, delayed runnables, background tasks) until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met after " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/**
	 * Lets the app run what it has posted, up to its next frame: as on a phone, a screen waiting for
	 * its layout holds the other messages until that frame.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	/**
	 * Lets the app run until the current activity starts another one, and opens it.
	 */
	public static Activity next(Activity current, long timeoutMs) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, timeoutMs);
		return open(next[0]);
	}

	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Its first frame: the screen is laid out and drawn.
		idle();
		answerSpeechCheck(activity);
		System.out.println("Activity: " + type.getName());
		screenshot(activity);
		return activity;
	}

	/**
	 * The phone's speech engine (Robolectric has none; its TextToSpeech stands in for the engine's
	 * voice): when a screen asks for the engine's voice-data check, the engine is there (the check
	 * resolves) and answers it, as it does, with its French voice installed.
	 */
	static void answerSpeechCheck(Activity activity) throws Exception {
		Intent check = shadowOf(activity).peekNextStartedActivity();
		if (check != null && TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(check.getAction())) {
			ComponentName engine = new ComponentName("com.svox.pico", "com.svox.pico.CheckVoiceData");
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(engine);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(engine, new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
			Intent voices = new Intent()
					.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, new ArrayList<String>(Arrays.asList("fra-FRA")))
					.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES, new ArrayList<String>());
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices);
		}
	}

	/** A tap as the finger gives it, down then up (the home tiles and the member rows listen to touches, not clicks). */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The text of that view of a row, or null when the row has none. */
	public static String text(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	/** Waits until the sub-screen closes and hands its result to the screen that started it; returns the result code. */
	public static int returnResult(Activity parent, Activity sub) throws InterruptedException {
		waitFor(sub::isFinishing, 10_000);
		shadowOf(parent).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		return shadowOf(sub).getResultCode();
	}

	static void screenshot(Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
