package com.nd.commplatform;

import android.content.Context;

/** Part of the 91 platform stand-in: the listeners of the pause and exit pages. */
public class NdPageCallbackListener {
    public abstract static class OnPauseCompleteListener {
        final Context context;

        public OnPauseCompleteListener(Context context) {
            this.context = context;
        }

        public abstract void onComplete();
    }

    public abstract static class OnExitCompleteListener {
        final Context context;

        public OnExitCompleteListener(Context context) {
            this.context = context;
        }

        public abstract void onComplete();
    }
}
