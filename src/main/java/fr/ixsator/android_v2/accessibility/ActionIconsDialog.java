/*
 * Gathers the visible ImageViews anywhere under a source view and offers them as a list in an
 * accessible dialog, where picking an entry performs that icon's click. showDialog collects the
 * icons, handles the cases of no icon and of a single icon, then shows a ListView backed by
 * DialogListAdapter, which displays each icon's drawable and content description. The dialog field
 * holds the open dialog and is cleared on cancel or selection, so only one is shown at a time.
 * Subclasses can change which icons qualify, what selection does and the title through the
 * protected hooks.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the visible action icons of a view so that one of them
 * can be triggered from the list.
 */
public class ActionIconsDialog {

    /**
     * When true, a lone icon is clicked directly and no dialog is shown.
     */
    private boolean autoSelectSingleAction = false;
    private Context context;
    private AlertDialog dialog = null;

    public ActionIconsDialog(Context context, boolean autoSelectSingleAction) {

        this.context = context;
        this.autoSelectSingleAction = autoSelectSingleAction;
    }

    protected boolean isValidIcon(ImageView icon) {
        return icon.getVisibility() == View.VISIBLE;
    }

    protected void onActionSelected(ImageView icon) {
        icon.callOnClick();
    }

    /**
     * Depth-first walk: each child is tested, then searched, so icons are appended in layout tree
     * order, including icons nested inside other children. A view that is not a ViewGroup adds
     * nothing itself.
     */
    protected void collectActionIcons(List<ImageView> icons, View sourceView) {
        if (sourceView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)sourceView;
            for (int i=0; i<viewGroup.getChildCount(); i++) {

                View v = viewGroup.getChildAt(i);

                if (v instanceof ImageView && isValidIcon((ImageView)v))
                    icons.add((ImageView)v);

                collectActionIcons(icons, v);
            }
        }
    }

    protected int getDialogTitle() {
        return R.string.accessibility_dialog_list_default_title;
    }

    /**
     * Cancelling dismisses the dialog and clears the field, so the next showDialog call can build
     * a new one.
     */
    protected AlertDialog getDialog() {
        return new AlertDialog.Builder(context, 2)
                .setTitle(getDialogTitle())
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        ActionIconsDialog.this.dialog = null;
                    }
                })
                .createAccessible();
    }

    public void showDialog(View sourceView) {

        // While a dialog is open, this call does nothing.
        if (dialog == null) {

            List<ImageView> ivs = new ArrayList<ImageView>();

            collectActionIcons(ivs, sourceView);

            // With one icon and autoSelectSingleAction true, the icon is clicked and no dialog
            // appears. With one icon and the flag false, the dialog lists that single icon. With
            // no icons, nothing happens.
            if (ivs.size() <= 1) {

                if (ivs.size() == 1 && autoSelectSingleAction)
                    onActionSelected(ivs.get(0));

                if (ivs.size() == 0 || autoSelectSingleAction)
                    return;
            }

            ListView lv = new ListView(context);
            lv.setAdapter(new DialogListAdapter(context, ivs));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActionIconsDialog.this.onActionSelected((ImageView)parent.getAdapter().getItem(position));
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });

            dialog = getDialog();
            dialog.setView(lv);
            dialog.show();
        }
    }

    static class DialogListAdapter extends ArrayAdapter<ImageView> {

        private static class ViewHolder {
            public ImageView ivIcon;
            public TextView tvLabel;
        }

        private Context context;

        public DialogListAdapter(Context context, List<ImageView> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            this.context = context;
        }

        /**
         * A newly inflated row stores its ViewHolder as a tag, so a recycled row reuses it instead
         * of looking up its child views again.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.accessibility_dialog_list_display, null);

                holder = new ViewHolder();
                holder.ivIcon = (ImageView)convertView.findViewById(R.id.accessibility_dialog_list_display_iv_icon);
                holder.tvLabel = (TextView)convertView.findViewById(R.id.accessibility_dialog_list_display_tv_label);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageView iv = getItem(position);

            holder.ivIcon.setImageDrawable(iv.getDrawable());
            // The label is the icon's content description, so an icon without one gets an empty
            // label.
            holder.tvLabel.setText(iv.getContentDescription());

            return convertView;
        }
    }
}
