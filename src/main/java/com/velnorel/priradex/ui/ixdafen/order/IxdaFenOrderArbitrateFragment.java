/*
 * Lets the user apply for arbitration of one order, with a required reason and up to nine pictures
 * in a drag-sort grid. The order id comes from the arguments, and findViews starts the grid with
 * only an add cell, whose model is marked ignored. Tapping the add cell calls the host
 * BaseActivity's checkPhotoPermissions, and tapping a picture opens a preview. The host passes
 * picked photos back through handleActivityResult. On submit, the pictures are uploaded first,
 * then the reason and the upload result go to StoreApi.applyOrderArbitration; on success, a status
 * event is posted and the activity closes after half a second.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import app.store.StoreApi;
import app.util.DisplayOptionsFactory;
import app.util.ImageUploader;
import app.util.PhotoSelection;
import app.util.ToastUtil;

import com.android.volley.VolleyError;
import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.SendPicModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.photo.PhotoPreviewActivity;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请仲裁: 填写仲裁原因, 可附上补充材料图片
 */
public class IxdaFenOrderArbitrateFragment extends DragSortFragment<SendPicModel> {

    /**
     * Used for both picking and previewing, so handleActivityResult treats either result the same
     * way.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 100;

    private long orderId;

    @ViewInject("arbitrate_reason_et")
    private EditText reasonEdit;
    @ViewInject("arbitrate_submit_btn")
    private TextView submitButton;

    private SendPicAdapter picAdapter;
    /**
     * Grid limit: addAddButtonIfNeeded adds no add cell once nine pictures are present.
     */
    private int maxPicCount = 9;
    private Handler handler = new Handler();
    private List<String> uploadPaths = new ArrayList<>();

