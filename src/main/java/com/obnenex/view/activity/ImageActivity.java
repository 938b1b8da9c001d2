/*
 * Shows a full-screen pager of images whose URLs arrive as one comma-separated intent extra, with
 * one zoomable page per URL and a "current/total" counter. onCreate splits the extra into
 * imageArray, getWebImageViews builds every page and starts its load up front, and
 * ImagePagerAdapter only attaches and detaches those prebuilt views. The page-change listener
 * keeps index on the visible page, and the save action reads it. Tapping the photo or the area
 * around it closes the screen, while a long press opens a bottom popup that dims the window and
 * can download the current image.
 */
package com.obnenex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.activity.EmailWriteActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片
 */

public class ImageActivity extends BaseActivity {
	private ViewPager viewPager;
	private TextView page;

	/**
	 * Parallel to the pages: imageArray[i] is the URL shown on page i, and nameArray[i], when
	 * present, is the file name used to save it.
	 */
	private String[] imageArray;
	private String[] nameArray;
	/**
	 * position is the start page taken from the intent, while index follows the page on screen and
	 * selects the URL and name to save.
	 */
	private int position;
	private int index;
	private int count;

	/**
	 * Only flag 0 reads the "filename" extra; the default of 1 leaves nameArray null, so saves
	 * fall back to generated names.
	 */
	private int flag;
	private String picurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewpager);
		AppManager.getAppManager().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 1);
		position = intent.getIntExtra("position", 0);
		index = position;
		picurl = intent.getStringExtra("picurl");

		// Example: "a.jpg,b.jpg" gives imageArray {"a.jpg","b.jpg"} and count 2, so two pages are
		// built.
		imageArray = picurl.split(",");
		count = imageArray.length;

		if (flag == 0) {
			nameArray = intent.getStringExtra("filename").split(",");
			for (int i = 0; i < nameArray.length; i++) {

			}
		}

		initViews();
	}

	private void initViews() {
		page = (TextView) findViewById(R.id.text_page);

		// A single image gets no counter; otherwise it is 1-based, so position 0 of 3 reads "1/3".
		if (count <= 1) {
			page.setVisibility(View.GONE);
		} else {
			page.setVisibility(View.VISIBLE);
			page.setText((position + 1) + "/" + count);
		}

		viewPager = (ViewPager) findViewById(R.id.gestureimage_viewpager);
		viewPager.setPageMargin(20);
		viewPager.setAdapter(new ImagePagerAdapter(getWebImageViews()));
		// Opens on the page requested by the caller, which may be other than the first.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Without this update a save would still target the start page after swiping.
				index = position;
				page.setText((position + 1) + "/" + count);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@SuppressLint("InflateParams")
	private List<View> getWebImageViews() {
		PhotoView mImageViews[] = new PhotoView[count];
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();

		// Pages are not created lazily: every view is inflated and its load requested here, so all
		// count images load at once.
		for (int i = 0; i < count; i++) {
			View view = layoutInflater.inflate(R.layout.item_image_viewpager,
					null);
			PhotoView imageView = (PhotoView) view
					.findViewById(R.id.gestureimageview);
			mImageViews[i] = imageView;

			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.loading);

			// The page's spinner shows while the image loads and hides on success or failure; a
			// failed load leaves the page without a picture.
			UtilsTool.imageload(this, imageView, imageArray[i],
					new BitmapLoadCallBack<PhotoView>() {

						@Override
						public void onLoadStarted(PhotoView container,
								String uri, BitmapDisplayConfig config) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadCompleted(PhotoView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadFailed(PhotoView container,
								String uri, Drawable drawable) {
							progressBar.setVisibility(View.GONE);
						}
					});

			views.add(view);
		}
		return views;
	}

	/**
	 * Serves the list built by getWebImageViews, so each page object is the same View instance
	 * every time; isViewFromObject therefore compares by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<View> views;

		public ImagePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page only; the view stays in the list and is re-added when the pager
			// needs it again.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			PhotoView photoView = (PhotoView) views.get(position).findViewById(
					R.id.gestureimageview);

			((ViewPager) view).addView(views.get(position), 0);
			// Tap and long-press listeners are set on the PhotoView each time its page is
			// attached.
			photoView.setOnPhotoTapListener(onPhotoTapListener);
			photoView.setOnViewTapListener(onViewTapListener);
			photoView.setOnLongClickListener(longClickListener);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * A tap on the image or outside its bounds ends the activity.
	 */
	PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}

		@Override
		public void onOutsidePhotoTap() {
			finish();
		}
	};

	PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	};

	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			showpop();
			// Returns false, so the long press is not marked as consumed.
			return false;
		}
	};

	@SuppressLint("InflateParams")
	private void showpop() {
		// Reuses the shared file-action popup layout, hiding the preview and forward rows and
		// their separator lines so only download and cancel remain.
		View view = View.inflate(ImageActivity.this, R.layout.pop_file, null);
		final PopupWindow mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		// Dims the window to half alpha; poponDismissListener restores 1 however the popup is
		// closed.
		backgroundAlpha(0.5f);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		view.findViewById(R.id.pop_file_preview).setVisibility(View.GONE);
		view.findViewById(R.id.line1).setVisibility(View.GONE);

		Button button2 = (Button) view.findViewById(R.id.pop_file_forward);
		Button button3 = (Button) view.findViewById(R.id.pop_file_download);
		// Top and bottom padding of 5 dp and 10 dp, converted to pixels for this screen's density.
		button3.setPadding(0, DensityUtil.dip2px(this, 5f), 0,
				DensityUtil.dip2px(this, 10f));
		Button button4 = (Button) view.findViewById(R.id.pop_file_cancel);

		button2.setVisibility(View.GONE);
		view.findViewById(R.id.line2).setVisibility(View.GONE);

		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImageActivity.this,
						EmailWriteActivity.class)
						.putExtra("chooseintent", 4)
						.putExtra("fileName",
								"img-" + System.currentTimeMillis() + ".jpg")
						.putExtra("filePath", imageArray[index]));
			}
		});

		// Saves the image on the current page, then closes the popup.
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachSave();
				mPopupWindow.dismiss();
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Downloads the current page's URL into the "download" folder under Info.PATH. Without a name
	 * list, or when the supplied name would resolve outside that folder, the target is
	 * img-<current millis>.jpg. Otherwise the name is split into base and extension, and
	 * ImageTools.ChooseUniqueFilename builds the final path from them.
	 */
	private void attachSave() {
		HttpUtils httpUtils = new HttpUtils();	
		File imagePath = new File(Info.PATH
				+ File.separator + "download" + File.separator);
		String fileNamePath = null;
		String filename = null;
		if (nameArray == null
				|| !isInsideFolder(imagePath, new File(imagePath, nameArray[index]))) {
			fileNamePath = imagePath + File.separator + "img-"
					+ System.currentTimeMillis() + ".jpg";
			filename = fileNamePath;
		} else {
			fileNamePath = imagePath + File.separator + nameArray[index];
			// Example: ".../download/photo.png" splits at its last dot into base
			// ".../download/photo" and extension ".png".
			int dot = fileNamePath.lastIndexOf(".");
			// a name without extension keeps the whole path as its base
			String extension = dot < 0 ? "" : fileNamePath.substring(
					dot, fileNamePath.length());
			filename = dot < 0 ? fileNamePath : fileNamePath.substring(0, dot);
			filename = ImageTools.ChooseUniqueFilename(filename, extension);
		}

		// Keeps a final copy for the callback, which shows this path in the success toast.
		final String savedPath = filename;
		// Runs asynchronously, so the success or failure toast appears after this method has
		// returned.
		httpUtils.download(imageArray[index], filename,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						ShowToast(getString(R.string.pictures_saved_successfully)
								+ "\"" + savedPath + "\"");
					}

					@Override
					public void onFailure(HttpException error, String message) {
						ShowToast(getString(R.string.pictures_saved_failed));
					}
				});
	}

	/**
	 * Compares canonical paths, which resolves ".." segments, and requires the file path to start
	 * with the folder path plus a separator; an IOException counts as outside. Example: folder /d
	 * with name "../x.jpg" resolves to /x.jpg, which does not start with "/d/", so the result is
	 * false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole activity window, producing the dim behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
