package com.nd.commplatform.gc.widget;

import android.content.Context;

/** Part of the 91 platform stand-in: the floating tool bar, which only counts how many are shown. */
public class NdToolBar {
    /** Tool bars shown and not yet recycled. */
    public static int shown;
    private boolean showing;

    public static NdToolBar create(Context context, int place) {
        return new NdToolBar();
    }

    public void show() {
        if (!showing) {
            showing = true;
            shown++;
        }
    }

    public void recycle() {
        if (showing) {
            showing = false;
            shown--;
        }
    }
}
