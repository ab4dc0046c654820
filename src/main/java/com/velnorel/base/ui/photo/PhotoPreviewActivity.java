/*
 * Shows a swipeable full-screen preview of photo paths or URLs and lets the user toggle each into
 * the shared PhotoSelection.selectedPhotos list, capped at maxCount. shouldInit keeps a copy of
 * the shared selection, and finish restores it unless the done item was pressed, so leaving any
 * other way undoes every toggle. currentIndex is shared by the pager, the checkbox and the
 * counter; page changes update it and the checkbox acts on it. The done item returns a copy of the
 * selection through setResult.
 */
package com.velnorel.base.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.inject.ViewInjector;
import app.util.IntentThrottle;
import app.util.PhotoSelection;
import app.util.ViewPagerRecycler;

import cc.fentefen.youbiquan.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends SwipeBackActivity {
    private static final String EXTRA_PHOTOS = "extra_photos";
    private static final String EXTRA_CURRENT_INDEX = "extra_current_index";
    private static final String EXTRA_PHOTO_MAX_COUNT = "extra_photo_max_count";

    /**
     * photos must be non-empty or the screen closes at once; the result comes back under reqCode
     * with the result_photos extra.
     */
    public static void start(Activity activity, ArrayList<String> photos, int currentIndex,
                             int maxCount, int reqCode) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_PHOTOS, photos);
        intent.putExtra(EXTRA_CURRENT_INDEX, currentIndex);
        intent.putExtra(EXTRA_PHOTO_MAX_COUNT, maxCount);
        IntentThrottle.startActivityForResultThrottled(activity, intent, reqCode);
    }

    @ViewInject("photo_view_pager")
    private ViewPager viewPager;

    @ViewInject("checkBox")
    private View checkBox;

    @ViewInject("photo_count_tv")
    private TextView photoCountView;

    private ArrayList<String> photos;
    private int currentIndex;
    private DisplayImageOptions imageOptions;
    private int maxCount;

    /**
     * Only the done menu item sets this; every other way of leaving rolls the shared selection
     * back.
     */
    private boolean resultSubmitted = false;
    private List<String> originalSelection = new ArrayList<>();

    /**
     * When shouldInit finishes early on empty photos, the copy has already been taken, so the
     * restore puts back the same contents.
     */
    @Override
    public void finish() {
        if (!resultSubmitted) {
            PhotoSelection.selectedPhotos.clear();
            PhotoSelection.selectedPhotos.addAll(originalSelection);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_photo_preview;
    }

    @Override
    protected boolean shouldInit() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .build();

        photos = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_PHOTOS);
        currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        // maxCount defaults to 9 when the extra is missing.
        maxCount = getIntent().getIntExtra(EXTRA_PHOTO_MAX_COUNT, 9);

        // The copy is taken before the empty check so that the restore in finish always has a
        // valid source.
        originalSelection.clear();
        originalSelection.addAll(PhotoSelection.selectedPhotos);

        if (CollectionUtils.isEmpty(photos)) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.addMenuItem(0, 1, 1, "完成");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    resultSubmitted = true;
                    Intent data = new Intent();
                    // Wrapping the shared list in a new ArrayList keeps the returned result apart
                    // from later changes to PhotoSelection.
                    data.putExtra("result_photos",
                            new ArrayList<String>(PhotoSelection.selectedPhotos));
                    setResult(RESULT_OK, data);
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        ViewInjector.inject(PhotoPreviewActivity.this);
        if (!CollectionUtils.isEmpty(photos)) {
            // The counter is one-based: currentIndex 2 with 5 photos shows "3/5".
            photoCountView.setText((currentIndex + 1) + "/" + photos.size());
        } else {
            photoCountView.setText("");
        }
    }

    @Override
    protected void initListeners() {
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the photo on the current page. Removing is always allowed, but adding
                // stops without changes when canAddMore refuses at maxCount; the title is
                // refreshed only after a change.
                String photo = photos.get(currentIndex);
                if (PhotoSelection.isSelected(photo)) {
                    PhotoSelection.selectedPhotos.remove(photo);
                    checkBox.setSelected(false);
                } else {
                    if (!PhotoSelection.canAddMore(activity, maxCount)) {
                        return;
                    }
                    PhotoSelection.selectedPhotos.add(photo);
                    checkBox.setSelected(true);
                }
                updateTitle();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checkbox, currentIndex and counter in step with the page that was
                // swiped to.
                String photo = photos.get(position);
                boolean isSelected = PhotoSelection.isSelected(photo);
                checkBox.setSelected(isSelected);
                currentIndex = position;
                photoCountView.setText((currentIndex + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Opens on the requested photo, and the checkbox is set directly for that starting photo.
        viewPager.setCurrentItem(currentIndex);


        boolean isSelected = PhotoSelection.isSelected(photos.get(currentIndex));
        checkBox.setSelected(isSelected);

        updateTitle();
    }

    private void updateTitle() {
        int count = PhotoSelection.selectedPhotos.size();
        if (count > 0) {
            // With 3 selected and a max of 9, the item reads the done text followed by "(3/9)".
            toolbar.setMenuItemTitle(1, "完成" + "(" + count + "/" + maxCount + ")");
        } else {
            toolbar.setMenuItemTitle(1, "完成");
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        /**
         * Strings starting with "http" load through ImageLoader with the memory-cached, unscaled
         * options; anything else is decoded as a local file on the calling thread. The view is
         * added to the container and returned as the page key, so isViewFromObject compares by
         * identity and destroyItem removes the same view.
         */
        public View createPage(ViewGroup parent, int position) {
            String photo = photos.get(position);

            PhotoView photoView = new PhotoView(parent.getContext());
            photoView.setMaximumScale(10);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (!TextUtils.isEmpty(photo) && photo.startsWith("http")) {
                ImageLoader.getInstance().displayImage(photo, photoView, imageOptions);
            } else {
                BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeFile(photo));
                photoView.setImageDrawable(bd);
            }

            parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onDestroy() {
        // The pager's pages are recycled before the base class tears down the activity.
        ViewPagerRecycler.recycle(viewPager);
        super.onDestroy();
    }
}
