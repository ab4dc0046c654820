/*
 * Creates a new circle or edits an existing one, chosen by the type extra read in shouldInit.
 * initView and initToolbar adjust the form, initListeners wires clicks, keyboard scrolling and the
 * photo crop callback, and onClick validates input and then either uploads a chosen image first or
 * sends the request directly. A successful upload stores the returned key in portraitUrl and then
 * calls createGroup or updateGroup, so the request always carries the latest portrait. On success
 * both paths send a local broadcast and close the screen; creation also opens the new group's
 * chat.
 */
package com.velnorel.youbiquan.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.entity.Usergroup;

import app.inject.ViewInjector;

import app.util.ViewHelper;
import app.util.PhotoTaker;
import app.util.ImageUploader;
import app.util.IntentThrottle;
import app.util.DisplayOptionsFactory;
import app.util.InputValidator;
import app.util.LongUtils;
import app.util.ActivityUtils;

import app.dialog.BottomButtonDialog;

import app.api2.GroupApi;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 创建圈子
 */

public class CreateGroupActivity extends SwipeBackActivity {
    /**
     * 创建圈子
     */
    public static final int TYPE_CREATE = 1;
    /**
     * 编辑圈子
     */
    public static final int TYPE_EDIT = 2;
    /**
     * The group travels as a Serializable extra and is null when the screen is opened through
     * start.
     */
    public static final String EXTRA_GROUP_KEY = "extra_group";
    private static final String EXTRA_TYPE_KEY = "extra_type";
    @ViewInject(R.id.scrollView_child)
    private LinearLayoutFitSysWin scrollViewChild;
    @ViewInject(R.id.mScrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.group_img_btn)
    private View groupImgBtn;
    @ViewInject(R.id.group_img_iv)
    private ImageView groupImgIv;
    @ViewInject(R.id.camera_icon)
    private ImageView cameraIcon;
    @ViewInject(R.id.group_name_et)
    private TextView groupNameEt;
    @ViewInject(R.id.group_intr_et)
    private TextView groupIntrEt;
    @ViewInject(R.id.is_invite_fans_toggle)
    private ToggleButton inviteFansToggle;
    @ViewInject(R.id.agreement_checkBox)
    private CheckBox agreementCheckBox;
    @ViewInject(R.id.group_agreement)
    private View groupAgreement;
    @ViewInject(R.id.create_group_btn)
    private TextView createGroupBtn;
    @ViewInject(R.id.group_name_layout)
    private View groupNameLayout;
    @ViewInject(R.id.is_invite_fans_layout)
    private View inviteFansLayout;
    @ViewInject(R.id.invite_fans_line)
    private View inviteFansLine;

    /**
     * Created in initListeners and fed by onActivityResult, so results arriving before
     * initListeners would hit a null field.
     */
    private PhotoTaker imagePicker;
    /**
     * Set only by the crop callback; a non-empty value is what makes onClick upload before saving.
     */
    private String imagePath;
    /**
     * Value sent as the portrait: the existing group's URI in edit mode, null after a new crop,
     * then the upload key once the upload succeeds.
     */
    private String portraitUrl;
    private BottomButtonDialog pictureDialog;
    private int groupType;
    private Usergroup group;
    private String groupName;
    private String groupIntro;
    /**
     * Created with the activity on the main thread, so posted runnables touch views on that
     * thread.
     */
    private Handler handler = new Handler();

    public static void start(Context context) {
        // Create mode with no group, so nothing is prefilled.
        startWithGroup(context, null, TYPE_CREATE);
    }

    public static void startWithGroup(Context context, Usergroup group, int type) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra(EXTRA_TYPE_KEY, type);
        intent.putExtra(EXTRA_GROUP_KEY, group);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected boolean shouldInit() {
        // A missing type falls back to create mode.
        groupType = getIntent().getIntExtra(EXTRA_TYPE_KEY, TYPE_CREATE);
        group = (Usergroup) getIntent().getSerializableExtra(EXTRA_GROUP_KEY);
        return true;
    }

