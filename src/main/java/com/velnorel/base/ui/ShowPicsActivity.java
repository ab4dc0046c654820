/*
 * Shows a full-screen, swipeable gallery of images. A static launcher puts a list of ImageModel, a
 * start index and the tapped thumbnail's screen Rect into the Intent. shouldInit reads them back
 * and closes the viewer at once if the list is empty. Each ViewPager page may first show the
 * thumbnail at the Rect's size and then loads the full image at screen size, with a progress ring
 * and a fade-in of the bottom bar. currentIndex follows page changes and is shared by the page
 * counter, the download action and the share action.
 */
package com.velnorel.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.widget.progressbar.CircleProgressBar;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.FileUtils;
import com.velnorel.common.utils.LogUtils;
import uk.co.senab.photoview.PhotoView;

import app.share.ShareContentType;
import app.share.ShareDialog;

import share.builder.SimpleShareBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.ImageCompressor;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import app.util.StorageUtils;
import app.util.ToastUtil;
import app.util.ViewPagerRecycler;

import java.io.File;
import java.util.ArrayList;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 照片查看
 */

public class ShowPicsActivity extends BaseActivity {
    /**
     * Intent extra keys, written by startWithList and read back in shouldInit, so both sides must
     * use these same constants.
     */
    private static final String extraPicList = "extra_pic_list";
    private static final String extraPicCurrentIndex = "extra_pic_current_index";
    private static final String extraPicRect = "extra_pic_rect";

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private TextView pageCountText;
    private ArrayList<ImageModel> imageList;
    private int startIndex;
    private int currentIndex;

    /**
     * Screen rectangle of the thumbnail the user tapped, supplied by the caller. When it is null,
     * no page shows the thumbnail first.
     */
    private Rect sourceRect;

    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private View currentPhotoView;
    private int screenWidth;
    private int screenHeight;
    private FrameLayout currentItemLayout;
    private View bottomLayout;
    private ImageView shareButton;
    private View downloadButton;
    private ShareDialog shareHelper;

    /**
     * Value in milliseconds. loadImage waits half of it and then fades for the other half, so 400
     * gives a 200 ms delay followed by a 200 ms fade.
     */
    private int animDuration = 400;

    /**
     * The list travels as a Serializable extra, so ImageModel must be serializable for the Intent
     * to carry it.
     */
    public static void startWithList(Activity activity, ArrayList<ImageModel> imageList, int currentIndex,
            Rect sourceRect) {
        Intent intent = new Intent(activity, ShowPicsActivity.class);
        intent.putExtra(extraPicList, imageList);
        intent.putExtra(extraPicCurrentIndex, currentIndex);
        intent.putExtra(extraPicRect, sourceRect);
        // The fade-in and remain transition is applied to the calling activity right after the
        // throttled start.
        IntentThrottle.startActivity(activity, intent);
        activity.overridePendingTransition(ResourceUtil.getAnimResource(activity, "app_anim_fade_in"),
                ResourceUtil.getAnimResource(activity, "app_anim_remain"));
    }

    /**
     * Wraps a single model in a one-item list with start index 0, so the counter reads "1/1".
     */
    public static void startWithModel(Activity activity, ImageModel imageModel, Rect sourceRect) {
        ArrayList<ImageModel> imageList = new ArrayList<ImageModel>();
        imageList.add(imageModel);
        startWithList(activity, imageList, 0, sourceRect);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_activity_show_pics");
    }

    @Override
    protected boolean shouldInit() {
        // Screen pixel size, used both as the target decode size and as the final layout size of
        // each full image.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        inflater = LayoutInflater.from(this);
        // A missing or empty list finishes the viewer immediately, because the counter, the
        // adapter and onClick all index into imageList.
        imageList = (ArrayList<ImageModel>) getIntent().getSerializableExtra(extraPicList);
        if (CollectionUtils.isEmpty(imageList)) {
            finish();
            return false;
        }

        // Falls back to 0 when the extra is absent. currentIndex starts here and afterwards tracks
        // onPageSelected.
        startIndex = getIntent().getIntExtra(extraPicCurrentIndex, 0);
        currentIndex = startIndex;
        sourceRect = (Rect) getIntent().getParcelableExtra(extraPicRect);

        // Memory and disk caching are both on, and createPageView and share look the full image up
        // in exactly these caches.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        return true;
    }

    @Override
    protected void initView() {
        pageCountText = (TextView) findViewByName("pic_count");
        shareButton = (ImageView) findViewByName("share_btn");
        downloadButton = findViewByName("download_btn");
        bottomLayout = findViewByName("bottom_layout");
        setupViewPager();
    }

