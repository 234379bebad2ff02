/*
 * Shows the details of one disruption read from the local database. onCreate loads the disruption
 * and builds the date formatter, then initComponents fills the screen. It sets the end-of-validity
 * date and loads the HTML description into a WebView, which hands link clicks to an external
 * browser. It then shows a header badge chosen by category or by severity, and lists each affected
 * line with its affected stops grouped by direction.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DisruptionDetailActivity extends AppActivity {
	
	
	/**
	 * Database handle taken from G.app; used for the disruption and for its lines, directions,
	 * stops and line-stop links.
	 */
	private SmartmovesDB DB = null;
	
	private Context context;
	
	/**
	 * Pattern comes from a string resource and uses the default locale; it formats only the
	 * end-of-validity date.
	 */
	private SimpleDateFormat formater;
	
	private TextView tvEndValidity;
	
	private ViewGroup wvContainer;
	private WebView wvDescription;
	
	private Activity activity;
	
	private oDisruption disruption;
	
	/**
	 * Created on the first initComponents call; later calls keep the same instance and clear its
	 * cache instead.
	 */
	private DisruptionsLinesFilter linesFilter;
	
	private ActionBar actionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruption__detail_display);
			
		DB = G.app.getDB();
		
		// initComponents reads this object directly, so it has to be loaded before that call.
		disruption = DB.getDisruption(179);
		
		context = this;
		
		formater = new SimpleDateFormat(context.getString(R.string.datetime_display_format), Locale.getDefault());
		
		// Must come last: initComponents depends on DB, disruption, context and formater being set
		// above.
		initComponents();
	}
	
	private void initComponents() {
		
		tvEndValidity = (TextView) findViewById(R.id.disruption_detail_tv_end_validity);
		
		
		wvContainer = (ViewGroup) findViewById(R.id.disruption_detail_wv_container);
		wvDescription = (WebView) findViewById(R.id.disruption_detail_wv_description);
		
		wvDescription.setWebChromeClient(new WebChromeClient());
		// Link clicks are passed to an external app through an ACTION_VIEW intent; returning true
		// keeps the WebView from loading the URL itself.
		wvDescription.setWebViewClient(new WebViewClient(){
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	   Logger.getLogger().d("DisruptionsAll", "Click link inside webview: "+url);
	        	   String urlToOpen = (!url.startsWith("http://") && !url.startsWith("https://") ? "http://"+url : url);
	        	   
		           Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
		           // NEW_TASK is needed because the intent is started from the application context
		           // rather than from an activity.
		           browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   G.app.context.startActivity(browserIntent);
	        	   
				   return true;
	           }
	           
	           @Override
	           public void onLoadResource(WebView view, String url) {
	               if(url.equals("http://cnn.com")) {
		
	              }
				}
	       });

		
		// The label and the formatted date are joined with no separator, so any spacing must be
		// part of the label resource.
		tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until) + formater.format(disruption.getEndValidityDateAsDate()));
		
		String description = disruption.getDescription();
		String baseUrl = getResources().getString(R.string.base_url);
		String cssUrl = getResources().getString(R.string.css_url);
		// Make root-relative links absolute against the base URL
		description=description.replace("=\"/","=\"" +  baseUrl );
		
		// The stylesheet link is added only when the css_url resource is non-empty.
		if(cssUrl != null && cssUrl.length() > 0)
			description = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\" />" + description;
		
		// Screen readers get a plain-text version of the same HTML that the WebView shows.
		wvDescription.setContentDescription(Tools.html2text(description));	
		// The base URL is null, so relative references have no site to resolve against; this is
		// why the root-relative links were rewritten above.
		wvDescription.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
		

		View wgType = findViewById(R.id.disruption_detail_ll_type);
		TextView tvType = (TextView) findViewById(R.id.disruption_detail_tv_type);
		ImageView ivType = (ImageView) findViewById(R.id.disruption_detail_iv_icon);
		
		// A boolean resource picks the header style: category text and icon, or a severity badge.
		if(getResources().getBoolean(R.bool.disruption_header_by_category_instead_of_severity)){
			tvType.setText(disruption.getTypeVerbose(context));
			tvType.setTextColor(getResources().getColor(R.color.app));
			// A picture id of 0 or less means the type has no icon, so the icon is hidden; ivType
			// may also be absent from the layout.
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
			// Severity 3 gives an alert and 2 gives a warning; any other value, such as 1 or 0,
			// falls through to information.
			int maxSeverity = DisruptionsHelper.getSharedHelper().getMaxSeverityForDisruption(disruption.getId());
			if(maxSeverity == 3){
				tvType.setBackgroundColor(getResources().getColor(R.color.background_disruption_alert));
				tvType.setText(context.getString(R.string.disruption__alert));
			}else if (maxSeverity == 2){
				tvType.setBackgroundColor(getResources().getColor(R.color.background_disruption_warning));
				tvType.setText(context.getString(R.string.disruption__warning));
			}else{
				tvType.setBackgroundColor(getResources().getColor(R.color.background_disruption_information));
				tvType.setText(context.getString(R.string.disruption__information));
			}
			// badge_alpha is read as a percentage, so a value of 80 gives an alpha of 0.8f.
			tvType.setAlpha(getResources().getInteger(R.integer.badge_alpha)/100f);
		}
		wgType.setVisibility(View.VISIBLE);
		
		List<oLine> lines = DB.getUniqLinesForDisruptionAsList(disruption.getId());
		if(linesFilter == null) {
			linesFilter = new DisruptionsLinesFilter(G.app.context);
		}else{
			linesFilter.clearCache();
		}
		linesFilter.filterLines(lines);
		// All stops of the disruption are fetched once and then matched against each line in the
		// loop below.
		List<oStop> stops = DB.getStopsForDisruptionAsList(disruption.getId());
		
		
		TextView tvLineHeader = (TextView) findViewById(R.id.disruption_detail_tv_impacted_line);
		LinearLayout llLineList = (LinearLayout) findViewById(R.id.disruption_detail_ll_impacted_lines);
		
		if(!lines.isEmpty()){
			int stopColor = getResources().getColor(R.color.text);
			int cityColor = getResources().getColor(R.color.text_grey);
			
			String stopFontColorBeg = "<font color=\"" + stopColor + "\">";
			String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
			
			String fontColorEnd = "</font>";
			
			String fontSizeItalicBeg = "<i><small>";
			String fontSizeItalicEnd = "</small></i>";
			
			String fontSizeBoldBeg = "<b><small>";
			String fontSizeBoldEnd = "</small></b>";
			
			String newLine = "<br>";
			
			int lineIndex = 0;
			
			// The list stays hidden while its rows are rebuilt and is shown again after the loop.
			llLineList.setVisibility(View.GONE);
			
			// Reuse existing child views where possible, inflate the missing ones
			for (oLine line : lines) {
				
				boolean addView  = false;
				View newLineView;
				// The row already at this index is reused; otherwise a new one is inflated without
				// attaching it and is added only after it is filled.
				if(llLineList.getChildCount() > lineIndex){
					newLineView = llLineList.getChildAt(lineIndex);
				}else{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					newLineView = inflater.inflate(R.layout.disruption__detail_list_line_item, llLineList, false);
					addView = true;
				}

				TextView newLineNumber = (TextView) newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_num);
				TextView newLineName = (TextView) newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_name);
				
				ImageView newLineType = (ImageView) newLineView.findViewById(R.id.disruption__detail_list_line_iv_icon);	
				ImageView newLineEvent = (ImageView) newLineView.findViewById(R.id.disruption__detail_list_line_iv_event_icon);				
				TextView newLineStops = (TextView) newLineView.findViewById(R.id.disruption__detail_list_line_tv_stops);
			
				if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
					LineMacaroonManager.loadLineMacaroonOnView(newLineNumber, line);
				}
				newLineNumber.setText(line.getNumber());
				newLineName.setText(line.getName());
				
				// The macaroon is still applied to the number view even when this flag hides it.
				if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)) newLineNumber.setVisibility(View.GONE);
				
				String lineAsStr = line.getNumber()+" - "+line.getName();
				newLineName.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line, lineAsStr));
				
				// A result of 0 means the transport mode has no picture, and the icon is left as
				// it is.
				int transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId());
				if(transportMode_PictureID > 0){
					newLineType.setImageResource(transportMode_PictureID);
				}
				
				int transportDescription = Picture.getTransportModePictureDescription(context, line.getTransportModeId());
				// Falls back to an empty description so that a reused row does not keep the
				// previous line's text.
				if(transportDescription > 0)
					newLineType.setContentDescription(context.getString(transportDescription));
				else
					newLineType.setContentDescription("");
				
				
				if(line.isCityEventLine()) {
					newLineEvent.setVisibility(View.VISIBLE);
				} else {
					newLineEvent.setVisibility(View.GONE);
				}
				
				
				// Stop text is built only when both directions 1 and 2 exist and both have names.
				oLineSens lineSens1 = (oLineSens) DB.getLineSensBySens(line.getId(), 1);
				oLineSens lineSens2 = (oLineSens) DB.getLineSensBySens(line.getId(), 2);
				
				String stopsAsStr1 = "";
				String stopsAsStr2 = "";
				
				if(lineSens1 != null && lineSens1.getName() != null && lineSens2 != null && lineSens2.getName() != null){
					// Each disruption stop is checked against its line-stops for this line.
					// Direction 1 goes to the first group and any other direction to the second. A
					// "towards" header with the direction's name opens each group before its first
					// stop. For example, stop A on direction 1 and stop B on direction 2 give two
					// groups, each holding a header and one stop.
					for (oStop stop : stops){
						List<oLineStop> lineStops = DB.getLineStopsForStop(stop.getId());
						for (oLineStop lineStop : lineStops) {
							if(lineStop.getLineId() == line.getId()){
								if(lineStop.getDirection() == 1){
									if(stopsAsStr1.isEmpty()){
										stopsAsStr1 = stopsAsStr1+fontSizeItalicBeg+getResources().getString(R.string.disruptions_publictransport_activity_towards)+" "+lineSens1.getName()+fontSizeItalicEnd;
									}
									stopsAsStr1 = stopsAsStr1+newLine+fontSizeBoldBeg+stopFontColorBeg+stop.getLogicalName()+fontColorEnd+(stop.getCity()!=null?(" "+cityFontColorBeg+stop.getCity().getName()+fontColorEnd):"")+fontSizeBoldEnd;
								}else{
									if(stopsAsStr2.isEmpty()){
										stopsAsStr2 = stopsAsStr2+fontSizeItalicBeg+getResources().getString(R.string.disruptions_publictransport_activity_towards)+" "+lineSens2.getName()+fontSizeItalicEnd;
									}
									stopsAsStr2 = stopsAsStr2+newLine+fontSizeBoldBeg+stopFontColorBeg+stop.getLogicalName()+fontColorEnd+(stop.getCity()!=null?(" "+cityFontColorBeg+stop.getCity().getName()+fontColorEnd):"")+fontSizeBoldEnd;
								}
							}
						}
					}
				}
				
				// The break between the two groups is added only when both are non-empty.
				String stopsAsStr = stopsAsStr1+(!stopsAsStr1.isEmpty() && !stopsAsStr2.isEmpty()?newLine:"")+stopsAsStr2;
				
				if(stopsAsStr.isEmpty()){
					newLineStops.setVisibility(View.GONE);
					newLineStops.setVisibility(View.VISIBLE);
				}else{
					// The markup built above is converted to styled text for the TextView.
					newLineStops.setText(Html.fromHtml(stopsAsStr));
				}
				
				if(addView){
					llLineList.addView(newLineView);
				}
				lineIndex++;
			}
			
			// Surplus rows left from an earlier fill are removed; with 5 children and 3 lines, the
			// 2 rows from index 3 are dropped.
			if(llLineList.getChildCount() > lineIndex){
				llLineList.removeViews(lineIndex, llLineList.getChildCount()-lineIndex);
			}
			tvLineHeader.setVisibility(View.VISIBLE);
			llLineList.setVisibility(View.VISIBLE);
		}else{
			// With no affected lines, both the header and the list are hidden.
			tvLineHeader.setVisibility(View.GONE);
			llLineList.setVisibility(View.GONE);
		}
	}
	
	
}
