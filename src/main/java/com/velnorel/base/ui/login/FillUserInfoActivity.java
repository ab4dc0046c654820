/*
 * Collects a new user's profile (nickname, sex, avatar and chosen markets) after a phone
 * registration or a third-party login, then submits it as a registration request. The two launcher
 * methods put one of two request objects and a type flag into the intent; shouldInit reads them
 * back, pre-fills the form from a third-party request, and finishes the screen if the request it
 * needs is missing. Tapping the toolbar's done item runs a chain: local nickname validation, a
 * server availability check, checkInput, then submitRegister. submitRegister uploads a cropped
 * avatar first if there is one, then calls registerWithPhone or registerWithThirdParty. Both of
 * those read the market list that loadData fetched into marketModels, and on success they save the
 * token and user, send two local broadcasts and start the next screen.
 */
package com.velnorel.base.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.qiniu.android.storage.UploadManager;
import com.velnorel.base.model.BisMarketModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.LoginResult;
import com.zx.datamodels.user.request.RegisterRequest;
import com.zx.datamodels.user.request.ThirdPartyLoginRequest;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.ActivityUtils;
import app.util.ArrayUtils;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.ImageUploader;
import app.util.InputValidator;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.PhotoTaker;
import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.util.ViewHelper;

import app.dialog.BottomButtonDialog;

