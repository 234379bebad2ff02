/*
 * Follows the plans tile to SettingsMapsWithJSONActivity, whose list mixes separator Items and
 * plan Items. The test clicks the first line's plan and catches the ACTION_VIEW intent that the
 * activity starts once the file is stored. The stored file is then read back and decoded to show
 * that the whole image arrived.
 */
package fr.ixsator.android_v2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity.Item;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity.ItemType;

/**
 * Network maps: home tile -> the maps list (general plan, then one plan per line) -> a line's plan
 * downloaded to the storage and handed to a viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsJobTest {

	@Test
	public void pickedLinePlanIsDownloadedThenOpenedInAViewer() throws Exception {
		Activity home = AppStart.home();
		AppStart.tap(home.findViewById(R.id.home_ll_plans));

		Activity maps = AppStart.next(home, 10_000);
		assertTrue(maps instanceof SettingsMapsWithJSONActivity);
		ListView lv = maps.findViewById(R.id.settingsmaps_lv_line);
		AppStart.waitFor(() -> lv.getAdapter().getCount() > 0, 10_000);
		// Plan général: the network plan; Plans des lignes: the 6 lines in order (5 buses and the train)
		assertEquals(9, lv.getAdapter().getCount());
		assertEquals(ItemType.SEPARATOR, ((Item) lv.getAdapter().getItem(2)).type);
		assertEquals("Plans des lignes", AppStart.text(lv.getAdapter().getView(2, null, lv), android.R.id.title));
		assertEquals("Ligne 1 : Hôpital des Rayettes - Canto-Perdrix", AppStart.text(lv.getAdapter().getView(3, null, lv), android.R.id.text1));
		assertEquals("Ligne B : Gare Routière - Châteauneuf Centre", ((Item) lv.getAdapter().getItem(7)).label);
		lv.performItemClick(null, 3, 0);

		Intent[] viewer = new Intent[1];
		// Polls until the activity has started something, since the viewer comes after the
		// download; the assignment inside the lambda keeps the intent that was found.
		AppStart.waitFor(() -> (viewer[0] = shadowOf(maps).getNextStartedActivity()) != null, 10_000);
		assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
		File map = new File(viewer[0].getData().getPath());
		// The stored name of the first line's plan.
		assertEquals("map-101.png", map.getName());
		byte[] bytes = Files.readAllBytes(map.toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// A decoded width of 64 shows that the bytes form a complete PNG, not just a file with the
		// right name.
		assertEquals(64, png.getWidth());
	}
}
