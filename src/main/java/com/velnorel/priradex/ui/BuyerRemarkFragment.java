/*
 * Lets a buyer write a text remark with up to nine pictures for one order, or shows a saved remark
 * read-only. The order id and open mode come from the arguments; in read-only mode initData pulls
 * the order and fillOrder fills the text field and the draggable picture grid. In edit mode the
 * grid ends with an ignored placeholder that opens the photo picker, and onPhotosResult rebuilds
 * the grid from the picker's result. Submitting uploads the picture paths with ImageUploader,
 * keeps the returned string in remarkPictures, then submitRemark saves the order and closes the
 * activity. URLs loaded into the grid are also added to the static PhotoSelection.selectedPhotos,
 * which onDestroy clears.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.photo.ui.SendPicAdapter;
import app.store.StoreApi2;
import app.util.DisplayOptionsFactory;
import app.util.ImageUploader;
import app.util.PhotoSelection;
import app.util.ToastUtil;
import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SendPicModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.photo.PhotoPreviewActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;

import com.nostra13.universalimageloader.core.ImageLoader;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 买家备注
 */
public class BuyerRemarkFragment extends DragSortFragment<SendPicModel> {

    /**
     * Request code used for both the picker started after the permission check and
     * PhotoPreviewActivity; onPhotosResult ignores results that carry any other code.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 100;

    /**
     * Compared only with 0 and 1. findViews treats every value except 0 as read-only, while
     * initData loads the order only for 1.
     */
    private int openMode;

    /**
     * Read from the arguments; used to pull the order detail and as the id of the order sent on
     * save.
     */
    private long orderId;

    private BizOrder bizOrder;

    /**
     * Filled by ViewInjector.injectViews in findViews from the resource names given here; they
     * stay null before that call.
     */
    @ViewInject("priradex_order_refund_reason_tv")
    private EditText remarkEdit;
    @ViewInject("priradex_order_detail_pay_button")
    private TextView submitButton;
    @ViewInject("priradex_remark_upload")
    private TextView uploadButton;
    @ViewInject("priradex_remark_upload_desc")
    private TextView uploadDescView;


    /**
     * Posts the delayed broadcast and finish after a successful save.
     */
    private Handler handler = new Handler();
    private SendPicAdapter picAdapter;
    /**
     * Limit passed to the picker and the preview. It is also the size at which
     * addAddButtonIfNeeded stops appending the placeholder.
     */
    private int maxPicCount = 9;


