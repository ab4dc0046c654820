package com.velnorel.youbiquan.ui.fund;

import com.velnorel.youbiquan.ui.notice.InfoFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.StartupRoutes;

@RunWith(RobolectricTestRunner.class)
public class AaScratchTest {
    @Test
    public void nothing() throws Exception {
        Backend backend = InfoFlow.startBackend(StartupRoutes.item(20, "", "基金", "", ""));
        android.app.Application app = InfoFlow.setUp();
        InfoFlow.login(backend, app, "13800000401", "预约基金的人");
        android.app.Activity funds = InfoFlow.fromHome("基金");
        InfoFlow.awaitText(funds, "钱币稳健二号");
        InfoFlow.tapRow((android.widget.AbsListView) funds.findViewById(cc.fentefen.youbiquan.R.id.listView), "募集中");
        android.app.Activity detail = InfoFlow.next(funds);
        InfoFlow.awaitText(detail, "立即预约");
        InfoFlow.tearDown();
        InfoFlow.stopBackend(backend);
    }
}
