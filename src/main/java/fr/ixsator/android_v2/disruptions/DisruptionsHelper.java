/*
 * Keeps the disruption data in the local database and builds the screen rows that show a
 * disruption. New disruptions are first written to a secondary database, and only when that write
 * succeeds are they copied over the main tables. A per-disruption maximum severity is then filled
 * in from the service levels of its lines. The detail view reads that severity, the disruption's
 * lines and its stops from the main database. Database work in this helper is serialised on one
 * lock object.
 */
package fr.ixsator.android_v2.disruptions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oDisruptionStop;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DisruptionsHelper {
	private static final String TAG = DisruptionsHelper.class.getSimpleName();
	/**
	 * Created lazily on the first getSharedHelper call and then returned to every caller.
	 */
	private static DisruptionsHelper helper;
	/**
	 * Serialises the severity build, the severity queries and the disruption update, so a query
	 * never runs while the update is replacing the tables.
	 */
	private Object dbAcccessLock = new Object();
	private DisruptionsLinesFilter linesFilter;

	/**
	 * Formats the end-of-validity date in the detail view, using the device locale.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());
	private SimpleDateFormat formaterDate = new SimpleDateFormat(G.app.context.getString(R.string.date_format_alt), Locale.getDefault());
	
	private DisruptionsHelper(){
		
	}
	public static DisruptionsHelper getSharedHelper(){
		if(helper == null){
			helper = new DisruptionsHelper();
		}
		return helper;
	}

	
	
	private void buildDisruptionSeverityDataIfNeeded(){
		buildDisruptionSeverityDataIfNeeded(G.app.getDB());
	}	
	/**
	 * The build runs when at least one disruption still has severity 0; otherwise it only logs.
	 * Each disruption is then recomputed, so rows that already had a severity are overwritten with
	 * the same result.
	 */
	private void buildDisruptionSeverityDataIfNeeded(SmartmovesDB db){
		if(db.disruptionsCountHavingSeverity(0) == 0){
			Logger.getLogger().d(TAG, "Severity already computed");
		}else{
			List<oDisruption> disruptions = db.getAllDisruptionsAsList();
			if(disruptions != null){
				
				// Severity for each service level id
				int[] serviceLevelId = G.app.context.getResources().getIntArray(R.array.disruption_service_level_id);
				
				for(oDisruption disruption : disruptions){
					
					// The floor is 1, so a disruption whose lines have no usable service level is
					// stored with severity 1 rather than 0.
					int maxSeverity = 1;
					List<oDisruptionLine> listDisruptionLine = db.getDisruptionLinesForDisruptionAsList(disruption.getId());
					if(listDisruptionLine != null){
						for(oDisruptionLine oDL : listDisruptionLine){
							// Lines with no service level name, or with an id outside the mapping
							// array, are skipped.
							if(oDL != null && oDL.getServiceLevelName() != null && oDL.getServiceLevelId() < serviceLevelId.length){
								maxSeverity = Math.max(maxSeverity, serviceLevelId[oDL.getServiceLevelId()]);
							}
						}
						// Saved only when the line list is non-null; a disruption with a null line
						// list keeps its old severity.
						disruption.setMaxSeverity(maxSeverity);
						db.updateDisruption(disruption);
					}
					
				}
				
				Logger.getLogger().d(TAG, "Successfully updated severity on "+disruptions.size()+" disruption(s)");
			}
		}
	}
	
	
	/**
	 * Makes sure severities exist before reading one, so callers may ask before any build has run.
	 */
	public int getMaxSeverityForDisruption(int disruptionId){
		synchronized(dbAcccessLock){
			buildDisruptionSeverityDataIfNeeded();
			
			int maxSeverity =  G.app.getDB().getMaxSeverityForDisruption(disruptionId);
			Logger.getLogger().d(TAG, "MaxSeverity("+disruptionId+"): "+maxSeverity);
			return maxSeverity;
		}
	}
	/**
	 * Same pattern as above: the severity build is checked first, then the database supplies the
	 * maximum severity (first) and the disruption count (second) for the line within the period.
	 */
	public Pair<Integer, Integer> getMaxSeverityAndCountForLineDisruptionsInPeriod(int lineId, Date periodStart, Date periodEnd){
		synchronized(dbAcccessLock){
			buildDisruptionSeverityDataIfNeeded();			
			
			Pair<Integer, Integer> infos = G.app.getDB().getMaxSeverityAndCountForLineDisruptionsInPeriod(lineId, periodStart, periodEnd);
			Logger.getLogger().d(TAG, "MaxSeverity / Count("+lineId+"): "+String.valueOf(infos.first)+" / "+String.valueOf(infos.second));
			
			return infos;
		}
	}
	
	/**
	 * Runs in two phases under the lock. The three lists go into the secondary database through
	 * runInTx. Only if that reports success are the main tables emptied, refilled from the
	 * attached copy, and given their severities.
	 */
	public void updateDisruptions(Context context, final List<oDisruption> listDisruption, final List<oDisruptionLine> listDisruptionLine, final List<oDisruptionStop> listDisruptionStop){
		synchronized(dbAcccessLock){			
			// Taken before both phases, so the logged duration covers the secondary write and the
			// copy into the main database.
			final long start = System.currentTimeMillis();
			
			AttachedDB dbSec = new AttachedDB(context, G.app.getDB(), context.getString(R.string.db_disruption_name));			
			
			boolean ok = dbSec.runInTx(new AttachedDB.TxRunner(){
				@Override
				public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB) {
					// Saving disruptions
					for(oDisruption disruption : listDisruption){
						secondaryDB.insertDisruption(disruption);
					}
					// Saving disruptions lines
					for(oDisruptionLine disruptionLine : listDisruptionLine){
						secondaryDB.insertDisruptionLine(disruptionLine);
					}
					// Saving disruptions stops
					for(oDisruptionStop disruptionStop: listDisruptionStop){
						secondaryDB.insertDisruptionStop(disruptionStop);
					}
					return null;
				}				
				@Override
				public void onError(Exception e) {
					Logger.getLogger().e(TAG, "Failure updating disruptions", e);
				}
			}).success;
			// When the first phase fails, the main tables are left untouched and keep the previous
			// disruptions.
			if(ok){
				dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner(){
					@Override
					public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB, String secondaryDBid) {
						// Remove all
						mainDB.removeAllDisruption();
						// Lines and stops are cleared along with the disruptions, so no rows from
						// the previous set remain before the copy.
						mainDB.removeAllDisruptionLine();
						mainDB.removeAllDisruptionStop();
						// Copy from the attached database
						mainDB.insertDisruptionsFromAnotherDatabase(secondaryDBid);
						// Build disruption severity if needed
						buildDisruptionSeverityDataIfNeeded(mainDB);
						// The end
						long stop = System.currentTimeMillis();
						// Severity is rebuilt on the main database passed in, because the copied
						// rows arrive without it. This is still inside the lock held by the
						// calling thread.
						Logger.getLogger().d(TAG, "Disruptions update' done in "+(stop-start)+" ms");
						return null;
					}
					@Override
					public void onError(Exception e) {
						Logger.getLogger().e(TAG, "Failure writing disruptions to main DB", e);
					}					
				});
			}
		}
	}

	
	
	
	
	
	
	/**
	 * Build a View to display disruption detail
	 * @param convertView: a reusable view to maximize performance / See getView(int, View, ViewGroup) method in ListAdapter 
	 * @param disruption: the disruption to display
	 * @param showType: boolean to display the type header (category or severity)
	 * @return the generated / populated view
	 */
	public View buildDisruptionDetailView(View convertView, oDisruption disruption, boolean showType){
		Context context = G.app.context;
		SmartmovesDB DB = G.app.getDB();
		Resources resources = context.getResources();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// True when a recycled row is passed in; its WebView is then replaced so the previous
		// description does not remain.
		boolean reinitWV = false;
		
		// INFLATE
		if(convertView == null){
			convertView = inflater.inflate(R.layout.disruption__detail_display, null);
		}else{
			reinitWV = true;
		}
		
		// OBJECT
		TextView tvEndValidity = (TextView)convertView.findViewById(R.id.disruption_detail_tv_end_validity);
			
		ViewGroup wvContainer = (ViewGroup)convertView.findViewById(R.id.disruption_detail_wv_container);
		WebView wvDescription = (WebView)convertView.findViewById(R.id.disruption_detail_wv_description);
		// For a recycled row, the old WebView is blanked, the container is emptied, and a fresh
		// WebView is inflated in its place. The rest of the method uses this new WebView.
		if(reinitWV){
			wvDescription.loadUrl("about:blank");
			wvContainer.removeAllViews();
			wvDescription = (WebView)inflater.inflate(R.layout.disruption__detail_webview, wvContainer, false);
			wvContainer.addView(wvDescription);
		}
		
		wvDescription.setWebChromeClient(new WebChromeClient());
		// Link clicks open in the external browser instead of inside the row.
		wvDescription.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.getLogger().d("DisruptionsAll", "Click link inside webview: "+url);
				if(!(url.startsWith("http://")||url.startsWith("https://"))) {
					url = "http://"+url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// The intent is started from the application context rather than an activity,
				// which Android only allows with FLAG_ACTIVITY_NEW_TASK.
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				G.app.context.startActivity(browserIntent);
				// Returning true stops the WebView from loading the URL itself.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (url.equals("http://cnn.com")){
				}
			}
		});
		
		View wgType = convertView.findViewById(R.id.disruption_detail_ll_type);
		
		// Validity
		Date evDate = disruption.getEndValidityDateAsDate();
		// The validity line is hidden when the disruption has no end date.
		if(evDate != null){
			tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until) + formater.format(evDate));
			tvEndValidity.setVisibility(View.VISIBLE);
		}else{
			tvEndValidity.setVisibility(View.GONE);
		}
		
		
		// Description  // Correct dynamic url in disruption html description
		String sEvent = disruption.getDescription();
		String baseUrl = resources.getString(R.string.base_url);
		String cssUrl = resources.getString(R.string.css_url);
		
		// Relative attribute values such as src="/img/a.png" get the base URL put in front. The
		// leading slash is consumed, so the base URL must supply the separator.
		sEvent = sEvent.replace("=\"/", "=\"" + baseUrl);
		sEvent = sEvent.replaceAll("https", "http");
		// A stylesheet link is added in front of the markup only when a CSS URL is configured.
		if((cssUrl != null) && (cssUrl.length() > 0)) {
			sEvent = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\" />" + sEvent;
		}
		
		// Screen readers get a plain-text version of the description, because the WebView content
		// itself is HTML.
		wvDescription.setContentDescription(Tools.html2text(sEvent));
		wvDescription.loadDataWithBaseURL(null, sEvent, "text/html", "UTF-8", null);
			
		// Type
		if(showType){
			TextView tvType = (TextView)convertView.findViewById(R.id.disruption_detail_tv_type);
			
			ImageView ivType = (ImageView)convertView.findViewById(R.id.disruption_detail_iv_icon);
			
			// A resource flag chooses between a category header, with its own text and icon, and a
			// header coloured by severity.
			if(resources.getBoolean(R.bool.disruption_header_by_category_instead_of_severity)){
				
				tvType.setText(disruption.getTypeVerbose(context));
				tvType.setTextColor(resources.getColor(R.color.app));
				
				// Icon type ?
				int pic = Picture.getPictureByDisruption(context, disruption.getType());
				if(ivType != null){
					if(pic > 0){
						ivType.setImageResource(pic);
						ivType.setVisibility(View.VISIBLE);
					}else{
						ivType.setVisibility(View.GONE);
					}
				}
				
			}else{				
				// Goes through the locked severity query, which can trigger the severity build on
				// first use.
				int maxSeverity = DisruptionsHelper.getSharedHelper().getMaxSeverityForDisruption(disruption.getId());
				
				// Severity 3 shows an alert and 2 a warning; any other value, including 1, shows
				// information.
				if(maxSeverity == 3){
					tvType.setBackgroundColor(resources.getColor(R.color.background_disruption_alert));
					tvType.setText(context.getString(R.string.disruption__alert));
					
				}else if(maxSeverity == 2){
					tvType.setBackgroundColor(resources.getColor(R.color.background_disruption_warning));
					tvType.setText(context.getString(R.string.disruption__warning));
					
				}else{
					tvType.setBackgroundColor(resources.getColor(R.color.background_disruption_information));
					tvType.setText(context.getString(R.string.disruption__information));
				}
				// The alpha resource is a percentage; for example, 80 gives 0.8f.
				tvType.setAlpha(resources.getInteger(R.integer.badge_alpha) / 100.0f );				
			}
			
			wgType.setVisibility(View.VISIBLE);
		}else{
			wgType.setVisibility(View.GONE);
		}
			
		// Lines list
		List<oLine> lines = DB.getUniqLinesForDisruptionAsList(disruption.getId());
		
		// Project specific lines filtering
		if(linesFilter == null){
			// Created once with the application context; on later calls its cache is cleared
			// before reuse.
			linesFilter = new DisruptionsLinesFilter(G.app.context);
		}else{
			linesFilter.clearCache();
		}if(G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_filtration_actived)){
			linesFilter.filterLines(lines);
		}
		
		// Stops list
		List<oStop> stops = DB.getStopsForDisruptionAsList(disruption.getId());
		
		// Affect children to ViewGroup
		TextView tvLineHeader = (TextView)convertView.findViewById(R.id.disruption_detail_tv_impacted_line);
		LinearLayout llLineList = (LinearLayout)convertView.findViewById(R.id.disruption_detail_ll_impacted_lines);
		// Line rows are built only when at least one line remains after filtering; otherwise the
		// header and the list are hidden.
		if(!lines.isEmpty()){

			int stopColor = resources.getColor(R.color.text);
			int cityColor = resources.getColor(R.color.text_grey);
			
			String stopFontColorBeg = "<font color=\"" + stopColor + "\">";
			String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
			String fontColorEnd = "</font>";				
			String fontSizeItalicBeg = "<i><small>";
			String fontSizeItalicEnd = "</small></i>";
			String fontSizeBoldBeg = "<b><small>";
			String fontSizeBoldEnd = "</small></b>";
			String newLine = "<br>";
			
			int lineIndex = 0;
			
			// Hidden while the rows are rebuilt, then shown again after the loop.
			llLineList.setVisibility(View.GONE);
			for(oLine line : lines){
				View newLineView;
				boolean addView = false;
				// Existing child rows are reused by position, and a new row is inflated only when
				// the list has fewer children than lines.
				if(llLineList.getChildCount() > lineIndex){
					newLineView = llLineList.getChildAt(lineIndex);
				}else{
					newLineView = inflater.inflate(R.layout.disruption__detail_list_line_item, llLineList, false);	
					addView = true;
				}
				
				TextView newLineNumber = (TextView)newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_num);
				TextView newLineName = (TextView)newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_name);
				ImageView newLineType = (ImageView)newLineView.findViewById(R.id.disruption__detail_list_line_iv_icon);
				ImageView newLineEvent =(ImageView) newLineView.findViewById(R.id.disruption__detail_list_line_iv_event_icon);
				TextView newLineStops = (TextView)newLineView.findViewById(R.id.disruption__detail_list_line_tv_stops);

				if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
					LineMacaroonManager.loadLineMacaroonOnView(newLineNumber, line);
				} 
						
				newLineNumber.setText(line.getNumber());
				newLineName.setText(line.getName());
				
				String lineAsStr = line.getNumber() + " - " + line.getName();				
				newLineName.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line, lineAsStr));
				
				// Line mode picture
				int transportMode_PictureID = 0;
				transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId(), context.getResources().getBoolean(R.bool.specific_project_disruptions_use_white_mode_icons));
				if(transportMode_PictureID > 0)
					newLineType.setImageResource(transportMode_PictureID);
				
				//Content Description
				int transportDescription = Picture.getTransportModePictureDescription(context, line.getTransportModeId());				
				if(transportDescription>0){	
					newLineType.setContentDescription( context.getString(transportDescription));
				}					
				else{
					newLineType.setContentDescription("");
				}
				
				//Action
				if(line.isCityEventLine() == true)
					newLineEvent.setVisibility(View.VISIBLE);
				else
					newLineEvent.setVisibility(View.GONE);
				
				/*
				 * Stops / direction
				 */			
				oLineSens lineSens1 = (oLineSens)DB.getLineSensBySens(line.getId(), 1); // Forward
				oLineSens lineSens2 = (oLineSens)DB.getLineSensBySens(line.getId(), 2); // Backward
				String stopsAsStr1 = "";
				String stopsAsStr2 = "";
				
				// The direction is read once per disruption, so every line in this view uses the
				// same direction. Sens 1 fills the forward text, and any other value fills the
				// backward text.
				int sensLineDisruption = DB.getDisruptionLine(disruption.getId()).getSens();
				
				// Stops are listed only when both directions of the line exist and have names.
				if(lineSens1 != null && lineSens1.getName() != null && lineSens2 != null && lineSens2.getName() != null){
					for(oStop stop : stops){					
						List<oLineStop> lineStops = DB.getLineStopsForStop(stop.getId());
						for(oLineStop lineStop : lineStops){
							// A stop is added only when one of its line-stop links belongs to the
							// line being drawn.
							if(lineStop.getLineId() == line.getId()){								
								if(sensLineDisruption == 1){ // Forward
									// The "towards <direction name>" heading is put before the
									// first stop of that direction.
									if(stopsAsStr1.isEmpty()){ // First stop added
										stopsAsStr1 += fontSizeItalicBeg + resources.getString(R.string.disruptions_publictransport_activity_towards) + " " + lineSens1.getName() + fontSizeItalicEnd;
									}
									stopsAsStr1 += newLine 
											   + fontSizeBoldBeg 
											   + stopFontColorBeg + stop.getLogicalName() + fontColorEnd										 
											   + (stop.getCity() != null ? (" " + cityFontColorBeg + stop.getCity().getName() + fontColorEnd) : "") 
										       + fontSizeBoldEnd;
								}else{
									if(stopsAsStr2.isEmpty()){ // First stop added
										stopsAsStr2 += fontSizeItalicBeg + resources.getString(R.string.disruptions_publictransport_activity_towards) + " " + lineSens2.getName() + fontSizeItalicEnd;
									}
									stopsAsStr2 += newLine 
											   + fontSizeBoldBeg 
											   + stopFontColorBeg + stop.getLogicalName() + fontColorEnd										 
											   + (stop.getCity() != null ?  (" " + cityFontColorBeg + stop.getCity().getName() + fontColorEnd) : "") 
										       + fontSizeBoldEnd;
								}
							} // End if line ok
						} // End for lineStops
					} // End for stops
				} // End line[1,2]
				
				// A line break separates the two direction blocks only when both have text.
				String stopsAsStr = stopsAsStr1 + (!stopsAsStr1.isEmpty() && !stopsAsStr2.isEmpty() ? newLine : "") + stopsAsStr2;
				
				if(stopsAsStr.isEmpty()){
					newLineStops.setVisibility(View.GONE);
				}else{
					newLineStops.setVisibility(View.VISIBLE);
					// Html.fromHtml turns the small, bold, italic and font tags into styled text
					// for the TextView.
					newLineStops.setText(Html.fromHtml(stopsAsStr));				
				}
		
				// Only newly inflated rows are added; reused rows are already children of the
				// list.
				if(addView){
					llLineList.addView(newLineView);
				}				
				lineIndex++;
			}
			
			// Removing extra (if needed) View from previous list
			if(llLineList.getChildCount() > lineIndex){
				llLineList.removeViews(lineIndex, llLineList.getChildCount() - lineIndex);
			}
			
			tvLineHeader.setVisibility(View.VISIBLE);
			llLineList.setVisibility(View.VISIBLE);
			
		}else{
			tvLineHeader.setVisibility(View.GONE);
			llLineList.setVisibility(View.GONE);			
		}
		
			
		return convertView;
		
		
	}
	
	
	
	
}
