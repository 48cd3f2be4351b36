/*
 * Works out each item's row from its adapter position and the layout's span count, and adds the
 * offset to the top edge of every item below the first row.
 */
package com.teldavan.cardmaster.materialcardview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given offset above every row but the first; a negative one makes the rows overlap.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Managers other than grids count as one item per row. With three spans, positions 0-2 get
        // no offset and positions 3 onward do, while NO_POSITION (-1) also gets none.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        if (parent.getChildAdapterPosition(view) >= spanCount) {
            outRect.top = spacing;
        }
    }
}
