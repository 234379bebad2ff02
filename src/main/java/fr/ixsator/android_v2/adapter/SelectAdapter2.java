/*
 * Binds the items of a selection list to rows of journeyselect_display. The items are stops,
 * logical stops, bike stations, parkings, places, streets and external trip points, each row with
 * an icon, a bold title, a city line and a favorite star. getView picks its branch by the item's
 * exact class, and it first prefers the history manager's picture for the icon over the type's
 * default one. Each branch reads the star's selected state from the database, or from the street
 * itself, and stores the item in the star's tag. The click listeners read the item back from that
 * tag. Two of them, for stops and logical stops, are built lazily and write favorites to the
 * database. One default listener from FavoriteclickListenerFactory serves the other types. No
 * constructor passes a list, so items arrive through ArrayAdapter's add methods.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Resizer;

public class SelectAdapter2 extends ArrayAdapter<Object>
{
	private static final String TAG = SelectAdapter2.class.getSimpleName();
	/**
	 * Null until the first oStop row is bound. After that, one instance serves every stop row.
	 */
	private View.OnClickListener favoriteStopListener;
	/**
	 * Built lazily in the same way as favoriteStopListener, for oLogicalStop rows.
	 */
	private View.OnClickListener favoriteLogicalStopListener;
	/**
	 * Built in both base constructors, so it exists from the start. Bike station, parking, place
	 * and street rows use it.
	 */
	private View.OnClickListener favoriteDefaultListener;
	/**
	 * Null when the two-argument constructor is used. getView then skips history pictures and the
	 * home and work check.
	 */
	private JourneyODHistoryManager historyManager;
	private final LayoutInflater inflator;
	/**
	 * The application database from G.app. Each bind queries it for the city name and, for most
	 * types, for the favorite state.
	 */
	private SmartmovesDB DB;
	private Context context;
	/**
	 * False until updateBooleanNumber sets it. Only street titles read it.
	 */
	private boolean numberWritten;
	/**
	 * Applied once, when a row is inflated.
	 */
	private int textColor;
	/**
	 * When true, the star is made invisible at the start of each bind, and no later step shows it
	 * again. So every row hides it.
	 */
	private boolean externalTripPlanner;
	
	/*
	 *  Uses a custom text color for the titles
	 */
	public SelectAdapter2(Activity activity, int journeyselectDisplay, JourneyODHistoryManager historyManager, int customTextColor)
	{
		// This chains to the constructor that sets the defaults, then overrides the title colour
		// with the caller's resource.
		this(activity, journeyselectDisplay, historyManager);
		// Resources.getColor takes a colour resource id, so customTextColor must be a resource id,
		// not a colour value.
		this.textColor = activity.getResources()
				.getColor(customTextColor);
		this.externalTripPlanner = activity.getResources().getBoolean(R.bool.externalTripPlanner);
	}
	
	public SelectAdapter2(Context context, int textViewResourceId, JourneyODHistoryManager historyManager)
	{
		// No list goes to super, so the adapter starts empty and getCount only counts items added
		// later.
		super(context, textViewResourceId);
		this.context = context;
		this.textColor = this.context.getResources().getColor(R.color.text);
		this.externalTripPlanner = context.getResources().getBoolean(R.bool.externalTripPlanner);
		// G.app must already exist, because getDB is called during construction.
		this.DB = G.app.getDB();
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.historyManager = historyManager;
		// Built once from this context and database, then shared by every row that uses it for the
		// adapter's whole life.
		this.favoriteDefaultListener = FavoriteclickListenerFactory.createFavoriteClickListener(context, DB);
	}

	/**
	 * No history manager is set here, so history pictures and the home/work handling never apply.
	 */
	public SelectAdapter2(Context context, int textViewResourceId)
	{
		// This constructor also starts empty and also builds the default favorite listener.
		super(context, textViewResourceId);
		this.context = context;
		this.DB = G.app.getDB();
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textColor = this.context.getResources().getColor(R.color.text);
		this.externalTripPlanner = context.getResources().getBoolean(R.bool.externalTripPlanner);
		this.favoriteDefaultListener = FavoriteclickListenerFactory.createFavoriteClickListener(context, DB);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rootview = convertView;
		ViewHolder holder;

		if (rootview == null)
		{
			// Inflated without a parent, so the root layout params in the XML are not applied.
			rootview = inflator.inflate(R.layout.journeyselect_display, null);
			ImageView IVicon = (ImageView) rootview.findViewById(R.id.journeyselect_display_iv_icon);
			TextView TVtitle = (TextView) rootview.findViewById(R.id.journeyselect_display_tv_title);
			TextView TVtext = (TextView) rootview.findViewById(R.id.journeyselect_display_tv_text);
			ImageView IVfavorite = (ImageView) rootview.findViewById(R.id.journeyselect_display_iv_favorite);

			holder = new ViewHolder();
			holder.IVicon = IVicon;
			holder.TVtitle = TVtitle;
			holder.TVtext = TVtext;
			holder.IVfavorite = IVfavorite;
			// The title colour is applied only when the row is inflated. Recycled rows keep it, so
			// it stays fixed for the life of the adapter.
			holder.TVtitle.setTextColor(this.textColor);
			rootview.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rootview.getTag();
		}
		// An empty adapter or an out-of-range position returns the row unbound rather than calling
		// getItem, which would throw.
		if (this.getCount() == 0)
		{
			return rootview;
		}
		else if(position >= this.getCount())
		{
			return rootview;
		}
		else
		{
			Object o = getItem(position);
			// A null item skips all binding, and the recycled row is returned showing its previous
			// content.
			if (o != null)
			{
				// Favorite visibility is reset on every bind because a recycled row may come from
				// a home or work entry, where it was hidden.
				if(externalTripPlanner)
				{
					// With the planner flag set, the star stays hidden on every row, because the
					// later branches only make it visible when the flag is false.
					holder.IVfavorite.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.IVfavorite.setVisibility(View.VISIBLE);
				}
				int pictoId = -1;
				if (historyManager != null && o instanceof ITripPoint)
				{
					// The history manager returns a picture id for an origin or destination
					// already used. -1 counts as no picture, and the type's default icon is used
					// instead.
					pictoId = historyManager.getPictureForUsedOD((ITripPoint) o);

					// Home and work entries show their history icon and never the favorite star,
					// even when the external trip planner flag would otherwise leave it visible.
					if (historyManager.isHome((ITripPoint) o) || historyManager.isWork((ITripPoint) o))
					{
						holder.IVfavorite.setVisibility(View.INVISIBLE);
						holder.IVicon.setVisibility(View.VISIBLE);
						
					}
					else
					{	
						if(!externalTripPlanner)
						{
							holder.IVfavorite.setVisibility(View.VISIBLE);
						}
					}
				}

				// pictoId stays -1 unless a history manager is set and the item is an ITripPoint.
				// Only then does the history picture take priority over the type's default icon.
				if (pictoId != -1)
				{
					setImage(holder.IVicon, pictoId);
				}
				else
				{
					// The icon is cleared here on every bind because rows are recycled. The type
					// branches below only fill in a default icon when the drawable is null, so
					// without this a row would keep the previous item's picture.
					holder.IVicon.setImageDrawable(null);
				}
				// The city line is cleared on every bind. A branch whose city lookup returns null,
				// or which sets no city, then leaves it empty instead of showing the previous
				// row's city.
				holder.TVtext.setText("");

				// Matching uses the exact class with equals, so a subclass of any of these types
				// matches none of the branches.
				if (o.getClass().equals(oStop.class))
				{
					if (holder.IVicon.getDrawable() == null)
					{
						// A new oStop is built only to read the generic stop icon. The
						// logical-stop branch below reuses the same icon.
						setImage(holder.IVicon, new oStop().getIcon());
					}
					
					holder.IVicon.setContentDescription(context.getString(R.string.mapproximity_activity_map_display_points_station));
					
					oStop stop = (oStop) o;
					
					holder.TVtitle.setText(Html.fromHtml("<b>" + stop.getLogicalName() + "</b>"));
					oCity oCi;
					// The city is looked up by the item's city id. A null result leaves the text
					// line empty, as cleared above.
					if ((oCi = (oCity) DB.getCity(stop.getCityId())) != null)
					{
						holder.TVtext.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
					}

					// The favorite is keyed by the logical stop id, so all physical stops of one
					// logical stop show the same star state.
					holder.IVfavorite.setSelected(DB.getFavoriteStopByLogicalStopId(stop.getLogicalId()) != null);
					// Overwrites any tag left on the star by the recycled row's previous item, so
					// a click acts on this row's stop.
					holder.IVfavorite.setTag(stop);

					// One listener is created lazily and shared by every stop row. It reads the
					// stop from the clicked view's tag, so the tag set just above is what ties a
					// click to its row.
					if (favoriteStopListener == null)
					{
						favoriteStopListener = new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// A new controller is made on each click. When it reports
								// favorites as unavailable, the click does nothing and the star
								// keeps its state.
								FavoriteOnClickController isFavoriteAvailable = new FavoriteOnClickController();
								// Only an oStop tag is handled. This guards against the shared
								// star view carrying another type's tag from a recycled row.
								if (isFavoriteAvailable.isFavoriteAvailable(SelectAdapter2.this.context) && (v.getTag().getClass()).equals(oStop.class))
								{
									oStop stop = (oStop) v.getTag();
									// For an oStop, the favorite is keyed by its logical id, not
									// its own id. This matches the lookup used to set the selected
									// state.
									int stopLogicalId = stop.getLogicalId();

									// The selected state mirrors whether a favorite exists.
									// Selected means remove, unselected means add. The state is
									// flipped only after the database change and the sync call.
									if (v.isSelected())
									{
										// s'il est déjà selected (selected, on
										// le supprime)
										oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(stopLogicalId);
										objFavoriteStop.removeFavoriteWithToast(context, DB);
										
										// Removal and insertion pass different action codes with
										// the same logical stop id.
										G.app.TO_DELETE_synchronizeFavoriteToServer(6, stopLogicalId);
									}
									else
									{
										oFavoriteStop favoriteStop = new oFavoriteStop();
										// setFromStop fills the favorite from the stop. The
										// logical-stop branch instead sets the id and name by
										// hand.
										favoriteStop.setFromStop(stop);
										favoriteStop.insertFavoriteWithToast(context, DB);

										G.app.TO_DELETE_synchronizeFavoriteToServer(1, stopLogicalId);
									}
									// puis on inverse
									v.setSelected(v.isSelected() ? !true : true);
								
								}

							}
						};
					}

					// Set on every bind because a recycled star may still hold the logical-stop
					// listener or the default listener.
					holder.IVfavorite.setOnClickListener(favoriteStopListener);
				}
				else if (o.getClass().equals(oLogicalStop.class))
				{
					if (holder.IVicon.getDrawable() == null)
					{
						setImage(holder.IVicon, new oStop().getIcon());
					}
					
					holder.IVicon.setContentDescription(context.getString(R.string.mapproximity_activity_map_display_points_station));
					
					oLogicalStop logicalStop = (oLogicalStop) o;
					holder.TVtitle.setText(Html.fromHtml("<b>" + logicalStop.getName() + "</b>"));
					oCity oCi;
					if ((oCi = (oCity) DB.getCity(logicalStop.getCityId())) != null)
					{
						holder.TVtext.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
					}

					// The logical stop's own id matches the key the stop branch takes from
					// getLogicalId, so a stop and its logical stop share one favorite.
					holder.IVfavorite.setSelected(DB.getFavoriteStopByLogicalStopId(logicalStop.getId()) != null);
					holder.IVfavorite.setTag(logicalStop);

					if (favoriteLogicalStopListener == null)
					{
						favoriteLogicalStopListener = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								FavoriteOnClickController isFavoriteAvailable = new FavoriteOnClickController();
								// Same guard as the stop listener. Only an oLogicalStop tag is
								// handled.
								if (isFavoriteAvailable.isFavoriteAvailable(SelectAdapter2.this.context) && (v.getTag().getClass()).equals(oLogicalStop.class))
								{
									oLogicalStop logicalStop = (oLogicalStop) v.getTag();
									// For an oLogicalStop, its own id is the logical stop id, used
									// both for the lookup and as the new favorite's id.
									int stopLogicalId = logicalStop.getId();

									if (v.isSelected())
									{
										// s'il est déjà selected (selected, on
										// le supprime)
										oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(stopLogicalId);
										objFavoriteStop.removeFavoriteWithToast(context, DB);
										
										G.app.TO_DELETE_synchronizeFavoriteToServer(6, stopLogicalId);
									}
									else
									{
										oFavoriteStop favoriteStop = new oFavoriteStop();
										// The favorite's id is the logical stop id, which is the
										// key the selected-state lookup uses on the next bind.
										favoriteStop.setId(stopLogicalId);
										favoriteStop.setName(logicalStop.getName());
										favoriteStop.insertFavoriteWithToast(context, DB);

										G.app.TO_DELETE_synchronizeFavoriteToServer(1, stopLogicalId);
									}

									// puis on inverse
									v.setSelected(v.isSelected() ? !true : true);
								
								}
							}
						};
					}

					holder.IVfavorite.setOnClickListener(favoriteLogicalStopListener);
				}
				else if (o.getClass().equals(oBikeStation.class))
				{
					if (holder.IVicon.getDrawable() == null)
					{
						// Used only when no history picture was set above.
						setImage(holder.IVicon, R.drawable.poi_bike_park);
					}
					
					holder.IVicon.setContentDescription(context.getString(R.string.mapproximity_activity_map_display_bike_stations));
					
					oBikeStation bikestation = (oBikeStation) o;
					holder.TVtitle.setText(Html.fromHtml("<b>" + bikestation.getName() + "</b>"));
					oCity oCi;
					if ((oCi = (oCity) DB.getCity(bikestation.getCityId())) != null)
					{
						holder.TVtext.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
					}

					holder.IVfavorite.setTag(bikestation);
					// Looked up by the station's own id through getFavoriteBikeStation, not
					// through the stop favorites.
					holder.IVfavorite.setSelected(DB.getFavoriteBikeStation(bikestation.getId()) != null);
					// Bike stations, parkings, places and streets share the default listener built
					// from the context and database. It relies on the tag set just before.
					holder.IVfavorite.setOnClickListener(favoriteDefaultListener);
					
				}
				else if (o.getClass().equals(oParking.class))
				{
					if (holder.IVicon.getDrawable() == null)
					{
						setImage(holder.IVicon, R.drawable.poi_park_and_ride);
					}
					
					holder.IVicon.setContentDescription(context.getString(R.string.mapproximity_activity_map_display_park_and_ride));
					
					oParking parking = (oParking) o;
					holder.TVtitle.setText(Html.fromHtml("<b>" + parking.getName() + "</b>"));
					oCity oCi;
					if ((oCi = (oCity) DB.getCity(parking.getCityId())) != null)
					{
						holder.TVtext.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
					}

					holder.IVfavorite.setTag(parking);

					holder.IVfavorite.setSelected(DB.getFavoriteParking(parking.getId()) != null);
					holder.IVfavorite.setOnClickListener(favoriteDefaultListener);
					
				}
				else if (o.getClass().equals(oPlace.class))
				{
					if (holder.IVicon.getDrawable() == null)
					{
						// When the project flag is set, the place's own category icon and
						// description are used. Otherwise the generic place icon and text are
						// used. Both checks read the same flag.
						if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_select_show_places_categories))
						{
							// The place supplies its own icon resource here.
							setImage(holder.IVicon, ((oPlace)o).getIcon());
						}
						else
						{
							setImage(holder.IVicon, R.drawable.poi_place);
						}
					}
					
					if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_select_show_places_categories))
					{
						// The value returned by getIconDescription goes to getString, so it must
						// be a string resource id.
						holder.IVicon.setContentDescription(context.getString(((oPlace)o).getIconDescription()));
					}
					else
					{
						holder.IVicon.setContentDescription(context.getString(R.string.mapproximity_activity_map_display_public_places));
					}
					
					oPlace place = (oPlace) o;
					holder.TVtitle.setText(Html.fromHtml("<b>" + place.getName() + "</b>"));
					oCity oCi;
					if ((oCi = (oCity) DB.getCity(place.getCityId())) != null)
					{
						holder.TVtext.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
					}

					oCategoryPlace categoryPlace = (oCategoryPlace) DB.getCategoryPlace(place.getId());
					if (!G.app.getResources().getBoolean(R.bool.externalTripPlanner))
					{
						categoryPlace.getType();
					}

					holder.IVfavorite.setTag(place);
					holder.IVfavorite.setSelected(DB.getFavoritePlace(place.getId()) != null);
					holder.IVfavorite.setOnClickListener(favoriteDefaultListener);

				}
				else if (o.getClass().equals(oStreet.class))
				{
					if (holder.IVicon.getDrawable() == null)
					{
						setImage(holder.IVicon, R.drawable.poi_road);
					}
					
					holder.IVicon.setContentDescription(context.getString(R.string.mapproximity_activity_map_display_road));
					
					oStreet street = (oStreet) o;

					// Both bounds come from the street, and -1 marks a missing one, as the checks
					// below test.
					int streetStartNumber = street.getStartNumber();
					int streetEndNumber = street.getEndNumber();
					
					// sNumber is empty or the number plus a trailing space, so a title without a
					// number has no leading gap.
					String sNumber ="";

					if(!TextUtils.isEmpty(street.getNumber()))
					{
						sNumber=street.getNumber()+" ";
					}
					
					// When numberWritten is set, a known house-number range goes in the title. -1
					// marks a missing bound. For example, 12 and 12 gives "12 Name", while 12 and
					// 20 gives " 12 - 20 Name".
					if(numberWritten)
					{
						if ((streetStartNumber != -1) && (streetEndNumber != -1)
									&& (streetStartNumber == streetEndNumber))
						{
							holder.TVtitle.setText(Html.fromHtml("<b>"+streetStartNumber+" "+street.getName()+"</b>"));
						}
						else if ((streetStartNumber != -1) && (streetEndNumber != -1))
						{
							// on met les numeros d adresse renseignes
							holder.TVtitle.setText(Html.fromHtml("<b> "+streetStartNumber+" - "+streetEndNumber+" "+street.getName()+"</b>"));
						}
						else
						{
							// With no valid range, the user's own street number is used only when
							// the street id matches the user's street. Otherwise the street's own
							// number is used, if it has one.
							if (G.app.getUser_2() != null)
							{
								if (street.getId() == G.app.getUser_2().getStreetId())
								{
									// si c'est son adresse on le met
									holder.TVtitle.setText(Html.fromHtml("<b>"+G.app.getUser_2().getStreetNumber()+" "+street.getName()+"</b>"));
								}
								else
								{
									// sinon on reconstruit à la main
									holder.TVtitle.setText(Html.fromHtml("<b>"+sNumber+street.getName()+"</b>"));
								}
							}
							else
							{
								// si utilisateur / adresse non renseignée
								holder.TVtitle.setText(Html.fromHtml("<b>"+sNumber+street.getName()+"</b>"));
							}
						}
					}
					else
					{
						holder.TVtitle.setText(Html.fromHtml("<b>"+sNumber+street.getName()+"</b>"));
					}

					oCity oCi;
					if ((oCi = (oCity) DB.getCity(street.getCityId())) != null)
					{
						holder.TVtext.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
					}

					// cas ou la rue est enregsitée en favori, il(s) est (sont)
					// surligné lors de la création de la liste
					holder.IVfavorite.setSelected(street.isFavorite());
					// Streets take their favorite state from the item itself rather than from the
					// database, unlike the other types.
					holder.IVfavorite.setTag(street);
					holder.IVfavorite.setOnClickListener(favoriteDefaultListener);
					
				}
				else if(o.getClass().equals(oExternalTripPoint.class))
				{
					oExternalTripPoint externalTripPoint = (oExternalTripPoint) o;
					// Always replaces the icon, including any history picture set above.
					setImage(holder.IVicon, externalTripPoint.getIcon());
					holder.TVtitle.setText(Html.fromHtml("<b>" + externalTripPoint.getName() + "</b>"));
					holder.TVtext.setText(Html.fromHtml("<b>" + externalTripPoint.getCityName() + "</b>"));
				}
				
				
				// This is set after the branches so it reflects the selected state each branch
				// just set.
				holder.IVfavorite.setContentDescription(
						holder.IVfavorite.isSelected() ? 
						context.getString(R.string.favorites_remove_accessibility) :
						context.getString(R.string.favorites_add_accessibility)
				);
				
				// Only BitmapDrawables are resized. setImage produces one whenever the resource
				// decodes to a bitmap.
				if(holder.IVicon.getDrawable() != null)
				{
					if (holder.IVicon.getDrawable() instanceof BitmapDrawable)
					{
						Bitmap bmp = ((BitmapDrawable) holder.IVicon.getDrawable()).getBitmap();
						if (bmp != null)
						{
							// Resizer receives the view, the bitmap and 0.1. Icons that are not
							// BitmapDrawables keep their drawn size.
							Resizer.resizeImageObject(holder.IVicon, bmp, 0.1);
						}
					}
				}
			}
		}
		
		return rootview;

	}

	private void setImage(ImageView iv, int resId) {
		// The resource is decoded to a bitmap so that the resize step in getView can reach its
		// Bitmap. decodeResource returns null for resources it cannot decode as a bitmap, and
		// setImageResource then loads the resource directly instead.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
		if (icon != null) {
			iv.setImageDrawable(new BitmapDrawable(context.getResources(), icon));
		} else {
			// The drawable here is whatever the resource loads to, and getView resizes it only if
			// that is a BitmapDrawable.
			iv.setImageResource(resId);
		}
	}
	
	/**
	 * The flag is read only when a street row is bound. Rows already on screen keep their title
	 * until they are bound again.
	 */
	public void updateBooleanNumber(boolean NumberWritten) {
		numberWritten = NumberWritten;
	}

	/**
	 * Holds the row's child views so a recycled row skips findViewById on every bind.
	 */
	private static class ViewHolder {
		public ImageView IVicon;
		public ImageView IVfavorite;
		public TextView TVtitle;
		public TextView TVtext;
	}
}
