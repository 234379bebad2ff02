/*
 * Shows a list of transit service links defined in resources and opens the chosen one, either in
 * the app's own web page screen or in an external browser. onCreate reads the ids array, builds
 * one Service per id from its title and url strings, and hands the list to a plain list adapter.
 * The click listener then picks the Service by its list position.
 */
package fr.ixsator.android_v2.transportservices;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.settings.WebPageActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class TransitServicesActivity extends AppActivity {
	/**
	 * Holds one list entry. toString returns the title because simple_list_item_1 shows each
	 * item's toString.
	 */
	private class Service {
		private String title;
		private String url;

		public Service(String title, String url) {
			super();
			this.title = title;
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transit_services_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		List<Service> services = new ArrayList<TransitServicesActivity.Service>();
		// Each id, for example "x", needs both transit_services_x_title and transit_services_x_url
		// string resources. getIdentifier returns 0 for a missing name, and getString(0) then
		// throws.
		String[] ids = getResources().getStringArray(R.array.transit_services_ids);
		for (String id : ids) {
			int titleId = getResources().getIdentifier("transit_services_" + id + "_title", "string",
					getPackageName());
			int urlId = getResources().getIdentifier("transit_services_" + id + "_url", "string", getPackageName());
			services.add(new Service(getResources().getString(titleId), getResources().getString(urlId)));
		}

		ListView lv_disruptions_choices = (ListView) findViewById(R.id.transit_services_activity_lv_services_choices);
		lv_disruptions_choices.setAdapter(new ArrayAdapter<Service>(this, android.R.layout.simple_list_item_1,
				services));
		lv_disruptions_choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into services because the adapter was built from
				// that same list, in the same order. A url that is empty or only spaces makes the
				// click do nothing.
				String url = services.get(position).getUrl();
				if (url.trim().length() > 0) {
					// A project flag chooses the in-app web page screen, opened with a left slide
					// animation, over any app that handles ACTION_VIEW for the url.
					if (getResources().getBoolean(R.bool.specific_project_show_transitservice_page_in_app)) {
						Intent browserIntent = Tools.createIntentByPackage(TransitServicesActivity.this,
								WebPageActivity.class);
						browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
						startActivity(browserIntent);
						AnimationTool.leftTransitionAnimation(TransitServicesActivity.this);
					} else {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				}
			}
		});
	}
}
