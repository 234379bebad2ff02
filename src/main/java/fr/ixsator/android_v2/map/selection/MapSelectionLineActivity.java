package fr.ixsator.android_v2.map.selection;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.action.BaseAction;
import fr.ixsator.android_v2.map.selection.action.SimpleAction;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Activité permettant d'afficher une ligne (en partant des données rattachées
 * à ce point à partir de la BDD)
 */
public class MapSelectionLineActivity extends AppActivity implements BaseAction.Delegate{

	//***************************************************************************************
	//*** Constants
	//***************************************************************************************
	
	public static final String TAG = MapSelectionLineActivity.class.getSimpleName();

	
	//***************************************************************************************
	//*** INPUT Intent Extra Keys
	//***************************************************************************************
	
	/**
	 * Id de la ligne stocké ds la BDD.
	 */
	public static final String INTENT_EXTRA_LINE_ID = "line_id";
	
	public static final String INTENT_EXTRA_ACTION_CATEGORY = "action_category";
	
	//***************************************************************************************
	//*** OUTPUT Intent Extra Keys
	//***************************************************************************************
	
	/**
	 * Action sur le point sélectionné, correspond aux constantes suivantes.
	 */
	public static final String INTENT_RESULT_ACTION = "action";
	public static final String INTENT_RESULT_POINT_TYPE = "point_type";
	public static final String INTENT_RESULT_POINT_ID = "point_id";
	
	
	
	//***************************************************************************************
	//*** INPUT Intent Extra Values/ Datas Names
	//***************************************************************************************

	/**
	 * Action sur le point sélectionné, correspond aux constantes suivantes.
	 */
	public static final int ACTION_NONE = 0;
	
	
	
	//***************************************************************************************
	//*** VARIABLES
	//***************************************************************************************

	/**
	 * Catégorie des actions à afficher (NONE pour toutes les afficher).
	 */
	private MapSelectionActionCategory actionCategory;
	
	/**
	 * Ligne des transports à l'origine de l'affichage via cette page.
	 */
	private oLine line;
	private int lineId;
	
	/**
	 * Layout des informations détaillées sur la ligne (en sus des informations résumées
	 * présentes dans le header).
	 */
	private LinearLayout llInfos;
	
	/**
	 * Carte utilisée pour permettre une représentation graphique simplifiée de
	 * la ligne des transports ciblées (injectée lors de la création du contenu de 
	 * la popup via l'inflater. 
	 */
	private MapView mvMap;
	
	/**
	 * Listview utilisées pour faire apparaitre la liste des actions possibles  
	 * déclenchées par l'utilisateur
	 */
	private ListView lvActions;
	private ActionsListAdapter actionsListAdapter;
	
	/**
	 * Textviews utilisées pour afficher les informations les plus utiles  
	 * à propos de la ligne des transports ciblées (injectée lors de la création du contenu de 
	 * la popup via l'inflater. 
	 */
	private TextView tvTitle;
	private TextView tvSubtitle;
	
	private Map<String,BaseAction> actions = new HashMap<String,BaseAction>();
	
	//***************************************************************************************
	//*** INIT / CONSTRUCT
	//***************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle(R.string.mapselection_activity_title);
    	
    	ActionBar actionBar = getActionBar();
    	//On masque le titre de l'ActionBar et on affiche le bouton de retour
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayHomeAsUpEnabled(true);
		
        //Récupération des informations dédiées dans l'intent au point de la carte
        Bundle activityCallBundle = getIntent().getExtras();
        // A missing extra reads as 0, which the next line treats as "no line" and closes the
        // activity.
        lineId = activityCallBundle.getInt(MapSelectionLineActivity.INTENT_EXTRA_LINE_ID);
        actionCategory = MapSelectionActionCategory.fromId(activityCallBundle.getInt(MapSelectionLineActivity.INTENT_EXTRA_ACTION_CATEGORY));
        
        // getLine() is skipped for id 0 so no database lookup is made for an absent id.
        line = (lineId == 0)? null : getLine();
        
