package com.nd.commplatform;

/** Part of the 91 platform stand-in: the listeners of login and payment. */
public class NdMiscCallbackListener {
    public interface OnLoginProcessListener {
        void finishLoginProcess(int code);
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }
}
