/*
 * Composes a new feed post or a comment, with text that can hold hashtags and up to nine photos,
 * or one for sendType 2, arranged in a drag-sortable grid. Arguments set by newInstance are read
 * in shouldLoadContent, and initToolbar and findViews depend on those fields, so they must be read
 * first. Pressing the publish item first requires login and then calls submit. With photos, the
 * request and file paths go to AsynSubmitService and the page closes at once. Without photos, the
 * request is sent directly, with a loading dialog and a local broadcast on success. The host must
 * forward activity results to handleActivityResult so that picked photos and hashtag picker
 * results reach the fragment.
 */
package com.velnorel.youbiquan.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.api2.ApiRequests;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.model.SendPicModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.photo.PhotoPreviewActivity;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.youbiquan.model.common.SendViewActionType;
import com.velnorel.youbiquan.model.topic.HashTag;
import com.velnorel.youbiquan.widget.SendView;
import com.velnorel.youbiquan.widget.text.HashTagForumEditText;
import com.velnorel.youbiquan.widget.text.HashTagType;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.FeedResource;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.request.PostRequest;
import com.zx.datamodels.user.bean.entity.User;

import app.dialog.TipsDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginManager;

import com.android.volley.VolleyError;

import app.photo.ui.SendPicAdapter;

import app.util.ActivityUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.PhotoSelection;
import app.util.ToastUtil;

public class SendFragment extends DragSortFragment<SendPicModel> {

    private static final int PHOTO_REQUEST_CODE = 100;

    private CustomToolbar toolbar;

    /**
     * These fields are filled from the arguments bundle; sendType 1 and 2 choose between the post
     * texts and the comment texts used throughout.
     */
    private int objType;
    private String objId; // 被评论对象的Id
    private int sendType; // 回复方式
    private int discussionType;
    private SendPicAdapter picAdapter;
    private HashTagForumEditText inputEditText;
    private int maxPhotoCount;// 最多可以选择多少张图片
    private View dragTableParent;
    private LayoutInflater inflater;
    private SendView sendView;
    private User user; // 回复给谁
    private Topic topic;

    private TipsDialog tipsDialog;

    public static SendFragment newInstance(int objType, int sendType, String objId, User user, Topic topic) {
        return newInstance(objType, sendType, objId, user, topic, 0);
    }

