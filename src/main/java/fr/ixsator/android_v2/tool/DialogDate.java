/*
 * Shows two dialogs that edit a user's settings, chosen by type: 0 works on the journey hour and
 * journey type, 1 on the HourHour and hour type of the user that G.app.getUser_2 returns.
 * buildDateChoice seeds a date picker or a time picker from the stored text. On validation it
 * writes the choice back as text built from a template and asks the screens for that type to
 * refresh. buildStartEndHourDialog shows only the start/end boxes, which save on each click, so
 * its validate button just triggers refreshes. Both dialogs handle the boxes the same way, and the
 * picked time reaches the validate listener through two static fields.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.hour.HourStationNextActivity;
import fr.ixsator.android_v2.hour.HourStopActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneySynthesisActivity;
import fr.ixsator.android_v2.object.oUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.text.StrSubstitutor;

public class DialogDate {

    /**
     * Stays -1 until the time picker reports a change. While it is negative, the validate button
     * falls back to the hour stored on the user. It is reset to -1 each time buildDateChoice
     * opens a dialog, so a later dialog does not reuse the last picked hour.
     */
    private static int hourUser = -1;
    /**
     * Minute counterpart of hourUser, with the same -1 meaning and the same reset; both are
     * static, so two dialogs open at once would share them.
     */
    private static int minuteUser = -1;

    /**
     * type 0 reads and writes the journey fields and type 1 the hour fields; any other value
     * touches neither, so the pickers start at the current time. bWithStartEnd false collapses the
     * start/end row. bJustHour true shows only the time picker; false shows only the date picker.
     */
    public static void buildDateChoice (final Activity act, final int type, boolean bWithStartEnd, final boolean bJustHour) {

        // A boolean resource picks between the custom layout, with its own title view and
        // background, and the standard layout using the window title. requestWindowFeature has to
        // come before setContentView, since Android rejects window features once content is set.
        boolean isCustomDialogActived = act.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

        final Dialog dialogDateTime = new Dialog(act);
        if (isCustomDialogActived) {
            dialogDateTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDateTime.setContentView(R.layout.datetime_custom);
            dialogDateTime.getWindow().getDecorView().setBackground(act.getResources().getDrawable(R.drawable.custom_white_background_layout));
            ((TextView) dialogDateTime.findViewById(R.id.dialog_popup_title)).setText(R.string.datetime_layout_title);
        }
        else {
            dialogDateTime.setContentView(R.layout.datetime);
            dialogDateTime.setTitle(R.string.datetime_layout_title);
        }
        // Being cancelable lets the back key close the dialog without running either button's
        // listener.
        dialogDateTime.setCancelable(true);
        dialogDateTime.show();

        int typeTmp = type;

        oUser user = G.app.getUser_2();

        // This resource format parses the stored text here and again at validation, so the stored
        // strings have to match it.
        SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog), Locale.getDefault());
        // datetimeUser starts at the current time and is replaced when a stored value parses; dNow
        // keeps the opening time for the minimum date.
        Date datetimeUser = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).getTime();
        Date dNow = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).getTime();
        switch (type) {
            case 0:
                if (user != null) {
                    try {
                        // An empty stored value is filled with the current time and saved at once,
                        // so the record holds a value from the first opening. A parse failure only
                        // prints the trace and keeps the current time.
                        if (!user.getJourneyHour().isEmpty()) {
                            datetimeUser = dateFormat.parse(user.getJourneyHour());
                        } else {
                            user.setJourneyHour(dateFormat.format(datetimeUser));
                            G.app.updateUser(user);
                        }
                    } catch (ParseException eD) {
                        eD.printStackTrace();
                    }
                }
                break;
            case 1:
                if (user != null) {
                    try {
                        // Same handling as type 0, applied to the HourHour field.
                        if (!user.getHourHour().isEmpty()) {
                            datetimeUser = dateFormat.parse(user.getHourHour());
                        } else {
                            user.setHourHour(dateFormat.format(datetimeUser));
                            G.app.updateUser(user);
                        }
                    } catch (ParseException eD) {
                        eD.printStackTrace();
                    }
                }
                break;
        }

        CheckBox cb_start = (CheckBox) dialogDateTime
                .findViewById(R.id.datetime_cb_start);
        CheckBox cb_end = (CheckBox) dialogDateTime
                .findViewById(R.id.datetime_cb_end);

        // INVISIBLE alone would still reserve the row's space, so its height is also set to 0 to
        // collapse it, and both boxes are disabled. Their check state is still set from the user
        // below.
        if (!bWithStartEnd) {
            LinearLayout datetime_ll_cb = (LinearLayout) dialogDateTime.findViewById(R.id.datetime_ll_cb);
            datetime_ll_cb.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams paramsLinear = datetime_ll_cb.getLayoutParams();
            paramsLinear.height = 0;
            datetime_ll_cb.setLayoutParams(paramsLinear);

            cb_start.setEnabled(false);
            cb_end.setEnabled(false);
        }

        // Type 1 reads the hour type, which its clicks write; other types the journey type. Any
        // value other than 0 or 1 leaves the layout's default check state.
        if (user != null) {
            int startEndType = type == 1 ? user.getHourType() : user.getJourneyType();
            if (startEndType == 0) {
                cb_start.setChecked(true);
                cb_end.setChecked(false);
            } else if (startEndType == 1) {
                cb_start.setChecked(false);
                cb_end.setChecked(true);
            }
        }

        // Clicking either box always leaves exactly one of the two checked. Unchecking start
        // forces end on, and the user record gets whichever box is left checked.
        cb_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_end.setChecked(false);

                if (!cb_start.isChecked())
                    cb_end.setChecked(true);

                // The user is fetched again at click time. A type other than 0 or 1 writes neither
                // field but still calls updateUser.
                oUser user = G.app.getUser_2();
                if (user != null) {
                    switch (type) {
                        case 0:
                            user.setJourneyType(cb_start.isChecked() ? 0 : 1);
                            break;
                        case 1:
                            user.setHourType(cb_start.isChecked() ? 0 : 1);
                            break;
                    }
                    G.app.updateUser(user);
                }
            }
        });

        // This mirrors the start listener: the box left checked is the one saved.
        cb_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_start.setChecked(false);

                if (!cb_end.isChecked())
                    cb_start.setChecked(true);

                // For type 0 or 1 the saved value is 1 when end stays checked, else 0, the same
                // encoding the start listener uses.
                oUser user = G.app.getUser_2();
                if (user != null) {
                    switch (type) {
                        case 0:
                            user.setJourneyType(cb_end.isChecked() ? 1 : 0);
                            break;
                        case 1:
                            user.setHourType(cb_end.isChecked() ? 1 : 0);
                            break;
                    }
                    G.app.updateUser(user);
                }
            }
        });

        final TimePicker time_picker;
        // The custom layout's picker is cast to CustomTimePicker, which has to extend TimePicker
        // for the assignment to compile. The standard layout yields a plain TimePicker.
        if (isCustomDialogActived)
            time_picker = ((CustomTimePicker) dialogDateTime.findViewById(R.id.datetime_timePicker));
        else
            time_picker = ((TimePicker) dialogDateTime.findViewById(R.id.datetime_timePicker));
        time_picker.setIs24HourView(Tools.isTime24hFormatted());

        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // The upper limit is the current time plus the number of days in an integer resource. With
        // a value of 30, dates more than 30 days ahead cannot be picked.
        calendar.add(Calendar.DATE, G.app.context.getResources().getInteger(R.integer.date_picker_max_date));
        final DatePicker datePicker;
        if (isCustomDialogActived)
            datePicker = ((CustomDatePicker) dialogDateTime.findViewById(R.id.datetime_datePicker));
        else
            datePicker = ((DatePicker) dialogDateTime.findViewById(R.id.datetime_datePicker));
        datePicker.setMaxDate(calendar.getTime().getTime());

        // Only one picker stays usable; the other is collapsed and disabled. A hidden date picker
        // still supplies the day at validation, and a hidden time picker leaves the hour and
        // minute to come from the stored value.
        if (!bJustHour) {
            time_picker.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams paramsTime = time_picker.getLayoutParams();
            paramsTime.height = 0;
            time_picker.setLayoutParams(paramsTime);
            time_picker.setEnabled(false);
        }
        else {
            datePicker.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams paramsDate = datePicker.getLayoutParams();
            paramsDate.height = 0;
            datePicker.setLayoutParams(paramsDate);
            datePicker.setEnabled(false);
        }

        // HH and mm give 24-hour values, so a stored 14:05 gives hour 14 and minute 5. The picker
        // is seeded before the listener is attached and before the statics are reset, so seeding
        // never counts as a user choice.
        final int mHourChoosen = Integer.parseInt(new SimpleDateFormat("HH", Locale.getDefault()).format(datetimeUser));
        final int mMinuteChoosen = Integer.parseInt(new SimpleDateFormat("mm", Locale.getDefault()).format(datetimeUser));
        time_picker.setCurrentHour(mHourChoosen);
        time_picker.setCurrentMinute(mMinuteChoosen);
        hourUser = -1;
        minuteUser = -1;

        // Only a change made through the picker moves hourUser and minuteUser off -1.
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,int minutes) {
                hourUser = hourOfDay;
                minuteUser = minutes;
            }
        });

        // Date.getYear counts from 1900 and getMonth from 0. So init adds 1900 back to the year
        // but passes the month as is, since DatePicker months also start at 0.
        final int mYearChoosen = datetimeUser.getYear();
        final int mMonthChoosen = datetimeUser.getMonth();
        final int mDayChoosen = datetimeUser.getDate();

        // Earliest selectable date is one minute before the dialog was opened
        datePicker.setMinDate(dNow.getTime() - 60000);
        // No change listener is given; the date is read from the picker only when validate is
        // clicked.
        datePicker.init(mYearChoosen + 1900, mMonthChoosen, mDayChoosen, null);

        Button btnValid = (Button) dialogDateTime.findViewById(R.id.datetime_btn_valid);

        final TimePicker picker = time_picker;
        final DatePicker picker1 = datePicker;

        final int typeBis = typeTmp;

        // Validation builds the stored text from the date picker plus the hour and minute. It
        // writes that text for type 0 or 1, notifies that type's screens and closes the dialog.
        btnValid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                picker.clearFocus();
                picker1.clearFocus();

                // The stored value is parsed again here to supply the hour and minute when the
                // picker was not touched. Without a user, for another type or on a parse failure,
                // the current time is used instead.
                oUser user = G.app.getUser_2();

                Date datetimeUser = new Date();

                SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog), Locale.getDefault());

                if (user != null) {
                    switch (typeBis) {
                        case 0:
                            try {
                                datetimeUser = dateFormat.parse(user.getJourneyHour());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                datetimeUser = dateFormat.parse(user.getHourHour());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                String sDay = "";
                String sMonth = "";
                String sYear = "";
                String sHour = "";
                String sMinute = "";

                String timeTemplateString = G.app.context.getString(R.string.time_format_dialog_template);
                HashMap<String, String> valuesMap = new HashMap<>();

                // Each part is zero-padded to two digits, so day 5 becomes "05". The picker's
                // month is 0-based, so month 0 is written as "01".
                if (picker1.getDayOfMonth() < 10)
                    sDay += "0" + picker1.getDayOfMonth();
                else
                    sDay += picker1.getDayOfMonth();
                if (picker1.getMonth() + 1 < 10)
                    sMonth += "0" + (picker1.getMonth() + 1);
                else
                    sMonth += (picker1.getMonth() + 1);
                sYear += picker1.getYear();
                // A negative value means the time picker never changed, so the stored hour is
                // used. The fallback is written into the static field itself.
                if (hourUser < 0)
                    hourUser = datetimeUser.getHours();
                if (hourUser < 10)
                    sHour += "0" + hourUser;
                else
                    sHour += hourUser;
                if (minuteUser < 0)
                    minuteUser = datetimeUser.getMinutes();
                if (minuteUser < 10)
                    sMinute += "0" + minuteUser;
                else
                    sMinute += minuteUser;

                // These keys have to match the placeholder names in time_format_dialog_template. A
                // placeholder with no key stays in the text unchanged.
                valuesMap.put("day", sDay);
                valuesMap.put("month", sMonth);
                valuesMap.put("year", sYear);
                valuesMap.put("hour", sHour);
                valuesMap.put("minute", sMinute);

                StrSubstitutor sub = new StrSubstitutor(valuesMap);
                // StrSubstitutor fills ${name} placeholders from the map, so template
                // ${hour}:${minute} with hour 9 and minute 7 gives 09:07. The result has to parse
                // with time_format_dialog, or the next opening and validation fall back to the
                // current time.
                String sUserDateTime = sub.replace(timeTemplateString);

                switch (typeBis) {
                    case 0:
                        if (user != null) {
                            user.setJourneyHour(sUserDateTime);
                            G.app.updateUser(user);
                        }

                        // The journey screen gets a time or a date refresh, matching which picker
                        // was shown.
                        String refreshDataMethod;
                        if (bJustHour)
                            refreshDataMethod = "refreshDataFromTimeSelector";
                        else
                            refreshDataMethod = "refreshDataFromDateSelector";
                        // When InvokeSimpleVoidMethodByPackage returns false, the object G.get
                        // returns for the class name is called directly, and a null result skips
                        // that screen. Each of the three screens is tried on its own.
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyActivity.class), refreshDataMethod)) {
                            JourneyActivity actJourneyActivity = (JourneyActivity) G.get(JourneyActivity.class.getName());
                            if (actJourneyActivity != null)
                                if (bJustHour)
                                    actJourneyActivity.refreshDataFromTimeSelector();
                                else
                                    actJourneyActivity.refreshDataFromDateSelector();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneySynthesisActivity.class), "refreshData")) {
                            JourneySynthesisActivity actJourneySynthesisActivity = (JourneySynthesisActivity) G.get(JourneySynthesisActivity.class.getName());
                            if (actJourneySynthesisActivity != null)
                                actJourneySynthesisActivity.refreshData();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyDetailedActivity.class), "refreshData")) {
                            JourneyDetailedActivity actJourneyDetaileActivity = (JourneyDetailedActivity) G.get(JourneyDetailedActivity.class.getName());
                            if (actJourneyDetaileActivity != null)
                                actJourneyDetaileActivity.refreshData();
                        }
                        break;
                    // Same pattern for the three hour screens, each with refreshData.
                    case 1:
                        if (user != null) {
                            user.setHourHour(sUserDateTime);
                            G.app.updateUser(user);
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HourLineStopsActivity.class), "refreshData")) {
                            HourLineStopsActivity actHourLineStopsActivity = (HourLineStopsActivity) G.get(HourLineStopsActivity.class.getName());
                            if (actHourLineStopsActivity != null)
                                actHourLineStopsActivity.refreshData();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HourStopActivity.class), "refreshData")) {
                            HourStopActivity actHourStopActivity = (HourStopActivity) G.get(HourStopActivity.class.getName());
                            if (actHourStopActivity != null)
                                actHourStopActivity.refreshData();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HourStationNextActivity.class), "refreshData")) {
                            HourStationNextActivity actHourStationNextActivity = (HourStationNextActivity) G.get(HourStationNextActivity.class.getName());
                            if (actHourStationNextActivity != null)
                                actHourStationNextActivity.refreshData();
                        }
                        break;
                }

                // Closing comes last, after the user is written and the screens are asked to
                // refresh.
                dialogDateTime.cancel();
            }
        });

        Button btnCancel = (Button) dialogDateTime.findViewById(R.id.datetime_btn_cancel);
        // Cancel writes nothing. For every type, it only notifies the journey screen with the time
        // or date variant.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String refreshDataMethod;
                if (bJustHour)
                    refreshDataMethod = "comingFromTimeSelector";
                else
                    refreshDataMethod = "comingFromDateSelector";
                if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyActivity.class), refreshDataMethod)) {
                    JourneyActivity actJourneyActivity = (JourneyActivity) G.get(JourneyActivity.class.getName());
                    if (actJourneyActivity != null)
                        if (bJustHour)
                            actJourneyActivity.comingFromTimeSelector();
                        else
                            actJourneyActivity.comingFromDateSelector();
                }
                dialogDateTime.cancel();
            }
        });
    }

    /**
     * Opens the start/end dialog, with no pickers. The box listeners store each choice as it is
     * clicked, so validation only triggers refreshes and cancel only closes, keeping any click
     * already saved.
     */
    public static void buildStartEndHourDialog (final Activity act, final int type, boolean bWithStartEnd) {

        boolean isCustomDialogActived = act.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);

        final Dialog dialogDateTime = new Dialog(act);
        // The no-title feature is requested before setContentView, as Android requires. Unlike
        // buildDateChoice, both variants share one layout.
        if (isCustomDialogActived)
            dialogDateTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDateTime.setContentView(R.layout.departure_or_arrival_time);
        if (isCustomDialogActived) {
            dialogDateTime.getWindow().getDecorView().setBackground(act.getResources().getDrawable(R.drawable.custom_white_background_layout));
            ((TextView) dialogDateTime.findViewById(R.id.dialog_popup_title)).setText(R.string.departure_or_arrival_time_layout_title);
        }
        else
            dialogDateTime.setTitle(R.string.departure_or_arrival_time_layout_title);
        dialogDateTime.setCancelable(true);
        dialogDateTime.show();

        final int typeTmp = type;

        oUser user = G.app.getUser_2();

        CheckBox cb_start = (CheckBox) dialogDateTime.findViewById(R.id.datetime_cb_start);
        CheckBox cb_end = (CheckBox) dialogDateTime.findViewById(R.id.datetime_cb_end);

        // Collapsed and disabled the same way as in buildDateChoice; the check state is still
        // applied below.
        if (!bWithStartEnd) {
            LinearLayout datetime_ll_cb = (LinearLayout) dialogDateTime.findViewById(R.id.datetime_ll_cb);
            datetime_ll_cb.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams paramsLinear = datetime_ll_cb.getLayoutParams();
            paramsLinear.height = 0;
            datetime_ll_cb.setLayoutParams(paramsLinear);

            cb_start.setEnabled(false);
            cb_end.setEnabled(false);
        }

        // Stored 0 checks start and 1 checks end; any other value keeps the layout's default.
        if (user != null) {
            int startEndType = type == 1 ? user.getHourType() : user.getJourneyType();
            if (startEndType == 0) {
                cb_start.setChecked(true);
                cb_end.setChecked(false);
            } else if (startEndType == 1) {
                cb_start.setChecked(false);
                cb_end.setChecked(true);
            }
        }

        // Same click rules as in buildDateChoice: one box always stays checked, and the choice is
        // written at once.
        cb_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_end.setChecked(false);

                if (!cb_start.isChecked())
                    cb_end.setChecked(true);

                oUser user = G.app.getUser_2();
                if (user != null) {
                    switch (type) {
                        case 0:
                            user.setJourneyType(cb_start.isChecked() ? 0 : 1);
                            break;
                        case 1:
                            user.setHourType(cb_start.isChecked() ? 0 : 1);
                            break;
                    }
                    G.app.updateUser(user);
                }
            }
        });

        cb_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_start.setChecked(false);

                if (!cb_end.isChecked())
                    cb_start.setChecked(true);

                oUser user = G.app.getUser_2();
                if (user != null) {
                    switch (type) {
                        case 0:
                            user.setJourneyType(cb_end.isChecked() ? 1 : 0);
                            break;
                        case 1:
                            user.setHourType(cb_end.isChecked() ? 1 : 0);
                            break;
                    }
                    G.app.updateUser(user);
                }
            }
        });

        Button btnValid = (Button) dialogDateTime.findViewById(R.id.datetime_btn_valid);
        btnValid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // For type 0 the call by package asks for refreshData, while the direct fallback
                // on the journey screen calls refreshDataFromStartEndSelector. The other screens
                // and type 1 use refreshData both ways.
                switch (typeTmp) {
                    case 0:
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyActivity.class), "refreshData")) {
                            JourneyActivity actJourneyActivity = (JourneyActivity) G.get(JourneyActivity.class.getName());
                            if (actJourneyActivity != null)
                                actJourneyActivity.refreshDataFromStartEndSelector();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneySynthesisActivity.class), "refreshData")) {
                            JourneySynthesisActivity actJourneySynthesisActivity = (JourneySynthesisActivity) G.get(JourneySynthesisActivity.class.getName());
                            if (actJourneySynthesisActivity != null)
                                actJourneySynthesisActivity.refreshData();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(JourneyDetailedActivity.class), "refreshData")) {
                            JourneyDetailedActivity actJourneyDetaileActivity = (JourneyDetailedActivity) G.get(JourneyDetailedActivity.class.getName());
                            if (actJourneyDetaileActivity != null)
                                actJourneyDetaileActivity.refreshData();
                        }
                        break;
                    case 1:
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HourLineStopsActivity.class), "refreshData")) {
                            HourLineStopsActivity actHourLineStopsActivity = (HourLineStopsActivity) G.get(HourLineStopsActivity.class.getName());
                            if (actHourLineStopsActivity != null)
                                actHourLineStopsActivity.refreshData();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HourStopActivity.class), "refreshData")) {
                            HourStopActivity actHourStopActivity = (HourStopActivity) G.get(HourStopActivity.class.getName());
                            if (actHourStopActivity != null)
                                actHourStopActivity.refreshData();
                        }
                        if (!Tools.InvokeSimpleVoidMethodByPackage(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HourStationNextActivity.class), "refreshData")) {
                            HourStationNextActivity actHourStationNextActivity = (HourStationNextActivity) G.get(HourStationNextActivity.class.getName());
                            if (actHourStationNextActivity != null)
                                actHourStationNextActivity.refreshData();
                        }
                        break;
                }
                dialogDateTime.cancel();
            }
        });

        Button btnCancel = (Button) dialogDateTime.findViewById(R.id.datetime_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Closing here undoes nothing, since the box clicks were already written.
                dialogDateTime.cancel();
            }
        });
    }
}
