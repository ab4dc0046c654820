/*
 * Lists the share platforms, each with a fixed code from 0 to 3. UmengShareChannel maps each one
 * onto a social SDK platform, and ShareMenuBuilder onto a menu item.
 */
package app.share;

/**
 * 分享的平台
 */
public enum ShareType {

    TYPE_WECHAT {
        @Override
        public int getCode() {
            return 0;
        }
    },
    TYPE_WXCIRCLE {
        @Override
        public int getCode() {
            return 1;
        }
    },
    TYPE_SINA {
        @Override
        public int getCode() {
            return 2;
        }
    },
    TYPE_QQ {
        @Override
        public int getCode() {
            return 3;
        }
    },

    ;

    public abstract int getCode();
}
