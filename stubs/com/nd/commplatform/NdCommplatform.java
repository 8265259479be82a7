package com.nd.commplatform;

import android.content.Context;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the 91 platform's sign-in, billing and page service, which can't be had here. Every
 * call answers at once through its listener. The answers come from the public code fields, which
 * only a test's own call sets: init succeeds, login and account management are cancelled and a
 * payment is unpaid unless a test says otherwise. It keeps what it was asked so a test can read it.
 */
public class NdCommplatform {
    /** Cancelled, the answer of a login or account page that nobody signs in to. */
    public static final int CANCELLED = -12;
    /** Payment failed: nobody pays here. */
    public static final int UNPAID = -18003;
    /** What ndUniPayAsyn returns for a buy info it can't start. */
    public static final int BAD_PARAM = -5;

    private static NdCommplatform instance = new NdCommplatform();

    public int initCode = 0;
    public int loginCode = CANCELLED;
    public int accountManageCode = CANCELLED;
    public int payCode = UNPAID;
    private String nickName, uin, sessionId, token;

    public int debugMode = -1;
    public int screenOrientation = -1;
    public int logoutMode = -1;
    public NdAppInfo appInfo;
    public NdBuyInfo buyInfo;
    /** Pages opened, by name, in order. */
    public final List<String> pages = new ArrayList<String>();
    /** The context that the last page opened was given. */
    public Context pageContext;

    public static NdCommplatform getInstance() {
        return instance;
    }

    /** Starts over with a new instance and its default answers; for tests. */
    public static void reset() {
        instance = new NdCommplatform();
    }

    /** Makes the next login answer 0 with this account; for tests. */
    public void signIn(String nickName, String uin, String sessionId, String token) {
        loginCode = 0;
        this.nickName = nickName;
        this.uin = uin;
        this.sessionId = sessionId;
        this.token = token;
    }

    public void ndSetDebugMode(int mode) {
        debugMode = mode;
    }

    public void ndSetScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void ndInit(Context context, NdAppInfo appInfo, OnInitCompleteListener listener) {
        this.appInfo = appInfo;
        listener.onComplete(initCode);
    }

    public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode);
    }

    public String getLoginNickName() {
        return nickName;
    }

    public String getLoginUin() {
        return uin;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public int ndUniPayAsyn(NdBuyInfo buyInfo, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
        this.buyInfo = buyInfo;
        if (buyInfo.getSerial() == null || buyInfo.getSerial().isEmpty() || buyInfo.getCount() < 1) {
            return BAD_PARAM;
        }
        listener.finishPayProcess(payCode);
        return 0;
    }

    public void ndEnterPlatform(int flag, Context context) {
        open("platform", context);
    }

    public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
        open("pause", listener.context);
        listener.onComplete();
    }

    public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
        open("exit", listener.context);
        listener.onComplete();
    }

    public void ndEnterAccountManage(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
        open("accountManage", context);
        listener.finishLoginProcess(accountManageCode);
    }

    public void ndLogout(int mode, Context context) {
        logoutMode = mode;
        loginCode = CANCELLED;
        nickName = uin = sessionId = token = null;
    }

    private void open(String page, Context context) {
        pages.add(page);
        pageContext = context;
    }
}