    /**
     * Keeping the values in the arguments bundle lets Android restore them when it recreates the
     * fragment; shouldLoadContent reads them back under the same keys.
     */
    public static BuyerRemarkFragment newInstance(long orderId, int openMode) {
        BuyerRemarkFragment fragment = new BuyerRemarkFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_order_id", orderId);
        bundle.putInt("extra_open_mode", openMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        // Without arguments both fields keep 0, so the fragment opens in edit mode for order id 0.
        Bundle bundle = getArguments();

        if (bundle != null) {
            orderId = bundle.getLong("extra_order_id");
            openMode = bundle.getInt("extra_open_mode");
        }

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_order_buyer_remarking_fragment;
    }

    @Override
    protected void findViews() {
        super.findViews();
        ViewInjector.injectViews(this, rootView);

        // Padding in pixels that prepareDragView adds on every side of the floating drag view.
        offset = DensityUtils.dpToPx(getActivity(), 5.0F);

        tableLayout.setSizes(screenWidth, -1, 5, 0);

        picAdapter = new SendPicAdapter(this, true);
        tableLayout.setController(picAdapter);

        // 0：编辑模式，1：只读模式
        if (openMode == 0) {
            picAdapter.setEditable(true);

            // The grid starts with one ignored item that acts as the add button, so onClick treats
            // a grid of exactly one item as having no pictures.
            List<SendPicModel> models = new ArrayList<>();
            SendPicModel l = new SendPicModel();
            l.setIgnored(true);
            models.add(l);

            picAdapter.setItems(models);

        } else {
            picAdapter.setEditable(false);
            // Read-only mode turns off dragging and hides the upload hint; the pictures arrive
            // later through initData and fillOrder.
            scrollView.setIsDragable(false);

            uploadDescView.setVisibility(View.GONE);
            uploadButton.setText("");
        }

    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Edit mode starts empty and fetches nothing. The loading view stays up until onFinish,
        // whether or not the request succeeded.
        if (openMode == 1) {
            showLoadingView();
            StoreApi2.pullOrderDetail(getActivity(), orderId, new ResponseCallback() {
                @Override
                protected void onSuccess(Object response) {
                    handleResponse((DataResponse<BizOrder>) response);
                }

                protected void handleResponse(DataResponse<BizOrder> response) {
                    // A failed response leaves the screen empty; only the loading view is hidden.
                    if (response.success()) {
                        fillOrder(response.getData());
                    }
                }

                @Override
                protected void onFinish() {
                    hideLoadingView();
                }
            });
        }

    }

    /**
     * Ignores null data. The pictures field is one comma-separated string: "a.jpg,b.jpg" gives two
     * grid items with those files, and in edit mode addAddButtonIfNeeded would append the
     * placeholder for three items.
     */
    private void fillOrder(BizOrder data) {
        if (data != null) {
            bizOrder = data;

            Order order = bizOrder.getOrder();

            // Disabling the field and hiding the button keeps a read-only remark from being edited
            // or resubmitted.
            if (openMode == 1) {
                remarkEdit.setEnabled(false);
                submitButton.setVisibility(View.INVISIBLE);
            }

            remarkEdit.setText(order.getBuyerRemark());

            String url = order.getBuyerRemarkPictures();

            if (!TextUtils.isEmpty(url)) {
                String[] urls = url.split(",");
                List<SendPicModel> models = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {

                    SendPicModel model = new SendPicModel();

                    model.setFile(urls[i]);

                    models.add(model);
                }
                if (openMode == 0) {
                    addAddButtonIfNeeded(models);
                }
                picAdapter.setItems(models);

                // The same URLs go into the shared selection list, which stays filled until
                // onDestroy clears it.
                PhotoSelection.selectedPhotos.addAll(new ArrayList<String>(Arrays.asList(urls)));
            }
        }
    }


    /**
     * Set by the upload callback in onClick and reset to null before each upload; submitRemark
     * sends it as the order's picture string.
     */
    private String remarkPictures;
    /**
     * Cached by createDragView each time it inflates a drag view.
     */
    private LayoutInflater inflater;


    /**
     * Runs after the upload succeeds, or directly when the grid has no items. It rejects a blank
     * picture string or a blank remark with an error, then sends an Order that holds only the id,
     * remark and pictures.
     */
    private void submitRemark() {

        String remark = remarkEdit.getText().toString();

        String pictures = remarkPictures.toString();

        if (StringUtils.isBlank(pictures)) {
            loadingDialog.showError("");
            return;
        }

        if (StringUtils.isBlank(remark)) {
            loadingDialog.showError("");
            return;
        }

        Order order = new Order();
        order.setOrderId(orderId);
        order.setBuyerRemark(remark);
        order.setBuyerRemarkPictures(pictures);
        StoreApi2.updateBuyerRemark(getActivity(), order, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((Response) response);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {

                    // Shows the server message when one is present.
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        loadingDialog.showSuccess(response.getMsg());
                    } else {
                        loadingDialog.showSuccess("");
                    }

                    // Waiting 500 ms keeps the success message visible before the activity closes.
                    // The broadcast action is the one PriradexOrderListFragment of type 1
                    // registers for, so those lists reload. The null check covers a fragment
                    // detached during the delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_priradex_order_changed"));
                                getActivity().finish();
                            }
                        }
                    }, 500);
                } else {
                    loadingDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onFinish() {
                // Hides the dialog once the request ends.
                loadingDialog.hide();
            }
        });


    }

    @Override
    protected View createDragView() {
        inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.app_send_view_photo_item, null);
    }

    @Override
    protected void prepareDragView(View v, ViewAttr<SendPicModel> va, WindowManager.LayoutParams layoutParams) {
        // The drag view is the tile enlarged by offset on each side: a 300 px wide tile with a 15
        // px offset gives a 330 px wide view.
        layoutParams.width = va.getView().getWidth() + offset * 2;
        layoutParams.height = tableLayout.itemHeight + offset * 2;
        ImageView mImageView = (ImageView) v.findViewById(R.id.photo_iv);

        if (va.getModel().getFile() != null && va.getModel().getFile().startsWith("http")) {
            ImageLoader.getInstance().displayImage(va.getModel().getFile(), mImageView, DisplayOptionsFactory.grayPlaceholderOptions());

        } else {
            ImageLoader.getInstance().displayImage("file://" + va.getModel().getFile(), mImageView, DisplayOptionsFactory.grayPlaceholderOptions());
        }
    }

    @Override
    protected void onItemPressed(View v) {

    }

    @Override
    protected void resetItemView(View v) {

    }

    @Override
    protected void onItemMoved(int startPos, int endPos) {

    }

    /**
     * Read-only mode opens the picture viewer at the tapped position. Edit mode opens the picker
     * from the placeholder, or the preview from a photo.
     */
    @Override
    protected void onItemClicked(int position, View v) {
        if (openMode == 1) {
            ArrayList<ImageModel> picsUrls = new ArrayList<>();

            // Every item gets an ImageModel, even one with an empty file, so list indices match
            // the grid position passed to the viewer.
            for (int i = 0; i < picAdapter.getItems().size(); i++) {
                ImageModel im = new ImageModel();
                String url = picAdapter.getItems().get(i).getFile();

                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http")) {
                        im.setUrl(url);
                    } else {
                        im.setUrl("file://" + url);
                    }
                }

                picsUrls.add(im);
            }


            ShowPicsActivity.startWithList(getActivity(), picsUrls, position, null);
        } else {
            // The placeholder goes through the permission check, which starts the picker with room
            // for maxPicCount photos.
            if (picAdapter.getItem(position).isIgnored()) {
                ((BaseActivity) getActivity()).checkPhotoPermissions((BaseActivity) getActivity(), maxPicCount, REQUEST_CODE_PICK_PHOTO);
            } else {
                // Empty paths are skipped before the preview opens at position.
                ArrayList<String> fullPaths = new ArrayList<>();

                for (int i = 0; i < picAdapter.getItems().size(); i++) {
                    String path = picAdapter.getItems().get(i).getFile();
                    if (!TextUtils.isEmpty(path)) {
                        fullPaths.add(path);
                    }
                }
                PhotoPreviewActivity.start(getActivity(), fullPaths, position, maxPicCount, REQUEST_CODE_PICK_PHOTO);
            }
        }
    }

    /**
     * Handles the picker or preview result. The returned "result_photos" list is the whole
     * selection, so it replaces the grid instead of being appended to it; a null list only
     * refreshes the adapter.
     */
    public void onPhotosResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO && data != null) {
                List<String> photos = (List<String>) data.getSerializableExtra("result_photos");

                if (photos != null) {
                    List<SendPicModel> models = new ArrayList<>();
                    for (int i = 0; i < photos.size(); i++) {
                        SendPicModel sendPicModel = new SendPicModel();
                        sendPicModel.setFile(photos.get(i));

                        models.add(sendPicModel);
                    }

                    if (openMode == 0) {
                        addAddButtonIfNeeded(models);
                    }
                    picAdapter.setItems(models);
                } else {
                    picAdapter.notifyChanged();
                }

            }

        }

    }

    /**
     * Appends the placeholder when the list is empty, or when it holds fewer than maxPicCount
     * items and does not already end with one. With 3 photos the grid gets 4 items; with 9 none is
     * added; a list already ending in the placeholder is left alone.
     */
    private void addAddButtonIfNeeded(List<SendPicModel> models) {
        if (models.size() == 0 ||
                (models.size() > 0 && models.size() < maxPicCount && !models.get(models.size() - 1).isIgnored())) {
            SendPicModel sendPicModel = new SendPicModel();
            sendPicModel.setIgnored(true);
            models.add(sendPicModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static shared list so these URLs do not carry over to the next use of
        // PhotoSelection.
        PhotoSelection.selectedPhotos.clear();
    }

    /**
     * Paths to upload, rebuilt on each submit click.
     */
    private List<String> uploadPaths = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // Checks run before any network work: a blank remark, or a grid of exactly one item, stops
        // with a toast.
        if (view == submitButton) {

            String remark = remarkEdit.getText().toString();
            if (StringUtils.isBlank(remark)) {
                ToastUtil.showShortToast(getActivity(), "");
                return;
            }

            // Clearing the old state keeps a previous attempt's paths and picture string out of
            // this submit.
            uploadPaths.clear();
            remarkPictures = null;

            List<SendPicModel> models = picAdapter.getItems();

            if (models == null || models.size() == 1) {
                ToastUtil.showShortToast(getActivity(), "");
                return;

            }

            loadingDialog.showLoading("");


            if (!CollectionUtils.isEmpty(models)) {
                for (int i = 0; i < models.size(); i++) {
                    // Only non-empty files are uploaded, so uploadPaths can be shorter than the
                    // grid.
                    if (!TextUtils.isEmpty(models.get(i).getFile())) {
                        uploadPaths.add(models.get(i).getFile());
                    }
                }
                ImageUploader uploader = new ImageUploader();
                uploader.uploadAll(getActivity(), uploadPaths, "priradex", new ImageUploader.UploadCallback() {

                    @Override
                    public void onSuccess(String data) {
                        // The uploader's result string becomes the pictures value that
                        // submitRemark validates and sends.
                        remarkPictures = data;
                        submitRemark();
                    }

                    @Override
                    public void onError() {
                        // An upload failure shows an error and skips the save.
                        loadingDialog.showError("上传图片失败");
                    }
                });

            } else {
                submitRemark();
            }

        }
    }
}
