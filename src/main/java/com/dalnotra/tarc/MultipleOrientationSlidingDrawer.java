/*
 * Adds no behaviour to SlidingDrawer; its two-argument constructor is the one layout inflation
 * calls, and it passes the XML attributes to the superclass, which reads them.
 */
package com.dalnotra.tarc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The map options drawer that holds the route, attraction and closest-stop switches and the
 * attraction categories. Its handle, content and orientation come from the layout.
 */
public class MultipleOrientationSlidingDrawer extends SlidingDrawer {

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
