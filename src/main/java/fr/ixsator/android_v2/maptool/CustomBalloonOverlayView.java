package fr.ixsator.android_v2.maptool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.tool.Resizer;

/**
 * The view to layout and show on a touch event.
 * You can override this class and register it in your CustomItemizedOverlay
 * 
 *
 * @param <Item> The item class of the [@link com.google.android.maps.ItemizedOverlay]
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {

	private TextView title;
	private TextView snippet;
	private ImageView image;
	private LinearLayout llCustomBalloonItemExtras;
	private LinearLayout llStarComment;
	private LinearLayout llStarCommentLine;
	/**
	 * A value of -1 or 0 keeps the layout's default background.
	 */
	private int customBalloonBackgroundResId = -1;
	protected CustomItemizedOverlay.OnBalloonOverlayViewCloseListener balloonOverlayViewCloseListener;
	private ImageView ivArrow;
	private Context context;
	private Activity activity;
	/**
	 * The larger screen dimension is used, so the value does not depend on orientation.
	 */
	private int screen_size = 0 ;
	private int star_size = 0 ;
	   /**
    * Create a balloon overlay view.
    * 
    * @param context - The activity context.
    * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
    * when rendering this view.
    */
   public CustomBalloonOverlayView(Activity activity, Context context, int balloonBottomOffset) {
      super(context, balloonBottomOffset);
      this.context= context;
      this.activity = activity;
      int screen_width = G.app.getWidthScreen();
      int screen_height = G.app.getHeightScreen();
      if(screen_height > screen_width) {
    	  screen_size = screen_height;
      } else {
    	  screen_size = screen_width;
      }
      // For example, a 1920-pixel screen gives a star size of 48 pixels.
      star_size =  screen_size/40;
   }
   
	
	/**
	 * Setup the view. Subclasses can override this method to provide a custom view.
	 * @param context
	 */
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		// Build the layout
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated directly into parent, so v is the parent itself and the balloon views become
		// its children.
		View v = layoutInflater.inflate(R.layout.custom_balloon_overlay, parent);

		// Custom background
        if (customBalloonBackgroundResId > 0){
			// The background is applied only here, so setBallonBackgroundResource has to be called
			// before setupView runs.
			v.findViewById(R.id.custom_balloon_main_layout).setBackgroundResource(customBalloonBackgroundResId);
		}
		
		// replace with custom views
		title = (TextView)v.findViewById(R.id.custom_balloon_item_title);
		snippet = (TextView)v.findViewById(R.id.custom_balloon_item_snippet);
		image = (ImageView)v.findViewById(R.id.custom_balloon_item_image);
		llCustomBalloonItemExtras = (LinearLayout)v.findViewById(R.id.custom_balloon_item_extras);
		ivArrow = (ImageView)v.findViewById(R.id.custom_balloon_arrow);
		
		ImageView close=(ImageView)v.findViewById(R.id.custom_balloon_close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Hides the whole balloon container, then notifies the listener if one is set.
				parent.setVisibility(View.GONE);
				// Call balloon close listener as well when clicking the close button

				if(balloonOverlayViewCloseListener != null){
					balloonOverlayViewCloseListener.onClose(v);
				}
			}
		});
	}
	
	/**
	 * Sets the background resource of the balloon.
	 * @param backgroundResId
	 */
	public void setBallonBackgroundResource(int backgroundResId){
		this.customBalloonBackgroundResId = backgroundResId; 
	}
	
	/**
	 * Sets the balloon close listener
	 * @param balloonOverlayViewCloseListener
	 */
	public void setOnBalloonOverlayViewCloseListener(CustomItemizedOverlay.OnBalloonOverlayViewCloseListener balloonOverlayViewCloseListener){
		this.balloonOverlayViewCloseListener = balloonOverlayViewCloseListener;
	}
	
	/**
	 * Sets the title and snippet for this balloon
	 * Subclasses can override this method to customize the view event handlers
	 */
	@Override
	protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {
		// Set the view elements with the overlay item
		
		if (item.getTitle() != null) {
			title.setText(Html.fromHtml(item.getTitle()));
		}else{
			title.setText("");
		}
		
		if (item.getSnippet() != null) {
			snippet.setText(Html.fromHtml(item.getSnippet()));
		}else{
			snippet.setText("");
		}
		
		// Set image
		if(item.getImage() > 0){
			// The 8-pixel right padding separates the image from the text.
			image.setPadding(0, 0, 8, 0);
			image.setImageDrawable(context.getResources().getDrawable(item.getImage()));
	        Resizer.resizeImageObject(image, ((BitmapDrawable) image.getDrawable()).getBitmap(), 0.08);
		}else{
			image.setPadding(0, 0, 0, 0);
			// With no image, the size is set to zero so the image takes no space; an image set
			// later gets its size from the resize.
			image.getLayoutParams().height = 0;
			image.getLayoutParams().width = 0;
		}
		// Old action views are removed first, so an item without actions shows none of the
		// previous item's actions.
		llCustomBalloonItemExtras.removeAllViews();
		if (item.hasExtraActions()) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(BalloonAction action : item.getExtraActions()){
				llCustomBalloonItemExtras.addView(action.getView(layoutInflater, item));
			}
		}
		
		// Set the arrow
		if(item.isShowArrow()) ivArrow.setVisibility(View.VISIBLE);
		else ivArrow.setVisibility(View.GONE);


		
	}
}
