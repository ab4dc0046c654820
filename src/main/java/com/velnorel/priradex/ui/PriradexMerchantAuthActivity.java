/*
 * Collects a merchant's phone, SMS code, ID number and ID photo, plus at least one payout account
 * (channel 1 or channel 3), and submits them as a merchant application. loadData prefills the form
 * from the user's existing Merchant record. A cropped photo sets localIdPhotoPath and clears
 * idCardFrontUrl. On submit, validateInput copies the fields into the string members, and
 * uploadIdPhoto runs only when no remote URL is held. submitApply then merges the input into the
 * existing identification and payments and calls applyMerchant. Submit is disabled while a request
 * runs and enabled again on failure.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.ui.vcode.SmsVCodeController;
import com.velnorel.base.ui.vcode.VCodeController;
import com.velnorel.base.ui.vcode.VCodeView;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.request.MerchantIdentificationRequest;

import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.VolleyError;
import app.prefs.UserPrefs;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.DisplayOptionsFactory;
import app.util.ImageUploader;
import app.util.InputValidator;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.PhotoTaker;
import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PriradexMerchantAuthActivity extends SwipeBackActivity {
	/**
	 * Snapshot of the form filled by validateInput; submitApply reads these, not the EditTexts, so
	 * validateInput must run first. idCardFrontUrl is instead set from the loaded merchant or an
	 * upload, and cleared by a new crop.
	 */
	private String phone, vcode, idCard, idCardFrontUrl, alipayAccount;
	private String alipayNickname, bankName, bankAddress, bankAccountName, bankCardNo;
	private View submitBtn;
	private ScrollView scrollView;
	private EditText phoneEt, idNoEt, alipayAccountEt, alipayNicknameEt, openingBankEt, bankOpeningAddressEt,
			bankAccountNameEt, bankCardNoEt;
	private ImageView idPhotoIv;
	private View uploadIdPhotoBtn;
	private VCodeView vCodeView;
	private SmsVCodeController vCodeController;
	private TextView descTv;
	private BottomButtonDialog photoDialog;
	/**
	 * Must exist before initListeners sets its crop callback and before onActivityResult forwards
	 * results to it.
	 */
	private PhotoTaker imagePicker;
	private Handler handler = new Handler();
	/**
	 * Existing record from pullMerchantByUserId; it stays null until that loads, in which case
	 * submitApply builds a new Merchant.
	 */
	private Merchant merchant;
	/**
	 * Path of the latest cropped ID photo; when set, it is uploaded on submit and shown in the
	 * preview instead of the remote URL.
	 */
	private String localIdPhotoPath;

	public static void start(Context context) {
		IntentThrottle.startActivity(context, new Intent(context, PriradexMerchantAuthActivity.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.priradex_activity_auth;
	}

	@Override
	protected boolean shouldInit() {
		imagePicker = new PhotoTaker(this);
		imagePicker.setCropSize(1200, 800);
		return true;
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "applying_for_certification")));
		setupBackNavigation();
	}

	@Override
	protected void initView() {
		descTv = (TextView) findViewByName("desc_tv");
		submitBtn = findViewByName("sure_btn");
		scrollView = (ScrollView) findViewByName("mScrollView");
		phoneEt = (EditText) findViewByName("phone_et");
		vCodeView = (VCodeView) findViewByName("vCodeView");
		idNoEt = (EditText) findViewByName("id_no_et");
		alipayAccountEt = (EditText) findViewByName("zfb_account_et");
		alipayNicknameEt = (EditText) findViewByName("zfb_nickname_et");
		openingBankEt = (EditText) findViewByName("opening_bank_et");
		bankOpeningAddressEt = (EditText) findViewByName("bank_opening_address_et");
		bankAccountNameEt = (EditText) findViewByName("bank_account_name_et");
		bankCardNoEt = (EditText) findViewByName("bank_card_no_et");
		idPhotoIv = (ImageView) findViewByName("id_photo_iv");
		uploadIdPhotoBtn = findViewByName("upload_id_photo_btn");

		// The stored phone prefills the field with the cursor at its end; fillMerchantInfo may
		// overwrite it later.
		phone = UserPrefs.getString(this, "pref_phone");
		if (!TextUtils.isEmpty(phone)) {
			phoneEt.setText(phone);
			phoneEt.setSelection(phoneEt.getText().toString().length());
		}
		// The provider reads the field at the moment a code is requested, so a phone edited after
		// setup is the one used.
		vCodeController = new SmsVCodeController(this, vCodeView, new VCodeController.PhoneProvider() {
			@Override
			public String getPhone() {
				return phoneEt.getText().toString().trim();
			}
		}, 4);
		vCodeView.setVCodeController(vCodeController);
	}

	@Override
	protected void initListeners() {
		submitBtn.setOnClickListener(this);
		uploadIdPhotoBtn.setOnClickListener(this);
		idPhotoIv.setOnClickListener(this);

		// Runs once, on the first draw when the button has a measured height, and then removes
		// itself. The scroll view gets bottom padding equal to the button height plus its margins,
		// for example 48 + 8 + 8 = 64 px, so the last fields can scroll above the button. The cast
		// needs the button's parent to be a RelativeLayout.
		submitBtn.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				submitBtn.getViewTreeObserver().removeOnPreDrawListener(this);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) submitBtn.getLayoutParams();
				scrollView.setPadding(0, 0, 0, layoutParams.topMargin + submitBtn.getHeight() + layoutParams.bottomMargin);
				scrollView.setClipToPadding(false);
				return true;
			}
		});

		imagePicker.setCropCallback(new PhotoTaker.CropResultListener() {
			@Override
			public boolean onCropResult(String cropFilePath, Uri uri) {
				// The crop is decoded at full size for the preview. Clearing idCardFrontUrl makes
				// the next submit upload this file instead of reusing the old remote image.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(cropFilePath, bitmapOptions);
				idPhotoIv.setImageBitmap(bitmap);
				localIdPhotoPath = cropFilePath;
				idCardFrontUrl = null;
				return true;
			}
		});
	}

	@Override
	protected void loadData() {
		// The description and the merchant record load independently, so either can arrive first.
		StoreApi2.pullMerchantApplicationDesc(this, 0, "network_else_cache", new ResponseCallback<DataResponse<String>>() {
			@Override
			protected void onSuccess(DataResponse<String> resp) {
				if (resp.success()) {
					String desc = resp.getData();
					ViewUtils.setTextOrHide(descTv, desc);
				}
			}
		});
		StoreApi2.pullMerchantByUserId(this, UserPrefs.getUserId(this), null, new ResponseCallback<DataResponse<Merchant>>() {
			@Override
			protected void onSuccess(DataResponse<Merchant> resp) {
				if (resp.success()) {
					merchant = resp.getData();
					fillMerchantInfo();
				}
			}
		});
	}

	/**
	 * The last HOST_STOCK_SERVICE identification sets the remote photo URL and the preview.
	 * Channel 1 payments fill the alipay fields and channel 3 the bank fields, each only while its
	 * first field is empty, so the first payment of a channel normally wins; other channels are
	 * ignored. Example: payments of channels 3, 1, 3 fill the bank fields from the first entry and
	 * the alipay fields from the second.
	 */
	private void fillMerchantInfo() {
		if (merchant != null) {
			phoneEt.setText(merchant.getMerchantMobile());
			phoneEt.setSelection(phoneEt.getText().length());
			idNoEt.setText(merchant.getMerchantIdCard());
			idNoEt.setSelection(idNoEt.getText().length());
			List<Identification> idList = merchant.getIdentifications();
			if (!CollectionUtils.isEmpty(idList)) {
				for (int i = 0; i < idList.size(); i++) {
					if (idList.get(i).getIdentifyService() == Identification.Service.HOST_STOCK_SERVICE) {
						idCardFrontUrl = idList.get(i).getIdCardFront();
						ImageLoader.getInstance().displayImage(idList.get(i).getIdCardFront(), idPhotoIv, DisplayOptionsFactory.roundOptions());
					}
				}
			}
			List<Payment> paymentList = merchant.getPayments();
			if (!CollectionUtils.isEmpty(paymentList)) {
				for (int i = 0; i < paymentList.size(); i++) {
					Payment payment = paymentList.get(i);
					if (IntegerUtils.intOrZero(payment.getPaymentChannel()) == 1) {
						if (TextUtils.isEmpty(alipayAccountEt.getText())) {
							alipayAccountEt.setText(payment.getCardNumber());
							alipayNicknameEt.setText(payment.getAccountName());
						}
					} else if (IntegerUtils.intOrZero(payment.getPaymentChannel()) == 3) {
						if (TextUtils.isEmpty(openingBankEt.getText())) {
							openingBankEt.setText(payment.getChannelName());
							bankOpeningAddressEt.setText(payment.getChannelAddress());
							bankAccountNameEt.setText(payment.getAccountName());
							bankCardNoEt.setText(payment.getCardNumber());
						}
					}
				}
			}
		}
	}

	/**
	 * Disables submit so a second tap cannot start another upload. The returned URL is kept, so a
	 * retry after a failed application skips the upload; on an upload error submit is enabled
	 * again.
	 */
	private void uploadIdPhoto() {
		tipDialog.showLoading("提交申请中..");
		submitBtn.setEnabled(false);
		new ImageUploader().upload(this, localIdPhotoPath, "idcard", new ImageUploader.UploadCallback() {
			@Override
			public void onSuccess(String remoteUrl) {
				idCardFrontUrl = remoteUrl;
				submitApply();
			}

			@Override
			public void onError() {
				tipDialog.showFail("上传身份证图片失败");
				submitBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Goes straight to submitApply when a remote photo URL is already held, and otherwise
		// uploads the local photo first; validateInput has ensured one of the two exists.
		if (v == submitBtn) {
			if (validateInput()) {
				// upload photo first if necessary
				if (!TextUtils.isEmpty(idCardFrontUrl)) {
					tipDialog.showLoading("提交申请中..");
					submitBtn.setEnabled(false);
					submitApply();
				} else {
					uploadIdPhoto();
				}
			}
		} else if (v == uploadIdPhotoBtn) {
			showPhotoDialog();
		} else if (v == idPhotoIv) {
			if (!TextUtils.isEmpty(localIdPhotoPath) || !TextUtils.isEmpty(idCardFrontUrl)) {
				ImageModel model = new ImageModel();
				if (!TextUtils.isEmpty(localIdPhotoPath)) {
					model.setUrl("file://" + localIdPhotoPath);
				} else {
					model.setUrl(idCardFrontUrl);
				}
				ShowPicsActivity.startWithModel(activity, model, null);
			}
		}
	}

	/**
	 * The dialog is built on first use and then reused. Position 0 takes a photo and position 1
	 * picks one; either way the dialog is dismissed.
	 */
	public void showPhotoDialog() {
		if (photoDialog != null) {
			photoDialog.show();
		} else {
			ArrayList<SlideFromBottomDialogButtonModel> models = new ArrayList<SlideFromBottomDialogButtonModel>();
			SlideFromBottomDialogButtonModel model1 = new SlideFromBottomDialogButtonModel();
			model1.setText("立即拍照");
			SlideFromBottomDialogButtonModel model2 = new SlideFromBottomDialogButtonModel();
			model2.setText("相册导入");
			models.add(model1);
			models.add(model2);
			photoDialog = new BottomButtonDialog(this, "上传身份证正面照片",
					ResourceUtil.getColorResource(activity, "common_desc"),
					models);
			photoDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {

				@Override
				public void onClickPb(int position) {
					switch (position) {
					case 0:
						imagePicker.takePhoto();
						break;
					case 1:
						imagePicker.pickPhoto();
						break;
					default:
						break;
					}
					photoDialog.dismiss();
				}
			});
			photoDialog.show();
		}
	}

	/**
	 * Builds on the loaded merchant when there is one, so its other data and existing payments go
	 * back with the changes. The last HOST_STOCK_SERVICE identification is reused, or a new one is
	 * created. paymentList is the merchant's own list when present, so the updates below change it
	 * in place.
	 */
	private void submitApply() {
		MerchantIdentificationRequest request = new MerchantIdentificationRequest();
		List<Payment> paymentList = null;
		Identification identification = null;
		if (merchant != null) {
			if (merchant.getIdentifications() != null) {
				for (int i = 0; i < merchant.getIdentifications().size(); i++) {
					if (merchant.getIdentifications().get(i).getIdentifyService() == Identification.Service.HOST_STOCK_SERVICE) {
						identification = merchant.getIdentifications().get(i);
					}
				}
			}
			if (identification == null) {
				identification = new Identification();
				identification.setIdentifyService(Identification.Service.HOST_STOCK_SERVICE);
			}
			if (merchant.getPayments() != null) {
				paymentList = merchant.getPayments();
			} else {
				paymentList = new ArrayList<Payment>();
			}
		} else {
			merchant = new Merchant();
			identification = new Identification();
			identification.setIdentifyService(Identification.Service.HOST_STOCK_SERVICE);
			paymentList = new ArrayList<Payment>();
		}
		identification.setIdCard(idCard);
		identification.setIdCardFront(idCardFrontUrl);
		request.setIdentification(identification);

		merchant.setMerchantIdCard(idCard);
		merchant.setMerchantMobile(phone);
		// The merchant name prefers the bank account holder, then the alipay nickname; with both
		// empty the existing name is kept.
		if (!TextUtils.isEmpty(bankAccountName)) {
			merchant.setMerchantName(bankAccountName);
		} else if (!TextUtils.isEmpty(alipayNickname)) {
			merchant.setMerchantName(alipayNickname);
		}
		request.setMerchant(merchant);

		// Updates the last existing channel 1 payment, or appends a new one when none exists; the
		// reference comparison with newAlipay tells which case applied. Example: a list holding
		// only a channel 3 payment gets a second entry for channel 1.
		if (isNotEmpty(alipayAccount) && isNotEmpty(alipayNickname)) {
			Payment newAlipay = new Payment();
			Payment alipay = newAlipay;
			for (int i = 0; i < paymentList.size(); i++) {
				if (IntegerUtils.intOrZero(paymentList.get(i).getPaymentChannel()) == 1) {
					alipay = paymentList.get(i);
				}
			}
			alipay.setCardNumber(alipayAccount);
			alipay.setAccountName(alipayNickname);
			alipay.setOwnerName(alipayNickname);
			alipay.setChannelName("支付宝");
			alipay.setPaymentChannel(1);
			if (alipay == newAlipay) {
				paymentList.add(alipay);
			}
		}
		// Same merge for channel 3, applied only when all four bank fields are filled.
		if (isNotEmpty(bankCardNo) && isNotEmpty(bankAccountName) && isNotEmpty(bankName)
				&& isNotEmpty(bankAddress)) {
			Payment newBankCard = new Payment();
			Payment bankCard = newBankCard;
			for (int i = 0; i < paymentList.size(); i++) {
				if (IntegerUtils.intOrZero(paymentList.get(i).getPaymentChannel()) == 3) {
					bankCard = paymentList.get(i);
				}
			}
			bankCard.setCardNumber(bankCardNo);
			bankCard.setAccountName(bankAccountName);
			bankCard.setChannelName(bankName);
			bankCard.setChannelAddress(bankAddress);
			bankCard.setOwnerName(bankAccountName);
			bankCard.setPaymentChannel(3);
			if (bankCard == newBankCard) {
				paymentList.add(bankCard);
			}
		}
		request.setPayments(paymentList);
		request.setVCode(vcode);
		StoreApi2.applyMerchant(this, request, new ResponseCallback<Response>() {

			@Override
			protected void onSuccess(Response resp) {
				// On success the apply broadcast is sent, the stored priradex state is set to 2
				// and the screen finishes after a delay. A failure message keeps the form open
				// with submit enabled again.
				if (resp.success()) {
					tipDialog.showSuccess("提交申请成功");
					localBroadcastManager.sendBroadcast(new Intent(
							"action_apply_priradex_merchant"));
					UserPrefs.setInt(activity,
							"pref_priradex_state", 2);
					ActivityUtils.finishDelayed(activity);
				} else {
					tipDialog.showFail(resp.getMsg());
					submitBtn.setEnabled(true);
				}
			}

			// A network error only closes the loading dialog and enables submit again, so the user
			// can retry with the same input.
			@Override
			protected void onError(VolleyError error) {
				tipDialog.dismiss();
				submitBtn.setEnabled(true);
			}
		});
	}

	/**
	 * Copies every field into the snapshot members first, even when validation then fails. Phone,
	 * code and ID number are checked first by InputValidator. A photo, local or remote, is then
	 * required. At least one payout group must be complete, meaning both alipay fields or all four
	 * bank fields. Any failure returns false.
	 */
	private boolean validateInput() {
		boolean valid = false;
		phone = phoneEt.getText().toString().trim();
		vcode = vCodeView.getVcode();
		idCard = idNoEt.getText().toString().trim();
		alipayAccount = alipayAccountEt.getText().toString().trim();
		alipayNickname = alipayNicknameEt.getText().toString().trim();
		bankName = openingBankEt.getText().toString().trim();
		bankAddress = bankOpeningAddressEt.getText().toString().trim();
		bankAccountName = bankAccountNameEt.getText().toString().trim();
		bankCardNo = bankCardNoEt.getText().toString().trim();

		if (InputValidator.isValidPhone(this, phone)
				&& InputValidator.isValidContentLength(this, vcode, "验证码")
				&& InputValidator.isValidIdCard(this, idCard)) {
			if (TextUtils.isEmpty(localIdPhotoPath) && TextUtils.isEmpty(idCardFrontUrl)) {
				ToastUtil.showShortToast(this, "请上传身份证正面照片");
			} else if (isNotEmpty(alipayAccount) && isNotEmpty(alipayNickname)
					|| isNotEmpty(bankName) && isNotEmpty(bankAddress) && isNotEmpty(bankAccountName)
					&& isNotEmpty(bankCardNo)) {
				if (InputValidator.isValidContentLength(this, alipayAccount, "支付宝账号")
						&& InputValidator.isValidContentLength(this, alipayNickname, "支付宝昵称")
						&& InputValidator.isValidContentLength(this, bankName, "银行卡开户行")
						&& InputValidator.isValidContentLength(this, bankAddress, "银行卡开户地")
						&& InputValidator.isValidContentLength(this, bankAccountName, "银行卡户主姓名")
						&& InputValidator.isValidContentLength(this, bankCardNo, "银行卡号")) {
					valid = true;
				}
			} else {
				ToastUtil.showShortToast(this, "支付宝和银行卡必须填一种");
			}
		}
		return valid;
	}

	/**
	 * Null and empty strings both count as empty.
	 */
	public static boolean isNotEmpty(String str) {
		return !TextUtils.isEmpty(str);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets PhotoTaker handle the results of the photo requests it started.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}
}