        //S'il n'y a pas de ligne alors on ferme la petite popup
        if (line == null){
        	// finish() returns before setContentView, so none of the view fields are assigned;
        	// nothing after onCreate may touch them on this path.
        	finish();
        } else { 
			setContentView(R.layout.mapselection_activity);
			tvTitle = (TextView)findViewById(R.id.mapselection_activity_tv_title);
			tvSubtitle = (TextView)findViewById(R.id.mapselection_activity_tv_subtitle);
			lvActions = (ListView)findViewById(R.id.mapselection_lv_actions);
			llInfos = (LinearLayout) findViewById(R.id.mapselection_activity_ll_info);
			mvMap = (MapView)findViewById(R.id.mapselection_activity_map);
	        
	        // initHeader needs tvTitle and tvSubtitle, and initActions needs actionsListAdapter,
	        // so the three init calls must stay after the findViewById block and in this order.
	        initHeader();
	        initActionsList();
	        initActions();
	        
	        //Workaround pour empêcher l'affichage de ces composants (seules les listviews sont utilisées au final)
			llInfos.setVisibility(View.GONE);
			// The map stays in the layout only to be hidden; the list of actions is the only
			// content shown.
			mvMap.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
    
	
	//***************************************************************************************
	//*** ACCESSORS
	//***************************************************************************************

	public oLine getLine(){
		return getLine(false);
	}
	
    protected oLine getLine(boolean force) {
		if (line == null || force) {
			// Reloads from the database when nothing is cached or force is true; a null result
			// keeps line null, so the next call retries the lookup.
			line = (oLine)(G.app.getDB().getLine(lineId));
			Logger.getLogger().d(TAG, "Point fetched: " + (line != null));
	    }
	    return line;
	}
    
	//***************************************************************************************
	//*** HEADER
	//***************************************************************************************
    
    /**
     * Cache des noms de réseau de transport par id de ligne.
     */
    private Map<Integer,String> lineIdToNetworkName = null;

    /**
     * Init du header de l'activité.
     */
    private void initHeader(){
    	//Configuration du Header
        this.setMainTitle(line.getNumber() + " " + line.getName());
        // The subtitle is left untouched when no network name is found for the line.
        String networkName = getNetworkName(line.getId());
        if (networkName != null){
        	setSubtitle(networkName);
        }
	}
    
	/**
	 * Renseigne le sous-titre 
	 */
	protected void setSubtitle(String subtitle){
		tvSubtitle.setText(subtitle);
	}
	
	/**
	 * Renseigne le titre principal
	 */
	protected void setMainTitle(String title){
		tvTitle.setText(title);
	}
    	
    /**
     * Renvoie le nom du réseau associé à la ligne spécifiée.
     */
    private String getNetworkName(int lineId){
    	
    	//Init si nécessaire de la HashMap des NetworkId
    	if (lineIdToNetworkName == null){
    		lineIdToNetworkName = new HashMap<Integer,String>();
    	}
    	
    	// A stored empty string means an earlier lookup found nothing; it is returned as "" and
    	// not looked up again.
    	String networkName = lineIdToNetworkName.get(lineId);
    	
    	//Si l'info n'est pas encore mémorisée, on réalise la recherche au niveau de la BDD
    	if (networkName == null){
	    	// This local line shadows the field, so the lookup does not replace the cached line.
	    	oLine line = (oLine)(G.app.getDB().getLine(lineId));
	    	if (line != null) {
	    		oNetwork network =(oNetwork)(G.app.getDB().getNetwork(line.getNetworkId()));
	    		if (network != null){
	    			networkName = network.getName();
	    		}
	    		
	    	} 
	    	// Empty string is cached in place of null so a failed lookup is not repeated; the
	    	// caller gets null only on the first miss.
	    	lineIdToNetworkName.put(lineId, (networkName != null)? networkName : "");
    	}
    	
    	return networkName;
    }

	//***************************************************************************************
	//*** CONTENT
	//***************************************************************************************

	private void initActionsList(){
		actionsListAdapter = new ActionsListAdapter(this, android.R.layout.simple_list_item_1);
    	lvActions.setAdapter(actionsListAdapter);
    	
    	lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is taken from the parent view, the same object as
				// actionsListAdapter.
				ActionsListAdapter adapter = (ActionsListAdapter)parent.getAdapter(); 
				BaseAction action = adapter.getItem(position);
				int retCode = action.run();
				
				// Only a positive code closes the activity; zero or negative leaves the list open,
				// for example when the action launched another screen itself.
				if (retCode>0){ //valeur différente des codes RESULT renvoyant à l'activité parente
					finishAndResult(retCode, null);
				}
			}
		});
	}
    
    /**
     * Permet d'intercepter le bouton back
     */
    @Override
	public void onBackPressed() {
		// Back goes through finishAndResult so the caller always receives a result bundle, with
		// action ACTION_NONE.
		finishAndResult(ACTION_NONE, null);
	}

	protected void addAction(String key, BaseAction action){
    	addAction(action);
    	// The action is stored by key even when addAction filters it out of the list, so getAction
    	// can return an action that is not displayed.
    	actions.put(key, action);
    }	
	
	protected BaseAction getAction(String key){
    	return actions.get(key);
    }
	
	protected void addAction(BaseAction action){
		// NONE shows every action; any other category keeps only the actions that declare it.
		if (this.actionCategory == MapSelectionActionCategory.NONE || action.belongsToCategory(actionCategory)){
			// Only displayed actions are initialised with the activity and the launch extras.
			action.init(this, this, getIntent().getExtras());
	    	actionsListAdapter.add(action);
		}
    }
    
	/**
	 * Ajout des différentes actions automatiques affichées dans la popup d'information de la ligne.
	 */
	private void initActions(){
		MapSelectionLineActivity activity = this;
		
		//Action ouvrir les prochains départs
		addAction(new SimpleAction().setTask(new Runnable() {
			@Override
			public void run() {
				
				//Réinitialisation des nouveaux Intent pour assurer le changement d'activité
		        G.set("new_intent",null);
				
		        //On crée un bundle contenant les infos d'appel
		        Bundle infobunble = new Bundle();
		        //On envoie un bundle contenant l'id de la ligne
				if (line != null){ //si l'objet oLine existe
					infobunble.putInt("line_id", line.getId());
					// The line id key matches INTENT_EXTRA_LINE_ID, and passthrough_mode comes
					// from a resource flag.
					infobunble.putBoolean("passthrough_mode", activity.getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
			        //On envoie ce bundle à notre intent et on lance notre activité
					Intent i = Tools.createIntentByPackage(MapSelectionLineActivity.this,HourLineSensActivity.class);
					i.putExtras(infobunble); //on lie le bundle contenant les infos utiles pour l'activité appelée
					// Request code 0; this class does not override onActivityResult.
					MapSelectionLineActivity.this.startActivityForResult(i, 0); //On lance l'activité
					AnimationTool.leftTransitionAnimation(MapSelectionLineActivity.this);
				}
			}
		}).setTitle(R.string.mapselection_stop_activity_next_schedules));
	}
	
	
	//***************************************************************************************
	//*** COMMUNICATION WITH CALL MAP ACTIVITY
	//***************************************************************************************
	
	
	protected int getResultCode() {
		// Result code sent back to the map screen, distinct from the codes of the point activities
		// (270 to 310).
		return 320;
	}

	/**
	 * Renvoi les infos de sélection du tripPoint
	 * @param actionCode invariant du code d'action proposé UI (ex: arret->prochains départs ou arrivé...)
	 * @param extrasBundle données supplémentaires à renvoyer (peut être null)
	 */
	protected void finishAndResult(int actionCode, Bundle extrasBundle){
		//Réinitialisation des nouveaux Intent pour assurer le changement d'activité
        G.del(this.getClass().getName());
		
		//On prépare l'intent à renvoyer au panel supérieur
        Intent it = new Intent();
		Bundle bundle = (extrasBundle == null)? new Bundle() : extrasBundle;

		//Puis le code de l'action saisie par l'utilisateur dans la fenêtre de sélection pour la lecture réactive ds la MapActivity
		bundle.putInt(MapSelectionLineActivity.INTENT_RESULT_ACTION, actionCode);
		// getLine() is non-null here only because onCreate finished early when the line was
		// missing.
		bundle.putInt(MapSelectionLineActivity.INTENT_RESULT_POINT_ID, this.getLine().getId());
		// Point type sent back for a line, distinct from the values returned by getPointType in
		// the point activities.
		bundle.putInt(MapSelectionLineActivity.INTENT_RESULT_POINT_TYPE, 1002);
		for (int i=0; i<actionsListAdapter.getCount();i++){
			// Each displayed action may add its own extras before the bundle is attached to the
			// result.
			actionsListAdapter.getItem(i).onFinishing(bundle);
		}
		
		//On pense à lier le bundle à l'intent de retour
		it.putExtras(bundle);
		
		//On effectue le retour d'informations vers l'activité supérieure
		if(this.getParent() == null){
			// When hosted in a parent activity the result must be set on the parent, otherwise the
			// caller would not receive it.
			setResult(getResultCode(), it);
		}else{
			getParent().setResult(getResultCode(), it);
		}
		
		finish();
		
		// The transition is applied after finish() so it plays on the exit.
		AnimationTool.rightTransitionAnimation(this);
	}

	
	@Override
	public void onActionTitleUpdate(BaseAction action) {
		// Action titles can change after being added; a refresh redraws the rows with the new
		// titles.
		actionsListAdapter.notifyDataSetChanged();
	}

	@Override
	public ITripPoint getPoint() {
		// A line is not a trip point, so this activity always returns null here.
		return null;
	}
	
	
	//***************************************************************************************
	//*** REFRESH
	//***************************************************************************************

	
	protected void refresh(){
		
	}
	
	
	//***************************************************************************************
	//*** MENU
	//***************************************************************************************

	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_mapselection_activity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemClicked = true;
		
		int id = item.getItemId();
		if (id == R.id.share){
			Sharer.shareViewAsImage(this, 
					findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		}else if (id == R.id.refresh){
			this.refresh();
		}else if (id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}else if (id == R.id.welcome_screen){
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}else if (id == R.id.menu_exit_application){
			this.finishApp();
		}else{
			itemClicked = super.onOptionsItemSelected(item);
		}
		return itemClicked;
	}
	
	
	//***************************************************************************************
	//*** INTERNAL CLASSES
	//***************************************************************************************
	
    /**
	 * Classe interne servant à la gestion et l'affichage des actions
     * au sein de la MapSelectionActivity.
     */
    private class ActionsListAdapter extends ArrayAdapter<BaseAction>{

    	private LayoutInflater inflator;
		private Context context;
    	
		public ActionsListAdapter(Context context, int textViewResourceId){
			super(context, textViewResourceId);
			// The inflater is fetched once per adapter and reused for every row.
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			//on stocke les données de la vue dans un objet
	    	// afin d'éviter d'être obligé de redéfinir
	    	// la vue à  chaque fois que le nom est rappelé 
	    	ViewHolder holder;
	    	
	    	//On définit notre vue pour la première fois
	    	if(convertView==null){ 
	    		//On crée notre objet de stockage des données des items
	    		holder = new ViewHolder();
	    		
	    		//On récupére le layout de la vue que l'on veut injecter dans notre listView
	    		//Ici R.layout.mapselection_list_default_item correspond au layout écrit dans XML et 
	    		// qui décrit les différents composants d'un item de la listView
	    		convertView = inflator.inflate(R.layout.mapselection_list_default_item, null);
	    		
	    		//Puis on stocke tous les composants du layout ds notre holder
	    		holder.label = (TextView)convertView.findViewById(R.id.mapselection_list_default_item_tv_text);

	    		
	    		//On donne la référence au layout des items à notre vue
                convertView.setTag(holder);

	        }
	    	else { //On retrouve les données stockées dans notre objet
	        	// Recycled rows already hold their ViewHolder, so only the label text needs
	        	// updating.
	        	holder = (ViewHolder)convertView.getTag();
	        }
	    	
	    	
	    	BaseAction action = getItem(position);
	    	
        	holder.label.setText(action.getTitle());
	    	
    		//puis on retourne la vue
	        return convertView;
		}
		
		 //Classe interne qui permet de stocker les différents composants 
        // d'un item de la listView
        //Afin d'éviter d'avoir à redéfinir leur valeur
        //Et donc évitera d'inflater la même vue
        private class ViewHolder
        {
            TextView label;
         }
    }
}