    @Override
    protected void initView() {
        // Must run before any injected view field is read below.
        ViewInjector.inject(this);

        //创建与编辑对内容进行控制
        if (groupType == TYPE_CREATE) {
            inviteFansLayout.setVisibility(View.VISIBLE);
            inviteFansLine.setVisibility(View.VISIBLE);
            createGroupBtn.setText("创建");
        } else if(groupType==TYPE_EDIT){
            inviteFansLayout.setVisibility(View.GONE);
            inviteFansLine.setVisibility(View.GONE);
            createGroupBtn.setText("确定修改");
        }

        // Prefilling portraitUrl lets an edit without a new photo keep the current portrait.
        if (group != null) {
            ImageLoader.getInstance().displayImage(ViewHelper.toDisplayUrl(group.getPortraituri()), groupImgIv, DisplayOptionsFactory.grayPlaceholderOptions());
            groupNameEt.setText(group.getGroupname());
            groupIntrEt.setText(group.getIntroduce());

            portraitUrl=group.getPortraituri();
        }
    }

    @Override
    protected void initListeners() {
        groupImgBtn.setOnClickListener(this);
        createGroupBtn.setOnClickListener(this);
        groupAgreement.setOnClickListener(this);

        scrollViewChild.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean isKeyboardShow) {
                if (isKeyboardShow) {
                    // Posting delays the scroll until the pending layout pass after the keyboard
                    // resize, so groupNameLayout's top is current.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, groupNameLayout.getTop());
                        }
                    });
                } else {
                    // When the keyboard hides, the form jumps back to the top.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        imagePicker = new PhotoTaker(this);
        imagePicker.setCropCallback(new PhotoTaker.CropResultListener() {
            @Override
            public boolean onCropResult(String path, Uri uri) {
                // With inJustDecodeBounds false the whole file is decoded at full size, with no
                // sampling.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                Bitmap bp = BitmapFactory.decodeFile(path, opts);

                groupImgIv.setImageBitmap(bp);
                cameraIcon.setVisibility(View.GONE);
                imagePath = path;
                // Cleared so a stale URI is not kept once a new image replaces it; the upload sets
                // the new key.
                portraitUrl=null;
                return true;
            }
        });
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        if(groupType==TYPE_CREATE){
            toolbar.setTitle("创建圈子");
        }else if(groupType==TYPE_EDIT){
            toolbar.setTitle("编辑圈子");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_img_btn:
                showPicturePicker();
                break;
            case R.id.create_group_btn:
                // Nothing is sent unless validation passes; checkInput also fills groupName and
                // groupIntro used by both requests.
                if (checkInput()) {
                    if (groupType == TYPE_CREATE) {
                        // Example: create mode with a cropped photo goes uploadImage(true), then
                        // onSuccess, then createGroup; without a photo createGroup runs at once.
                        if (!TextUtils.isEmpty(imagePath)) {
                            uploadImage(true);
                        } else {
                            tipDialog.showLoading("创建中..");
                            createGroup();
                        }
                    } else if (groupType == TYPE_EDIT && group != null) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            uploadImage(false);
                        } else {
                            tipDialog.showLoading("修改中..");
                            updateGroup();
                        }
                    }
                }
                break;
        }
    }

    private boolean checkInput() {
        // Trimmed, so input of only spaces reaches the validators as an empty string.
        groupName = groupNameEt.getText().toString().trim();
        groupIntro = groupIntrEt.getText().toString().trim();

        // The agreement is only required when creating; in edit mode the checkbox is ignored.
        if (groupType == TYPE_CREATE && !agreementCheckBox.isChecked()) {
            tipDialog.showFail("请先阅读并同意圈子协议");
            return false;
        }

        // Short-circuit order: the intro is checked only if the name passes.
        return InputValidator.isValidCircleName(this, groupName) && InputValidator.isValidCircleIntro(this, groupIntro);
    }

    private void uploadImage(boolean isCreate) {
        String toastText=isCreate ? "创建中.." : "修改中..";
        // The loading dialog shows for the upload and stays up through the following save request.
        tipDialog.showLoading(toastText);

        ImageUploader imageUploader = new ImageUploader();
        imageUploader.upload(activity, imagePath, "group", new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String key) {
                // The callback branches on groupType, not on isCreate, so the two must agree.
                portraitUrl = key;

                if (groupType == TYPE_CREATE) {
                    createGroup();
                } else if (groupType == TYPE_EDIT) {
                    updateGroup();
                }
            }

            @Override
            public void onError() {
                // On upload failure no save request is sent and portraitUrl keeps its previous
                // value.
                tipDialog.showFail("上传图片失败");
            }
        });
    }

    public void updateGroup() {
        // Reads groupName and groupIntro from the last checkInput, so it must run after
        // validation.
        GroupApi.updateGroup(this, LongUtils.longOrZero(group.getUsergroupid()),
                groupName, portraitUrl, groupIntro,
                new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object response) {
                        // Unchecked cast; a response of another type would throw
                        // ClassCastException here.
                        handleResponse((DataResponse<Usergroup>) response);
                    }

                    protected void handleResponse(DataResponse<Usergroup> response) {
                        if (response.success()) {
                            tipDialog.showSuccess("修改成功");
                            // Other screens listening locally for this action can refresh their
                            // group data.
                            localBroadcastManager.sendBroadcast(new Intent("action_update_group"));
                            ActivityUtils.finishDelayed(activity);
                        } else {
                            tipDialog.showFail(response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError apiError) {
                        tipDialog.showNetworkError();
                    }
                });
    }

    private void createGroup() {
        // Read when the request is sent; in edit mode the toggle is hidden and this method is not
        // reached.
        final boolean inviteFans = inviteFansToggle.isChecked();
        GroupApi.createGroup(this, groupName, groupIntro, portraitUrl, inviteFans, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse<Usergroup>) response);
            }

            protected void handleResponse(DataResponse<Usergroup> response) {
                if (response.success()) {
                    // This local group, built from the server response, shadows the field, which
                    // is null in create mode.
                    final Usergroup group = response.getData();
                    tipDialog.showSuccess("创建成功");
                    localBroadcastManager.sendBroadcast(new Intent("action_create_group"));
                    // The 300 ms delay gives the success dialog time to show before the chat opens
                    // and the activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the chat client is not available the chat is skipped but the
                            // screen still closes.
                            if (RongIM.getInstance()!=null) {
                                RongIM.getInstance().startGroupChat(activity, LongUtils.formatLongOrZero(group.getUsergroupid()), group.getGroupname());
                            }
                            activity.finish();
                        }
                    }, 300);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.showNetworkError();
            }
        });
    }

    public void showPicturePicker() {
        // The dialog is built on first use and reused afterwards.
        if (null != pictureDialog) {
            pictureDialog.show();
        } else {
            ArrayList<SlideFromBottomDialogButtonModel> models = new ArrayList<>();

            SlideFromBottomDialogButtonModel button = new SlideFromBottomDialogButtonModel();
            button.setText("立即拍照");
            SlideFromBottomDialogButtonModel button1 = new SlideFromBottomDialogButtonModel();
            button1.setText("相册导入");

            models.add(button);
            models.add(button1);
            pictureDialog = new BottomButtonDialog(this, "上传图片", R.color.common_desc, models);
            pictureDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(int position) {
                    // Positions follow the order of models: 0 is the camera button, 1 the album
                    // button.
                    switch (position) {
                        case 0:
                            imagePicker.takePhoto();
                            break;
                        case 1:
                            imagePicker.pickPhoto();
                            break;
                    }
                    // Dismissed for any position, including unmatched ones.
                    pictureDialog.dismiss();
                }
            });

            pictureDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the picker without calling super, so the picker must ignore
        // codes it did not start.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }


}