    @Override
    protected void initListeners() {
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Fills in the counter text for the start page before any swipe has happened.
     */
    @Override
    protected void loadData() {
        updatePageCount();
    }

    /**
     * Does nothing for an empty list. The adapter is set before setCurrentItem because ViewPager
     * needs a page count before it can jump to the start page.
     */
    public void setupViewPager() {
        if (imageList != null && imageList.size() != 0) {
            viewPager = (ViewPager) findViewByName("photo_view_pager");
            viewPager.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    currentIndex = position;
                    updatePageCount();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pagerAdapter = new ImagePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Releases the reused share dialog and recycles the pager's views before the base class tears
     * down the activity.
     */
    @Override
    protected void onDestroy() {
        if (shareHelper != null) {
            shareHelper.release();
        }
        ViewPagerRecycler.recycle(viewPager);
        super.onDestroy();
    }

    /**
     * super runs first. UMShareAPI then receives every result whatever its requestCode, which lets
     * share flows opened from ShareDialog complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** ssocialize的回调 **/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each page object is the FrameLayout returned by createPageView. That is why isViewFromObject
     * compares by identity and destroyItem removes that same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        /**
         * Builds one black page holding a PhotoView and a hidden progress ring, and tapping the
         * image closes the viewer. currentItemLayout and currentPhotoView end up pointing at the
         * most recently created page, which may be a neighbour rather than the visible one.
         */
        public View createPageView(ViewGroup container, int position) {
            currentItemLayout = new FrameLayout(container.getContext());
            currentItemLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            final String imageUrl = imageList.get(position).getUrl();
            final String thumbImageUrl = imageList.get(position).getThumbnaiUrl();
            // Inflated with a null root, so the attach flag has no effect. The ring is added to
            // the frame by hand further down.
            final CircleProgressBar loadingView = (CircleProgressBar) inflater.inflate(
                    ResourceUtil.getLayoutResource(activity, "app_include_loading_view_with_digit"), null, true);
            loadingView.setShowProgressText(true);
            loadingView.setMax(100);

            final PhotoView photoView = new PhotoView(container.getContext());
            // Lets the user pinch-zoom up to eight times the fitted size.
            photoView.setMaximumScale(8);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            // Both lookups use the full-image URL as the key. A hit in either cache skips the
            // thumbnail step.
            File imageFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            Bitmap imageBitmap = ImageLoader.getInstance().getMemoryCache().get(imageUrl);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // For example, if the full image is in neither cache, sourceRect is 120x90 and the
            // thumbnail URL is non-empty, the thumbnail shows in a centred 120x90 box. If any of
            // these checks fails, the view fills the page and the full image loads directly.
            boolean needToLoadThumbImageUrl = imageFile == null || !imageFile.exists();
            needToLoadThumbImageUrl = needToLoadThumbImageUrl && imageBitmap == null;
            needToLoadThumbImageUrl = needToLoadThumbImageUrl && sourceRect != null;
            needToLoadThumbImageUrl = needToLoadThumbImageUrl && !TextUtils.isEmpty(thumbImageUrl);
            if (needToLoadThumbImageUrl) {
                // 需要先加载缩略图，把大小设定为缩略图大小
                params.width = sourceRect.width();
                params.height = sourceRect.height();
            }

            photoView.setLayoutParams(params);
            currentItemLayout.setBackgroundColor(getResources().getColor(
                    ResourceUtil.getColorResource(activity, "black")));
            // Runs for every page created, so the bar is made visible again whenever the pager
            // builds a neighbour page.
            bottomLayout.setVisibility(View.VISIBLE);

            currentPhotoView = photoView;
            currentItemLayout.addView(photoView);
            currentItemLayout.addView(loadingView);
            // Stays hidden until onProgressUpdate reports current <= 0 for the full image.
            loadingView.setVisibility(View.GONE);
            if (needToLoadThumbImageUrl) {
                // Every outcome of the thumbnail load (complete, failed or cancelled) goes on to
                // the full image, so a failed thumbnail never blocks it.
                ImageLoader.getInstance().displayImage(thumbImageUrl, photoView, displayOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loadImage(imageUrl, photoView, loadingView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadImage(imageUrl, photoView, loadingView);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loadImage(imageUrl, photoView, loadingView);
                    }
                });
            } else {
                // 直接加载全图
                loadImage(imageUrl, photoView, loadingView);
            }
            // The page must be added to the container here, because the same view is returned as
            // the key object for isViewFromObject.
            container.addView(currentItemLayout);
            return currentItemLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Decodes the image at no more than screen size through ImageLoader.loadImage, which is not
     * bound to a view. The bitmap is therefore set on imageView by hand, and the second listener
     * drives the progress ring.
     */
    public void loadImage(String url, final ImageView imageView, final CircleProgressBar progressBar) {

        ImageLoader.getInstance().loadImage(url, new ImageSize(screenWidth, screenHeight), displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // A null bitmap leaves whatever is already shown, such as the thumbnail, in place.
                if (loadedImage != null) {
                    imageView.setImageBitmap(loadedImage);
                }

                // 有可能加载到只有一屏幕的
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                // Replaces the thumbnail-sized box from createPageView with the full screen size,
                // so PhotoView can fit and zoom the large image.
                params.width = screenWidth;
                params.height = screenHeight;
                imageView.setLayoutParams(params);

                // Fades the bottom bar from transparent to opaque. The listener makes sure the bar
                // is visible once the fade ends.
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });
                anim.setStartOffset(animDuration / 2);
                anim.setDuration(animDuration / 2);

                bottomLayout.startAnimation(anim);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                int value = 0;

                LogUtils.log("current: " + current + "--total: " + total);
                // A total of zero or less becomes 1 to avoid dividing by zero. For example,
                // current 512 of total 2048 gives 25, while an unknown total with current 512
                // gives 51200, which is clamped to 100.
                if (total <= 0) {
                    total = 1;
                }
                value = current * 100 / total;
                if (value > 100) {
                    value = 100;
                }
                // The ring appears on the first update with nothing downloaded yet and hides once
                // current reaches total. Updates in between only move the percentage.
                if (current <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (current == total) {
                    progressBar.setVisibility(View.GONE);
                }

                progressBar.setProgress(value);
            }
        });
    }

