/*
 * Screen listing the bike stations saved as favorites. onCreate styles the action bar with a
 * gradient, registers the activity in G under its class name, and builds the list. The favorites
 * adapter is wrapped in a SlideExpandableListAdapter, which is given each row's trigger button and
 * menu ids. onResume reloads the list from the database every time the screen comes back. Back,
 * from either the key or the button, removes the G registration before finishing with a right-side
 * transition.
 */
package fr.ixsator.android_v2.favorites;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.SlideExpandableListAdapter;
import fr.ixsator.android_v2.adapter.FavoritesBikeStationsAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;

public class FavoritesBikeStationsActivity extends AFavoritesActivity implements IJourneySelector {
  
  private ActionBar actionBar;
  private Activity activity;
  private Context context;
  private ListView lv_stops;
  private ListAdapter adapter;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.favorites__activity);

    context = this; 
    activity = this; 

    // Action bar
    actionBar = getActionBar();
	  actionBar.setDisplayShowTitleEnabled(false);			
	  actionBar.setDisplayHomeAsUpEnabled(true);
	  
	  // Top-to-bottom gradient between the two action-bar colour resources, resolved with
	  // ContextCompat.
	  GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {ContextCompat.getColor(context, R.color.background_actionbar_gradient_start),
				 ContextCompat.getColor(context, R.color.background_actionbar_gradient_end)});
	  
	  actionBar.setBackgroundDrawable(gd);    
	  
	  // Static reference of the activity 
	  G.set(getClass().getName(), this);
	  
	  init();
  }
  
  private void init() {
	  initComponents();
  }
  
  private void initComponents() { 	
	  lv_stops = (ListView) findViewById(R.id.favorites_activity_lv);
	  
	  // Title
	  TextView tvTitle = (TextView) findViewById(R.id.favorites_activity_tv_title);
	  tvTitle.setText(R.string.favorites_bikestations_activity_title);

	  // Get extras data
	  Bundle extras = getIntent().getExtras();

	  // Set adapter 
	  adapter = new SlideExpandableListAdapter(
			  this,
			  new FavoritesBikeStationsAdapter(
					  this, 
					  R.layout.favorites__bikestations_display, 
					  G.app.getDB().getAllFavoritesBikeStationsAsList() 
		  ), 
		  
		  R.id.favorites_bikestations_display_menu_btn_trigger, 
		  R.id.favorites_display_menu);
	  
	  // The list holds the sliding wrapper, so onResume has to unwrap it with getWrappedAdapter to
	  // refresh the data.
	  lv_stops.setAdapter(adapter);
	  
	  lv_stops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		  @Override
		  public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			  // A tap anywhere on a row is forwarded to that row's trigger button, so it has the
			  // same effect as pressing the button itself.
			  v.findViewById(R.id.favorites_bikestations_display_menu_btn_trigger).callOnClick();
		  }
	  });
	  
	  // When the adapter has no items, the list shows the empty-state text view instead.
	  lv_stops.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));
	  
	  AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
  }
  
  
  /*
   *** Activity states
   */
  
  
  @Override
  public void onResume() {  
	  super.onResume();
	  
	  log("onResume");
	  // The new_intent entry in G is cleared on every resume.
	  G.del("new_intent");	  

	  FavoritesBikeStationsAdapter fAdapter = (FavoritesBikeStationsAdapter) ((SlideExpandableListAdapter) adapter).getWrappedAdapter();
	  // Clearing, reloading and notifying keeps the rows in step with favorites changed while the
	  // screen was away, for example a bike station removed from another screen.
	  fAdapter.clear();
	  fAdapter.addAll(G.app.getDB().getAllFavoritesBikeStationsAsList());
	  fAdapter.notifyDataSetChanged();
  }  
  
  @Override
  public void onBackPressed() {
	  
	  // The G entry set in onCreate is removed before finishing, so the registry does not keep
	  // this finished activity.
	  G.del(getClass().getName()); 

	  finish();
	  AnimationTool.rightTransitionAnimation(activity);
  }  
  
  @Override
  protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {

	  // Only request code 0 returning RESULT_OK closes the app through finishApp(false); any other
	  // result is ignored.
	  if (requestCode==0 && resultCode==RESULT_OK) {
		  finishApp(false);
	  }
  }

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_favorite_activity;
	}

  @Override
  public boolean onKeyDown(int keycode, KeyEvent event) {
    
    boolean result = true;
    
    // The back key is routed to onBackPressed so it gets the same cleanup and transition; other
    // keys go to the parent class, whose result is returned.
    if (keycode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
    }
    else {
      result = super.onKeyDown(keycode, event);
    }
    
    return result;
  }

  
}
