/*
 * Binds each planned detailed journey to a list row and handles the row's popup menu. getView
 * inflates or reuses a row and caches its views and popup in a ViewHolder. It writes the start and
 * arrival as HTML with a grey city suffix, shows the departure or arrival date and time, and calls
 * fillModes to build the strip of transport modes from the journey's sections in the database. The
 * row's menu image opens a QuickAction with a favourite item and a delete item, handled by
 * JourneyDetailedPlannedQuickActionItemClickListener. Delete stores the removed item and its index
 * in two fields that onUndo reads to put it back.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;
import com.cocosw.undobar.UndoBarStyle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppMain;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements UndoListener so that onUndo can restore the last deleted item; in the code shown,
 * both delete dialogs call onUndo(null) from their undo button.
 */
public class JourneyDetailedPlannedAdapter extends ArrayAdapter<oJourneyDetailed> implements UndoBarController.UndoListener {

		/**
		 * Inflater fetched once in the constructor and reused for every new row.
		 */
		private final LayoutInflater inflator;
		/**
		 * Database handle used for section, place and favourite lookups and for persisting journey
		 * changes.
		 */
		private final SmartmovesDB DB;
		private Context context;
		/**
		 * Last item removed by the delete action, or null when there is nothing to undo; a second
		 * delete overwrites the first, so only one removal can be undone.
		 */
		private oJourneyDetailed lastRemovedJourneyDetailed;
		/**
		 * Index the removed item had before removal, so onUndo can reinsert it at the same place;
		 * -1 means no pending removal.
		 */
		private int lastRemovedPosition = -1;
		/**
		 * Labels and icons for the two popup items, loaded once so that each new row reuses them
		 * instead of reading resources again.
		 */
		private final String favorite;
		private final String delete;
		private final String undo;
		private final Drawable favoriteDrawable;
		private final Drawable deleteDrawable;
		private final UndoBarStyle undoBarStyle;