    /**
     * Shows a 1-based position, so index 2 in a five-image list reads "3/5".
     */
    private void updatePageCount() {
        pageCountText.setText((currentIndex + 1) + "/" + imageList.size());
    }

    @Override
    public void onClick(View v) {
        if (v == downloadButton) {
            // Saves only when currentIndex is inside the list, using the full-image URL rather
            // than the thumbnail.
            if (imageList.size() > currentIndex) {
                String path = imageList.get(currentIndex).getUrl();
                saveImage(path);
            }
        } else if (v == shareButton) {
            share();
        }
    }

    /**
     * The dialog is created once and reused, but its listener is replaced on every tap so it
     * always refers to the current image.
     */
    private void share() {
        if (shareHelper == null) {
            shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_IMAGE);
        }
        String url = imageList.get(currentIndex).getUrl();
        File imageLocalFile = ImageLoader.getInstance().getDiskCache().get(url);
        // Prefers the disk-cached file's absolute path, so a downloaded image is shared as a local
        // file. Otherwise the remote URL is handed over.
        if (imageLocalFile != null) {
            shareHelper.setListener(new SimpleShareBuilder(activity, imageLocalFile.getAbsolutePath()));
        } else {
            shareHelper.setListener(new SimpleShareBuilder(activity, url));
        }
        shareHelper.show();
    }

    private void saveImage(String path) {
        try {
            if (path.startsWith("http")) {
                ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        File cacheDir = StorageUtils.getSaveDir();
                        // The file name comes from the current time in milliseconds plus ".jpg",
                        // written into the directory from StorageUtils.getSaveDir.
                        File file = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                        ImageCompressor.saveBitmap(loadedImage, file);
                        ToastUtil.showShortToast(activity, "图片已成功保存至:" + file.getAbsolutePath());
                        // A media scan is requested so that gallery apps list the new file.
                        AppInfo.notifyMediaScan(activity, Uri.fromFile(file));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToastUtil.showShortToast(activity, "图片保存失败");
                    }

                });
            } else if (path.startsWith("file://")) {// 本地图片
                path = path.replaceAll("file://", "");
                File cacheDir = StorageUtils.getSaveDir();
                File file = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                FileUtils.copyFile(new File(path), file);
                AppInfo.notifyMediaScan(activity, Uri.fromFile(file));
                ToastUtil.showShortToast(activity, "图片已成功保存至:" + file.getAbsolutePath());
            } else {// 本地图片
                // The copy is made byte for byte, so the original format is kept even though the
                // new name ends in ".jpg".
                File cacheDir = StorageUtils.getSaveDir();
                File file = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                FileUtils.copyFile(new File(path), file);
                AppInfo.notifyMediaScan(activity, Uri.fromFile(file));
                ToastUtil.showShortToast(activity, "图片已成功保存至:" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any exception from the prefix checks, the copy or the media scan request ends here
            // with a short failure toast.
            Toast.makeText(activity, "这个图片暂时不能保存", Toast.LENGTH_SHORT).show();
        }
    }
}
