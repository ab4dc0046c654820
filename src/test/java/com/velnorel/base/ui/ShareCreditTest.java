package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.velnorel.base.ui.login.AccountFlow;
import com.zx.datamodels.common.response.DataResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import app.share.ShareContentType;
import backend.Store;

/**
 * The share credit the share sheet asks for after a successful share: points for the day's first
 * share of a content type, none for the next, and nothing for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCreditTest {
    private final SharedFlow flow = new SharedFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private DataResponse<Integer> shareCredit(ShareContentType type) {
        final Object[] reply = new Object[1];
        ApiEndpoints.shareCredit(flow.app, type.getCode(), new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                reply[0] = response;
            }

            @Override
            protected void onError(VolleyError error) {
                reply[0] = error;
            }
        });
        waitFor("the share credit", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return reply[0] != null;
            }
        });
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof DataResponse);
        @SuppressWarnings("unchecked")
        DataResponse<Integer> response = (DataResponse<Integer>) reply[0];
        return response;
    }

    @Test
    public void firstShareOfAKindADayBringsPoints() {
        Store.Account account = flow.account("13766000005", "爱分享");
        flow.logIn(flow.host(), "13766000005", "secret88");
        int before = account.credit;

        DataResponse<Integer> first = shareCredit(ShareContentType.SHARE_TYPE_WEBVIEW);
        assertTrue(first.success());
        assertEquals(Integer.valueOf(2), first.getData());
        DataResponse<Integer> again = shareCredit(ShareContentType.SHARE_TYPE_WEBVIEW);
        assertEquals(Integer.valueOf(0), again.getData());
        DataResponse<Integer> other = shareCredit(ShareContentType.SHARE_TYPE_IMAGE);
        assertEquals(Integer.valueOf(2), other.getData());

        assertEquals(before + 4, account.credit);
        assertEquals(3, flow.shared.shares().size());
    }

    @Test
    public void guestGetsNoPoints() {
        DataResponse<Integer> reply = shareCredit(ShareContentType.SHARE_TYPE_WEBVIEW);
        assertFalse(reply.success());
        assertEquals("请先登录", reply.getMsg());
    }
}