	/**
	 * The list passed to super becomes the adapter's backing list, so remove and insert below act
	 * on it directly.
	 */
	public JourneyDetailedPlannedAdapter(Context context, int textViewResourceId, List<oJourneyDetailed> favorites) {
		super(context, textViewResourceId, favorites);
			this.context = context;
			this.DB = G.app.getDB();
			this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			
			Resources res = context.getResources();
			favorite = context.getString(R.string.favorites_home_activity_title);
			delete = context.getString(R.string.delete);
			undo = context.getString(R.string.undo);
			favoriteDrawable = res.getDrawable(R.drawable.image_button_favorite);
			deleteDrawable = res.getDrawable(R.drawable.ic_remove_light);
			undoBarStyle = new UndoBarStyle(R.drawable.ic_undobar_undo, R.string.undo, (res.getInteger(R.integer.undo_journey_planned)));
			
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		// The item is dereferenced at once, so every element of the backing list must be non-null;
		// only its journey may be null.
		final oJourneyDetailed journeyDetailed = getItem(position);
		final oJourney journey = journeyDetailed.getJourney();
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view; a reused row gets its
		// ViewHolder back from the tag and is rebound below.
		if (convertView == null) {

			convertView = inflator.inflate(R.layout.journeydetailed_planned_display, null);

	    holder = new ViewHolder();
			holder.iv_start = (ImageView) convertView.findViewById(R.id.journeydetailed_planned_display_iv_start);
			holder.tv_start_name = (TextView) convertView.findViewById(R.id.journeydetailed_planned_display_tv_start_name);
			holder.iv_arrival = (ImageView) convertView.findViewById(R.id.journeydetailed_planned_display_iv_arrival);
			holder.tv_arrival_name = (TextView) convertView.findViewById(R.id.journeydetailed_planned_display_tv_arrival_name);
			holder.ll_modes = (LinearLayout) convertView.findViewById(R.id.journeydetailed_planned_display_ll_modes);
			holder.iv_menu = (ImageView) convertView.findViewById(R.id.journeydetailed_planned_display_iv_menu);
			holder.tv_type = (TextView) convertView.findViewById(R.id.journeydetailed_planned_display_tv_type);
			holder.tv_date = (TextView) convertView.findViewById(R.id.journeydetailed_planned_display_tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.journeydetailed_planned_display_tv_time);
			
    		// The popup is built once per inflated row, with the item bound first; on later binds
    		// its journeyDetailed and journey fields are overwritten so it follows the current
    		// item.
    		holder.mQuickAction = new JourneyDetailedPlannedQuickAction(context, holder, journeyDetailed);

			// Ids 1 and 2 come back as actionId in onItemClick and select the favourite or delete
			// branch.
			holder.favoriteItem = new ActionItem(JourneyDetailedPlannedQuickAction.ACTION_ITEM_FAVORITE, favorite, favoriteDrawable);
    		holder.mQuickAction.addActionItem(holder.favoriteItem);
			
			holder.deleteItem = new ActionItem(JourneyDetailedPlannedQuickAction.ACTION_ITEM_DELETE, delete, deleteDrawable);
    		holder.mQuickAction.addActionItem(holder.deleteItem);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Converts the resolved colour int to hex for the HTML font tag; an int of 0xFF888888, for
		// example, gives "#ff888888", with the alpha digits kept.
		String sColorGrey = "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));

		// When the journey is null nothing in the row is rebound and the view is returned as it
		// is.
		if (journey != null) {
			// Start
			holder.iv_start.setImageDrawable(journey.getStartTypeDrawable(context));
			// The cast needs the type drawable to be a BitmapDrawable; its bitmap and the factor
			// 0.08 go to Resizer.
			Resizer.resizeImageObject(holder.iv_start,((BitmapDrawable)holder.iv_start.getDrawable()).getBitmap(),0.08);

			// A null city becomes an empty string, so the grey suffix shows " ()" rather than the
			// word null.
			String sStartCity = "";
			if (journey.getStartCityName() != null) {
				sStartCity = journey.getStartCityName();
			}

			String sStartName;
			// The street number goes before the name only when it is non-empty: number "12", name
			// "Main St", city "Lyon" give a bold "12 Main St" followed by a grey " (Lyon)".
			if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) {
				sStartName = "<b>"+journey.getStartNumber()+" "+journey.getStartName()+"</b><font color=\""+sColorGrey+"\"> ("+sStartCity+")</font>";
			}
			else {
				sStartName = "<b>"+journey.getStartName()+"</b><font color=\""+sColorGrey+"\"> ("+sStartCity+")</font>";
			}
			holder.tv_start_name.setText(Html.fromHtml(sStartName));
			
			// Arrival
			holder.iv_arrival.setImageDrawable(journey.getArrivalTypeDrawable(context));
			Resizer.resizeImageObject(holder.iv_arrival,((BitmapDrawable)holder.iv_arrival.getDrawable()).getBitmap(),0.08);
			
			String sEndCity = "";
			if (journey.getArrivalCityName() != null) {
				sEndCity = journey.getArrivalCityName();
			}
			String sEndName;
			if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) {
				sEndName = "<b>"+journey.getArrivalNumber()+" "+journey.getArrivalName()+"</b><font color=\""+sColorGrey+"\"> ("+sEndCity+")</font>";
			}
			else {
				sEndName = "<b>"+journey.getArrivalName()+"</b><font color=\""+sColorGrey+"\"> ("+sEndCity+")</font>";
			}
			holder.tv_arrival_name.setText(Html.fromHtml(sEndName));
			
			// Modes
			fillModes(holder.ll_modes, journeyDetailed);
			
			// Type 0 selects the departure label and the departure date; any other value selects
			// the arrival label and the arrival date.
			holder.tv_type.setText((journey.getType() == 0 ? context.getResources().getString(R.string.journey_activity_departure_type) : context.getResources().getString(R.string.journey_activity_arrival_type))+":");
			Date departureDateAsDate;
			if (journey.getType() == 0) {
				departureDateAsDate = journeyDetailed.getDepartureDateAsDate();
			}
			else {
				departureDateAsDate = journeyDetailed.getArrivalDateAsDate();
			}
			// Patterns come from string resources, so date and time layout follow the app's
			// resources; both formats are built again on each bind.
			SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));		
			SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));		
			holder.tv_date.setText(dateFormat.format(departureDateAsDate));
			holder.tv_time.setText(timeFormat.format(departureDateAsDate));


			// Final copy so the anonymous listener can reach the holder of this row.
			final ViewHolder clickHolder = holder;
			holder.iv_menu.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
					QuickAction mQuickAction = clickHolder.mQuickAction;
			    	 mQuickAction.show(v);
			    }
			});
			
			// The listener is replaced on every bind so that favourite and delete act on the item
			// currently shown, not on the one the row was inflated with.
			holder.mQuickAction.setOnActionItemClickListener(new JourneyDetailedPlannedQuickActionItemClickListener(holder, journeyDetailed));
			holder.mQuickAction.journeyDetailed = journeyDetailed;
			holder.mQuickAction.journey = journey;
			
		}
		return convertView;
	}
	
	/**
	 * Runs the popup's actions for one bound item: toggles the journey's favourite state, or
	 * removes the item from the list and offers undo.
	 */
	private class JourneyDetailedPlannedQuickActionItemClickListener implements QuickAction.OnActionItemClickListener {

		private ViewHolder holder;
		private oJourneyDetailed journeyDetailed;
		private oJourney journey;
		
		public JourneyDetailedPlannedQuickActionItemClickListener(ViewHolder holder, oJourneyDetailed journeyDetailed) {
			this.holder = holder;
			this.journeyDetailed = journeyDetailed;
			// The journey is captured when the listener is built, which happens on each bind.
			this.journey = journeyDetailed.getJourney();
		}
		
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			source.getActionItem(pos);
			switch(actionId) {
			
				case JourneyDetailedPlannedQuickAction.ACTION_ITEM_FAVORITE :
					
					FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
					// Nothing happens unless favourites are available and the journey exists.
					if (favoriteOnClickController.isFavoriteAvailable(context) && journey != null) {
						
						View favoriteView = holder.favoriteItem.getView();
						
						// Sections are read in cursor order; addSectionsInList closes the cursor,
						// so it is not reused here.
						ArrayList<Object> ListSections = new ArrayList<Object>();
						Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
						addSectionsInList(cSections, ListSections);

						// Si trajet matcher avec la position de la tablette
						if (journey.concernUserPosition() && ListSections.size() > 0) {
							
							// Si le start match la position de la tablette on update le départ
						if (journey.getStartType() == 5) {
							// When the start has type code 5, the first section's start type and
							// id replace the journey's start, and its name and city are looked up
							// again from that section.
							oJourneyDetailedSection oJDS = (oJourneyDetailedSection)ListSections.get(0);
							journey.setStartType(oJDS.getStartType());
							journey.setStartId(oJDS.getStartId());
							
							// Defaults apply when no lookup matches: city id 0 and an empty name
							// and city are stored on the journey.
							int nStartCityId = 0;
							String sStartCity = "";
							String sStartName = "";
							oStop oStartSt;
							oStreet oStartStr;
							oStop oStartLo;
							oPlace oStartPl;
							// Type codes 1 and 6 read a stop's logical name (by stop id or by
							// logical id), 3 and 7 read a street with an optional number prefix,
							// and 2, 8 and 9 try parking, then bike station, then place; the first
							// hit wins.
							switch (oJDS.getStartType()) {
							case 1:
								oStartSt = (oStop) DB.getStop(oJDS.getStartId());
								if (oStartSt != null) {
									nStartCityId = oStartSt.getCityId();
									sStartName = oStartSt.getLogicalName();
								}
								break;
							case 3:
							case 7:
								oStartStr = (oStreet) DB.getStreet(oJDS.getStartId());
								if (oStartStr != null) {
									nStartCityId = oStartStr.getCityId();
									sStartName = oStartStr.getName();
									if ((oStartStr.getNumber() != null)
											&& (!oStartStr.getNumber().isEmpty()))
										sStartName = oStartStr.getNumber() + " "
												+ sStartName;
								}
								break;
							case 6:
								oStartLo = (oStop)DB.getStopByLogical(oJDS.getStartId());
								if (oStartLo != null) {
									nStartCityId = oStartLo.getCityId();
									sStartName = oStartLo.getLogicalName();
								}
								break;

							case 2:
							case 8:
							case 9:
								// Search in parking
								oParking parking = DB.getParking(oJDS.getStartId());
								if (parking != null) {
									nStartCityId = parking.getCityId();
									sStartName = parking.getName();
								} else {
									// Search in bike station
									oBikeStation bikeStation = DB.getBikeStation(oJDS.getStartId());
									if (bikeStation != null) {
										nStartCityId = bikeStation.getCityId();
										sStartName = bikeStation.getName();
									} else {
										// Search in place
										oStartPl = (oPlace) DB.getPlace(oJDS.getStartId());
										if (oStartPl != null) {
											nStartCityId = oStartPl.getCityId();
											sStartName = oStartPl.getName();
										}
									}
								}
								break;
							}
							// The city is looked up even when the id stayed 0; if nothing is found
							// the city name stays empty.
							oCity oStartCi = (oCity)DB.getCity(nStartCityId);
							if (oStartCi != null) {
								sStartCity = oStartCi.getName();
							}
							// Only the in-memory journey changes here; it is written to the
							// database further down.
							journey.setStartCityId(nStartCityId);
							journey.setStartCityName(sStartCity);
							journey.setStartName(sStartName);
						}

							// sinon on est sur une arrivée ma position de la tablette on update l'ArrivéE.
				else if (journey.getArrivalType() == 5) {
							// Checked only when the start was not type 5, so at most one end is
							// rewritten; the last section's end supplies the new arrival.
							oJourneyDetailedSection oJDS = (oJourneyDetailedSection)ListSections.get(ListSections.size()-1);
							journey.setArrivalType(oJDS.getEndType());
							journey.setArrivalId(oJDS.getEndId());
							

							int nArrivalCityId = 0;
							String sArrivalCity = "";
							String sArrivalName = "";
							oStop oArrivalSt;
							oStreet oArrivalStr;
							oStop oArrivalLo;
							oPlace oArrivalPl;
							// Same type-code lookup as for the start, applied to the section's end
							// id.
							switch (oJDS.getEndType()) {
							case 1:
								oArrivalSt = (oStop)DB.getStop(oJDS.getEndId());
								if (oArrivalSt != null) {
									nArrivalCityId = oArrivalSt.getCityId();
									sArrivalName = oArrivalSt.getLogicalName();
								}
								break;

							case 3:
							case 7:
								oArrivalStr = (oStreet)DB.getStreet(oJDS.getEndId());
								if (oArrivalStr != null) {
									nArrivalCityId = oArrivalStr.getCityId();
									sArrivalName = oArrivalStr.getName();

									if ((oArrivalStr.getNumber() != null)
											&& (!oArrivalStr.getNumber().isEmpty()))
										sArrivalName = oArrivalStr.getNumber() + " "
												+ sArrivalName;
								}
								break;
							case 6:
								oArrivalLo = (oStop)DB.getStopByLogical(oJDS.getEndId());
								if (oArrivalLo != null) {
									nArrivalCityId = oArrivalLo.getCityId();
									sArrivalName = oArrivalLo.getLogicalName();
								}
								break;
							case 2:
							case 8:
							case 9:
								// Search in parking
								oParking parking = DB.getParking(oJDS.getEndId());
								if (parking != null) {
									nArrivalCityId = parking.getCityId();
									sArrivalName = parking.getName();
								} else {
									// Search in bike station
									oBikeStation bikeStation = DB.getBikeStation(oJDS.getEndId());
									if (bikeStation != null) {
										nArrivalCityId = bikeStation.getCityId();
										sArrivalName = bikeStation.getName();
									} else {
										// Search in place
										oArrivalPl = (oPlace)DB.getPlace(oJDS.getEndId());
										if (oArrivalPl != null) {
											nArrivalCityId = oArrivalPl.getCityId();
											sArrivalName = oArrivalPl.getName();
										}
									}
								}
								break;
							}
							oCity oArrivalCi = (oCity)DB.getCity(nArrivalCityId);
							if (oArrivalCi != null) {
								sArrivalCity = oArrivalCi.getName();
							}
							journey.setArrivalCityId(nArrivalCityId);
							journey.setArrivalCityName(sArrivalCity);
							journey.setArrivalName(sArrivalName);

						}

						
						// Persists the rewritten journey under its own id and then redraws the
						// row's start and arrival; this runs only when the journey concerns the
						// user position and has at least one section.
						G.app.getDB().updateJourney(journey, journey.getId());
						updateStartEnd(journey, holder);
					
							
						}
						
						// Toggles the favourite: an existing favourite is removed and the icon
						// deselected only if the removal reports a count above 0; otherwise a
						// favourite with the journey's id is inserted and the icon selected. Each
						// path then calls the sync method with 15 or 14 and the journey id.
						if (G.app.getDB().getFavoriteJourney(journey.getId()) != null) {
							if (oFavorite.removeFavoriteWithToast(context, DB, journey) > 0) {
								if (favoriteView != null && favoriteView.findViewById(R.id.iv_icon) != null) {
									((ImageView) favoriteView.findViewById(R.id.iv_icon)).setSelected(false);
								}

								AppMain app = G.app;
								app.TO_DELETE_synchronizeFavoriteToServer(15, journey.getId());
							}
						}
						else {
							oFavoriteJourney favoriteJourney = new oFavoriteJourney();
							favoriteJourney.setId(journey.getId());
							favoriteJourney.insertFavoriteWithToast(context, DB);

							if (favoriteView != null && favoriteView.findViewById(R.id.iv_icon) != null) {
								((ImageView) favoriteView.findViewById(R.id.iv_icon)).setSelected(true);
							}
							
							AppMain app = G.app;
							app.TO_DELETE_synchronizeFavoriteToServer(14, journey.getId());
						}
						
					}
					break;
				
				case JourneyDetailedPlannedQuickAction.ACTION_ITEM_DELETE :

					// The index is taken before remove, since afterwards getPosition would not
					// find the item; onUndo needs this index.
					lastRemovedPosition = getPosition(journeyDetailed);
					// Removes the item from the list, then clears its planned flag and writes that
					// to the database, so the deletion is stored before the user confirms.
					remove(journeyDetailed);
					journeyDetailed.setIsPlanned(false);
					DB.updateJourneyDetailedPlanned(journeyDetailed);
					lastRemovedJourneyDetailed = journeyDetailed;
					
					// A boolean resource chooses the custom DialogYesNo or the standard builder;
					// in both, OK only closes the dialog and keeps the deletion, while undo closes
					// it and calls onUndo(null).
					if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
						
						
						// The undo label goes to the dialog's no action, which is why setActionNo
						// carries the undo handler.
						final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.delete, R.string.journeydetailed_activity_journey_planned_removed, R.string.undo, R.string.dialog_popup_ok);
						
						dialogYesNo.setActionNo(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialogYesNo != null) {
									dialogYesNo.getDialog().dismiss();
								}

								onUndo(null);
							}
						});
						
						dialogYesNo.show();
					}
					else {

						// Dialog
						new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete)
								.setMessage(R.string.journeydetailed_activity_journey_planned_removed).setPositiveButton(R.string.Ok, null)
								.setNegativeButton(R.string.undo, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.dismiss();
										}

										onUndo(null);
									}
								}).show();
					}
					break;
			}
			
		}
		
	}
	
	
	/**
	 * Reverses the last delete: sets the planned flag again, persists it, and reinserts the item
	 * at its old index, so an item removed from index 2 returns to index 2. The fields are then
	 * reset, so a second call does nothing; the token is ignored.
	 */
	@Override
	public void onUndo(Parcelable token) {
		if (lastRemovedJourneyDetailed != null) {
			lastRemovedJourneyDetailed.setIsPlanned(true);
			DB.updateJourneyDetailedPlanned(lastRemovedJourneyDetailed);
			insert(lastRemovedJourneyDetailed, lastRemovedPosition);
			lastRemovedJourneyDetailed = null;
			lastRemovedPosition = -1;
		}
	}

	/**
	 * Popup for one row that refreshes the favourite item each time before it is shown, so the
	 * icon matches the database even after changes made elsewhere.
	 */
	private class JourneyDetailedPlannedQuickAction extends QuickAction {

		public static final int ACTION_ITEM_FAVORITE = 1;
		public static final int ACTION_ITEM_DELETE = 2;

		private ViewHolder holder;
		private oJourneyDetailed journeyDetailed;
		private oJourney journey;
		
		public JourneyDetailedPlannedQuickAction(Context context, ViewHolder holder, oJourneyDetailed journeyDetailed) {
			super(context);
			this.holder = holder;
			this.journeyDetailed = journeyDetailed;
			this.journey = journeyDetailed.getJourney();
		}

		@Override
		protected void preShow() {
			super.preShow();
			
			// preShow runs before each display, so manageFavorite reads the favourite table every
			// time the menu opens.
			manageFavorite();
		}

		/**
		 * The favourite item is visible by default; it is hidden when the journey matches
		 * tracking, and otherwise its icon is selected only if a favourite row exists for the
		 * journey id.
		 */
		private void manageFavorite() {

			View favoriteView = holder.favoriteItem.getView();
			// Management of favorite status
			if (favoriteView != null) {

				favoriteView.setVisibility(View.VISIBLE);

				if (journey != null) {
					
					if (journey.matchTracking()) {
						favoriteView.setVisibility(View.GONE);
					} else if (G.app.getDB().getFavoriteJourney(journey.getId()) != null) {
						((ImageView) favoriteView.findViewById(R.id.iv_icon)).setSelected(true);
						favoriteView.setVisibility(View.VISIBLE);
					} else {
						((ImageView) favoriteView.findViewById(R.id.iv_icon)).setSelected(false);
						favoriteView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	
	/**
	 * Caches a row's views, popup and action items so a reused row skips findViewById and popup
	 * construction.
	 */
	private static class ViewHolder {
		
		public ImageView iv_start;
		public TextView tv_start_name;
		public ImageView iv_arrival;
		public TextView tv_arrival_name;
		public LinearLayout ll_modes;
		
    public JourneyDetailedPlannedQuickAction mQuickAction;
		private ActionItem favoriteItem;
		private ActionItem deleteItem;

		public ImageView iv_menu;
		public TextView tv_start_city_name;
		public TextView tv_arrival_city_name;
		public TextView tv_type;
		public TextView tv_date;
		public TextView tv_time;
		
	}
	
	/**
	 * Rebuilds the mode strip from scratch: an optional price, then, for each section, a mode icon
	 * with its line label or a distance, joined by grey "+" separators.
	 */
	private void fillModes(LinearLayout ll_modes, oJourneyDetailed journeyDetailed) {
		ll_modes.removeAllViews();
		
		
		boolean bPrice = false;
		// The price string is parsed and shown only when the app shows prices and the value is
		// above 0; "2.5" becomes "2.50" followed by the currency string, with the decimal
		// separator taken from the default locale.
		if (G.app.showPrice() && journeyDetailed.getPrice() != null && Double.parseDouble(journeyDetailed.getPrice()) > 0) {
			
			Double dPrice = Double.parseDouble(journeyDetailed.getPrice());
			TextView tv_price = new TextView(context);
			tv_price.setText(String.format("%.2f", dPrice)+context.getResources().getString(R.string.currency));
			
			
			tv_price.setTextColor(ContextCompat.getColor(context, R.color.text));
			tv_price.setTypeface(null, Typeface.BOLD);
			tv_price.setPadding(2, 8, 8, 0);
			ll_modes.addView(tv_price);
			// Marks that the first child is the price, so the separator test below does not count
			// it as a mode.
			bPrice = true;
		}
		
		String sPreviousTransportMode = "";
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst()) {
			do {
				
				oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
				
				// NE PAS AFFICHER SI LE type est : BOARDING_TIME OU PARKING_TIME
				String trMode = objJourneyDetailedSection.getTransportMode();
				// Boarding-time and parking-time sections are skipped entirely and do not update
				// the previous mode.
				if (trMode != null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME"))) {
				} else {
					
					// A "+" is added only when a mode is already in the strip. On the last cursor
					// row it needs neither this nor the previous mode to be WALK; elsewhere only
					// the previous mode must not be WALK. For BUS, WALK, TRAM the strip reads bus
					// icon, number, "+", tram icon, number: WALK adds the "+" but no icon, and
					// TRAM, coming after WALK, adds none.
					if ((ll_modes.getChildCount() > 0 && !bPrice)
							|| (ll_modes.getChildCount() > 1 && bPrice)) {
						
						if (cSections.getPosition() == cSections.getCount() - 1) {
							if (objJourneyDetailedSection.getTransportMode().compareTo("WALK") != 0 
									&& sPreviousTransportMode.compareTo("WALK") != 0) {
								TextView tv_modes = new TextView(context);
								tv_modes.setText("+");
								tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
								tv_modes.setPadding(2, 8, 4, 0);
								ll_modes.addView(tv_modes);
							}
						} else {
							if (sPreviousTransportMode.compareTo("WALK") != 0) {
								TextView tv_modes = new TextView(context);
								tv_modes.setText("+");
								tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
								tv_modes.setPadding(2, 8, 4, 0);
								ll_modes.addView(tv_modes);
				
							}
						}
					}
								
					// Stored before rendering so the next section's separator test sees this mode.
					sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();
					// A known line gives an icon plus a line label; an unknown line falls to the
					// else branch, which draws an icon, an id label or a distance.
					oLine line = (oLine)DB.getLine(objJourneyDetailedSection.getLineId());
					if (line != null) {

						// The icon resource comes from the mode name, the section and the
						// journey's mode id; a value of 0 or less means no icon is added.
						int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, journeyDetailed.getModeId()));
						if (transportMode_PictureID > 0) {
							ImageView img_mode = new ImageView(context);
							img_mode.setImageResource(transportMode_PictureID);
							img_mode.setPadding(10, 10, 10, 10);
							img_mode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							Resizer.resizeImageObject(img_mode,((BitmapDrawable)img_mode.getDrawable()).getBitmap(),0.1);
							ll_modes.addView(img_mode);
							
							// badge disruption
							if ((objJourneyDetailedSection.getStartDate().compareTo("null") != 0)
									&& (objJourneyDetailedSection.getEndDate().compareTo("null") != 0))
								Tools.setBadgeDisruption(context, line.getId(), img_mode,
										objJourneyDetailedSection.getStartDate(),
										objJourneyDetailedSection.getEndDate());
	
							// After the disruption badge, which is set only when neither section
							// date is the literal text "null", the icon gets the section type's
							// label as content description, or an empty one when the label id is
							// not positive.
							int transportDescription = SectionType.fromName(objJourneyDetailedSection.getTransportMode()).getLabel();
							if (transportDescription > 0)
								img_mode.setContentDescription(context.getString(transportDescription));
							else
								img_mode.setContentDescription("");
						}
						
						String linenum;
						// A boolean resource lets the section's activity code replace the line
						// number; an empty code falls back to the line number.
						if (context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number) == false) {
							linenum = line.getNumber();
						} else {
							if (StringUtils.isEmpty((objJourneyDetailedSection.getCodeActivity()))) {
								linenum = line.getNumber();
							} else {
								linenum = (objJourneyDetailedSection.getCodeActivity());
							}
						}

						// The label sits in its own container, and the line macaroon, when
						// enabled, is applied to it before its text is set.
						LinearLayout container = new LinearLayout(context);

						TextView tv_modes = new TextView(context);
						container.addView(tv_modes);

						if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
							LineMacaroonManager.loadLineMacaroonOnView(tv_modes, line);
						}

						tv_modes.setText(linenum);
						tv_modes.setTypeface(null, Typeface.BOLD);
						tv_modes.setPadding(8, 8, 8, 8);
						ll_modes.addView(container);
					} else {
						// Icons are drawn for every mode except WALK; WALK gets one only when the
						// journey's mode id is 8.
						if (objJourneyDetailedSection.getTransportMode().compareTo("WALK") != 0
								|| (journeyDetailed.getModeId() == 8 && objJourneyDetailedSection
										.getTransportMode().compareTo("WALK") == 0)) {
							int transportMode_PictureID;
							if (journeyDetailed != null)
								transportMode_PictureID = Picture.getPictureByTransportModeByName(context,
										Tools.getObjectDataMode(
												objJourneyDetailedSection.getTransportMode(),
												objJourneyDetailedSection, journeyDetailed.getModeId()));
							else
								transportMode_PictureID = Picture.getPictureByTransportModeByName(context,
										Tools.getObjectDataMode(
												objJourneyDetailedSection.getTransportMode(),
												objJourneyDetailedSection));
							if (transportMode_PictureID > 0) {
								ImageView img_mode = new ImageView(context);
								img_mode.setImageResource(transportMode_PictureID);
								img_mode.setPadding(2, 8, 4, 0);
								Resizer.resizeImageObject(img_mode,((BitmapDrawable)img_mode.getDrawable()).getBitmap(),0.1);
								ll_modes.addView(img_mode);
							}
						}

						// A positive line id with no line row in the database is shown as raw
						// text, for example "? 42".
						if (objJourneyDetailedSection.getLineId() > 0) {
							TextView tv_modes = new TextView(context);
							tv_modes.setText("? " + objJourneyDetailedSection.getLineId());
							tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text));
							tv_modes.setTypeface(null, Typeface.BOLD);
							tv_modes.setPadding(2, 8, 4, 0);
							ll_modes.addView(tv_modes);
						}

						// Distance is shown for bicycle and private-vehicle sections and, with
						// mode id 8, for walking: 1530 gives "1.5km", 1000 gives "1.0km" and 850
						// gives "850m".
						if (objJourneyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0
								|| objJourneyDetailedSection.getTransportMode().compareTo(
										"PRIVATE_VEHICLE") == 0
								|| (journeyDetailed.getModeId() == 8 && objJourneyDetailedSection
										.getTransportMode().compareTo("WALK") == 0)) {
							int distance = objJourneyDetailedSection.getDistance();
							String sDescription = "";
							if (distance >= 1000) {
								double dDistance = (double) distance / 1000;
								String sDistance = String.format("%.1f", dDistance);
								sDescription += sDistance + "km";
							} else {
								sDescription += Integer.toString(distance) + "m";
							}

							TextView tv_distance = new TextView(context);
							tv_distance.setText(sDescription);
							tv_distance.setTextColor(ContextCompat.getColor(context, R.color.text));
							tv_distance.setTypeface(null, Typeface.BOLD);
							tv_distance.setPadding(2, 8, 4, 0);
							ll_modes.addView(tv_distance);
						}
					}
				}
			} while (cSections.moveToNext());
		}
		// The section cursor is closed once the loop ends.
		cSections.close();

	}
	
	/**
	 * Appends one section object per cursor row, in cursor order, and closes the cursor; an empty
	 * cursor leaves the list unchanged.
	 */
	private void addSectionsInList(Cursor cSections, ArrayList<Object> list) {
		if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst()) {
			do {
				
				oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
				list.add(objJourneyDetailedSection);
			} while (cSections.moveToNext());
		}
		cSections.close();
	}
	
	/**
	 * Redraws the start and arrival after a favourite action has rewritten them. Unlike getView it
	 * sets plain text without the HTML city suffix, and it fills the city views only when the
	 * holder has them.
	 */
	public void updateStartEnd(oJourney journey, ViewHolder holder) {
		// START
		holder.iv_start.setImageDrawable(journey.getStartTypeDrawable(context));
		Resizer.resizeImageObject(holder.iv_start, ((BitmapDrawable) holder.iv_start.getDrawable())
				.getBitmap(), 0.08);
		if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
			holder.tv_start_name.setText(journey.getStartNumber() + " " + journey.getStartName());
		else
			holder.tv_start_name.setText(journey.getStartName());
		if (holder.tv_start_city_name != null) {
			if (journey.getStartCityName() != null)
				holder.tv_start_city_name.setText("(" + journey.getStartCityName() + ")");
			else
				holder.tv_start_city_name.setText("");
		}

		// ARRIVAL
		holder.iv_arrival.setImageDrawable(journey.getArrivalTypeDrawable(context));
		Resizer.resizeImageObject(holder.iv_arrival, ((BitmapDrawable) holder.iv_arrival.getDrawable())
				.getBitmap(), 0.08);
		if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
			holder.tv_arrival_name.setText(journey.getArrivalNumber() + " " + journey.getArrivalName());
		else
			holder.tv_arrival_name.setText(journey.getArrivalName());
		if (holder.tv_arrival_city_name != null) {
			if (journey.getArrivalCityName() != null)
				holder.tv_arrival_city_name.setText("(" + journey.getArrivalCityName() + ")");
			else
				holder.tv_arrival_city_name.setText("");
		}
	}
	
}
