/*
 * AppCompatTextView subclass with only the layout-inflation constructor, so code cannot create it
 * from a Context alone.
 */
package com.teldavan.cardmaster.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The TextView the layouts and adapters use.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
