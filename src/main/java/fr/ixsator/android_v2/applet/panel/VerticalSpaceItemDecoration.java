/*
 * Gives every RecyclerView item except the last a bottom offset of verticalSpaceHeight pixels, so
 * rows are spaced apart with no extra space after the final row.
 */
package fr.ixsator.android_v2.applet.panel;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a vertical gap, in pixels, below every item of the panel but the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter position is itemCount - 1: with 5 items, positions 0 to 3 get the gap
        // and position 4 gets none.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
