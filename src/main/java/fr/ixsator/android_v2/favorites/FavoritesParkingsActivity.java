/*
 * Shows the user's favorite parkings, read through getAllFavoritesParkingsAsList, always inside a
 * SlideExpandableListAdapter whose rows open their menu when tapped. onCreate sets up the action
 * bar, then initComponents builds the list once. onResume refills the wrapped
 * FavoritesParkingsAdapter each time the screen returns. Back, by key or by button, finishes with
 * a right transition, and a RESULT_OK for request code 0 calls finishApp(false).
 */
package fr.ixsator.android_v2.favorites;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.SlideExpandableListAdapter;
import fr.ixsator.android_v2.adapter.FavoritesParkingsAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;

public class FavoritesParkingsActivity extends AFavoritesActivity
                                       implements IJourneySelector{

    private Activity activity;
	private Context context;

    private ActionBar actionBar;
    private ListView lv_parkings;
    private ListAdapter adapter;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.favorites__activity);
        
        this.context = this;
        this.activity = this;
		
		this.actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // The class name is the key here, and onBackPressed removes the same key.
        G.set(getClass().getName(), this);

        init();
    }

    private void init() {
		initComponents();
    }

    private void initComponents(){
        lv_parkings = (ListView) findViewById(R.id.favorites_activity_lv);
        TextView tv_title = (TextView) findViewById(R.id.favorites_activity_tv_title);
        tv_title.setText(R.string.favorites_parkings_activity_title);

        Bundle extras = getIntent().getExtras();
        // The inner adapter is always wrapped here, which is what lets onResume cast and unwrap it
        // without a check. The two ids name the trigger view and the menu view inside each row.
        adapter = new SlideExpandableListAdapter(this, new FavoritesParkingsAdapter(this,
                                                                                   R.layout.favorites__parkings_display,
                                                                                   G.app.getDB().getAllFavoritesParkingsAsList()),
                                                 R.id.favorites_parkings_display_menu_btn_trigger,
                                                 R.id.favorites_display_menu);
        lv_parkings.setAdapter(adapter);
        // A tap anywhere on a row clicks that row's trigger view, the one the wrapper was given.
        lv_parkings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                view.findViewById(R.id.favorites_parkings_display_menu_btn_trigger).callOnClick();
            }
        });
        // When the adapter is empty, the list is hidden and the empty-state text view is shown
        // instead.
        lv_parkings.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));

        AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
    }

    public void onResume() {
        super.onResume();
        log("onResume");
        // Removes the "new_intent" key that is set before another screen is launched.
        G.del("new_intent");

        // Reloads the full list so changes made on other screens appear, then notifies the list so
        // it redraws.
        FavoritesParkingsAdapter fAdapter = (FavoritesParkingsAdapter) ((SlideExpandableListAdapter)adapter).getWrappedAdapter();
        fAdapter.clear();
        fAdapter.addAll(G.app.getDB().getAllFavoritesParkingsAsList());
        fAdapter.notifyDataSetChanged();
    }
    public void onBackPressed() {
    	G.del(getClass().getName());
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// Only a RESULT_OK for request code 0 calls finishApp(false); every other result is
    	// ignored.
    	if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
    		this.finishApp(false);
    	}
    }
    @Override
    protected int getMenuLayoutResId(){ return R.menu.menu_favorite_activity; }
     /**
      * Back is routed to onBackPressed and reported as handled. All other keys go to the
      * superclass.
      */
     public boolean onKeyDown(int keycode, KeyEvent e) {
    	boolean bool = false;
         switch(keycode) {
             case KeyEvent.KEYCODE_BACK:
            	 onBackPressed();
            	 bool = true;
            	 break;
             default:
             	bool = super.onKeyDown(keycode, e);
         }
         return bool;
     }
	
}
