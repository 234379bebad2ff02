/*
 * Legacy map view that inspects raw touch events to track zoom and center changes, turn a quick
 * repeat tap into a zoom-in at the finger, and time long presses. onTouchEvent lets the base map
 * handle each event first, then either treats a large two-axis move as a scroll that cancels any
 * pending long press, or refreshes the stored zoom and center, forwards the event to
 * handleLongpress and processes down and up events. handleLongpress starts a HoldDown thread on
 * each down event and stops it through requestStop when the finger moves past the threshold, lifts
 * or the gesture ends. The thread and the touch path share the long-press flag and coordinate only
 * through the volatile stop field and join.
 */
package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;

public class EventAwareMapViewOld extends MapView{
    private OnTouchZoomChangedListener zoomListener;
    /**
     * Zoom level last recorded, compared on each event to detect a change.
     */
    private int currentZoomLevel = -1;
    private OnTouchMapCenterChangedListener mapCenterListener;
    private GeoPoint currentCenter;

    //Long touch
    private OnMapLongTouchListener mapLongTouchListener;
    /**
     * Milliseconds a finger must stay down before HoldDown marks a long press.
     */
    private static final int LONGPRESS_DOWNTIME = 1000; //mili
    private static final int LONGPRESS_MAXDIST_POW2 = 50;
    private boolean mLongPressTriggeredThisMotion = false;
    /**
     * Coordinates of the last down event; (0,0) doubles as "no down yet" in handleLongpress.
     */
    private int mDownX=0, mDownY=0;
    private boolean mMovedFar=false;
    private HoldDown ht=null;

    private boolean bZoomChanged = false;
    private boolean bMapCenterChanged = false;
    /**
     * Time of the last up event that did not trigger a quick-tap zoom.
     */
    private long systemTime = System.currentTimeMillis();
    private int waitTime = 250;

    private Context context = null;
    private MapView mapView = null;
    private int scrollMoveMin = 0;

    /**
     * Sentinel meaning no previous touch position is known yet.
     */
    private float previousX = -Integer.MAX_VALUE;
    private float previousY = -Integer.MAX_VALUE;

