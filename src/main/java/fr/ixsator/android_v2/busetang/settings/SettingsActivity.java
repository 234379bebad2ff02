/*
 * Adds a maps button to the inherited settings screen that opens the JSON-based map settings
 * screen for a result. The parent's onCreate runs first, so the button lookup happens after the
 * parent's setup.
 */
package fr.ixsator.android_v2.busetang.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.busetang.R;
import fr.ixsator.android_v2.settings.SettingsMapsWithJSONActivity;
import fr.ixsator.android_v2.settings.SettingsOldActivity;
import fr.ixsator.android_v2.tool.AnimationTool;

public class SettingsActivity extends SettingsOldActivity {

	private Button btn_maps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		btn_maps = (Button) findViewById(R.id.settings_activity_btn_maps);
		btn_maps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Intent intentSettingsMaps = new Intent(SettingsActivity.this, SettingsMapsWithJSONActivity.class);
				G.set("new_intent", null);
				// Request code 0 tags the result of the map settings screen; the slide transition
				// is applied right after the launch.
				startActivityForResult(intentSettingsMaps, 0);
				AnimationTool.leftTransitionAnimation(SettingsActivity.this);
			}
		});
	}
}
