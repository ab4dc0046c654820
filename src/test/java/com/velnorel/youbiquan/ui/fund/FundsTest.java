package com.velnorel.youbiquan.ui.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.velnorel.youbiquan.ui.notice.InfoFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.InfoRoutes;
import backend.StartupRoutes;
import cc.fentefen.youbiquan.R;

/**
 * Funds, from the home tab's entry (a fund link without an id): the list with the featured fund, a fund's page,
 * and booking it through the agreement page and the appointment form, which refuses a form
 * without the real name.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone, so that a list shows all its rows at once
@Config(qualifiers = "w360dp-h1600dp")
public class FundsTest {
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = InfoFlow.startBackend(StartupRoutes.item(20, "", "基金", "", ""));
    }

    @AfterClass
    public static void stopBackend() {
        InfoFlow.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        app = InfoFlow.setUp();
    }

    @After
    public void tearDown() {
        InfoFlow.tearDown(backend);
    }

    @Test
    public void listThenAFundThenBookIt() {
        final String phone = "13800000401";
        InfoFlow.login(backend, app, phone, "预约基金的人");
        Activity funds = InfoFlow.fromHome("基金");
        assertTrue(funds instanceof FundListActivity);

        // the funds: recruiting, or finished with their net value and rise
        InfoFlow.awaitText(funds, "钱币稳健二号");
        List<String> listed = InfoFlow.texts(funds);
        assertTrue(listed.contains("邮币精选一号"));
        assertTrue(listed.contains("募集中"));
        assertTrue(listed.contains("募集结束"));
        assertTrue(listed.contains("1.08"));
        assertTrue(listed.contains("2.5%"));

        // a recruiting fund's page
        AbsListView list = (AbsListView) funds.findViewById(R.id.listView);
        InfoFlow.tapRow(list, "募集中");
        Activity detail = InfoFlow.next(funds);
        assertTrue(detail instanceof FundDetailActivity);
        String url = shadowOf(InfoFlow.webView(detail.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.endsWith("#/funds/801"));
        InfoFlow.awaitText(detail, "立即预约");
        final TextView book = (TextView) detail.findViewById(R.id.fund_appointment_btn);
        assertTrue(book.isEnabled());
        assertTrue(InfoFlow.texts(detail).contains("邮币精选一号"));

        // the agreement page, then the form
        InfoFlow.click(book);
        Activity agreement = InfoFlow.next(detail);
        InfoFlow.tap(agreement, "同意以上预约协议");
        Intent form = shadowOf(agreement).getNextStartedActivity();
        Activity appointment = InfoFlow.open(InfoFlow.resolve(app, form));
        assertTrue(appointment instanceof FundAppointmentActivity);
        assertTrue(InfoFlow.texts(appointment).contains("邮币精选一号"));

        InfoFlow.type(appointment.findViewById(R.id.phone_et), phone);
        InfoFlow.click(appointment.findViewById(R.id.request_vcode_btn));
        InfoFlow.waitFor("the SMS code", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return backend.store().smsCode(phone) != null;
            }
        });
        InfoFlow.type(appointment.findViewById(R.id.vcode_et), backend.store().smsCode(phone));
        // the box has no listener of its own: a tap just ticks it
        appointment.findViewById(R.id.agreement_checkBox).performClick();
        assertTrue(((android.widget.CheckBox) appointment.findViewById(R.id.agreement_checkBox)).isChecked());

        // without the real name the form is refused and nothing is booked
        InfoFlow.tapMenu(InfoFlow.toolbarWithItem(appointment, 1), 1);
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(InfoRoutes.of(backend).appointments().isEmpty());

        // with it the fund is booked
        InfoFlow.type(appointment.findViewById(R.id.name_et), "王预约");
        InfoFlow.tapMenu(InfoFlow.toolbarWithItem(appointment, 1), 1);
        InfoFlow.waitFor("the appointment", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return !InfoRoutes.of(backend).appointments().isEmpty();
            }
        });
        InfoRoutes.Appointment booked = InfoRoutes.of(backend).appointments().get(0);
        assertEquals(801L, booked.fundId);
        assertEquals(phone, booked.phone);
        assertEquals("王预约", booked.userName);

        // the fund's page now says so
        InfoFlow.waitFor("the page to show the booking", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return "已预约".equals(book.getText().toString());
            }
        });
        assertFalse(book.isEnabled());
    }
}
