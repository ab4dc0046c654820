// Stand-in for Umeng share's options (com.umeng.socialize, not on Maven Central): whether each
// user-info request asks for a new authorisation, and the Sina sign-in mode.
package com.umeng.socialize;

public class UMShareConfig {
    private boolean needAuthOnGetUserInfo;
    private int sinaAuthType;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
    }

    public void setSinaAuthType(int type) {
        this.sinaAuthType = type;
    }
}
