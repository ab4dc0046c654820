/*
 * Lets the user pick photos from the device's image store, grouped by folder, with a camera
 * shortcut, a preview of the chosen photos and a Done action that returns the paths to the caller.
 * loadData starts PhotoQueryTask, which builds the folder albums off the main thread through
 * addPhoto; bindAdapters then fills the photo grid and the album list. The chosen paths live in
 * the shared PhotoSelection.selectedPhotos list. A snapshot taken in shouldInit is put back in
 * finish unless a result was confirmed. The albumShowing flag drives the animated album panel, and
 * closeAlbumIfOpen makes back, Done and preview first close that panel.
 */
package com.velnorel.base.ui.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;

import app.inject.ViewInjector;

import app.photo.ui.PhotoBucketAdapter;
import app.photo.ui.PhotoGridAdapter;

import app.util.IntentThrottle;
import app.util.PhotoSelection;
import app.util.PhotoTaker;

import android.animation.ObjectAnimator;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends SwipeBackActivity {

	/**
	 * Request code used to launch the preview; onActivityResult refreshes the grid only for
	 * results carrying it.
	 */
	public final static  int REQUEST_CODE = 100;
	private static final String EXTRA_PHOTO_MAX_COUNT = "extra_photo_max_count";
	/**
	 * Marks the all-photos album in albums; the album list click shows a fixed label for it
	 * instead of this key.
	 */
	public final static String ALL_PHOTO_KEY = "all_photo_key_111111111111";

	/**
	 * maxSize is stored as an extra that shouldInit reads back as maxCount, and the launch goes
	 * through IntentThrottle with the caller's request code.
	 */
	public static void start(Activity activity, int requestCode, int maxSize) {
		Intent intent = new Intent(activity, PhotoSelectActivity.class);
		intent.putExtra(EXTRA_PHOTO_MAX_COUNT, maxSize);
    IntentThrottle.startActivityForResultThrottled(activity, intent, requestCode);
	}

	@ViewInject("gridView")
	private GridView	       gridView;
	@ViewInject("preview_tv")
	private TextView	       previewTv;
	@ViewInject("album_container")
	private View	           albumContainer; // 相册显示区域
	@ViewInject("listView")
	private ListView	       listView;	// 相册列表
	@ViewInject("switch_album_btn")
	private View	           switchAlbumBtn;	        // 相册切换
	@ViewInject("album_tv")
	private TextView	       albumTv;	                // 相册名
	@ViewInject("album_arrow_iv")
	private View	           albumArrow;	            // 相册切换按钮的箭头
	@ViewInject("album_bg")
	private View	           albumBg;	               // 相册背景
	@ViewInject("bottom_layout")
	private View	           bottomLayout;	          // 底部区域
	private int	             screenWidth;
	/**
	 * Set only by openAlbum and cleared only by closeAlbum, before their animations run, so it
	 * reflects the requested state rather than the state on screen.
	 */
	private boolean	           albumShowing;	          // 当前相册是否正在显示
	private int	             maxCount;	              // 照片最大选择数目
	/**
	 * Each pair is a folder display name and its image paths; after the query, index 0 is the
	 * all-photos album whenever any folder was found.
	 */
	private List<Pair<String, List<String>>>	albums	 = new ArrayList<Pair<String, List<String>>>();
	private PhotoGridAdapter   photoAdapter;
	private PhotoBucketAdapter	albumAdapter;
	private int                currentAlbumIndex;
	private Pair<String, List<String>>	   allPhotosAlbum;
	private PhotoTaker cameraCapture;
	/**
	 * Set by Done and by a camera capture so that finish keeps the edited selection instead of
	 * restoring the snapshot.
	 */
	private boolean resultConfirmed = false;

	@Override
	public void finish() {
		// Every exit without confirmation rolls the shared selection back, which also discards
		// changes made in the preview screen.
		if (!resultConfirmed) {
			//将未保存的快照数据恢复
			PhotoSelection.selectedPhotos.clear();
			PhotoSelection.selectedPhotos.addAll(selectedSnapshot);
		}

		super.finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_activity_photo_select;
	}

	/**
	 * Copy of the shared selection as it was when this screen opened; finish restores it on
	 * cancel.
	 */
	private List<String> selectedSnapshot = new ArrayList<String>();

	@Override
	protected boolean shouldInit() {
		selectedSnapshot.clear();
		selectedSnapshot.addAll(PhotoSelection.selectedPhotos);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// A missing extra gives a limit of 9.
		maxCount = getIntent().getIntExtra(EXTRA_PHOTO_MAX_COUNT, 9);

		return true;
	}

	@Override
	protected void initToolbar() {
		toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the album panel open, the first back press only closes the panel; a second
				// one leaves.
				if (closeAlbumIfOpen()) {
					finish();
				}
			}
		});

		toolbar.addMenuItem(0, 1, 1, "完成");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// 完成
				if (item.getItemId() == 1) {
					if (closeAlbumIfOpen()) {
						resultConfirmed = true;

						Intent i = new Intent();
						i.putExtra("result_photos", new ArrayList<String>(PhotoSelection.selectedPhotos));
						// -1 is Activity.RESULT_OK; the extra is a copy, so later edits to the
						// shared list don't change the returned data.
						setResult(-1, i);
						finish();
					}
				}
				// Returning false leaves the event unconsumed, but the Done work has already run.
				return false;
			}
		});
	}

	@Override
	protected void initView() {
		ViewInjector.inject(this);
		cameraCapture = new PhotoTaker(this);
	}

	@Override
	protected void initListeners() {
		switchAlbumBtn.setOnClickListener(this);
		previewTv.setOnClickListener(this);
		albumBg.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);

		cameraCapture.setFileListener(new PhotoTaker.FileSelectListener() {
			@Override
			public void onFileSelected(String photoPath, Uri fileUri) {
				resultConfirmed = true;

				Intent i = new Intent();
				ArrayList<String> list = new ArrayList<String>();

				// With maxCount 9 and 9 photos already chosen, the new photo replaces the one at
				// index 8; with 3 chosen it is appended, giving 4.
				if(PhotoSelection.selectedPhotos.size() == maxCount){
					PhotoSelection.selectedPhotos.set(maxCount - 1, photoPath);
				}else{
					PhotoSelection.selectedPhotos.add(photoPath);
				}
				list.addAll(PhotoSelection.selectedPhotos);
				i.putExtra("result_photos", list);
				setResult(-1, i);
				finish();
			}
		});

		// 照片列表点击监听，若点击第0个应为相机，否则浏览
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid cell 0 is the camera, so photo cells are shifted by one; cell 5 opens the
				// preview at index 4 of the adapter's photos.
				if (position == 0) {
					cameraCapture.takePhoto();
				} else {
					PhotoPreviewActivity.start(activity, new ArrayList<String>(photoAdapter.getPhotos()), position - 1, maxCount, REQUEST_CODE);
				}
			}
		});

		// 相册区域顶部留出标题栏的高度
		toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself, so the padding is set once, after the toolbar has
				// its measured height; returning true lets the frame draw.
				toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
				albumContainer.setPadding(0, toolbar.getHeight(), 0, 0);
				return true;
			}
		});

		// 相册切换
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(ALL_PHOTO_KEY.equals(albums.get(position).first)){
					albumTv.setText("所有图片");
				}else{
					albumTv.setText(albums.get(position).first);
				}

				photoAdapter.clearPhotos();

				// position indexes albums directly because the album adapter was given this same
				// list.
				if(albums.size() > 0 && albums.get(position).second != null){
					photoAdapter.addPhotos(albums.get(position).second);
				}

				photoAdapter.notifyDataSetChanged();
				currentAlbumIndex = position;
				closeAlbum();
			}
		});
	}

	@Override
	protected void loadData() {
		// The task's string result carries nothing; bindAdapters runs only after the query has
		// filled albums.
		new PhotoQueryTask().execute();
	}

	private class PhotoQueryTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return queryPhotos(params);
		}

		@Override
		protected void onPostExecute(String result) {
			bindAdapters(result);
		}

		/**
		 * Runs on the worker thread and writes albums and allPhotosAlbum, which the main thread
		 * reads only in bindAdapters after this returns.
		 */
		protected String queryPhotos(String... params) {
			ContentResolver resolver = getContentResolver();
			Uri targeturi = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			//相册
			allPhotosAlbum =  new Pair<String, List<String>>(ALL_PHOTO_KEY, new ArrayList<String>());

			// Sorting by DATE_ADDED descending makes every album list, including the all-photos
			// one, newest first.
			Cursor cursor = resolver.query(targeturi, projection, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
					+ MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png", "image/jpg" },
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int nameFolderIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String folderName, imagePath;

				if (cursor != null) {
					while (cursor.moveToNext()) {
						folderName = cursor.getString(nameFolderIndex);
						imagePath = cursor.getString(pathIndex);

						addPhoto(folderName, imagePath);
					}
					cursor.close();
				}

				//将所有图片相册放在首位
				if(albums.size() > 0){
					albums.add(0, allPhotosAlbum);
				}
			}

			return "";
		}

		private String[] projection = new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };

		protected void bindAdapters(String result) {
			// 照片
			photoAdapter = new PhotoGridAdapter(PhotoSelectActivity.this, screenWidth);
			photoAdapter.setSelectListener(new PhotoGridAdapter.OnPhotoSelectListener() {
				@Override
				public void onSelectChanged(int position, boolean isSelected) {
					updateDoneButton();
				}
			});


			// Index 0 is the all-photos album, so the grid opens on every image.
			if(albums.size() > 0 && albums.get(0).second != null){
				photoAdapter.addPhotos(albums.get(0).second);
			}

			gridView.setAdapter(photoAdapter);

			// 目录
			albumAdapter = new PhotoBucketAdapter(activity);
			albumAdapter.setItems(albums);
			listView.setAdapter(albumAdapter);

			updateDoneButton();
		}
	}

	public boolean canSelectMore() {
		// The check is delegated to PhotoSelection with this screen's limit.
		return PhotoSelection.canAddMore(this, maxCount);
	}

	private void updateDoneButton() {
		int selectCount = PhotoSelection.selectedPhotos.size();
		if (selectCount > 0) {
			// For example, 3 chosen with a limit of 9 gives "完成(3/9)"; with none chosen, preview
			// is disabled.
			toolbar.setMenuItemTitle(1, "完成(" + selectCount + "/" + maxCount + ")");
			previewTv.setEnabled(true);
		} else {
			toolbar.setMenuItemTitle(1, "完成");
			previewTv.setEnabled(false);
		}
	}

	/**
	 * Rows with a null folder or path are dropped entirely, so they appear neither in a folder nor
	 * in all-photos.
	 */
	private void addPhoto(String folderName, String imagePath) {
		if (folderName == null || imagePath == null) {
			return;
		}

		// 计入所有图片目录
		allPhotosAlbum.second.add(imagePath);

		// 加入已有相册
		for (int i = 0; i < albums.size(); i++) {
			// Folders are matched by display name only, so two folders with the same name share
			// one album; each photo costs a linear scan of the albums.
			if (albums.get(i).first.equals(folderName)) {
				albums.get(i).second.add(imagePath);
				return;
			}
		}

		List<String> photos = new ArrayList<String>();
		photos.add(imagePath);
		Pair<String, List<String>> photo = new Pair<String, List<String>>(folderName, photos);
		albums.add(photo);
	}

	/**
	 * 点击处理：相册正在显示时关闭相册并返回 false，否则返回 true
	 */
	private boolean closeAlbumIfOpen() {
		// Returns true only when nothing was open, letting callers go on with their own action.
		if (albumShowing) {
			closeAlbum();
			return false;
		}
		return true;
	}

	/** 开启和关闭相册窗口 **/
	private void toggleAlbum() {
		if (!albumShowing) {
			openAlbum();
		} else {
			closeAlbum();
		}
	}

	private void openAlbum() {
		albumShowing = true;

		ObjectAnimator.ofFloat(albumArrow, "rotation", new float[] { 0f, 180f }).setDuration(200).start();

		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.app_anim_fade_in);
		anim.setDuration(100);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dimmed background becomes visible only once its fade-in ends, and the panel
				// likewise once its slide-in ends.
				albumBg.setVisibility(View.VISIBLE);

			}
		});
		albumBg.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(this, R.anim.app_slide_in_top);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				albumContainer.setVisibility(View.VISIBLE);
			}
		});
		albumContainer.startAnimation(anim);
	}

	private void closeAlbum() {
		albumShowing = false;

		//箭头
		ObjectAnimator.ofFloat(albumArrow, "rotation", new float[] { 180f, 0f }).setDuration(200).start();

		// 相册列表
		Animation mainAnim = AnimationUtils.loadAnimation(activity, R.anim.app_slide_out_top);
		mainAnim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			// The steps run in sequence: the panel slides out and is hidden, then the background
			// fades, and only after that is it hidden.
			public void onAnimationEnd(Animation animation) {
				albumContainer.setVisibility(View.INVISIBLE);

				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.app_anim_fade_out);
				anim.setDuration(100);
				anim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						albumBg.setVisibility(View.INVISIBLE);
					}
				});
				albumBg.startAnimation(anim);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		albumContainer.startAnimation(mainAnim);
	}

	@Override
	public void onClick(View v) {
		// A tap on the background or the bottom bar only closes the panel and does nothing more.
		if (v == switchAlbumBtn) {
			toggleAlbum();
		} else if(v == previewTv) {
			// 浏览已选择照片
			if (closeAlbumIfOpen()) {
				PhotoPreviewActivity.start(activity, new ArrayList<String>(PhotoSelection.selectedPhotos), 0, maxCount, REQUEST_CODE);
			}
		}else if (v == albumBg || v == bottomLayout) {
			if (closeAlbumIfOpen()) ;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result first goes to the camera helper, which handles its own capture result and
		// calls the file listener.
		cameraCapture.onActivityResult(requestCode, resultCode, data);

		// REQUEST_CODE is the request code used to start the preview. The preview may have changed the
		// shared selection, so the grid marks and the Done title are refreshed.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// 刷新适配器
			photoAdapter.notifyDataSetChanged();
			updateDoneButton();
		}
	}

}
