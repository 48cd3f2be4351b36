/*
 * Grid layout manager whose vertical scrolling a caller can switch off and on with
 * setScrollEnabled. While it is off, canScrollVertically reports false, so the RecyclerView does
 * not scroll vertically.
 */
package com.teldavan.cardmaster.materialcardview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid whose vertical scrolling can be switched off.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