    /**
     * Builds the argument bundle; the key names must match those read in shouldLoadContent. User
     * and Topic travel as Serializable.
     */
    public static SendFragment newInstance(int objType, int sendType, String objId, User user, Topic topic, int discussionType) {
        SendFragment fragment = new SendFragment();
        Bundle args = new Bundle();
        args.putInt("extra_obj_type", objType);
        args.putString("extra_obj_id", objId);
        args.putInt("extra_send_type", sendType);
        args.putSerializable("extra_user", user);
        args.putSerializable("extra_topic", topic);
        args.putInt("discussionType", discussionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_send;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            objType = args.getInt("extra_obj_type");
            objId = args.getString("extra_obj_id");
            sendType = args.getInt("extra_send_type");
            user = (User) args.getSerializable("extra_user");
            topic = (Topic) args.getSerializable("extra_topic");
            // A missing discussionType defaults to 0, which keeps the plain post title and hint.
            discussionType = args.getInt("discussionType", 0);
        }
        // Always returns true, so content loads whether or not arguments were given.
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar = rootView.findViewById(R.id.navigationBar);
        // The title text colour has alpha 0, so the title is set but drawn fully transparent.
        toolbar.setTitleTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 0));

        if (sendType == 2) {
            toolbar.setTitleText("发布评论");
        } else if (sendType == 1) {
            toolbar.setTitleText("发布动态");
            // For sendType 1, discussionType overrides the title: for example sendType 1 with
            // discussionType 2 ends up as "发布投诉".
            if (discussionType == 1) {
                toolbar.setTitleText("发表话题");
            } else if (discussionType == 2) {
                toolbar.setTitleText("发布投诉");
            }

        }

        toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        toolbar.addMenuItem(Menu.NONE, 1, 1, "发表");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        // If the user is already logged in, submit runs right away; otherwise the
                        // listener runs submit after a successful login.
                        boolean login = LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean reLogin) {
                                submit();
                            }
                        });
                        if (login) {
                            submit();
                        }
                }
                return false;
            }
        });

    }

    @Override
    protected void findViews() {
        super.findViews();
        initToolbar();

        // The toolbar must be set up here because it reads sendType, which is already filled from
        // the arguments.
        tipsDialog = new TipsDialog(getActivity());
        inputEditText = rootView.findViewById(R.id.input_et);
        if (sendType == 1) {
            // 动态或问答
            inputEditText.setHint("发布动态");

            if (discussionType == 2) {
                inputEditText.setHint("发布投诉");
            } else if (discussionType == 1) {
                inputEditText.setHint("发表话题");
            }

        } else {
            // Replies without a target user get a plain hint; with a user, the hint names them
            // after the AT prefix.
            if (user == null) {
                inputEditText.setHint("回复");
            } else {
                inputEditText.setHint("回复" + HashTagType.AT.getPrefix() + user.getUserName());
            }
        }

        maxPhotoCount = 9;
        if (sendType == 2) {
            maxPhotoCount = 1;
        }

        // A topic passed in starts the text as a topic hashtag; the trailing space keeps typed
        // text from joining the tag.
        if (topic != null) {
            HashTag tag = HashTag.getHashTag(HashTagType.TOPIC);
            tag.setSubType(IntegerUtils.intOrZero(topic.getTopicType()));
            inputEditText.insertHashTag(true, tag, LongUtils.formatLongOrZero(topic.getTopicId()), topic.getTopicContent());
            inputEditText.append(" ");
        }

        dragTableParent = rootView.findViewById(R.id.dragTableLayout_parent);
        sendView = rootView.findViewById(R.id.mSendView);
        sendView.setActionStyle(objType, sendType);
        sendView.setPostEt(inputEditText);
        sendView.setClickActionBtnListener(new SendView.OnActionClickListener() {
            @Override
            public void onActionClick(SendViewActionType type) {
                switch (type) {
                    case PHOTO:
                        ((BaseActivity) getActivity()).checkPhotoPermissions(((BaseActivity) getActivity()), maxPhotoCount, PHOTO_REQUEST_CODE);
                        break;
                    case AT:
                        inputEditText.openPicker(HashTagType.AT, true);
                        break;
                    case TOPIC:
                        inputEditText.openPicker(HashTagType.TOPIC, true);
                        break;
                    case STOCK:
                        inputEditText.openPicker(HashTagType.STOCK, true);
                        break;
                }
            }
        });

        // Five dp in pixels, added on each side of the floating drag view in prepareDragView.
        offset = DensityUtils.dpToPx(getActivity(), 5);
        tableLayout.setSizes(screenWidth, -1, 5, 0);

        picAdapter = new SendPicAdapter(this, false);
        picAdapter.setEditable(true);

        tableLayout.setController(picAdapter);
    }

    /**
     * The only check before sending is that the text or the photo list is not empty. The publish
     * item is disabled to block a second send; the direct-send paths enable it again on error.
     */
    private void submit() {
        String content = inputEditText.getText().toString();
        if (TextUtils.isEmpty(content) && CollectionUtils.isEmpty(picAdapter.getItems())) {
            ToastUtil.showShortToast(getActivity(), "请输入内容");
            return;
        }

        toolbar.getMenu().findItem(1).setEnabled(false);

        List<SendPicModel> items = picAdapter.getItems();
        if (!CollectionUtils.isEmpty(items)) {
            // 上传图片
            ArrayList<String> tempList = new ArrayList<>();
            // Collects only entries with a non-empty file path; the add-photo placeholder created
            // in handleActivityResult is given no file.
            for (int i = 0; i < items.size(); i++) {
                if (!TextUtils.isEmpty(items.get(i).getFile())) {
                    tempList.add(items.get(i).getFile());
                }
            }

            Intent intent = new Intent(getActivity(), AsynSubmitService.class);
            PostRequest postRequest = new PostRequest();
            // Comment requests also carry the target object. A reply to a user adds an AT resource
            // naming them ahead of any hashtags, and prefixes the text with "回复", the AT prefix,
            // the name and ": ".
            if (sendType == 2) {
                postRequest.setObjId(objId);
                postRequest.setObjType(objType);

                if (user != null) { // 指定人回复
                    FeedResource at = new FeedResource();
                    at.setContent(HashTagType.AT.getPrefix() + user.getUserName());
                    at.setObjType(40);
                    at.setObjId(LongUtils.formatLongOrZero(user.getUserId()));
                    List<FeedResource> relatedResources = new ArrayList<FeedResource>();
                    relatedResources.add(at);
                    if (!CollectionUtils.isEmpty(inputEditText.getHashTagList())) {
                        relatedResources.addAll(inputEditText.getHashTagList());
                    }
                    postRequest.setRelatedResource(relatedResources);
                    postRequest.setContent("回复" + HashTagType.AT.getPrefix() + user.getUserName() + ": " + content);
                } else {
                    postRequest.setContent(content);
                    postRequest.setRelatedResource(inputEditText.getHashTagList());
                }
            } else {
                postRequest.setContent(content);
                postRequest.setRelatedResource(inputEditText.getHashTagList());
            }

            intent.putExtra("extra_type", sendType);
            intent.putExtra("extra_request", postRequest);
            intent.putExtra("extra_imgs", tempList);
            intent.putExtra("discussionType", discussionType);
            // The service handles the image upload and the post, so the page closes without
            // waiting for a result.
            getActivity().startService(intent);
            getActivity().finish();
        } else {
            if (sendType == 1) {
                sendTrend(content);
            } else if (sendType == 2) {
                sendComment(content);
            }
        }
    }

    /**
     * Builds the same comment request as the photo path in submit. On success it shows a
     * toast-style success dialog, broadcasts the commented object's type and id, and closes after
     * a delay; on failure the publish item is enabled again.
     */
    private void sendComment(String content) {
        tipsDialog.showLoading("发送中..");
        PostRequest postRequest = new PostRequest();
        postRequest.setObjId(objId);
        postRequest.setObjType(objType);

        if (user != null) { // 指定人回复
            FeedResource at = new FeedResource();
            at.setContent(HashTagType.AT.getPrefix() + user.getUserName());
            at.setObjType(40);
            at.setObjId(LongUtils.formatLongOrZero(user.getUserId()));
            List<FeedResource> relatedResources = new ArrayList<FeedResource>();
            relatedResources.add(at);
            if (!CollectionUtils.isEmpty(inputEditText.getHashTagList())) {
                relatedResources.addAll(inputEditText.getHashTagList());
            }
            postRequest.setRelatedResource(relatedResources);
            postRequest.setContent("回复" + HashTagType.AT.getPrefix() + user.getUserName() + ": " + content);
        } else {
            postRequest.setContent(content);
            postRequest.setRelatedResource(inputEditText.getHashTagList());
        }

        ApiRequests.postComment(getActivity(), postRequest, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response response) {
                if (response.success()) {
                    tipsDialog.showSuccess("发送成功");
                    // 发送成功广播
                    Intent intent = new Intent("action_send_comments_success");
                    intent.putExtra("extra_obj_type", objType);
                    intent.putExtra("extra_obj_id", objId);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    ActivityUtils.finishDelayed(getActivity());
                } else {
                    tipsDialog.showError(response.getMsg());
                    toolbar.getMenu().findItem(1).setEnabled(true);
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipsDialog.dismiss();
                toolbar.getMenu().findItem(1).setEnabled(true);
            }
        });
    }

    /**
     * 发布动态
     */
    private void sendTrend(String content) {
        // Unlike comments, feed posts carry discussionType and no target object; success sends a
        // broadcast with no extras.
        tipsDialog.showLoading("发表中..");
        PostRequest postRequest = new PostRequest();
        postRequest.setContent(content);
        postRequest.setDiscussionType(discussionType);
        postRequest.setRelatedResource(inputEditText.getHashTagList());
        ApiRequests.postFeed(getActivity(), postRequest, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response response) {
                if (response.success()) {
                    tipsDialog.showSuccess("发表成功");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_send_trends_success"));
                    ActivityUtils.finishDelayed(getActivity());
                } else {
                    tipsDialog.showError(response.getMsg());
                    toolbar.getMenu().findItem(1).setEnabled(true);
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipsDialog.dismiss();
                toolbar.getMenu().findItem(1).setEnabled(true);
            }
        });
    }

    @Override
    protected View createDragView() {
        // Keeps the inflater and inflates a fresh photo item as the floating view shown while
        // dragging.
        inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.app_send_view_photo_item, null);
    }

    @Override
    protected void onItemPressed(View dragView) {
    }

    @Override
    protected void onItemClicked(int position, View view) {
        // The ignored entry is the add-photo slot, so tapping it opens the photo picker again; any
        // other tap previews all photos, starting at the tapped index.
        if (picAdapter.getItem(position).isIgnored()) {
            ((BaseActivity) getActivity()).checkPhotoPermissions(((BaseActivity) getActivity()), maxPhotoCount, PHOTO_REQUEST_CODE);
        } else {
            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0; i < picAdapter.getItems().size(); i++) {
                String str = picAdapter.getItems().get(i).getFile();
                if (!TextUtils.isEmpty(str)) {
                    tempList.add(str);
                }
            }
            PhotoPreviewActivity.start(getActivity(), tempList, position, maxPhotoCount, PHOTO_REQUEST_CODE);
        }
    }

    @Override
    protected void prepareDragView(View dragView, ViewAttr<SendPicModel> animView, WindowManager.LayoutParams layoutParams) {
        // The drag view is the item size plus offset on every side: for example a 300 px wide item
        // with offset 15 px gives a 330 px wide window.
        layoutParams.width = animView.getView().getWidth() + offset * 2;
        layoutParams.height = tableLayout.itemHeight + offset * 2;
        ImageView iv = dragView.findViewById(R.id.photo_iv);
        // Items hold local paths, so the file scheme is added for the image loader.
        ImageLoader.getInstance().displayImage("file://" + animView.getModel().getFile(), iv, DisplayOptionsFactory
                .grayPlaceholderOptions());
    }

    @Override
    protected void resetItemView(View itemView) {
    }

    @Override
    protected void onItemMoved(int oldPosition, int newPosition) {
    }

    /**
     * Runs the hashtag picker handler first for every result, so AT, TOPIC and STOCK picks are
     * applied whatever the request code.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (inputEditText != null) {
            inputEditText.onPickerResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_CODE && data != null) {
                List<String> photoList = (List<String>) data.getSerializableExtra("result_photos");
                if (photoList != null) {
                    List<SendPicModel> temp = new ArrayList<>();
                    for (int i = 0; i < photoList.size(); i++) {
                        SendPicModel sp = new SendPicModel();
                        sp.setFile(photoList.get(i));
                        temp.add(sp);
                    }

                    // An add-photo slot is appended only when there is room: with a maximum of 9,
                    // three photos give four entries, while nine photos give no slot. An empty
                    // result gets no slot either.
                    if (temp.size() > 0 && temp.size() < maxPhotoCount) {
                        SendPicModel sp = new SendPicModel();
                        sp.setIgnored(true);
                        temp.add(sp);
                    }

                    picAdapter.setItems(temp);
                }
            }
        } else {
            // A cancelled or failed result keeps the current photos and only redraws the grid.
            picAdapter.notifyChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static selection list is shared with the photo picker, so it is cleared here to keep
        // the next compose screen from starting with these photos.
        PhotoSelection.selectedPhotos.clear();
    }

}