    public EventAwareMapViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EventAwareMapViewOld(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public EventAwareMapViewOld(Context context, String apiKey){
        super(context, apiKey);
        this.context = context;
        init();
    }

    private void init(){
        // Seeds the stored zoom and center so the first touch compares against the starting view.
        currentZoomLevel = getZoomLevel();
        currentCenter = getMapCenter();
        mapView = this;
        waitTime = context.getResources().getInteger(R.integer.map_wait_time);
        scrollMoveMin = getResources().getInteger(R.integer.scroll_move_min);
    }
    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        boolean handled = false;
        // The base map always sees the event first, so its own panning and zooming run whatever
        // follows.
        boolean superOnTouch = super.onTouchEvent(ev);
        // A move counts as a scroll only when both axes moved more than scrollMoveMin since the
        // last event. Example: with a threshold of 10, moving 15 px right and 12 px down
        // qualifies, but 30 px right and 5 px down does not.
        if(ev.getAction()==MotionEvent.ACTION_MOVE && previousX!=-Integer.MAX_VALUE && previousY!=-Integer.MAX_VALUE
                && Math.abs(previousX-ev.getX()) > scrollMoveMin && Math.abs(previousY-ev.getY()) > scrollMoveMin){
            if(ht!=null)
                ht.requestStop();
            // This branch leaves handled false, so the base map's result is returned only on the
            // other path.
            previousX = ev.getX();
            previousY = ev.getY();
        } else {
            previousX = ev.getX();
            previousY = ev.getY();
            if(mapLongTouchListener != null) {
                // Zoom and center changes are detected here only when a long-touch listener is
                // set.
                if(getZoomLevel()!=currentZoomLevel || getMapCenter().getLatitudeE6()!=currentCenter.getLatitudeE6()
                        || getMapCenter().getLongitudeE6()!=currentCenter.getLongitudeE6()){
                    // A zoom change takes precedence; the center flag is set only when the zoom is
                    // unchanged.
                    if(getZoomLevel()!=currentZoomLevel)
                        bZoomChanged = true;
                    else
                        bMapCenterChanged = true;
                    currentZoomLevel = getZoomLevel();
                    currentCenter = getMapCenter();
                    // A map that moved or zoomed stops the pending long-press timer.
                    if(ht!=null){
                        ht.requestStop();
                    }
                }
                handleLongpress(ev);
            }
            // A down event clears the change flags that the following up event reads.
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                bZoomChanged = false;
                bMapCenterChanged = false;
            } else {
                boolean isZoomListenerNotNull = false;
                if(zoomListener!=null)
                    isZoomListenerNotNull = true;
                if(ev.getAction() == MotionEvent.ACTION_UP){
                    GeoPoint centerGeoPoint = getMapCenter();
                    // On up, the zoom state is reset only when a zoom listener is set.
                    if((getZoomLevel()!=currentZoomLevel || bZoomChanged) && isZoomListenerNotNull){
                        currentZoomLevel = getZoomLevel();
                        bZoomChanged = false;
                    } else if (((mapCenterListener!=null &&
                            currentCenter.getLatitudeE6()!=centerGeoPoint.getLatitudeE6() ||
                            currentCenter.getLongitudeE6()!=centerGeoPoint.getLongitudeE6())
                            || bMapCenterChanged) && mapCenterListener!=null){
                    }
                    // The center is re-recorded on every up event.
                    currentCenter = getMapCenter();
                    bMapCenterChanged = false;
                    // An up event within the double-tap timeout of the last recorded up zooms in
                    // around the finger; systemTime is not updated then, so further quick taps
                    // keep comparing against the same earlier time.
                    if(System.currentTimeMillis()-systemTime < ViewConfiguration.getDoubleTapTimeout()){
                        getController().zoomInFixing((int)ev.getX(), (int)ev.getY());
                        // Re-reads the zoom after waitTime milliseconds so the stored level
                        // matches the zoom-in once it has applied.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentZoomLevel = getZoomLevel();
                            }
                        }, waitTime);
                    } else {
                        systemTime = System.currentTimeMillis();
                    }
                } else if(ev.getAction()==MotionEvent.ACTION_MOVE && ev.getPointerCount()>1){
                }
            }
            handled = superOnTouch;
        }
        return handled;
    }

    //Long press


    /**
     * The thread which will be started/stopped on touch events.
     *
     */
    private class HoldDown extends Thread {

        /**
         * Written by requestStop on the touch thread and read in run, hence volatile.
         */
        private volatile boolean stop = false;
        int x;
        int y;
        View view;

        HoldDown(int x,int y,View view){
            this.x=x;
            this.y=y;
            this.view=view;
        }

        public void run(){
            // Polls every 100 ms until stopped, so a long press is noticed up to about 100 ms
            // after the deadline.
            long deadline = System.currentTimeMillis()+ LONGPRESS_DOWNTIME;
            while(!stop){
                long now = System.currentTimeMillis();
                // The shared flag allows at most one trigger per gesture; it is reset on down and
                // cancel events.
                if(!mLongPressTriggeredThisMotion && now > deadline){
                    //longpress
                    mLongPressTriggeredThisMotion = true;
                    if(mapLongTouchListener!=null){
                        getProjection().fromPixels(x, y);
                    }
                    // The thread ends itself right after triggering.
                    stop = true;
                }
                else{
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } // while
        }

        public void requestStop(){
            stop = true;
            try {
                // join blocks the caller until run returns, which can take up to one 100 ms sleep.
                this.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleLongpress(MotionEvent ev){
        int action = ev.getAction();

        final int x = (int)ev.getX();
        final int y = (int)ev.getY();

        // Runs only once a down position is recorded; a down exactly on x=0 or y=0 skips this
        // check.
        if(mDownX!=0 && mDownY!=0){
            int dTx = mDownX-x;
            int dTy = mDownY-y;
            if (Math.abs(dTx)>scrollMoveMin && Math.abs(dTy)>scrollMoveMin)
                mMovedFar = true;
            // to avoid that tap is interpreted as longclick
            if(mMovedFar && ht!=null)
                ht.requestStop();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // initialize gesture start parameters
                mMovedFar = true;
                // A previous timer is stopped before the new one starts, so two long-press timers
                // never run together.
                if(ht!=null) ht.requestStop(); // to avoid that another longpress occurs during handling another one
                mMovedFar = false;
                mDownX = x;
                mDownY = y;
                mLongPressTriggeredThisMotion = false;
                // A fresh thread per gesture, since a finished Thread cannot be started again.
                ht = new HoldDown(x,y,this);
                ht.start();
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = mDownX-x;
                int dy = mDownY-y;

                // Both axes must exceed the threshold, the same rule as the scroll test in
                // onTouchEvent.
                if (Math.abs(dx)>scrollMoveMin && Math.abs(dy)>scrollMoveMin)
                    mMovedFar = true;

                if(mMovedFar && ht!=null) // to avoid that scroll is interpreted as longclick
                    ht.requestStop();

                break;

            case MotionEvent.ACTION_UP:
                //gesture stops, so stop thread
                mMovedFar = true;
                if(ht!=null) ht.requestStop();
                break;

            case MotionEvent.ACTION_CANCEL:
                //gesture stops, so stop thread
                mLongPressTriggeredThisMotion = false;
                mMovedFar = true;
                if(ht!=null) ht.requestStop();
                break;
            // Any other action code, such as a pointer change, also ends the pending long press.
            default:
                mMovedFar = true;
                if(ht!=null) ht.requestStop();
                break;
        }
    }

    public void setOnTouchZoomChangedListener(OnTouchZoomChangedListener listener) {
        zoomListener = listener;
    }

    public void setOnMapCenterChangedListener(OnTouchMapCenterChangedListener listener) {
        mapCenterListener = listener;

    }

    public void setOnMapLongTouchListener(OnMapLongTouchListener listener) {
        mapLongTouchListener = listener;
    }
}
