package com.nd.commplatform.entry;

import android.content.Context;

/** Part of the 91 platform stand-in: the app's id, key and context given to ndInit. */
public class NdAppInfo {
    private int appId;
    private String appKey;
    private Context ctx;
    private int ndVersionCheckStatus;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public int getNdVersionCheckStatus() {
        return ndVersionCheckStatus;
    }

    public void setNdVersionCheckStatus(int ndVersionCheckStatus) {
        this.ndVersionCheckStatus = ndVersionCheckStatus;
    }
}
