/*
 * Drives group creation and group management through the app's real screens under Robolectric, and
 * checks each step against the server store that GroupFlow exposes. setUp gives every test a fresh
 * server and its own id range, and tearDown drops the chat connection and the server. The first
 * test creates a group through the form, then reopens the same form in edit mode from the group
 * page. The second test seeds accounts, follows and a group over HTTP before logging in, then
 * invites a fan and removes him through the member list. Each screen is picked up with flow.next
 * from the screen that launched it, so the steps must run in this order.
 */
package com.velnorel.youbiquan.ui.group;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static com.velnorel.youbiquan.ui.group.GroupFlow.rowWith;
import static com.velnorel.youbiquan.ui.group.GroupFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.youbiquan.ui.im.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.GroupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Groups job 2: the user creates a group from his groups page (an empty name is refused, as the
 * input rules say), the group chat opens, and he edits the group; he invites his fans from the
 * group page, lists the members and removes one.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupJobTest {
    private final GroupFlow g = new GroupFlow();

    @Before
    public void setUp() throws Exception {
        g.start();
    }

    @After
    public void tearDown() {
        g.stop();
    }

    /**
     * Launches the group page from the host and waits until its name view shows the given name.
     * That proves the group's data has loaded, not only that the screen exists, so callers must
     * pass the name the server currently holds.
     */
    private GroupDetailActivity openGroup(long groupId, final String name) {
        GroupDetailActivity.launch(g.host, groupId);
        final GroupDetailActivity detail = g.flow.next(g.host, GroupDetailActivity.class);
        waitFor("the group page", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return name.equals(((TextView) detail.findViewById(R.id.group_name_tv)).getText().toString());
            }
        });
        return detail;
    }

    @Test
    public void createAGroupRefusingAnEmptyNameThenEditIt() throws Exception {
        final Store.Account me = g.account("老周");
        g.logIn(me);
        MyGroupMainActivity.start(g.host);
        final MyGroupMainActivity groups = g.flow.next(g.host, MyGroupMainActivity.class);
        // The list must finish loading, and for a new account show the empty notice, before the
        // create menu is tapped; the same activity is later expected to list the new group.
        waitFor("the empty notice", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return texts(groups.findViewById(R.id.alert)).contains("没有圈子");
            }
        });
        tapMenu(groups.getToolbar(), R.id.menu_create_group);
        CreateGroupActivity create = g.flow.next(groups, CreateGroupActivity.class);
        // The button's label tells the form's mode: it reads "创建" here and "确定修改" when the same
        // screen is opened for editing.
        assertEquals("创建", ((TextView) create.findViewById(R.id.create_group_btn)).getText().toString());

        // no name: refused before anything is sent
        click(create.findViewById(R.id.create_group_btn));
        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
        // Advancing the clock lets any request the tap could have queued complete, so the empty
        // store shows that nothing was sent rather than that it had not arrived yet.
        AccountFlow.advance(500);
        assertTrue(g.groups().all().isEmpty());

        type(create.findViewById(R.id.group_name_et), "集邮同好会");
        type(create.findViewById(R.id.group_intr_et), "以邮会友");
        click(create.findViewById(R.id.create_group_btn));
        awaitTip(create, "创建成功");
        List<GroupRoutes.Group> all = g.groups().all();
        assertEquals(1, all.size());
        GroupRoutes.Group group = all.get(0);
        assertEquals("集邮同好会", group.name);
        assertEquals("以邮会友", group.intro);
        assertEquals(me.userId, group.creatorId);
        // The creator becomes the group's only member, so the member list holds exactly his id.
        assertEquals(Arrays.asList(me.userId), g.groups().memberIds(group.groupId));

        // the new group's chat opens and the form closes
        advance(300);
        ConversationActivity chat = g.conversation(shadowOf(create).getNextStartedActivity());
        assertTrue(texts(chat.getWindow().getDecorView()).contains("集邮同好会"));
        assertTrue(create.isFinishing());
        // back on my groups, the new group is listed
        MyGroupsJobTest.awaitRows(groups, "集邮同好会");

        // edit it from its page
        final GroupDetailActivity detail = openGroup(group.groupId, "集邮同好会");
        assertTrue(detail.getToolbar().getMenu().findItem(R.id.menu_edit_group).isVisible());
        // The app drops a second start of the same screen within 800 ms, and a CreateGroupActivity
        // was started moments ago, so without this pause the edit form might never open.
        GroupFlow.pause();
        tapMenu(detail.getToolbar(), R.id.menu_edit_group);
        CreateGroupActivity edit = g.flow.next(detail, CreateGroupActivity.class);
        assertEquals("确定修改", ((TextView) edit.findViewById(R.id.create_group_btn)).getText().toString());
        assertEquals("集邮同好会", ((TextView) edit.findViewById(R.id.group_name_et)).getText().toString());
        // The invite-fans option only belongs to creation and is hidden when editing.
        assertEquals(View.GONE, edit.findViewById(R.id.is_invite_fans_layout).getVisibility());
        type(edit.findViewById(R.id.group_name_et), "集邮同好");
        type(edit.findViewById(R.id.group_intr_et), "以邮会友，每周一聚");
        click(edit.findViewById(R.id.create_group_btn));
        awaitTip(edit, "修改成功");
        // The server must hold both edited fields before the page is checked.
        assertEquals("集邮同好", g.groups().find(group.groupId).name);
        assertEquals("以邮会友，每周一聚", g.groups().find(group.groupId).intro);

        // back on the group's page, the new name and introduction show
        waitFor("the edited group", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // The group page refreshes after the edit, so both the new name and the new
                // introduction must appear before the wait ends.
                return "集邮同好".equals(((TextView) detail.findViewById(R.id.group_name_tv)).getText().toString())
                        && ((TextView) detail.findViewById(R.id.group_intr_tv)).getText().toString().contains("每周一聚");
            }
        });
    }

    @Test
    public void inviteFansListMembersAndRemoveOne() throws Exception {
        Store.Account me = g.account("老周");
        final Store.Account fan = g.account("小林");
        Store.Account otherFan = g.account("阿梅");
        // Following makes both accounts fans of the creator, which is what puts them in the invite
        // list.
        g.follow(fan, me);
        g.follow(otherFan, me);
        // The group is created over HTTP before the app logs in, so the creator starts as its only
        // member.
        long groupId = g.createGroup(me, "生肖票", "只聊生肖票");
        g.logIn(me);

        GroupDetailActivity detail = openGroup(groupId, "生肖票");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.invite_fans_btn).getVisibility());
        click(detail.findViewById(R.id.invite_fans_btn));
        final InviteMemberActivity invite = g.flow.next(detail, InviteMemberActivity.class);
        final ListView fans = (ListView) invite.findViewById(R.id.listView);
        waitFor("my fans", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // The adapter is null until the fans load, and both fans must be listed before a
                // row is chosen.
                return fans.getAdapter() != null && rowWith(fans, "小林") >= 0 && rowWith(fans, "阿梅") >= 0;
            }
        });
        // The row is built fresh by the adapter, so its button carries that fan's listener; in
        // this list the follow_btn view serves as the invite button.
        View row = GroupFlow.rows(fans).get(rowWith(fans, "小林"));
        click(row.findViewById(R.id.follow_btn));
        awaitTip(invite, "邀请成功");
        // Inviting adds the fan as a member directly, listed after the creator.
        assertEquals(Arrays.asList(me.userId, fan.userId), g.groups().memberIds(groupId));
        GroupRoutes.Invitation invitation = g.groups().invitations().get(0);
        assertEquals(fan.userId, invitation.userId);
        assertEquals(me.userId, invitation.inviterId);
        // After the invite, the fan's row leaves the list; -1 means that no row shows his name.
        assertEquals(-1, rowWith(fans, "小林"));

        // the members: the creator may remove anyone but himself
        click(detail.findViewById(R.id.group_members_btn));
        GroupMemberActivity members = g.flow.next(detail, GroupMemberActivity.class);
        final ListView list = (ListView) members.findViewById(R.id.listView);
        waitFor("the members", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && rowWith(list, "小林") >= 0 && rowWith(list, "老周") >= 0;
            }
        });
        // The creator's own row hides the button, because he may not remove himself.
        assertEquals(View.GONE, GroupFlow.rows(list).get(rowWith(list, "老周")).findViewById(R.id.follow_btn).getVisibility());
        View member = GroupFlow.rows(list).get(rowWith(list, "小林"));
        assertEquals(View.VISIBLE, member.findViewById(R.id.follow_btn).getVisibility());
        // In the member list the same follow_btn id serves as the remove button.
        click(member.findViewById(R.id.follow_btn));
        awaitTip(members, "踢出成功");
        assertEquals(Arrays.asList(me.userId), g.groups().memberIds(groupId));
        waitFor("the list without him", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return rowWith(list, "小林") < 0;
            }
        });
        // The fan is still not a member after the list has refreshed.
        assertFalse(g.groups().memberIds(groupId).contains(fan.userId));
    }
}
