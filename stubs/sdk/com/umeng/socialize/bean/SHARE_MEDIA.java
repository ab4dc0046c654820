// Stand-in for Umeng share's platform list (com.umeng.socialize, not on Maven Central): the share
// and sign-in platforms the app names, with the package of each platform's own app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo");

    private final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    /** Package name of the platform's own app on the device. */
    public String getClientPackage() {
        return clientPackage;
    }
}
