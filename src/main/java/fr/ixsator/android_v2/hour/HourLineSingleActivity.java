/*
 * Shows a searchable list of transit lines for timetable lookup. In onCreate it loads either the
 * lines of the network that has the most lines or every network's lines, depending on a boolean
 * resource, and binds them to a LinesAdapter. Each change to the search field rebuilds the
 * adapter's contents through onSearchAction using SQL LIKE-style patterns. Tapping a line looks up
 * its directions: a line with exactly one direction goes straight to HourLineStopsActivity, and
 * any other case goes to HourLineSensActivity. The instance registers itself in G under its class
 * name and removes that entry on back.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.LinesAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class HourLineSingleActivity extends AppActivity
{
  /**
   * Both this field and activity hold this same instance, so the anonymous listeners below can
   * reach it.
   */
  private Context context;
  private Activity activity;
  private ListView lv_line;
  private ClearableEditText et_line;
  private ActionBar actionBar;
  /**
   * Set in onCreate from G.app, and every line, direction and favorite query goes through it.
   */
  private SmartmovesDB DB = null;
  private LinesAdapter<oLine> mAdapter;
  /**
   * The initial list handed to the adapter; the item click handler reads the tapped line from it
   * by position.
   */
  private ArrayList<oLine> listLine = new ArrayList<>();

  static final int DATE_DIALOG_ID = 0;
  
  /**
   * Id of the network with the most lines, kept so onSearchAction can filter on the same network.
   */
  private int networkId = 0;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hourlinesingle_activity);
    
    activity = this;
    context = this;

    actionBar = getActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The key is the class name; onBackPressed deletes the same key.
		G.set(this.getClass().getName(), this);

    lv_line = (ListView) findViewById(R.id.hourlinesingle_lv_line);
    et_line = (ClearableEditText) findViewById(R.id.hourlinesingle_et_line);
    et_line.setClickable(true);
    et_line.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        boolean ret = false;
        // Only Enter on key down is consumed, which returns true so the key does nothing else; the
        // keyboard is hidden after a 300 ms delay. Every other key returns false and is handled
        // normally.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              Tools.hideSoftKeyboard(activity, et_line);
            }
          }, 300L);

          ret = true;
        }

        return ret;
      }
    });

    DB = G.app.getDB();

    // The result is cast and dereferenced at once, so the database must hold at least one network
    // here.
    oNetwork network = (oNetwork) DB.getNetworkContainingMaxLines();
    networkId = network.getId();

    // Lines of the network with the most lines, or of all networks
    if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived_display_all_network_lines))
      listLine = Tools.getSortedLines(network, DB.getAllLinesForNetworkAsList(networkId));
    else
      listLine = Tools.getSortedLines(DB.getAllLinesAsList());

    // Récupération de l'adpatteur
    mAdapter = new LinesAdapter<>(context, R.layout.line_display, listLine);
    lv_line.setAdapter(mAdapter);

    et_line.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s)
      {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        HourLineSingleActivity.this.onSearchAction(s);
      }
    });

    lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        Intent intentNext = null;

        Cursor cLineSens = null;
        Bundle infobunbleLineSens = null;

        // The position indexes listLine, the list the adapter was built with.
        final oLine objLine = listLine.get(position);

        infobunbleLineSens = new Bundle();
        infobunbleLineSens.putInt("line_id", objLine.getId());

        // The cursor's columns are read by index: 0 is the line id, 1 the direction, 2 its name.
        cLineSens = DB.getLineSens(objLine.getId());
        
        // The direct path needs exactly one row. A null cursor, zero rows or several rows all lead
        // to the direction chooser.
        if (cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst())
        {
          oLineSens objLineSens = new oLineSens();
          objLineSens.setLineId(cLineSens.getInt(0));
          objLineSens.setSens(cLineSens.getInt(1));
          objLineSens.setName(cLineSens.getString(2));

          infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
          intentNext = Tools.createIntentByPackage(HourLineSingleActivity.this, HourLineStopsActivity.class);
        }
        else
        {
          // Several directions: let the user pick one
          infobunbleLineSens.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
          intentNext = Tools.createIntentByPackage(HourLineSingleActivity.this, HourLineSensActivity.class);
        }

        // The cursor is closed in both branches before the next activity starts.
        if (cLineSens != null)
          cLineSens.close();

        intentNext.putExtras(infobunbleLineSens);
        
        // The "new_intent" entry is set to null before launching a child; onResume deletes it on
        // return.
        G.set("new_intent", null);
    		// Request code 0 is the value onActivityResult tests for.
    		startActivityForResult(intentNext, 0);
    		AnimationTool.leftTransitionAnimation(activity);
      }
    });

    lv_line.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // Any change of scroll state, including the start of a fling, hides the keyboard.
        Tools.hideSoftKeyboard(activity, et_line);
      }

      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
      }
    });
  }
  
  @Override
  public void onResume()
  {
  	super.onResume();
	  log("onResume");
	  
	  G.del("new_intent");
		
  	// Rebuilds the menu so onCreateOptionsMenu rechecks the favorites count, which a child screen
  	// may have changed.
  	invalidateOptionsMenu();
        
  	// After one second, focus is cleared and requested again so the search field ends up focused
  	// once the screen is shown.
  	new Handler().postDelayed(new Runnable()
	  {
		  @Override
		  public void run()
		  {
        et_line.clearFocus();
        et_line.requestFocus();
  		}
		  
	  }, 1000);
  }
  
  public void onBackPressed()
  {
  	// Unregisters from G before finishing, then plays the right-hand transition.
  	G.del(this.getClass().getName());
    finish();
    AnimationTool.rightTransitionAnimation(activity);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
  	// Both the line tap and the hour_stop menu item start children with code 0, so RESULT_OK from
  	// either calls finishApp(false).
  	if (requestCode == 0 && resultCode == RESULT_OK)
  	{
  		finishApp(false);
  	}
	}

  // Fonction appelée lors d'une recherche
  private void onSearchAction(CharSequence s)
  {
    // The adapter is emptied first and refilled with the new query result at the end.
    mAdapter.clear();
    
    ArrayList<oLine> lineList = new ArrayList<>();
    
    // For 1 to 3 characters, network mode matches the text anywhere ("%s%") but all-network mode
    // matches only a prefix ("s%"). For example, "12" in all-network mode finds "12" and "120" but
    // not "T12". Beyond 3 characters, both modes match anywhere, and empty text reloads the
    // unfiltered list.
    if (s.length() > 0 && s.length() < 4)
    {
      if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived_display_all_network_lines))
    	  lineList = (ArrayList<oLine>) DB.getAllLinesForNetworkAsList(networkId, "%" + s.toString() + "%");
      else
    	  lineList = (ArrayList<oLine>) DB.getAllLinesAsList(s.toString() + "%");
    }
    else if (s.length() > 3)
    {
      if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived_display_all_network_lines))
    	  lineList = (ArrayList<oLine>) DB.getAllLinesForNetworkAsList(networkId, "%" + s.toString() + "%");
      else
      lineList = (ArrayList<oLine>) DB.getAllLinesAsList("%" + s.toString() + "%");
    }
    else
    {
      if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived_display_all_network_lines))
    	  lineList = (ArrayList<oLine>) DB.getAllLinesForNetworkAsList(networkId);
      else
      lineList = (ArrayList<oLine>) DB.getAllLinesAsList();
    }

    // Whatever the branch returned is shown, including an empty list when nothing matches.
    mAdapter.addAll(lineList);
  }
  
  @Override
  protected int getMenuLayoutResId()
  {
  	return R.menu.menu_hourline_activity;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
  	boolean ret = super.onCreateOptionsMenu(menu);
  	
    MenuItem showMenuItem = menu.findItem(R.id.menu_hourline_favorite);
    // The favorite icon shows as disabled when there are no favorite lines.
    showMenuItem.setIcon(DB.getFavoriteLinesCount() == 0 ? R.drawable.favoris_icon_disabled : R.drawable.favoris_icon);
    
  	return ret;
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Starts as true, so every item handled here reports consumed; only unmatched items fall
    // through to the superclass.
    boolean onOptionsItemSelected = true;

    int i = item.getItemId();

    // With no favorite lines a short notice is shown; otherwise a dialog lists them and opens
    // HourLineSensActivity with the same passthrough flag used on a line tap.
    if (i == R.id.menu_hourline_favorite)
    {
      if (DB.getFavoriteLinesCount() == 0)
        Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
      else
      {
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
    		Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false, bundle);
      }
    }
    else if (i == R.id.hour_line)
    {
      // The target screen follows resource flags in priority order: department, then city, then
      // single network, else the generic HourLineActivity.
      if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived))
      {
        if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived))
        {
          if (!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived))
            IntentUtils.callExplicitIntent(this, HourLineActivity.class);
          else 
              IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
        }
        else
      		IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
      }
      else
    		IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
    }
    else if (i ==R.id.hour_stop)
    {
      Intent intentHourStopLine = new Intent(this, HourStopLineActivity.class);
      
      // Same launch pattern as a line tap, so a RESULT_OK from the stop screen also ends the app.
      G.set("new_intent", null);
  		startActivityForResult(intentHourStopLine, 0);
  		AnimationTool.leftTransitionAnimation(activity);
    }
    else if (i == R.id.menu_exit_application)
    {
      finishApp();
    }
    else if (item.getItemId() == R.id.hour_line_favorite)
    {
      if (DB.getFavoriteLinesCount() == 0)
        Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
      else
    	{
  			Bundle bundle = new Bundle();
  			bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
  			Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), HourLineSensActivity.class, false, bundle);
    	}
    }
    else if (i == R.id.hour_stop_favorite)
    {
      // Stops use their own favorites count and messages, and their dialog opens
      // HourStopPhysicalActivity.
      if (DB.getFavoriteStopsCount() == 0)
    	{
        Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
    	}
      else
    	{
        Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), HourStopPhysicalActivity.class, false);
    	}
    }
    else if (item.getItemId() == R.id.share)
    {
    	// Shares an image of the whole root view with the standard subject and message strings.
    	Sharer.shareViewAsImage(this, this.findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
    }
    else if (item.getItemId() == R.id.refresh);
    else if (i == R.id.settings)
    {
      // When filter settings are enabled, FiltersActivity opens with HOUR_LINE as its origin type;
      // otherwise the plain SettingsActivity opens.
      if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated))
      {
        Bundle bundle = new Bundle();
        bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
        IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
      }
      else
        IntentUtils.callExplicitIntent(this, SettingsActivity.class);
    }

    else if (i == R.id.welcome_screen)
    {
      // All tracked activities are cleared before HomeActivity is launched.
      G.app.clearAllActivities();
      IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
    }
    
    else
    	onOptionsItemSelected = super.onOptionsItemSelected(item);

    return onOptionsItemSelected;
  }

 
  @Override
  public boolean onKeyDown(int keycode, KeyEvent event)
  {
    boolean ret = false;
    switch(keycode)
    {
      // Back goes through onBackPressed so the G entry is removed and the animation plays, and the
      // key is reported as handled.
      case KeyEvent.KEYCODE_BACK:
      	onBackPressed();
      	ret = true;
      	break;
  	
      default:
      	ret = super.onKeyDown(keycode, event);
      	break;
    }
    return ret;
  }
}
