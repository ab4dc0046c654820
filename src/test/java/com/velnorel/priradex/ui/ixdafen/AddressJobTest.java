/*
 * Exercises the "mine" screens that manage a user's delivery addresses and payout accounts. Every
 * action is checked twice: on screen by tips and list rows, and in the backend by reading the
 * stored lists through flow.spot. The first test covers adding (with a missing field refused),
 * setting the default, editing and deleting, for both kinds of record. The second test checks that
 * a bank card added after an account of the other kind shows its group bar. Each test logs in a
 * freshly created account, so both start with empty lists.
 */
package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.awaitTip;
import static com.velnorel.base.ui.SharedFlow.chooseInLatestDialog;
import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.user.MineActivity;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.UserDelivery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 3: the delivery addresses and payout accounts of "mine": add (a missing field is refused),
 * edit, make another the default, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {
    /**
     * A new SpotFlow for each test instance, started in setUp and stopped in tearDown.
     */
    private final SpotFlow flow = new SpotFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * Throws if the latest dialog is not a support AlertDialog. The idle call lets the work queued
     * by the positive button run before the next check.
     */
    private static void confirmLatestAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotFlow.idle();
    }

    @Test
    public void addressesAndPayoutAccounts() throws Exception {
        Store.Account me = flow.account("13800002001", "老藏家");
        flow.logIn("13800002001");
        MainActivity main = flow.main();
        MineActivity mine = flow.mine(main);

        // addresses
        SpotFlow.tap(mine, "我的收货地址");
        ManageAddressActivity addresses = flow.next(mine, ManageAddressActivity.class);
        SpotFlow.await(addresses, "管理收货地址");
        click(addresses.findViewById(R.id.add_address_btn));
        EditAddressActivity add = flow.next(addresses, EditAddressActivity.class);
        // Submitting the empty form gives a toast about the receiver's name first, so the name is
        // checked before the other fields.
        SpotFlow.menu(add, "添加");
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        type(add.findViewById(R.id.name_et), "张三");
        type(add.findViewById(R.id.phone_et), "13800002001");
        click(add.findViewById(R.id.city_tv));
        SpotFlow.await(add, "上海市");
        // "上海市" is chosen twice from successive dialogs, the second after settle(300). Only then
        // does the district list with "黄浦区" appear.
        chooseInLatestDialog("上海市");
        SpotFlow.settle(300);
        chooseInLatestDialog("上海市");
        SpotFlow.await(add, "黄浦区");
        chooseInLatestDialog("黄浦区");
        type(add.findViewById(R.id.address_et), "南京东路1号");
        SpotFlow.menu(add, "添加");
        awaitTip(add, "添加成功");
        // Returning to the list reloads it, so the new row is awaited rather than looked up at
        // once.
        SpotFlow.await(addresses, "张三");

        // The throttle is reset before the add button is tapped again from the same list.
        flow.resetThrottle();
        click(addresses.findViewById(R.id.add_address_btn));
        add = flow.next(addresses, EditAddressActivity.class);
        type(add.findViewById(R.id.name_et), "李四");
        type(add.findViewById(R.id.phone_et), "13800002002");
        click(add.findViewById(R.id.city_tv));
        SpotFlow.await(add, "北京市");
        chooseInLatestDialog("北京市");
        SpotFlow.settle(300);
        chooseInLatestDialog("北京市");
        SpotFlow.await(add, "海淀区");
        chooseInLatestDialog("海淀区");
        type(add.findViewById(R.id.address_et), "中关村大街2号");
        SpotFlow.menu(add, "添加");
        awaitTip(add, "添加成功");
        SpotFlow.await(addresses, "李四");
        // The stored list keeps the order of adding: index 0 is the first address, index 1 the
        // second.
        List<UserDelivery> stored = flow.spot.addressesOf(me.userId);
        assertEquals(2, stored.size());
        assertEquals("上海市", stored.get(0).getDeliveryState());
        assertEquals("海淀区", stored.get(1).getDeliveryDistrict());
        // The first address added becomes the default without anyone setting it.
        assertTrue("the first address is the default", stored.get(0).getDefaultAddress());

        // inRow finds the checkbox in the row that shows "李四". Checking it moves the default, so
        // afterwards exactly the second address is default.
        click(SpotFlow.inRow(addresses, "李四", R.id.set_default_checkbox));
        awaitTip(addresses, "设置成功");
        assertTrue(flow.spot.addressesOf(me.userId).get(1).getDefaultAddress());
        assertTrue(!flow.spot.addressesOf(me.userId).get(0).getDefaultAddress());

        flow.resetThrottle();
        click(SpotFlow.inRow(addresses, "张三", R.id.edit_btn));
        EditAddressActivity edit = flow.next(addresses, EditAddressActivity.class);
        type(edit.findViewById(R.id.address_et), "南京西路8号");
        SpotFlow.menu(edit, "保存");
        awaitTip(edit, "修改成功");
        // Editing keeps the address's position: index 0 is still the first address, now with the
        // new street.
        assertEquals("南京西路8号", flow.spot.addressesOf(me.userId).get(0).getDeliveryStreetAddress());

        // Delete asks for confirmation first, which confirmLatestAlert accepts.
        click(SpotFlow.inRow(addresses, "李四", R.id.delete_btn));
        confirmLatestAlert();
        awaitTip(addresses, "删除成功");
        stored = flow.spot.addressesOf(me.userId);
        assertEquals(1, stored.size());
        assertEquals("张三", stored.get(0).getDeliveryFirstName());
        // After the other address is deleted, the one left becomes the default.
        assertTrue("the address left becomes the default", stored.get(0).getDefaultAddress());

        // payout accounts: an Alipay account, then a bank card
        flow.resetThrottle();
        SpotFlow.tap(mine, "支付方式管理");
        ManagePaymentActivity payments = flow.next(mine, ManagePaymentActivity.class);
        SpotFlow.await(payments, "支付方式管理");
        // On the empty list the add button opens a dialog that chooses the kind of account.
        click(payments.findViewById(R.id.add_bank_card_btn));
        chooseInLatestDialog("支付宝");
        EditZhiFBActivity alipay = flow.next(payments, EditZhiFBActivity.class);
        type(alipay.findViewById(R.id.account_et), "zhang@example.com");
        type(alipay.findViewById(R.id.name_et), "张三");
        SpotFlow.menu(alipay, "添加");
        awaitTip(alipay, "添加成功");
        SpotFlow.await(payments, "zhang@example.com");

        flow.resetThrottle();
        // With one account already stored, the same button goes straight to the bank card screen,
        // with no choice to pick.
        click(payments.findViewById(R.id.add_bank_card_btn));
        EditBankCardActivity card = flow.next(payments, EditBankCardActivity.class);
        type(card.findViewById(R.id.opening_bank_et), "招商银行");
        type(card.findViewById(R.id.opening_branch_bank_et), "上海分行");
        type(card.findViewById(R.id.name_et), "张三");
        SpotFlow.menu(card, "添加");
        // Bank, branch and name are filled in but the card number is empty, so the add is refused
        // with a toast naming it.
        assertEquals("请填写卡号", ShadowToast.getTextOfLatestToast());
        type(card.findViewById(R.id.card_no_et), "6225880000001234");
        SpotFlow.menu(card, "添加");
        awaitTip(card, "添加成功");
        SpotFlow.await(payments, "招商银行");
        List<Payment> accounts = flow.spot.payoutAccountsOf(me.userId);
        assertEquals(2, accounts.size());
        // Here too the first account added is the default.
        assertTrue(accounts.get(0).getDefaultPayment());

        click(SpotFlow.inRow(payments, "招商银行", R.id.set_default_checkbox));
        awaitTip(payments, "设置成功");
        assertTrue(flow.spot.payoutAccountsOf(me.userId).get(1).getDefaultPayment());

        flow.resetThrottle();
        click(SpotFlow.inRow(payments, "zhang@example.com", R.id.edit_btn));
        EditZhiFBActivity editAlipay = flow.next(payments, EditZhiFBActivity.class);
        type(editAlipay.findViewById(R.id.account_et), "zhang3@example.com");
        SpotFlow.menu(editAlipay, "保存");
        awaitTip(editAlipay, "修改成功");
        // The account typed on this screen is stored in the card number field.
        assertEquals("zhang3@example.com", flow.spot.payoutAccountsOf(me.userId).get(0).getCardNumber());
        // the list reloads after the edit: tap the row it shows then
        SpotFlow.await(payments, "zhang3@example.com");

        click(SpotFlow.inRow(payments, "招商银行", R.id.delete_btn));
        confirmLatestAlert();
        // the card was the default: its deletion reloads the list, whose end closes the tip, which
        // may be before a look catches it showing
        final TextView tip = (TextView) payments.getTipDialog().findViewById(R.id.tips_img_text);
        SharedFlow.waitFor("the tip 删除成功", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return "删除成功".equals(tip.getText().toString());
            }
        });
        accounts = flow.spot.payoutAccountsOf(me.userId);
        assertEquals(1, accounts.size());
        // The one left is the first account added, whose payment channel is 1.
        assertEquals(Integer.valueOf(1), accounts.get(0).getPaymentChannel());
        assertNull(SpotFlow.view(payments, "招商银行"));
    }

    @Test
    public void bankCardsGetTheirGroupBarBelowAnAlipayAccount() throws Exception {
        flow.account("13800002003", "小藏家");
        flow.logIn("13800002003");
        MineActivity mine = flow.mine(flow.main());
        SpotFlow.tap(mine, "支付方式管理");
        ManagePaymentActivity payments = flow.next(mine, ManagePaymentActivity.class);
        click(payments.findViewById(R.id.add_bank_card_btn));
        chooseInLatestDialog("支付宝");
        EditZhiFBActivity alipay = flow.next(payments, EditZhiFBActivity.class);
        type(alipay.findViewById(R.id.account_et), "xiao@example.com");
        type(alipay.findViewById(R.id.name_et), "小藏家");
        SpotFlow.menu(alipay, "添加");
        SpotFlow.await(payments, "xiao@example.com");
        flow.resetThrottle();
        click(payments.findViewById(R.id.add_bank_card_btn));
        EditBankCardActivity card = flow.next(payments, EditBankCardActivity.class);
        type(card.findViewById(R.id.opening_bank_et), "招商银行");
        type(card.findViewById(R.id.opening_branch_bank_et), "上海分行");
        type(card.findViewById(R.id.name_et), "小藏家");
        type(card.findViewById(R.id.card_no_et), "6225880000005678");
        SpotFlow.menu(card, "添加");
        // the first bank card, below the Alipay account, opens the "银行卡" group
        assertEquals(View.VISIBLE, SpotFlow.inRow(payments, "招商银行", R.id.yl_grouping_bar).getVisibility());
    }
}
