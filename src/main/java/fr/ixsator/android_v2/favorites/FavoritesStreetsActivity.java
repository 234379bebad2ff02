/*
 * Lists favourite streets from the database, each row with a slide-out menu opened by its trigger
 * button or by a tap on the row. onCreate sets up the action bar, registers the activity in G
 * under its class name and builds the list. onResume reloads the rows every time the screen
 * returns. Back, by key or by press, removes the G entry before finishing with a right transition.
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
import fr.ixsator.android_v2.adapter.FavoritesStreetsAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.AnimationTool;

/**
 * Class of the view of the display of favorites streets.
 */
public class FavoritesStreetsActivity extends AFavoritesActivity implements IJourneySelector {

    /**
     * Always a SlideExpandableListAdapter; onResume relies on that when it unwraps the inner
     * FavoritesStreetsAdapter.
     */
    private ListAdapter adapter;
    private ListView lv_streets;

    // action bar;
    private ActionBar actionBar;

    private Context context;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites__activity);

        context = (Context)this;
        activity = (Activity)this;
        // getActionBar is used without a null check, so the activity must have an action bar.
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        G.set(this.getClass().getName(), (Object) this);
        init();
    }

    private void init(){
        initComponents();
    }

    private void initComponents(){
        lv_streets = (ListView)findViewById(R.id.favorites_activity_lv);
        TextView tv_title =(TextView) findViewById(R.id.favorites_activity_tv_title);
        tv_title.setText(R.string.favorites_streets_activity_title);
        Bundle infobunble = getIntent().getExtras();
        adapter = new SlideExpandableListAdapter(this,
                new FavoritesStreetsAdapter(this, R.layout.favorites__streets_display, G.app.getDB().getAllFavoritesStreetsAsList()),
                R.id.favorites_streets_display_menu_btn_trigger,
                R.id.favorites_display_menu);
        lv_streets.setAdapter(adapter);
        lv_streets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // Forwards a row tap to the row's menu trigger so both open the same menu.
                v.findViewById(R.id.favorites_streets_display_menu_btn_trigger).callOnClick();
            }
        });
        lv_streets.setEmptyView(findViewById(R.id.favorites_activity_tv_empty));
        AccessibilityHelper.setFocusOn(findViewById(R.id.favorites_activity_tv_title));
    }

    @Override
    public void onResume(){
        super.onResume();
        log("onResume");

        // Clears the new_intent marker kept in G.
        G.del("new_intent");

        // Unwraps, clears and refills the inner adapter so favourites changed elsewhere show up
        // without duplicates.
        FavoritesStreetsAdapter fAdapter = (FavoritesStreetsAdapter)((SlideExpandableListAdapter)adapter).getWrappedAdapter();
        fAdapter.clear();
        fAdapter.addAll(G.app.getDB().getAllFavoritesStreetsAsList());
        fAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_favorite_activity;
    }

    @Override
    public void onBackPressed(){
        G.del(this.getClass().getName());
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 0 with RESULT_OK leads to finishApp(false); other results are ignored.
        if (requestCode == 0 && resultCode == RESULT_OK){
            finishApp(false);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handle = false;
        // The back key goes through onBackPressed so the G entry is removed and the transition
        // plays.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            handle = true;
        }else{
            handle = super.onKeyDown(keycode, event);
        }
        return handle;
    }

}
