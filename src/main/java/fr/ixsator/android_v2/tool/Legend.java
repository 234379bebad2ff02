package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import fr.ixsator.android_v2.R;

/**
 * Mng legends
 * 
 *
 */
public class Legend {
	
	/**
	 * Open the legend activity showing an HTML page for the legend
	 * @param context Current context
	 * @param dialogTitleResId resource ID for the legend title
	 * @param url URL of the legend page
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void  show(Context context, int dialogTitleResId, String url) {
		// No NEW_TASK flag is added, so the context should be an Activity.
		Intent intent = new Intent(context, LegendActivity.class);

		Bundle bundle = new Bundle();
		// These keys must match what LegendActivity reads in onCreate.
		bundle.putString(LegendActivity.EXTRAS_URL, url);
		bundle.putInt(LegendActivity.EXTRAS_TITLE_ID, dialogTitleResId);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static Dialog  getDialog2(Context ctx, int dialogTitleResId, String url) {
		// Shows the dialog before returning, so the caller only needs to keep it for dismissing.
		final Dialog listDialog = new Dialog(ctx);
		listDialog.setTitle(dialogTitleResId);
		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.legend_type_map, null, false);
		
		final WebView webview = (WebView)v.findViewById(R.id.webview);
		
		// JavaScript must be on for the page to reach the bridge, which is exposed as the global
		// "localizer".
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new JSLocalizer(ctx, ctx.getResources()), "localizer");
		webview.loadUrl(url);
		
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		listDialog.setCanceledOnTouchOutside(true);
		listDialog.show();
		
		return listDialog;
	}
}
