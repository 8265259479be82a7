package com.nd.commplatform;

/** Part of the 91 platform stand-in: the listener of ndInit. */
public abstract class OnInitCompleteListener {
    protected abstract void onComplete(int code);

    /** The stand-in holds nothing for a listener, so there is nothing to free. */
    public void destroy() {
    }
}
