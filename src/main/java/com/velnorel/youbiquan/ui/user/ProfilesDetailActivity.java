/*
 * Shows a user's profile and, when the uid passed in belongs to the signed-in user, lets them edit
 * their wallpaper, avatar, signature and introduction. Loading runs loadUser, then bindUser, which
 * fills the views and then calls loadMarkets. Image edits run from a click through
 * showImageSourceDialog, PhotoTaker, photoCallback and uploadImage to submitUserInfo. Text edits
 * are sent to UpdateTextContentActivity, and the new text comes back as a broadcast that also ends
 * in submitUserInfo. The editType field is the shared state that tells each of these steps which
 * edit is in progress, so it must be set before the picker or editor is launched.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiEndpoints;

import blur.BlurUtils;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.BisTag;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.ui.login.RegisterStepOneActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.FlowLayout;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.user.request.UpdateUserInfoRequest;
import com.zx.datamodels.utils.UserUtils;

import app.dialog.BottomButtonDialog;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.inject.ViewInjector;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.VolleyError;

import app.prefs.UserPrefs;

import app.ui.tags.TagFlowBinder;

import app.util.DisplayOptionsFactory;
import app.util.ImageUploader;
import app.util.InputValidator;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.PhotoTaker;
import app.util.StatEvents;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改用户资料（兼查看用户资料）
 */
public class ProfilesDetailActivity extends SwipeBackActivity {

    @ViewInject(R.id.mScrollView)
    OverScrollView scrollView;

    @ViewInject(R.id.wallpaper_iv)
    ImageView wallpaperIv;
    @ViewInject(R.id.top_layout)
    RelativeLayout topLayout;
    @ViewInject(R.id.edit_wallpaper_btn)
    View editWallpaperBtn;

    @ViewInject(R.id.avatar_iv)
    PersonHeadImageView avatarIv;
    @ViewInject(R.id.info_bg)
    View infoBg;
    @ViewInject(R.id.rowUserInfoView)
    RowUserInfoView rowUserInfo;
    @ViewInject(R.id.profile_timeline_level_bar)
    ProgressBar levelBar;
    @ViewInject(R.id.progress_credit_tv)
    TextView progressCreditTv;
    @ViewInject(R.id.credit_tv)
    TextView creditTv;


    @ViewInject(R.id.phone_tv)
    TextView phoneTv;
    @ViewInject(R.id.phone_arrow)
    View phoneArrow;
    @ViewInject(R.id.bind_phone_btn)
    View bindPhoneBtn;
    @ViewInject(R.id.sign_tv)
    TextView signTv;
    @ViewInject(R.id.intr_layout)
    View introLayout;
    @ViewInject(R.id.intr_tv)
    TextView introTv;

    @ViewInject(R.id.edit_sign_btn)
    View editSignBtn;

    @ViewInject(R.id.edit_markets_layout)
    View editMarketsLayout;

    @ViewInject(R.id.edit_tags_layout)
    View editTagsLayout;

    @ViewInject(R.id.tag_empty_tv)
    TextView tagEmptyTv;

    @ViewInject(R.id.markets_container)
    FlowLayout marketsContainer;

    @ViewInject(R.id.tags_container)
    FlowLayout tagsContainer;

    @ViewInject(R.id.alert)
    PageAlertView alertView;

    @ViewInject(R.id.intr_arrow)
    View introArrow;

    @ViewInject(R.id.sign_arrow)
    View signArrow;

    @ViewInject(R.id.edit_tag_arrow)
    View editTagArrow;


    /**
     * Read from the window manager in shouldInit before initView runs, and used there to size the
     * header relative to the screen width.
     */
    private int screenWidth;
    /**
     * Id of the profile being shown, taken from the launching intent; comparing it with the
     * signed-in user decides every edit permission on this screen.
     */
    private long uid;
    /**
     * Stays null until loadUser succeeds; bindUser and most click handlers check it before
     * touching profile data.
     */
    private User user;
    private BottomButtonDialog actionDialog;
    /**
     * Filled by loadMarkets with the items from the response; bindMarkets hides the container when
     * the list is empty.
     */
    private List<Market> markets = new ArrayList<Market>();
    /**
     * Set only when another user's profile is fetched from the network; when viewing one's own
     * profile it stays null when handed to populateMarkets.
     */
    private String marketFollows;

