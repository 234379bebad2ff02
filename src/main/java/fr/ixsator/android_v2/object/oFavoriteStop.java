/*
 * Holds a favorite stop saved in the local database: a logical stop id, an optional physical stop
 * id, a line id, a linesens value and a server id for synchronisation. The display getters look up
 * the line, network, direction and stop through getDB() only when first asked, and keep the
 * results in the underscore-prefixed cache fields. setId, setStopid and setLineid clear the line,
 * stop and network caches through invalidateCache. Removal goes through IFavoriteRemovable and
 * deletes both the favorite row and its synchronisation entry.
 */
package fr.ixsator.android_v2.object;

import android.text.Html;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IFavoriteExpandListItem;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class oFavoriteStop extends oFavorite implements IFavoriteExpandListItem, IFavoriteRemovable
{
	private int id; 			//id en base locale
	private String name;
	
	/**
	 * A value of 0 means no physical stop is known, and getStop then falls back to the logical
	 * stop looked up by id.
	 */
	private int stopid = 0;
	private int lineid = 0;
	private int linesens = 0;
	private int serverId = 0;
	
	//pour le cache :
	private oBaseStop _stop = null;
	private oLine _line;
	private oNetwork _network;
	
	
	private String _direction;
	private String _line_name;
	private String _line_number;
	private String _network_name;
	
	public oFavoriteStop() {}

	//Getter 	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public int getId() {
		return id;
	}

	public int getStopid() {
		return stopid;
	}

	public int getLineid() {
		return lineid;
	}

	public int getLinesens() {
		return linesens;
	}

	@Override
	public void setId(int Newid) {
		id = Newid;
		invalidateCache();
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setStopid(int stopid) {
		this.stopid = stopid;
		invalidateCache();
	}

	public void setLineid(int lineid) {
		this.lineid = lineid;
		invalidateCache();
	}

	public void setLinesens(int linesens) {
		this.linesens = linesens;
	}
	
	/**
	 * Clears the line, stop and network caches so that the next getter call reloads them from the
	 * database for the new ids.
	 */
	private void invalidateCache() {
		_line_name = null;
		_line_number = null;
		_line = null;
		_stop = null;
		_network = null;
		_network_name = null;
	}

	
	public String getLineName()
	{
		// When the line is missing, an empty string is cached rather than null, so a failed lookup
		// is not repeated on every call.
		if(_line_name == null)
		{
			// _line is shared with getLineNumber and getNetworkName, so whichever of them runs
			// first does the single database read for the line.
			if(_line == null)
				_line = (oLine) G.app.getDB().getLine(lineid);

			if(_line != null)
				_line_name = _line.getName();
			else
				_line_name = "";
		}

		return _line_name;
	}

	public String getDirection()
	{
		if(_direction == null)
		{
			// Looks up the direction name by line id and linesens; when nothing matches, the empty
			// string is cached.
			oLineSens lineSens = (oLineSens) G.app.getDB().getLineSensBySens(lineid, linesens);
			if(lineSens != null)
				_direction = ((oLineSens) G.app.getDB().getLineSensBySens(lineid, linesens)).getName();
			else
				_direction = "";
		}

		return _direction;
	}

	
	public String getLineNumber() {
		if(_line_number == null)
		{
			if(_line == null)
				_line = (oLine) G.app.getDB().getLine(lineid); 

			if(_line != null)
				_line_number = _line.getNumber(); 
			else
				_line_number = "";
		}

		return _line_number;
	}

	
	public String getNetworkName() {
		if(_network_name == null)
		{
			// The network is found through the line's network id, so a missing line also leaves
			// the network name empty.
			if(_network == null)
			{
				if(_line == null)
					_line = (oLine) G.app.getDB().getLine(lineid);

				if(_line != null)
					_network = (oNetwork) G.app.getDB().getNetwork(_line.getNetworkId());
			}

			if(_network != null)
				_network_name = _network.getName(); 
			else
				_network_name = "";
		}

		return _network_name;
	}

	public oBaseStop getStop() 
	{
		if(_stop == null)
		{
			// The cast depends on which lookup runs: a physical oStop when stopid is set,
			// otherwise an oLogicalStop keyed by id.
			if(stopid != 0)
				_stop = (oStop) G.app.getDB().getStop(stopid);
			else
				_stop = (oLogicalStop) G.app.getDB().getLogicalStop(id); //sans arret physique, on prend l'arret logique
		}
		return _stop;
	}
		
	@Override
	public ArrayList<IFavoriteExpandListItem> getItems() {
		// Reads every favorite stop from the database, passing "favoritestopname" to the query,
		// and copies them into a new list on each call.
		List<oFavoriteStop> list = G.app.getDB().getAllFavoritesStopsAsList("favoritestopname");

		ArrayList<IFavoriteExpandListItem>liste = new ArrayList<IFavoriteExpandListItem>();
		for (oFavoriteStop o : list)
			liste.add(o);

		return liste;
	}

	@Override
	public void setItems(ArrayList<IFavoriteExpandListItem> items) {
		//NOP
	}
	
	@Override
	public int getType() {
		return 6;
	}

	@Override
	public oCity getCity() {
		

		// getStop caches a found stop, so calling it twice here costs at most one database read
		// when the stop exists.
		return (null!=getStop()?getStop().getCity():null);
	}

	public void setFromStop(oStop stop) {
		// A null stop leaves the favorite unchanged; otherwise the logical id goes into id, the
		// physical id into stopid and the logical name into name.
		if(stop!= null)
		{
			id = stop.getLogicalId();
			stopid = stop.getId();
			name = stop.getLogicalName();
		}
	}
	
	@Override
	public CharSequence getFullName() {
		// For a name "Central" whose city is "Town", this renders Central followed by (Town) in
		// the text_grey colour; without a city, only the name and a trailing space remain.
		return Html.fromHtml(getName() + " " + (null!=getCity()?"<font color=\"" + G.app.context.getResources().getColor(R.color.text_grey) + "\"> (" + getCity().getName() + ")</font>":"" ));		
	}
	
	@Override
	public int getServerId(){
		return this.serverId;
	}
	
	@Override
	public void setServerId(int id){
		this.serverId = id;
	}
	

	@Override
	public int getFavoriteRemovedMessageResId() {
		return R.string.favorite_stop_removed;
	}


	@Override
	public int removeFavoriteFromDB(SmartmovesDB dB) {
		// The synchronisation entry is removed with a second argument of 0, and only the result of
		// the favorite removal is returned.
		int row = dB.removeFavoriteStop(getId());
		dB.removeSynchronizeFavoriteStop(getId(), 0);
		return row;
	}


	@Override
	public int getRemoveCall() {
		return 6;
	}

}