import api.ApiEndpoints;
import app.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class FillUserInfoActivity extends SwipeBackActivity {
    /**
     * Type flag stored in the intent under "extra_type"; shouldInit falls back to TYPE_PHONE_LOGIN
     * when the extra is absent.
     */
    private static final int TYPE_PHONE_LOGIN = 0;
    private static final int TYPE_THIRD_PARTY_LOGIN = 1;

    /**
     * Each launcher sets only one of these extras, matching the type flag, so the other request
     * field stays null for the life of the screen.
     */
    private static final String EXTRA_PHONE_LOGIN_REQUEST = "extra_phone_login_request";
    private static final String EXTRA_THIRD_PARTY_LOGIN_REQUEST = "extra_third_party_login_request";

    private int loginType;
    private RegisterRequest registerRequest;
    private ThirdPartyLoginRequest thirdPartyLoginRequest;

    private View headView;
    private View sexLayout;
    private TextView sexText;
    private EditText nickEdit;
    private RoundedImageView avatarView;
    private FlowLayout marketsContainer;
    private View cameraIcon;
    private AlertDialog sexDialog;

    private BottomButtonDialog avatarDialog;
    private UploadManager uploadManager;
    private PhotoTaker imagePicker;

    private DisplayImageOptions imageOptions;
    private LayoutInflater layoutInflater;

    /**
     * Path of the latest cropped image. When it is set, submitRegister uploads this file before
     * registering, and the returned key replaces avatarUrl.
     */
    private String localAvatarPath;
    /**
     * Remote avatar value: seeded from a third-party request, cleared by a new crop, and set to
     * the upload key after a successful upload. In the phone flow it stays null unless an avatar
     * was uploaded.
     */
    private String avatarUrl;
    private String nickname;
    /**
     * sexLabels and sexValues are parallel arrays, so the first label pairs with "M" and the
     * second with "F". The default "U" has no entry in sexValues, so no label is shown and nothing
     * is preselected in the chooser.
     */
    private String[] sexLabels = {"男", "女"};
    private String[] sexValues = {"M", "F"};
    private String sex = "U";

    /**
     * One model per market from the server, each with its own selection flag. It stays null until
     * a successful market response arrives.
     */
    private List<BisMarketModel> marketModels;

    /**
     * The request is read back with getSerializableExtra in shouldInit, so it travels through the
     * intent as a Serializable.
     */
    public static void startForPhoneRegister(Context context, RegisterRequest registerRequest){
        Intent intent = new Intent(context, FillUserInfoActivity.class);
        intent.putExtra(EXTRA_PHONE_LOGIN_REQUEST, registerRequest);
        intent.putExtra("extra_type", TYPE_PHONE_LOGIN);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startForThirdPartyLogin(Context context, ThirdPartyLoginRequest thirdPartyLoginRequest){
        Intent intent = new Intent(context, FillUserInfoActivity.class);
        intent.putExtra(EXTRA_THIRD_PARTY_LOGIN_REQUEST, thirdPartyLoginRequest);
        intent.putExtra("extra_type", TYPE_THIRD_PARTY_LOGIN);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_activity_fill_userinfo");
    }

    @Override
    protected boolean shouldInit() {
        loginType = getIntent().getIntExtra("extra_type", TYPE_PHONE_LOGIN);
        registerRequest = (RegisterRequest) getIntent().getSerializableExtra(EXTRA_PHONE_LOGIN_REQUEST);
        thirdPartyLoginRequest = (ThirdPartyLoginRequest) getIntent().getSerializableExtra(EXTRA_THIRD_PARTY_LOGIN_REQUEST);
        uploadManager = new UploadManager();
        if (loginType == TYPE_THIRD_PARTY_LOGIN) {
            if (thirdPartyLoginRequest == null) {
                ToastUtil.showShortToast(this, "请尝试重新注册");
                finish();
                return false;
            }
            avatarUrl = thirdPartyLoginRequest.getAvatarUrl();
            nickname = thirdPartyLoginRequest.getUserName();
            // The third-party sex value replaces the default. Any value other than "M" or "F"
            // leaves the sex label empty in initView.
            sex = thirdPartyLoginRequest.getSex();
        } else {
            if (registerRequest == null) {
                ToastUtil.showShortToast(this, "请尝试重新注册");
                finish();
                return false;
            }
        }

        imageOptions = DisplayOptionsFactory.genericAvatarOptions(this);
        layoutInflater = LayoutInflater.from(this);
        imagePicker = new PhotoTaker(this);
        return true;
    }

    @Override
    protected void initToolbar() {
        getToolbar().setTitle("完善资料");
        setupBackNavigation();
        // The item is added with id 1, and the listener checks that id again before acting.
        getToolbar().addMenuItem(0, 1, 1, "完成").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    // The nickname is first checked locally, then asynchronously on the server.
                    // Only when the server accepts it does checkInput run again and submission
                    // start. Returning false leaves the menu event unconsumed.
                    nickname = nickEdit.getText().toString().trim();
                    if (InputValidator.isValidNickname(activity, nickname)) {
                        checkNickname(nickname, new CheckPassedListener() {
                            @Override
                            public void onPassed() {
                                if(checkInput()){
                                    submitRegister();
                                }
                            }
                        });
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        headView = findViewByName("filluser_head");
        sexLayout = findViewByName("filluser_sex_layout");
        sexText = (TextView) findViewByName("filluser_sex_tv");
        nickEdit = (EditText) findViewByName("filluser_nick_tv");
        avatarView = (RoundedImageView) findViewByName("filluser_avatar_iv");
        marketsContainer = (FlowLayout) findViewByName("markets_container");
        cameraIcon = findViewByName("camera_icon");

        // Looks up the stored code's position in sexValues and shows the label at the same index.
        // Example: "F" gives index 1, which shows the second label.
        int sexIndex = ArrayUtils.indexOf(sexValues, sex);
        if (sexIndex != -1) {
            if (sexLabels.length > (sexIndex)) {
                sexText.setText(sexLabels[sexIndex]);
            }
        }

        if (!TextUtils.isEmpty(nickname)) {
            nickEdit.setText(nickname);
        }
        // When an avatar URL exists it is shown and the camera hint is hidden; otherwise the hint
        // invites the user to pick a photo.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, DisplayOptionsFactory.genericAvatarOptions(this));
            cameraIcon.setVisibility(View.GONE);
        } else {
            cameraIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        headView.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        imagePicker.setCropCallback(new PhotoTaker.CropResultListener() {
            @Override
            public boolean onCropResult(String path, Uri contentUri) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                avatarView.setImageBitmap(bitmap);
                cameraIcon.setVisibility(View.GONE);
                localAvatarPath = path;
                avatarUrl = null;
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        getMarketsList();
    }

    @Override
    public void onClick(View v) {
        if (v == sexLayout) {
            int sexIndex = -1;
            try {
                // If the lookup throws, sexIndex stays -1, and the single-choice list then opens
                // with no item checked.
                sexIndex = ArrayUtils.indexOf(sexValues, sex);
            } catch (Exception e) {
            }
            sexDialog = DialogFactory.newAlertDialogBuilder(this).setTitle("选择性别").setSingleChoiceItems(sexLabels, sexIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes both parallel arrays, so the stored code and the visible label
                    // stay in step. The dialog closes after one tap.
                    sex = sexValues[which];
                    sexText.setText(sexLabels[which]);
                    dialog.cancel();
                }
            }).setNegativeButton("取消", null).create();
            sexDialog.show();
        } else{ //avatar
            showAvatarPicker();
        }
    }

    private boolean checkInput() {
        // This runs only after the server check returns, so it reads the field again and validates
        // what is on screen now. It also requires a market selection in marketModels.
        nickname = nickEdit.getText().toString().trim();
        return (InputValidator.isValidNickname(this, nickname) && InputValidator.hasSelection(this, marketModels));
    }


    /**
     * A cropped avatar is uploaded first. The uploaded key replaces avatarUrl before either
     * registration request is built from it.
     */
    private void submitRegister() {
        // The loading dialog stays up until an upload failure or a register callback replaces it
        // or hides it.
        tipDialog.showLoading("注册中..");
        if (TextUtils.isEmpty(localAvatarPath)) {
            if (loginType == TYPE_PHONE_LOGIN) {
                registerWithPhone();
            } else {
                registerWithThirdParty();
            }
            return;
        }
        // The upload runs under the "avatar" tag. On failure localAvatarPath is kept, so the next
        // done tap tries the upload again.
        new ImageUploader().upload(this, localAvatarPath, "avatar", new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String key) {
                avatarUrl = key;
                if (loginType == TYPE_PHONE_LOGIN) {
                    registerWithPhone();
                } else {
                    registerWithThirdParty();
                }
            }
            @Override
            public void onError() {
                tipDialog.showFail("上传头像失败");
            }
        });
    }

    private void getMarketsList() {
        // The "cache_else_network" policy string is passed to the endpoint unchanged.
        ApiEndpoints.pullMarkets(this, "cache_else_network", new ResponseCallback<DataResponse<List<Market>>>() {
            @Override
            protected void onSuccess(DataResponse<List<Market>> dataResponse) {
                // On a failed response marketModels keeps its earlier value, which may still be
                // null.
                if (!dataResponse.success()) {
                    ToastUtil.showShortToast(activity, dataResponse.getMsg());
                } else {
                    List<Market> markets = dataResponse.getData();
                    // A fresh list replaces the old one on each successful response. Each market
                    // is wrapped in a MarketPriceHD inside a BisMarketModel and starts selected
                    // when ViewHelper.isPopular accepts its popular flag. Null data gives an empty
                    // list, and showMarkets then clears the container.
                    marketModels = new ArrayList<>();
                    if (markets != null) {
                        for (int i = 0; i < markets.size(); i++) {
                            BisMarketModel model = new BisMarketModel();
                            MarketPriceHD marketPriceHD = new MarketPriceHD();
                            marketPriceHD.setMarketInfo(markets.get(i));
                            model.setMarketPriceHD(marketPriceHD);
                            model.setIsSelected(ViewHelper.isPopular(markets.get(i).getPopularFlag()));
                            marketModels.add(model);
                        }
                    }
                    showMarkets();
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                super.onError(apiError);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
        });
    }

    public void registerWithThirdParty() {
        // Builds a comma-separated list of selected market ids, adding a comma only once the
        // builder is non-empty. Example: selected ids 3 and 7 give "3,7". A null id is written
        // through formatIntegerOrZero.
        StringBuilder selectedMarkets = new StringBuilder();
        for (int i = 0; i < marketModels.size(); i++) {
            if (marketModels.get(i).isSelected()) {
                if (!TextUtils.isEmpty(selectedMarkets)) {
                    selectedMarkets.append(",");
                }
                selectedMarkets.append(IntegerUtils.formatIntegerOrZero(marketModels.get(i).getMarketPriceHD().getMarketInfo().getMarketId()));
            }
        }
        // Form values overwrite the ones the request arrived with, including the avatar, which
        // becomes the upload key if a new photo was cropped.
        thirdPartyLoginRequest.setAvatarUrl(avatarUrl);
        thirdPartyLoginRequest.setSex(sex);
        thirdPartyLoginRequest.setUserName(nickname);
        thirdPartyLoginRequest.setExchangesSeq(selectedMarkets.toString());

        ApiEndpoints.registerThirdParty(this, thirdPartyLoginRequest, new ResponseCallback<DataResponse<LoginResult>>() {
            @Override
            public void onSuccess(DataResponse<LoginResult> r) {
                if (r.success()) {
                    // A success flag alone is not enough, because the user object is needed to
                    // save the token and the profile.
                    if (r.getData() == null || r.getData().getBizUser() == null || r.getData().getBizUser().getUser() == null) {
                        tipDialog.showFail("注册失败");
                        return;
                    }
                    String rongToken = r.getData().getBizUser().getUser().getRongtoken();
                    // The session token is saved together with the user's rongtoken, and then the
                    // user itself is saved.
                    UserPrefs.saveToken(activity, r.getData().getToken(), rongToken);
                    UserPrefs.saveUser(activity, r.getData().getBizUser().getUser());

                    tipDialog.showSuccess("注册成功");

                    // The finish broadcast carries the registration tag so that receivers can
                    // close registration-flow screens. The second broadcast announces a login
                    // marked as a registration, and then the next screen is started by the action
                    // name held in the string resource.
                    Intent intent = new Intent("action_finish_activity");
                    intent.putExtra("bundle_finish_tag", "tag_finish_for_register");
                    localBroadcastManager.sendBroadcast(intent);

                    Intent loginSuccessIntent = new Intent("action_login_success");
                    loginSuccessIntent.putExtra("is_register", true);
                    localBroadcastManager.sendBroadcast(loginSuccessIntent);
                    ActivityUtils.startActivityDelayed(activity, new Intent(getString(ResourceUtil.getStringResource(activity, "base_action_RecommendedUserActivity"))), true);

                } else {
                    tipDialog.showFail(r.getMsg());
                }
            }

            @Override
            public void onError(VolleyError apiError) {
                // A network error only hides the loading dialog and shows no message.
                tipDialog.hide();
            }
        });

    }


    private void showMarkets() {
        // Clearing first keeps repeated market loads from adding duplicate rows.
        marketsContainer.removeAllViews();
        if (!CollectionUtils.isEmpty(marketModels)) {
            for (int i = 0; i < marketModels.size(); i++) {
                addMarketView(marketModels.get(i));
            }
        }
    }

    private void addMarketView(final BisMarketModel model) {
        // Each row is inflated without a parent and then added to the flow layout.
        View view = layoutInflater.inflate(ResourceUtil.getLayoutResource(activity, "app_row_market_simple_item"), null);
        final TextView nameView = (TextView) view.findViewById(ResourceUtil.getIdResource(activity, "market_name"));
        nameView.setText(model.getMarketPriceHD().getMarketInfo().getShortName());
        marketsContainer.addView(view);
        nameView.setSelected(model.isSelected());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the selected markets on every tap so that the last selected one cannot be
                // turned off. Example: if one market is selected and the user taps it, the toast
                // shows instead of a toggle.
                int selectedCount = 0;
                for (int i=0; i<marketModels.size(); i++) {
                    if (marketModels.get(i).isSelected())
                        selectedCount++;
                }

                if (selectedCount == 1 && model.isSelected()) {
                    ToastUtil.showShortToast(activity, "至少选择一个版块");
                } else {
                    nameView.setSelected(!model.isSelected());
                    // The view's selected state and the model flag flip together, so the screen
                    // matches the flags the register methods read.
                    model.setIsSelected(model.isSelected() ? false : true);
                }
            }
        });
    }

    private void registerWithPhone() {
        // Builds the same comma-separated id list as registerWithThirdParty.
        StringBuilder selectedMarkets = new StringBuilder();
        for (int i = 0; i < marketModels.size(); i++) {
            if (marketModels.get(i).isSelected()) {
                if (!TextUtils.isEmpty(selectedMarkets)) {
                    selectedMarkets.append(",");
                }
                selectedMarkets.append(IntegerUtils.formatIntegerOrZero(marketModels.get(i).getMarketPriceHD().getMarketInfo().getMarketId()));
            }
        }
        registerRequest.setAvatarUrl(avatarUrl);
        registerRequest.setUserName(nickname);
        registerRequest.setSex(sex);
        registerRequest.setExchangesSeq(selectedMarkets.toString());


        ApiEndpoints.registerByPhone(this, registerRequest, new ResponseCallback<DataResponse<LoginResult>>() {
            @Override
            protected void onSuccess(DataResponse<LoginResult> r) {
                if (r.success()) {
                    // The same null checks as the third-party flow guard the token and user saves
                    // below.
                    if (r.getData() == null || r.getData().getBizUser() == null || r.getData().getBizUser().getUser() == null) {
                        tipDialog.showFail("注册失败");
                        return;
                    }
                    BizUser bizUser = r.getData().getBizUser();
                    String rongToken = bizUser.getUser().getRongtoken();
                    UserPrefs.saveToken(activity, r.getData().getToken(), rongToken);
                    UserPrefs.saveUser(activity, bizUser.getUser());

                    tipDialog.showSuccess("注册成功");

                    Intent intent = new Intent("action_finish_activity");
                    intent.putExtra("bundle_finish_tag", "tag_finish_for_register");
                    localBroadcastManager.sendBroadcast(intent);

                    Intent loginSuccessIntent = new Intent("action_login_success");
                    loginSuccessIntent.putExtra("is_register", true);
                    localBroadcastManager.sendBroadcast(loginSuccessIntent);
                    ActivityUtils.startActivityDelayed(activity, new Intent(getString(ResourceUtil.getStringResource(activity, "base_action_RecommendedUserActivity"))), true);

                } else {
                    tipDialog.showFail(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                tipDialog.hide();
            }
        });
    }

    private void checkNickname(String nickname, final CheckPassedListener listener) {
        // On server success the listener runs if it is non-null; a rejection shows the server's
        // message, and a network error shows the network toast.
        ApiEndpoints.checkUsernameAvailable(this, nickname, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    if (listener != null) {
                        listener.onPassed();
                    }
                } else {
                    ToastUtil.showShortToast(activity, r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                ToastUtil.showNetworkErrorToast(activity);
            }
        });
    }

    public void showAvatarPicker() {
        // The dialog is built once and shown again on later taps.
        if(avatarDialog != null){
            avatarDialog.show();
            return;
        }

        ArrayList<SlideFromBottomDialogButtonModel> list = new ArrayList<>();
        SlideFromBottomDialogButtonModel m1 = new SlideFromBottomDialogButtonModel();
        m1.setText("立即拍照");
        SlideFromBottomDialogButtonModel m2 = new SlideFromBottomDialogButtonModel();
        m2.setText("相册导入");
        list.add(m1);
        list.add(m2);
        avatarDialog = new BottomButtonDialog(this, "修改头像",
                ResourceUtil.getColorResource(activity, "common_desc"), list);
        avatarDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(int position) {
                // Position 0 takes a photo and 1 picks one from the gallery, and the dialog is
                // dismissed after either. The result comes back through onActivityResult to the
                // picker, which calls the crop callback set in initListeners.
                switch (position) {
                    case 0: //take photo
                        imagePicker.takePhoto();
                        break;
                    case 1:
                        imagePicker.pickPhoto();
                        break;
                }
                avatarDialog.dismiss();
            }
        });
        avatarDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the picker, which drives the camera, gallery and crop
        // steps.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Run only when the server accepts the nickname; checkNickname skips it when it is null.
     */
    public interface CheckPassedListener {
        void onPassed();
    }
}