    /**
     * Built in initView with photoCallback, so a crop result from a pick or a photo ends up in
     * uploadImage; onActivityResult must forward results to it.
     */
    private PhotoTaker imagePicker;

    private static final int EDIT_WALLPAPER_TYPE = 1;

    private static final int EDIT_AVATAR_TYPE = 2;
    private static final int EDIT_SIGNATURE_TYPE = 3;
    private static final int EDIT_REMARK_TYPE = 4;
    /**
     * Holds one of the EDIT_*_TYPE constants, set by onClick before a picker or text editor opens.
     * uploadImage, submitUserInfo and showImageSourceDialog all branch on it, and submitUserInfo
     * reads it only when the server response arrives.
     */
    private int editType;
    /**
     * Upload key of the latest avatar, written when the upload succeeds and sent in the update
     * request.
     */
    private String avatarUrl;
    /**
     * Upload key of the latest wallpaper; after the profile update succeeds it is also saved under
     * pref_wallpaper.
     */
    private String homePicUrl;


    /**
     * Puts the user id under extra_uid, the same key shouldInit reads, and launches through
     * IntentThrottle instead of calling context.startActivity directly.
     */
    public static void start(final Context context, final long userId) {
        final Intent intent = new Intent(context, ProfilesDetailActivity.class);
        intent.putExtra("extra_uid", userId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profiles;
    }

    @Override
    protected boolean shouldInit() {
        // Falls back to 0 when the extra is missing, so a launch without start() goes on with uid
        // 0.
        uid = getIntent().getLongExtra("extra_uid", 0);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        return true;
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        scrollView.setIsOverStart(false);
        // Runs once, just before the first draw, when the scroll view has a real height. It makes
        // the content at least 5 px taller than the viewport, so the content is always taller than
        // the viewport and can scroll.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                // Removed on its first call, so later draws don't reset the minimum height.
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                final ViewGroup scrollViewChild = (ViewGroup) scrollView.getChildAt(0);
                if (scrollViewChild != null) {
                    scrollViewChild.setMinimumHeight(scrollView.getHeight() + 5);
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

        // photoCallback is a field initializer, so it is already assigned by the time this runs at
        // init.
        imagePicker = new PhotoTaker(this, photoCallback);

        // The cast requires topLayout to sit inside a LinearLayout. The header height is
        // screenWidth times the constant, cut down to an int, so its aspect ratio stays the same
        // on every screen width.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.height = (int) (screenWidth * 0.7407407f);
        topLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void initListeners() {
        wallpaperIv.setOnClickListener(this);
        editWallpaperBtn.setOnClickListener(this);
        editTagsLayout.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
        editSignBtn.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        bindPhoneBtn.setOnClickListener(this);
        // Only the owner gets the edit arrows and clickable rows. For others the arrows become
        // INVISIBLE rather than GONE, so the rows keep their layout, and the phone button is
        // removed completely.
        if (UserPrefs.isCurrentUser(this, uid)) {
            bindPhoneBtn.setVisibility(View.VISIBLE);
            signArrow.setVisibility(View.VISIBLE);
            introArrow.setVisibility(View.VISIBLE);
            editTagArrow.setVisibility(View.VISIBLE);
            editSignBtn.setClickable(true);
            bindPhoneBtn.setClickable(true);
            editTagsLayout.setClickable(true);
            introLayout.setClickable(true);
        } else {
            bindPhoneBtn.setVisibility(View.GONE);
            signArrow.setVisibility(View.INVISIBLE);
            introArrow.setVisibility(View.INVISIBLE);
            editTagArrow.setVisibility(View.INVISIBLE);
            editSignBtn.setClickable(false);
            bindPhoneBtn.setClickable(false);
            editTagsLayout.setClickable(false);
            introLayout.setClickable(false);
        }

    }

    @Override
    protected void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.app_titlebar_back_with_bg);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        // The loading indicator is hidden in bindUser and again when the market request finishes.
        showLoading();
        loadUser();
    }

    private void loadMarkets() {
        // cache_else_network is passed as the fetch mode. onFinish shows the scroll view and hides
        // loading whether or not the request succeeded.
        ApiEndpoints.pullMarkets(this, "cache_else_network", new ResponseCallback() {

            @Override
            protected void onSuccess(final Object data) {
                handleMarkets((DataResponse<List<Market>>) data);
            }

            protected void handleMarkets(final DataResponse<List<Market>> response) {
                if (response.success()) {
                    final List<Market> items = response.getData();
                    if (items != null) {
                        // Items are appended to the field list rather than replacing it, and the
                        // list is rebound only when the response carries data.
                        markets.addAll(items);
                        bindMarkets();
                    }

                }
            }

            @Override
            protected void onFinish() {
                scrollView.setVisibility(View.VISIBLE);
                hideLoading();
            }
        });
    }

    private void loadUser() {

        // Your own profile comes from the copy kept in UserPrefs and is bound at once, with no
        // network call. Anyone else's is fetched, with cache_else_network as the fetch mode.
        if(UserPrefs.isCurrentUser(this, uid)){
            user = UserPrefs.loadUser(this);
            bindUser();
        }else{
            ApiEndpoints.getUserInfo(this, uid, "cache_else_network", new ResponseCallback() {

                @Override
                protected void onSuccess(final Object data) {
                    handleUser((DataResponse<BizUser>) data);
                }

                protected void handleUser(final DataResponse<BizUser> response) {
                    if (response.success()) {
                        final BizUser data = response.getData();

                        if (data != null) {
                            user = data.getUser();
                            // The market follow data comes from the same response as the user and
                            // is kept for bindMarkets, which runs later through loadMarkets.
                            marketFollows = data.getMarketFollows();
                        }
                    }
                }

                @Override
                protected void onError(final VolleyError error) {

                }

                // bindUser runs after every request, success or failure, so a failed or empty
                // response leaves user null and the network-error page is shown.
                @Override
                protected void onFinish() {
                    bindUser();
                }
            });
        }
    }

    /**
     * Fills every section from the user field, or shows the network error page when it is null. On
     * success it also starts loadMarkets, so market data is only requested after a user has been
     * bound.
     */
    private void bindUser() {
        if (user != null) {
            alertView.hide();
            rowUserInfo.setUser(user);
            avatarIv.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), ViewHelper.isSpecialUser(user));
            loadWallpaper(user.getHomePic());
            // 用户等级条
            final int credit = IntegerUtils.intOrZero(user.getCredit());
            // The bar's maximum is the credit needed for the user's grade. For example, credit 120
            // and a level credit of 200 show "120/200" with the bar 60% full. A null credit or
            // grade counts as 0.
            final int levelCredit = UserUtils.getLevelCredit(IntegerUtils.intOrZero(user.getGrade()));
            progressCreditTv.setText(credit + "/" + levelCredit);
            levelBar.setMax(levelCredit);
            levelBar.setProgress(credit);

            // 风币额度
            creditTv.setText(IntegerUtils.formatIntegerOrZero(user.getCoin()));

            // 手机
            final String mobilephone = user.getMobilephone();

            // The phone row is updated only for the owner. For other users it keeps whatever the
            // layout or an earlier bind left there.
            final boolean isSelf = UserPrefs.isCurrentUser(this, uid);

            if(isSelf){
                if (TextUtils.isEmpty(mobilephone)) {
                    phoneTv.setText("");
                    phoneTv.setGravity(Gravity.RIGHT);
                    phoneArrow.setVisibility(View.VISIBLE);
                    bindPhoneBtn.setClickable(true);
                } else {
                    phoneTv.setText(mobilephone);
                    phoneTv.setGravity(Gravity.LEFT);
                    phoneArrow.setVisibility(View.GONE);
                    bindPhoneBtn.setClickable(false);
                }
            }

            // 签名
            if(isSelf && TextUtils.isEmpty(user.getSigniture())){
                signTv.setText("");
                signTv.setGravity(Gravity.RIGHT);
            }else{
                signTv.setText(user.getSigniture());
                signTv.setGravity(Gravity.LEFT);
            }

            // 介绍
            if(isSelf && TextUtils.isEmpty(user.getUserRemark())){
                introTv.setText("");
                introTv.setGravity(Gravity.RIGHT);
            }else{
                introTv.setText(user.getUserRemark());
                introTv.setGravity(Gravity.LEFT);
            }

            // 主题
            bindTags();

            // Started only after the user is bound. Its onFinish shows the scroll view and hides
            // loading a second time.
            loadMarkets();

            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            alertView.showNetworkError();
        }
        // Runs in both branches, so the loading indicator never stays up after a bind attempt.
        hideLoading();
    }

    /**
     * Reads user.getTags(), so it needs a non-null user; callers reach it only after a user has
     * been bound.
     */
    private void bindTags() {
        final String tags = user.getTags();
        if(TextUtils.isEmpty(tags)){
            tagEmptyTv.setVisibility(View.VISIBLE);
            tagsContainer.setVisibility(View.GONE);
        }else {
            tagEmptyTv.setVisibility(View.GONE);
            tagsContainer.setVisibility(View.VISIBLE);
            // The tags are a comma-separated string. "a,b" gives two tags, and a trailing comma as
            // in "a,b," still gives two, because String.split drops trailing empty parts.
            final String[] ss = tags.split(",");
            final ArrayList<BisTag> arrayList = new ArrayList<BisTag>();
            if(ss != null){
                for(int i = 0;i<ss.length;i++){
                    final BisTag bisTag = new BisTag();
                    bisTag.setTag(ss[i]);
                    arrayList.add(bisTag);
                }
            }
            // Each tag is wrapped in a BisTag with only its text set, then handed to TagFlowBinder
            // to build the views.
            TagFlowBinder.populateTags(tagsContainer, arrayList,true,null);
        }
    }

    private void bindMarkets() {
        // An empty or missing list hides the whole container instead of showing an empty flow.
        if (CollectionUtils.isEmpty(markets)) {
            marketsContainer.setVisibility(View.GONE);
        } else {
            marketsContainer.setVisibility(View.VISIBLE);
            // marketFollows goes along with the markets; it is null when viewing your own profile.
            TagFlowBinder.populateMarkets(marketsContainer, markets, marketFollows);
        }

    }

    /**
     * Loads the wallpaper into wallpaperIv and then blurs a copy of it into the infoBg background.
     * A failed load or a null bitmap falls back to the bundled default wallpaper, so the info area
     * always gets some background.
     */
    private void loadWallpaper(final String homePic) {
        ImageLoader.getInstance().displayImage(homePic, wallpaperIv, DisplayOptionsFactory.profilesWallpaperOptions(this),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(final String imageUri, final View view) {

                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                        // The old blurred background is cleared before the default image replaces
                        // it.
                        infoBg.setBackgroundDrawable(null);
                        fillWallpaper(BitmapFactory.decodeResource(getResources(), R.drawable.app_profiles_wallpaper_default));
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        if (loadedImage != null) {
                            infoBg.setBackgroundDrawable(null);
                            fillWallpaper(loadedImage);
                        } else {
                            infoBg.setBackgroundDrawable(null);
                            fillWallpaper(BitmapFactory.decodeResource(getResources(), R.drawable.app_profiles_wallpaper_default));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {

                    }
                });
    }

    /**
     * 填充背景
     */
    @SuppressWarnings("deprecation")
    private void fillWallpaper(final Bitmap bitmap) {
        // A width of 0 means infoBg has not been laid out yet. Blurring then would crop with zero
        // sizes, so the work waits for the next pre-draw.
        if (infoBg.getWidth() == 0) {
            // 需要等待ViewTreeObserver回调之后才能获得Width

            infoBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed straight away so the blur runs once per call and not on every frame.
                    infoBg.getViewTreeObserver().removeOnPreDrawListener(this);

                    final Bitmap blurBitmap = blurWallpaper(bitmap);
                    if (blurBitmap != null) {
                        // 填充背景
                        infoBg.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                    }
                    return true;
                }
            });
        } else {
            final Bitmap blurBitmap = blurWallpaper(bitmap);
            if (blurBitmap != null) {
                // 填充背景
                infoBg.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            }
        }
    }

    /**
     * 模糊背景定位
     */
    private Bitmap blurWallpaper(final Bitmap bitmap) {
        // 裁剪&缩放
        final int wallpaperWidth = wallpaperIv.getWidth();
        final int wallpaperHeight = wallpaperIv.getHeight();
        final int infoBgWidth = infoBg.getWidth();
        final int infoBgHeight = infoBg.getHeight();
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // 计算缩放比例
        final float scale = Math.max((float) wallpaperWidth / bitmapWidth, (float) wallpaperHeight / bitmapHeight);

        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        // 缩放后，计算新的裁剪区域
        final float deltaX = Math.abs(wallpaperWidth - scaleBitmap.getWidth()) / 2.0f;
        final float deltaY = Math.abs(wallpaperHeight - scaleBitmap.getHeight()) / 2.0f;

        // 裁剪
        scaleBitmap = Bitmap.createBitmap(scaleBitmap, (int) deltaX, scaleBitmap.getHeight() - (int) deltaY - infoBgHeight,
                Math.min(infoBgWidth, scaleBitmap.getWidth()), infoBgHeight);

        // 模糊
        BlurUtils.blur(scaleBitmap, 12, true);
        return scaleBitmap;
    }

    private PhotoTaker.CropResultListener photoCallback = new PhotoTaker.CropResultListener() {

        @Override
        public boolean onCropResult(final String localPath, final Uri uri) {
            // 上传
            uploadImage(localPath);
            return true;
        }
    };

    /**
     * Uploads the cropped file, then sends the returned key in a profile update. Only the
     * wallpaper and avatar edit types upload; for any other editType it returns before the loading
     * dialog appears.
     */
    private void uploadImage(final String localPath) {
        final String type;
        final String failMsg;
        if (editType == EDIT_WALLPAPER_TYPE) {
            // 背景
            type = "wallpaper";
            failMsg = "上传背景失败";
        } else if (editType == EDIT_AVATAR_TYPE) {
            // 头像
            type = "avatar";
            failMsg = "上传头像失败";
        } else {
            return;
        }

        tipDialog.showLoading("修改中..");
        // The upload type string sent with the file is "wallpaper" or "avatar", depending on
        // editType.
        new ImageUploader().upload(activity, localPath, type, new ImageUploader.UploadCallback() {

            @Override
            public void onSuccess(final String key) {
                final UpdateUserInfoRequest request = new UpdateUserInfoRequest();
                if (editType == EDIT_WALLPAPER_TYPE) {
                    // 背景
                    homePicUrl = key;
                    request.setHomePic(homePicUrl);
                } else if (editType == EDIT_AVATAR_TYPE) {
                    avatarUrl = key;
                    request.setAvatarUrl(avatarUrl);
                }
                // localPath is passed along so that, once the update succeeds, the new image can
                // be shown from the local file without downloading it again.
                submitUserInfo(request, localPath);
            }

            @Override
            public void onError() {
                // Shows the error chosen earlier to match the edit type.
                tipDialog.showError(failMsg);
            }
        });
    }

    /**
     * Sends the update, and on success applies it to the screen and to UserPrefs according to
     * editType. localPath is used only in the image branches; text edits pass null.
     */
    private void submitUserInfo(final UpdateUserInfoRequest request, final String localPath) {
        ApiEndpoints.updateProfile(this, request, new ResponseCallback() {

            @Override
            protected void onSuccess(final Object data) {
                handleUpdateResult((Response) data);
            }

            protected void handleUpdateResult(final Response response) {
                if (response.success()) {
                    // editType is read here, when the response arrives, so it has to still hold
                    // the value set when this edit started.
                    if (editType == EDIT_WALLPAPER_TYPE) {
                        loadWallpaper("file://" + localPath);
                        UserPrefs.setString(activity, "pref_wallpaper", homePicUrl);
                    } else if (editType == EDIT_AVATAR_TYPE) {
                        avatarIv.loadImage("file://" + localPath, ViewHelper.isSpecialUser(user));
                        UserPrefs.setString(activity, "pref_avatar", request.getAvatarUrl());
                    }else if (editType == EDIT_SIGNATURE_TYPE){
                        signTv.setText(request.getSigiture());
                        // An empty signature is right-aligned next to the arrow, the same rule
                        // bindUser uses.
                        if (!TextUtils.isEmpty(request.getSigiture())) {
                            signTv.setGravity(Gravity.LEFT);
                        } else {
                            signTv.setGravity(Gravity.RIGHT);
                        }

                        UserPrefs.setString(activity,"pref_signture",request.getSigiture());
                    }else if (editType == EDIT_REMARK_TYPE){
                        introTv.setText(request.getUserRemark());
                        if (!TextUtils.isEmpty(request.getUserRemark())) {
                            introTv.setGravity(Gravity.LEFT);
                        } else {
                            introTv.setGravity(Gravity.RIGHT);
                        }
                        UserPrefs.setString(activity,"pref_user_remark",request.getUserRemark());

                    }

                    // 通知Receiver改变
                    localBroadcastManager.sendBroadcast(new Intent("action_userinfo_changed"));

                    // 提示修改成功
                    tipDialog.showSuccess("修改成功");
                } else {
                    tipDialog.showError("修改失败");
                }
            }

            @Override
            protected void onError(final VolleyError error) {
                // On a network error the loading dialog is closed with no message; success and
                // server rejection each show their own message.
                tipDialog.dismiss();
            }

        });
    }

    /**
     * Builds a two-button bottom sheet, album first and camera second. That order has to match the
     * position switch below, and the title follows editType.
     */
    public void showImageSourceDialog() {

        String title = "";
        final ArrayList<SlideFromBottomDialogButtonModel> buttonModels = new ArrayList<SlideFromBottomDialogButtonModel>();
        final SlideFromBottomDialogButtonModel btnPhotos = new SlideFromBottomDialogButtonModel();
        btnPhotos.setColorId(R.color.blue);
        btnPhotos.setText("相册");

        final SlideFromBottomDialogButtonModel btnCamera = new SlideFromBottomDialogButtonModel();
        btnCamera.setColorId(R.color.blue);
        btnCamera.setText("拍照");

        if (editType == EDIT_AVATAR_TYPE) {
            title = "修改头像";
        } else if (editType == EDIT_WALLPAPER_TYPE) {
            title = "更换背景";
        }

        buttonModels.add(btnPhotos);
        buttonModels.add(btnCamera);

        actionDialog = new BottomButtonDialog(activity, title, R.color.common_desc, buttonModels);

        actionDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {

            @Override
            public void onClickPb(final int position) {

                // Nothing happens while the user is unloaded, and the dialog stays open in that
                // case.
                if (user != null) {
                    if (editType == EDIT_WALLPAPER_TYPE) {
                        // The crop size follows the edit type: 1080x800 for the wallpaper, 750x750
                        // for the square avatar.
                        imagePicker.setCropSize(1080, 800);
                    } else if (editType == EDIT_AVATAR_TYPE) {
                        imagePicker.setCropSize(750, 750);
                    }

                    switch (position) {
                        case 0:
                            imagePicker.pickPhoto();
                            break;
                        case 1:
                            imagePicker.takePhoto();
                            break;
                        default:
                            break;
                    }
                    actionDialog.dismiss();
                }
            }
        });
        actionDialog.show();
    }

    /**
     * Handles results from the tag and text editors. Each case acts only on your own profile, and
     * signature and introduction edits go through submitUserInfo with the editType set earlier in
     * onClick.
     */
    @Override
    protected void onBroadcastReceived(final Intent intent) {
        switch (intent.getAction()) {
            case "action_user_tag_change":
                if(UserPrefs.isCurrentUser(this, uid)){
                    // New tags are read back from the pref_tags entry instead of from the intent,
                    // then rebound.
                    String tagStr = UserPrefs.getString(activity, "pref_tags");
                    user.setTags(tagStr);
                    bindTags();
                }
                break;

            case "action_update_signature":
                if(UserPrefs.isCurrentUser(this, uid)){
                    String signature = intent.getStringExtra("tag_update_text_content");
                    // A missing extra is treated as an empty string, so a signature can be
                    // cleared. Validation uses the activity context.
                    signature = signature == null ? "" : signature;
                    if(InputValidator.isValidSignature(activity, signature)){
                        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
                        request.setSigiture(signature);
                        if(user!=null){
                            // The local user is updated before the server confirms, so later binds
                            // already see the new text.
                            user.setSigniture(signature);
                        }
                        tipDialog.showLoading("修改中..");
                        submitUserInfo(request, null);
                    }
                }
                break;

            case "action_update_introduce":
                if(UserPrefs.isCurrentUser(this, uid)){
                    String introduce = intent.getStringExtra("tag_update_text_content");
                    introduce = introduce == null ? "" : introduce;
                    // Introductions go through the long-signature validator, not the one used for
                    // signatures.
                    if(InputValidator.isValidLongSignature(activity, introduce)){
                        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
                        request.setUserRemark(introduce);

                        if(user != null){
                            user.setUserRemark(introduce);
                        }
                        tipDialog.showLoading("修改中..");
                        submitUserInfo(request, null);
                    }
                }
                break;

        }
    }

    /**
     * Registers exactly the three actions handled in onBroadcastReceived; returning true asks the
     * base class to register the receiver.
     */
    @Override
    protected boolean shouldRegisterReceiver(final IntentFilter filter) {
        filter.addAction("action_update_signature");
        filter.addAction("action_update_introduce");
        filter.addAction("action_user_tag_change");

        return true;
    }

    /**
     * Routes the clicks set up in initListeners. Edit actions set editType first and then open a
     * picker or editor, because the later steps read it.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.wallpaper_iv:
            case R.id.edit_wallpaper_btn:
                // 修改背景图(只有自己才能修改)
                if (UserPrefs.isCurrentUser(this, uid)) {
                    editType = EDIT_WALLPAPER_TYPE;
                    showImageSourceDialog();
                }
                break;
            case R.id.avatar_iv:
                // 修改头像(同样只有自己才能修改)
                if (UserPrefs.isCurrentUser(this, uid)) {
                    editType = EDIT_AVATAR_TYPE;
                    // 点击头像修改头像
                    showImageSourceDialog();
                } else {
                    // Other users' avatars open in the picture viewer, but only when an avatar
                    // exists. The on-screen bounds of the avatar view are passed as the rectangle
                    // for the viewer.
                    if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                        final int[] location = new int[2];
                        avatarIv.getLocationOnScreen(location);

                        final ImageModel model = new ImageModel();
                        model.setThumbnaiUrl(ViewHelper.toAvatarUrl(user.getAvatar()));
                        model.setUrl(user.getAvatar());
                        ShowPicsActivity.startWithModel(this, model, new Rect(location[0], location[1], location[0] + avatarIv.getWidth(),
                                location[1] + avatarIv.getHeight()));
                    }
                }

                break;
            case R.id.bind_phone_btn:
                // Binding starts only when no phone is stored in prefs, so a user with a phone
                // number can't start it again from here.
                final String phone = UserPrefs.getString(activity, "pref_phone");
                if (TextUtils.isEmpty(phone)) {
                    RegisterStepOneActivity.start(activity, RegisterStepOneActivity.TYPE_BIND_PHONE);
                }
                break;
            case R.id.edit_sign_btn:
                if (user != null) {
                    StatEvents.logEvent(this, "click_main_profiles_edit_signture_210");
                    // 修改签名
                    editType = EDIT_SIGNATURE_TYPE;
                    // The edited text returns through the action_update_signature broadcast,
                    // handled in onBroadcastReceived.
                    UpdateTextContentActivity.start(activity, UpdateTextContentActivity.TYPE_SIGNATURE, user.getSigniture(), "修改我的签名");
                }
                break;
            case R.id.intr_layout:
                if (user != null) {
                    StatEvents.logEvent(this, "click_main_profiles_edit_introduce_220");
                    // 修改介绍
                    editType = EDIT_REMARK_TYPE;
                    UpdateTextContentActivity.start(activity, UpdateTextContentActivity.TYPE_INTRODUCE, user.getUserRemark(), "修改我的介绍");
                }
                break;
            case R.id.edit_markets_layout:
                StatEvents.logEventWithLabel(activity, "click_edit_market_210", "详细资料");
                break;
            case R.id.edit_tags_layout:
                StatEvents.logEvent(this, "click_profiles_edit_tags_210");
                // Starts from the tags stored in prefs rather than user.getTags(); updated tags
                // are picked up when action_user_tag_change arrives.
                EditTagActivity.start(this, UserPrefs.getString(this, "pref_tags"));
                break;
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the pick, camera and crop results to reach PhotoTaker and,
        // through it, photoCallback.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

}