    public static IxdaFenOrderArbitrateFragment newInstance(long orderId) {
        IxdaFenOrderArbitrateFragment fragment = new IxdaFenOrderArbitrateFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_order_id", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getLong("extra_order_id");
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_order_arbitrate_fragment;
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        ViewInjector.injectViews(this, rootView);

        // offset pads the drag view by 5 dp on each side in prepareDragView; at density 2 this
        // gives 5 * 2 + 0.5 = 10.5, truncated to 10 px.
        offset = DensityUtils.dpToPx(getActivity(), 5.0F);
        tableLayout.setSizes(screenWidth, -1, 5, 0);

        picAdapter = new SendPicAdapter(this, true);
        tableLayout.setController(picAdapter);
        picAdapter.setEditable(true);

        // 第一个格子是"添加图片"按钮
        List<SendPicModel> models = new ArrayList<>();
        addAddButtonIfNeeded(models);
        picAdapter.setItems(models);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this);
    }

    @Override
    protected View createDragView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.app_send_view_photo_item, null);
    }

    @Override
    protected void prepareDragView(View v, ViewAttr<SendPicModel> va, WindowManager.LayoutParams layoutParams) {
        // Each side grows by offset, so with offset 10 a 100 px wide cell becomes a 120 px drag
        // view.
        layoutParams.width = va.getView().getWidth() + offset * 2;
        layoutParams.height = tableLayout.itemHeight + offset * 2;
        ImageView imageView = (ImageView) v.findViewById(R.id.photo_iv);
        ImageLoader.getInstance().displayImage("file://" + va.getModel().getFile(), imageView,
                DisplayOptionsFactory.grayPlaceholderOptions());
    }

    @Override
    protected void onItemPressed(View v) {
    }

    @Override
    protected void resetItemView(View v) {
    }

    @Override
    protected void onItemMoved(int fromPosition, int toPosition) {
    }

    @Override
    protected void onItemClicked(int position, View v) {
        // An ignored model is the add cell; any other cell holds a picked picture.
        if (picAdapter.getItem(position).isIgnored()) {
            ((BaseActivity) getActivity()).checkPhotoPermissions((BaseActivity) getActivity(), maxPicCount, REQUEST_CODE_PICK_PHOTO);
        } else {
            ArrayList<String> fullPaths = new ArrayList<>();
            // Keeps only entries with a path, which leaves out the add cell, since it is created
            // without a file.
            for (int i = 0; i < picAdapter.getItems().size(); i++) {
                String path = picAdapter.getItems().get(i).getFile();
                if (!TextUtils.isEmpty(path)) {
                    fullPaths.add(path);
                }
            }
            // position is the tapped cell's index in the adapter; because the add cell is appended
            // last, it matches the same picture's index in fullPaths.
            PhotoPreviewActivity.start(getActivity(), fullPaths, position, maxPicCount, REQUEST_CODE_PICK_PHOTO);
        }
    }

    /**
     * 宿主界面转过来的选图结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and missing data are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_PHOTO && data != null) {
            // The picked list replaces the grid's contents instead of adding to them, so it has to
            // hold every picture to keep.
            List<String> photos = (List<String>) data.getSerializableExtra("result_photos");
            if (photos != null) {
                List<SendPicModel> models = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    SendPicModel model = new SendPicModel();
                    model.setFile(photos.get(i));
                    models.add(model);
                }
                addAddButtonIfNeeded(models);
                picAdapter.setItems(models);
            } else {
                picAdapter.notifyChanged();
            }
        }
    }

    private void addAddButtonIfNeeded(List<SendPicModel> models) {
        // Appends an ignored add cell only when there are fewer than nine items and the last one
        // is not already an add cell. For example, 3 pictures become 4 cells, 9 pictures stay 9
        // cells with no add cell, and an empty list gets just the add cell.
        if (models.size() < maxPicCount && (models.isEmpty() || !models.get(models.size() - 1).isIgnored())) {
            SendPicModel addButton = new SendPicModel();
            addButton.setIgnored(true);
            models.add(addButton);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            final String reason = reasonEdit.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                ToastUtil.showShortToast(getActivity(), "请填写仲裁原因");
                return;
            }

            // Rebuilt from the grid on each submit, so it reflects the pictures present at that
            // moment.
            uploadPaths.clear();
            List<SendPicModel> models = picAdapter.getItems();
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    if (!models.get(i).isIgnored() && !TextUtils.isEmpty(models.get(i).getFile())) {
                        uploadPaths.add(models.get(i).getFile());
                    }
                }
            }

            // The dialog stays up until both the upload and the arbitration request finish; each
            // failure path replaces it with a fail message.
            loadingDialog.showLoading("提交中..");
            // 没有图片时 uploadAll 直接以 null 回调成功
            new ImageUploader().uploadAll(getActivity(), uploadPaths, "priradex", new ImageUploader.UploadCallback() {
                @Override
                public void onSuccess(String pictures) {
                    // pictures is passed on unchanged into the order.
                    applyArbitration(reason, pictures);
                }

                @Override
                public void onError() {
                    loadingDialog.showFail("上传图片失败");
                }
            });
        }
    }

    private void applyArbitration(String reason, String pictures) {
        // A fresh Order with only the id, reason and pictures set is sent.
        Order order = new Order();
        order.setOrderId(orderId);
        order.setArbitrationReason(reason);
        order.setArbitrationRemarkPictures(pictures);
        StoreApi.applyOrderArbitration(getActivity(), order, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                // The response is cast to Response; its success flag decides between closing the
                // screen and showing the server's message.
                handleResponse((Response) response);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    loadingDialog.showSuccess("已申请仲裁");
                    // Waits 500 ms, keeping the success message visible before the event is posted
                    // and the activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // AgentOrderListFragment pages subscribed to this event reset their
                            // paging and reload.
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            // The activity can be gone by the time the delay ends, so it is
                            // checked before setting RESULT_OK and finishing.
                            if (getActivity() != null) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    }, 500);
                } else {
                    loadingDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                loadingDialog.showFail("申请仲裁失败");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static selection, so picks made here do not remain in
        // PhotoSelection.selectedPhotos.
        PhotoSelection.selectedPhotos.clear();
        // Drops a pending delayed close, so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
