/*
 * Lists the kinds of content that can be shared; each constant returns a fixed integer through its
 * own getCode override. ShareDialog passes that integer to ApiEndpoints.shareCredit after a
 * successful share, so these values are what the server receives.
 */
package app.share;

/**
 *分享的内容类型，目前传递给接口
 */
public enum ShareContentType {

    SHARE_TYPE_APP{
        @Override
        public int getCode() {
            return 0;
        }
    },

    SHARE_TYPE_WEBVIEW {
        @Override
        public int getCode() {
            return 1;
        }
    },

    SHARE_TYPE_IMAGE{
        @Override
        public int getCode() {
            return 2;
        }
    },

    SHARE_TYPE_NOTICE{
        @Override
        public int getCode() {
            return 3;
        }
    },

    SHARE_TYPE_BLOG{
        @Override
        public int getCode() {
            return 4;
        }
    },

    SHARE_TYPE_STOCK{
        @Override
        public int getCode() {
            return 5;
        }
    },

    SHARE_TYPE_FEED{
        @Override
        public int getCode() {
            return 6;
        }
    },

    /**
     * Returns 0, the same code as SHARE_TYPE_APP, so the credit call cannot tell the two apart.
     */
    SHARE_TYPE_CLEARING{
        @Override
        public int getCode() {
            return 0;
        }
    },

    SHARE_TYPE_BAIKE_GOODS{
        @Override
        public int getCode() {
            return 7;
        }
    },

    SHARE_TYPE_PRIRADEX_MERCHANT{
        @Override
        public int getCode() {
            return 8;
        }
    },

    SHARE_TYPE_IXDAFEN_MERCHANT{
        @Override
        public int getCode() {
            return 9;
        }
    },

    SHARE_TYPE_PRIRADEX_PRODUCT{
        @Override
        public int getCode() {
            return 10;
        }
    },

    SHARE_TYPE_IXDAFEN_PRODUCT{
        @Override
        public int getCode() {
            return 11;
        }
    }

     ;

    /**
     * Codes are not ordinals: thirteen constants map onto 0 to 11 with 0 used twice. Persist or
     * compare getCode() values, not ordinal().
     */
    public abstract int getCode();
}
