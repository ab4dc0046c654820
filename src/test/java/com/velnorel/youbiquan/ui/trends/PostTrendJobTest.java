package com.velnorel.youbiquan.ui.trends;

import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitGone;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.click;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.findText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.idle;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.indexOf;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.root;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.settle;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapItem;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapMenu;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapRow;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.common.AsynSubmitService;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.velnorel.youbiquan.ui.user.FollowingListActivity;
import com.zx.datamodels.content.request.PostRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 1: post a trend from the trends tab with text, an emoji, a #topic# (found by the topic
 * search), an @user (from the list of the users one follows) and two pictures; AsynSubmitService
 * uploads the pictures first, then posts; the trend is at the top of the all feed and on the
 * topic's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class PostTrendJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final CommunityFlow flow = new CommunityFlow();
    private Store.Account me;
    private Store.Account friend;

    @Before
    public void setUp() throws Exception {
        flow.start();
        me = flow.account("13600080011", "发帖人");
        friend = flow.account("13600080012", "老藏家");
        flow.feeds.postAs(friend.userId, "一条早先的动态", null, null, 0, 60);
        flow.call("follow", flow.backend.store().issueToken(me), "{\"idText\":\"" + friend.userId + "\"}");
        flow.logIn("13600080011");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void postWithTextEmojiTopicMentionAndTwoPictures() throws Exception {
        MainActivity main = flow.openMain();
        PageHost host = flow.openTrendsTab(main);
        View tab = host.getView();
        awaitText(tab, "一条早先的动态");

        // the post button of the tab's title bar
        tapMenu((CustomToolbar) tab.findViewById(R.id.navigationBar), R.id.menu_post_trends);
        SendActivity send = CommunityFlow.next(main, SendActivity.class);
        // the send screen is a fragment in the activity's container
        View screen = send.getSupportFragmentManager().getFragments().get(0).getView();
        EditText input = (EditText) screen.findViewById(R.id.input_et);
        assertEquals("发布动态", input.getHint().toString());

        // text
        input.append("今天收到一批新邮票");
        input.setSelection(input.length());

        // an emoji from the emoji panel
        ViewGroup actions = (ViewGroup) screen.findViewById(R.id.action_btn_layout);
        assertEquals(5, actions.getChildCount());
        click(actions.getChildAt(4));
        View emojiPanel = screen.findViewById(R.id.emojiView);
        assertEquals(View.VISIBLE, emojiPanel.getVisibility());
        ViewPager emojiPages = (ViewPager) emojiPanel.findViewById(R.id.emoji_viewPager);
        click(firstClickable(emojiPages.getChildAt(0)));
        String smiley = new String(Character.toChars(0x1F603));
        assertTrue(input.getText().toString(), input.getText().toString().endsWith("新邮票" + smiley));

        // a topic: typing "#" opens the topic search, which lists every topic; part of a name
        // leaves the topics that hold it, and the chosen one goes back to the editor
        JsonObject stamps = flow.topic("邮票行情");
        input.getText().insert(input.getSelectionStart(), "#");
        idle();
        ShadowActivity.IntentForResult topicPicker = shadowOf(send).getNextStartedActivityForResult();
        assertNotNull("the topic search opened", topicPicker);
        SearchDialogActivity search = CommunityFlow.open(topicPicker.intent, SearchDialogActivity.class);
        awaitText(root(search), "钱币收藏");
        ((TextView) search.findViewById(R.id.dialog_search_input)).setText("邮票");
        idle();
        awaitGone(root(search), "钱币收藏");
        tapItem(root(search), "邮票行情");
        assertNull(findText(root(search), "钱币收藏"));
        CommunityFlow.advance(1000);
        assertTrue(search.isFinishing());
        shadowOf(send).receiveResult(topicPicker.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertTrue(input.getText().toString(), input.getText().toString().endsWith(smiley + "#邮票行情#"));

        // a user: the "@" button opens the list of the users one follows, where one taps the user
        click(actions.getChildAt(1));
        ShadowActivity.IntentForResult userPicker = shadowOf(send).getNextStartedActivityForResult();
        assertNotNull("the following list opened", userPicker);
        Activity following = CommunityFlow.open(userPicker.intent, FollowingListActivity.class);
        tapRow(root(following), "老藏家");
        assertTrue(following.isFinishing());
        shadowOf(send).receiveResult(userPicker.intent, shadowOf(following).getResultCode(), shadowOf(following).getResultIntent());
        idle();
        assertTrue(input.getText().toString(), input.getText().toString().endsWith("#邮票行情#@老藏家 "));

        // two pictures from the photo picker
        click(actions.getChildAt(0));
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(picture("a.jpg"));
        photos.add(picture("b.jpg"));
        Intent picked = new Intent();
        picked.putExtra("result_photos", photos);
        ShadowActivity.IntentForResult photoPicker = shadowOf(send).getNextStartedActivityForResult();
        assertNotNull("the photo picker opened", photoPicker);
        shadowOf(send).receiveResult(photoPicker.intent, Activity.RESULT_OK, picked);
        idle();

        // send: the screen closes at once, the service uploads the pictures and posts
        tapMenu((CustomToolbar) screen.findViewById(R.id.navigationBar), 1);
        assertTrue(send.isFinishing());
        Intent service = shadowOf(send).getNextStartedService();
        if (service == null) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the submit service started", service);
        assertEquals(AsynSubmitService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AsynSubmitService.class, service).create().startCommand(0, 1);
        CommunityFlow.waitFor("the post", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.feeds.feeds().size() == 2;
            }
        });

        // what the server holds: the text, the tags and the two uploaded pictures
        JsonObject posted = flow.feeds.feeds().get(0);
        assertEquals(me.userId, posted.get("userId").getAsLong());
        assertEquals("今天收到一批新邮票" + smiley + "#邮票行情#@老藏家 ", posted.get("feedcontent").getAsString());
        List<String> keys = flow.backend.users().fileKeys();
        assertEquals(2, keys.size());
        String[] images = posted.get("images").getAsString().split(",");
        assertEquals(2, images.length);
        assertTrue(images[0], images[0].endsWith(keys.get(0)));
        assertTrue(images[1], images[1].endsWith(keys.get(1)));
        boolean topicTag = false;
        boolean userTag = false;
        for (JsonElement element : posted.getAsJsonArray("resourceList")) {
            JsonObject tag = element.getAsJsonObject();
            if (tag.get("objType").getAsInt() == 120) {
                topicTag = stamps.get("topicId").getAsString().equals(tag.get("objId").getAsString())
                        && "#邮票行情#".equals(tag.get("content").getAsString());
            } else if (tag.get("objType").getAsInt() == 40) {
                userTag = String.valueOf(friend.userId).equals(tag.get("objId").getAsString());
            }
        }
        assertTrue(posted.toString(), topicTag);
        assertTrue(posted.toString(), userTag);

        // the all feed shows it first
        awaitText(tab, "今天收到一批新邮票");
        List<String> shown = texts(tab);
        // (the list shows the server's page once its reply has come)
        for (int i = 0; i < 100 && indexOf(shown, "今天收到一批新邮票") > indexOf(shown, "一条早先的动态"); i++) {
            settle(100);
            shown = texts(tab);
        }
        assertTrue(shown.toString(), indexOf(shown, "今天收到一批新邮票") < indexOf(shown, "一条早先的动态"));

        // and the topic's page, opened from the hot topics above the feed, lists it
        click(hotTopicCell(tab, "#邮票行情#"));
        TopicDetailActivity topicPage = CommunityFlow.next(main, TopicDetailActivity.class);
        awaitText(root(topicPage), "今天收到一批新邮票");
        assertTrue(texts(root(topicPage)).toString(), indexOf(texts(root(topicPage)), "一条早先的动态") < 0);
        settle(100);
    }

    @Test
    public void textTypedAfterATopicStaysOutOfTheTag() throws Exception {
        MainActivity main = flow.openMain();
        PageHost host = flow.openTrendsTab(main);
        View tab = host.getView();
        awaitText(tab, "一条早先的动态");
        tapMenu((CustomToolbar) tab.findViewById(R.id.navigationBar), R.id.menu_post_trends);
        SendActivity send = CommunityFlow.next(main, SendActivity.class);
        View screen = send.getSupportFragmentManager().getFragments().get(0).getView();
        EditText input = (EditText) screen.findViewById(R.id.input_et);
        flow.topic("邮票行情");
        input.getText().insert(input.getSelectionStart(), "#");
        idle();
        ShadowActivity.IntentForResult topicPicker = shadowOf(send).getNextStartedActivityForResult();
        SearchDialogActivity search = CommunityFlow.open(topicPicker.intent, SearchDialogActivity.class);
        tapItem(root(search), "邮票行情");
        CommunityFlow.advance(1000);
        shadowOf(send).receiveResult(topicPicker.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals("#邮票行情#", input.getText().toString());

        // a letter typed after the tag, then erased with one backspace
        input.getText().insert(input.getSelectionStart(), "好");
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("#邮票行情#", input.getText().toString());
        // a backspace into the tag marks it and leaves the cursor after it, so what is typed next
        // follows the tag
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("#邮票行情#", input.getText().toString());
        input.getText().insert(input.getSelectionStart(), "！");
        assertEquals("#邮票行情#！", input.getText().toString());
    }

    @Test
    public void aSecondPostToTheLiveServiceCarriesOnlyItsOwnPicture() throws Exception {
        // two posts with pictures, handed over as the send screen hands them: the second reaches
        // the service while it still shows the first one's success
        ServiceController<AsynSubmitService> service = Robolectric.buildService(AsynSubmitService.class,
                submission("第一条", picture("a.jpg"), picture("b.jpg"))).create().startCommand(0, 1);
        CommunityFlow.waitFor("the first post", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.feeds.feeds().size() == 2;
            }
        });
        service.withIntent(submission("第二条", picture("c.jpg"))).startCommand(0, 2);
        CommunityFlow.waitFor("the second post", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.feeds.feeds().size() == 3;
            }
        });

        // the second post has its one picture, stored under a key of its own
        JsonObject second = flow.feeds.feeds().get(0);
        assertEquals("第二条", second.get("feedcontent").getAsString());
        String[] images = second.get("images").getAsString().split(",");
        assertEquals(second.get("images").getAsString(), 1, images.length);
        List<String> keys = flow.backend.users().fileKeys();
        assertEquals(keys.toString(), 3, keys.size());
        assertTrue(images[0], images[0].endsWith(keys.get(2)));
    }

    /** The service's intent for a trend with the pictures, as SendFragment builds it. */
    private static Intent submission(String text, String... pictures) {
        PostRequest request = new PostRequest();
        request.setContent(text);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsynSubmitService.class);
        intent.putExtra(AsynSubmitService.EXTRA_TYPE, 1);
        intent.putExtra(AsynSubmitService.EXTRA_REQUEST, request);
        intent.putExtra(AsynSubmitService.EXTRA_IMGS, new ArrayList<String>(Arrays.asList(pictures)));
        return intent;
    }

    private String picture(String name) throws Exception {
        File file = folder.newFile(name);
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cell of the hot topic grid that shows the text alone, once the grid is filled (a post's
     * text may hold the tag too, and the grid refills after the feed).
     */
    static View hotTopicCell(final View root, final String text) {
        final TextView[] shown = new TextView[1];
        CommunityFlow.waitFor("the hot topic " + text, new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                shown[0] = findText(root, text);
                return shown[0] != null && text.equals(shown[0].getText().toString());
            }
        });
        View view = shown[0];
        while (view.getParent() instanceof View && !(view.getParent() instanceof com.velnorel.base.common.viewContainer.CustomContainerGridLayout)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
