/*
 * Builds a list of useful-information entries from resources and opens an entry's link when it is
 * tapped. An ID array drives the lookup: each ID is turned into resource names, resolved to a
 * title, description, URL and image, and wrapped in an oUsefullInformation. A boolean resource
 * decides whether a link opens in the in-app web page activity or in an external browser.
 */
package fr.ixsator.android_v2.info;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.UseFullInformationsAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.object.oUsefullInformation;
import fr.ixsator.android_v2.settings.WebPageActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class UsefullInformationsActivity extends AppActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usefullinformations_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		//Create the services list from resources
		final ArrayList<Object> usefull_information_list = new ArrayList<Object>();
		// Each ID names a family of resources: for an ID x the loop looks up the strings
		// store_x_title, store_x_description and store_x_url and the drawable store_x_img.
		String[] usefull_information_ids = getResources().getStringArray(R.array.usefullinformations_ids);
		for (String usefull_information : usefull_information_ids)
		{
			// getIdentifier returns 0 when a name is not found, so a missing title, description or
			// url makes getString throw, while a missing image only passes 0 to the item.
			int title = getResources().getIdentifier("store_" + usefull_information + "_title", "string", getPackageName());
			int description = getResources().getIdentifier("store_" + usefull_information + "_description", "string", getPackageName());
			int url = getResources().getIdentifier("store_" + usefull_information + "_url", "string", getPackageName());
			int image = getResources().getIdentifier("store_" + usefull_information + "_img", "drawable", getPackageName());
			usefull_information_list.add(new oUsefullInformation(this.getResources().getString(title), this.getResources().getString(description), this.getResources().getString(url), image));
		}

		ListView lv_store_choices = (ListView) findViewById(R.id.transit_services_activity_lv_services_choices);
		lv_store_choices.setAdapter(new UseFullInformationsAdapter(this, R.layout.usefullinformations_display, usefull_information_list));
		lv_store_choices.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes usefull_information_list directly, because this is the same
				// list, in the same order as the ID array, that the adapter displays.
				String url = ((oUsefullInformation) usefull_information_list.get(position)).getUrl();
				// A blank or whitespace-only URL makes the tap do nothing.
				if (url.trim().length() > 0)
				{
					// The in-app path passes the URL as a string extra and plays the left
					// transition right after starting the page.
					if (getResources().getBoolean(R.bool.specific_project_show_transitservice_page_in_app)) //in app
					{
						Intent browserIntent = Tools.createIntentByPackage(UsefullInformationsActivity.this, WebPageActivity.class);
						browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
						startActivity(browserIntent);
						AnimationTool.leftTransitionAnimation(UsefullInformationsActivity.this);
					}
					else
					//external web browser
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				}
			}
		});
	}
}
