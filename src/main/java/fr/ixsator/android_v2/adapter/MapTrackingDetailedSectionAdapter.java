/*
 * Shows a vehicle's stop-by-stop progress as list rows. Each row carries a stop name read from the
 * database and an arrival and a departure time. Each time is taken from the first source that has
 * one, in the order real, predicted, aimed, then theoretical. It is shown as a clock time, or as a
 * countdown when it falls within the next 30 minutes. The first linked vehicle can replace the
 * arrival text with an at-stop message. The linked vehicles must be supplied through
 * updateLinkedBusData before rows are drawn for that message to appear.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.entity.HoursEntity;
import fr.ixsator.android_v2.map.entity.TransitTrackingEntity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MapTrackingDetailedSectionAdapter extends ArrayAdapter<HoursEntity> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The list given to the constructor, which the adapter also uses as its backing list; getView
     * reads its size to decide which row is last.
     */
    private List<HoursEntity> objects;
    /**
     * Null until updateLinkedBusData is called; getView treats null and empty alike, as no linked
     * vehicle.
     */
    private List<TransitTrackingEntity> linkedTransitTrackingEntities;

    /**
     * Database handle taken once at construction; getView runs one stop lookup on it per row it
     * binds.
     */
    private SmartmovesDB DB;

    public MapTrackingDetailedSectionAdapter(Context context, int textViewResourceId, List<HoursEntity> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.objects = objects;

        this.DB = G.app.getDB();
    }

    /**
     * Replaces the contents of the list given to the constructor, which both the rows and the
     * last-row test read, and refreshes the view. The given list is copied first, since it may be
     * the adapter's own list.
     */
    public void updateDataList(List<HoursEntity> objects) {
        List<HoursEntity> newObjects = new ArrayList<HoursEntity>(objects);
        clear();
        addAll(newObjects);
    }

    /**
     * Ajoute, si besoin, le ou les bus liés au tracé
     */
    public void updateLinkedBusData(List<TransitTrackingEntity> linkedTransitTrackingEntities) {
        // Only stores the list and requests no redraw, so rows already on screen change only when
        // they are next bound.
        this.linkedTransitTrackingEntities = linkedTransitTrackingEntities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row's own root layout parameters are not applied
            // against the list.
            convertView = this.inflater.inflate( R.layout.trackingdetailedsection_display, null);

            //LinearLayout
            LinearLayout LLGlobal = (LinearLayout) convertView.findViewById(R.id.trackingdetailedsection_display_ll_global);

            //ImageView
            ImageView IVRealTimeIcon = (ImageView) convertView.findViewById(R.id.trackingdetailedsection_display_iv_icon);

            //TextView
            TextView TVPassingArrivalTime = (TextView) convertView.findViewById(R.id.trackingdetailedsection_display_tv_arrival_time);
            TextView TVPassingDepartureTime = (TextView) convertView.findViewById(R.id.trackingdetailedsection_display_tv_departure_time);
            TextView TVStopName = (TextView) convertView.findViewById(R.id.trackingdetailedsection_display_tv_title);

            //ImageView
            ImageView IVThermoTop = (ImageView) convertView.findViewById(R.id.trackingdetailedsection_thermometer_iv_top_line);
            ImageView IVThermoBottom = (ImageView) convertView.findViewById(R.id.trackingdetailedsection_thermometer_iv_bottom_line);

            // The holder keeps each child view found once per inflated row, so recycled rows skip
            // the findViewById lookups.
            holder = new ViewHolder();
            holder.LLGlobal = LLGlobal;
            holder.IVRealTimeIcon = IVRealTimeIcon;
            holder.TVPassingArrivalTime = TVPassingArrivalTime;
            holder.TVPassingDepartureTime = TVPassingDepartureTime;
            holder.TVStopName = TVStopName;
            holder.IVThermoTop = IVThermoTop;
            holder.IVThermoBottom = IVThermoBottom;
            
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get the light background and odd ones the dark one, giving alternating
        // stripes.
        int rowColor = (position % 2 == 0)? R.color.background_line_adapter_light : R.color.background_line_adapter_dark;
        HoursEntity data = getItem(position);

        int stopId = data.getStopId();
        oStop stopPoint = (oStop) DB.getStop(stopId);
        // A stop id missing from the database leaves the name empty rather than failing the row.
        String stopName = "";
        if (stopPoint != null) {
            stopName = stopPoint.getName();
        }

        // -1 marks "no time" throughout. A missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException, which is swallowed so that field stays -1.
        int passingArrivalTime = -1;
        int passingDepartureTime = -1;

        int realArrivalTime = -1;
        int realDepartureTime = -1;
        int predictedArrivalTime= -1;
        int predictedDepartureTime= -1;
        int aimedArrivalTime= -1;
        int aimedDepartureTime= -1;
        int theoricArrivalTime= -1;
        int theoricDepartureTime= -1;

        // réupérations realTimes et theoricTimes
        try {
            realArrivalTime = Integer.parseInt(data.getRealArrivalTime());
        } catch (NumberFormatException nfe) { }
        try{
            realDepartureTime = Integer.parseInt(data.getRealDepartureTime());
        } catch (NumberFormatException nfe) { }
        try{
            predictedArrivalTime = Integer.parseInt(data.getPredictedArrivalTime());
        } catch (NumberFormatException nfe) { }
        try{
            predictedDepartureTime = Integer.parseInt(data.getPredictedDepartureTime());
        } catch (NumberFormatException nfe) { }
        try{
            aimedArrivalTime = Integer.parseInt(data.getAimedArrivalTime());
        } catch (NumberFormatException nfe) { }
        try{
            aimedDepartureTime = Integer.parseInt(data.getAimedDepartureTime());
        } catch (NumberFormatException nfe) { }
        try{
            theoricArrivalTime = Integer.parseInt(data.getTheoricArrivalTime());
        } catch (NumberFormatException nfe) { }
        try{
            theoricDepartureTime = Integer.parseInt(data.getTheoricDepartureTime());
        } catch (NumberFormatException nfe) { }

        // Définit l'horaire à afficher
        boolean realTimeStop = true;
        boolean passageDeparture = true;
        if (realArrivalTime != -1 || realDepartureTime != -1){
            realTimeStop = true;
            if(realArrivalTime != -1) {
                passingArrivalTime = realArrivalTime;
            }
            if(realDepartureTime != -1) {
                passingDepartureTime = realDepartureTime;
            }
            // Equal arrival and departure values hide the departure column. For example, real
            // arrival 615 with real departure 615 shows only the arrival.
            if (realArrivalTime == realDepartureTime){
                // départ uniquement
                passageDeparture = false;
            }

        } else if (predictedArrivalTime != -1 || predictedDepartureTime != -1){
            realTimeStop = true;

            if(predictedArrivalTime != -1) {
                passingArrivalTime = predictedArrivalTime;
            }
            if(predictedDepartureTime != -1) {
                passingDepartureTime = predictedDepartureTime;
            }
            if (predictedArrivalTime == predictedDepartureTime){
                // départ uniquement
                passageDeparture = false;
            }

        } else if (aimedArrivalTime != -1 || aimedDepartureTime != -1){
            realTimeStop = false;

            if(aimedArrivalTime != -1) {
                passingArrivalTime = aimedArrivalTime;
            }
            if(aimedDepartureTime != -1) {
                passingDepartureTime = aimedDepartureTime;
            }
            if (aimedArrivalTime == aimedDepartureTime){
                // départ uniquement
                passageDeparture = false;
            }

        } else if (theoricArrivalTime != -1 || theoricDepartureTime != -1){
            realTimeStop = false;

            if(theoricArrivalTime != -1) {
                passingArrivalTime = theoricArrivalTime;
            }
            if(theoricDepartureTime != -1) {
                passingDepartureTime = theoricDepartureTime;
            }
            if (theoricArrivalTime == theoricDepartureTime){
                // départ uniquement
                passageDeparture = false;
            }

        }

        // conversion en "heures/minutes"
        int hoursArrivalTime = Math.abs(passingArrivalTime)%3600/60;
        int minutesArrivalTime = Math.abs(passingArrivalTime)%60;
        int hoursDepartureTime = Math.abs(passingDepartureTime)%3600/60;
        int minutesDepartureTime = Math.abs(passingDepartureTime)%60;

        // The calendar keeps today's date and the current seconds and only swaps in the hours and
        // minutes. Both instants are then cut to whole minutes before subtracting.
        Date strCurrentDate = new Date(System.currentTimeMillis());

        Calendar cal = Calendar.getInstance();
        cal.setTime(strCurrentDate);
        cal.set(Calendar.HOUR_OF_DAY, hoursArrivalTime);
        cal.set(Calendar.MINUTE, minutesArrivalTime);
        long diff = cal.getTime().getTime()/60000-strCurrentDate.getTime()/60000;
        int diffInMinute = (int) diff;

        String strPassingArrivalTime;
        String strPassingDepartureTime;

        // Example: at 10:05, an arrival of 10:20 gives 15 and shows "15 min". 09:50 gives -15 and
        // 11:00 gives 55, and both show as "HH:mm".
        if (diffInMinute < 0 ) { // passage dépassé
            strPassingArrivalTime = String.format("%02d:%02d", hoursArrivalTime, minutesArrivalTime);
        } else if (diffInMinute <= 30) { // passage dans les 30 prochaines minutes
            // Two-digit padding, so a passage 5 minutes away reads "05 min" and one due now reads
            // "00 min".
            strPassingArrivalTime = String.format("%02d", diffInMinute) + " min";
        } else {
            strPassingArrivalTime = String.format("%02d:%02d", hoursArrivalTime, minutesArrivalTime);
        }

        // pour l'horaire de départ on utilise le even objet calendar
        cal.set(Calendar.HOUR_OF_DAY, hoursDepartureTime);
        cal.set(Calendar.MINUTE, minutesDepartureTime);
        diff = cal.getTime().getTime()/60000-strCurrentDate.getTime()/60000;
        diffInMinute = (int) diff;

        if (diffInMinute < 0 ) { // passage dépassé
            strPassingDepartureTime = String.format("%02d:%02d", hoursDepartureTime, minutesDepartureTime);
        } else if (diffInMinute <= 30) { // passage dans les 30 prochaines minutes
            strPassingDepartureTime = String.format("%02d", diffInMinute) + " min";
        } else {
            strPassingDepartureTime = String.format("%02d:%02d", hoursDepartureTime, minutesDepartureTime);
        }
        
        // S'il y a des bus liés, on vérifie si un bus est à l'arrêt
        TransitTrackingEntity linkedTransitTrackingEntity = null;
        // Only the first linked vehicle is checked. Its stop id is cast to int before being
        // compared with this row's stop.
        if (linkedTransitTrackingEntities != null && !linkedTransitTrackingEntities.isEmpty()) {
            linkedTransitTrackingEntity = linkedTransitTrackingEntities.get(0);
        }
        if (linkedTransitTrackingEntity != null) {
            if (((int) linkedTransitTrackingEntity.getStopPointId()) == stopId) {
                if (linkedTransitTrackingEntity.getVehicleAtStop()) {
                    // Only the arrival text is replaced. The departure text and both visibility
                    // checks still use the computed times.
                    strPassingArrivalTime = context.getString(R.string.maptracking_activity_vehicle_at_stop);
                }
            }
        }
        
        // Si temps-réél, on affiche l'icône de temps-réél
        if (realTimeStop){
            holder.IVRealTimeIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the other columns stay aligned
            // whether or not the icon is shown.
            holder.IVRealTimeIcon.setVisibility(View.INVISIBLE);
        }

        holder.LLGlobal.setBackgroundColor(context.getResources().getColor(rowColor));
        holder.TVPassingArrivalTime.setText(strPassingArrivalTime);
        holder.TVPassingDepartureTime.setText(strPassingDepartureTime);
        holder.TVStopName.setText(stopName);
        // The first row drops the line above its marker and the last row drops the line below, so
        // the line runs only between stops.
        holder.IVThermoTop.setVisibility(position>0?View.VISIBLE:View.INVISIBLE);
        holder.IVThermoBottom.setVisibility(position<(objects.size()-1)?View.VISIBLE:View.INVISIBLE);

        // A time still at -1 after the source selection collapses its view with GONE.
        if (passingArrivalTime >= 0) {
            holder.TVPassingArrivalTime.setVisibility(View.VISIBLE);
        } else {
            holder.TVPassingArrivalTime.setVisibility(View.GONE);
        }

        // The departure is shown only if one was found and it differs from the arrival of the same
        // source.
        if (passingDepartureTime >= 0 && passageDeparture) {
            holder.TVPassingDepartureTime.setVisibility(View.VISIBLE);
        } else {
            holder.TVPassingDepartureTime.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private static class ViewHolder{
        public LinearLayout LLGlobal;

        public ImageView IVRealTimeIcon;

        public TextView TVPassingArrivalTime;
        public TextView TVPassingDepartureTime;
        public TextView TVStopName;

        public ImageView IVThermoTop;
        public ImageView IVThermoBottom;
    }

    /**
     * Uses the same hours and minutes arithmetic as getView and pads both to two digits. For
     * example 615 gives "10:15".
     */
    private String convertPassingTimeToMinuteSecond(int passingTime){
        int hours       = Math.abs(passingTime)%3600/60;
        int minutes     = Math.abs(passingTime)%60;
        return String.format("%02d:%02d",hours,minutes);
    }
}
