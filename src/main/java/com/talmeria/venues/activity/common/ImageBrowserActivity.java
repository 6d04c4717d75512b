/*
 * Full-screen image viewer. createIntent packs a list of image URLs and a start index into extras,
 * and onCreate leaves at once if the list is missing or empty or the index is out of range. Each
 * page of a GalleryViewPager is built by an inner PagerAdapter that binds a GestureImageView to
 * one URL and fits it to the screen, and setPrimaryItem tells the pager which image view governs
 * swiping. A tool bar with back and save buttons and an n/total label tracks the selected page.
 * Saving copies a downloaded network image into the camera folder on a background task, while
 * local file URLs are only reported.
 */
package com.talmeria.venues.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.Parameter;
import com.talmeria.venues.activity.base.TitleActivity;
import com.talmeria.venues.common.net.RecyclingImageView;
import com.talmeria.venues.common.net.core.HttpUtils;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.FileUtils;
import com.talmeria.venues.common.utils.Utils;
import com.talmeria.venues.common.utils.WindowUtil;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ImageBrowserActivity extends TitleActivity implements View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Target folder for saved pictures, the DCIM/Camera directory on external storage, resolved
	 * once when the class loads.
	 */
	public static final String SAVE_DIRECTORY_NAME = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
	
	private static final String INPUT_IMAGE_URLS = "image_urls";
	
	private static final String INPUT_IMAGE_INDEX = "image_index";
	
	/**
	 * Tagged with the same extra key that createIntent writes.
	 */
	@Parameter(name = INPUT_IMAGE_URLS)
	private List<String> mImageUrls;
	
	@Parameter(name = INPUT_IMAGE_INDEX)
	private int mIndex;
	
	private DialogUtil dialogUtil = new DialogUtil();
	
	/**
	 * Number of URLs, fixed in onCreate; the page label shows it as the denominator.
	 */
	private int mTotal;
	
	private GalleryViewPager mGVPPager;
	
	private RelativeLayout mRLToolBar;
	
	private Animation mFadeIn;
	
	private Animation mFadeOut;
	
	private ImageButton mIBBack;
	
	private ImageButton mIBSave;
	
	private TextView mTVPageNumber;
	
	private PagerAdapter mAdapter;
	
	/**
	 * True while the pager is dragging or settling; showToolBar ignores requests then.
	 */
	private boolean mScrolling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing true hides the title bar so the pager fills the screen, and disabling the slide
		// lets horizontal swipes go to the pager instead of closing the activity.
		setContentView(R.layout.activity_image_browser, true);
		slideDisable(true);
		Bundle bundle = this.getIntent().getExtras();
		// No extras means there is nothing to show; finish is called without a return, but the
		// else branch keeps the setup from running.
		if (bundle == null) {
			finish();
		} else {
			if ((mImageUrls == null) || (mImageUrls.size() == 0)) {
				finish();
				return;
			}
			mTotal = mImageUrls.size();
			// Valid indices run from 0 to mTotal-1; with 3 URLs, an index of 3 or -1 closes the
			// activity.
			if ((mIndex < 0) || (mIndex > (mTotal - 1))) {
				finish();
				return;
			}

			setupViews();
			setupPage(mIndex, mTotal);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The menu key shows the tool bar and reports the key as handled; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showToolBar(true);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aib_ib_back:
			finish();
			break;
		case R.id.aib_ib_save:
			final String url = mImageUrls.get(mGVPPager.getCurrentItem());
			saveImage(url);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Sets the final visibility after a fade finishes; setupViews gives both fade animations
		// this listener.
		if (animation == mFadeIn) {
			mRLToolBar.setVisibility(View.VISIBLE);
		} else if (animation == mFadeOut) {
			mRLToolBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		if (index == 0 && positionOffset == 0 && positionOffsetPixels == 0
				|| index == mAdapter.getCount() - 1 && positionOffsetPixels != 0) {
		}

	}

	@Override
	public void onPageSelected(int index) {
		mIndex = index;
		setupPage(index, mTotal);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case GalleryViewPager.SCROLL_STATE_IDLE:
			mScrolling = false;
			break;
		case GalleryViewPager.SCROLL_STATE_DRAGGING:
			mScrolling = true;
			break;
		case GalleryViewPager.SCROLL_STATE_SETTLING:
			mScrolling = true;
			break;
		}
	}

	private void setupViews() {
		mRLToolBar = (RelativeLayout) this.findViewById(R.id.aib_rl_tool_bar);
		mIBBack = (ImageButton) this.findViewById(R.id.aib_ib_back);
		mIBBack.setOnClickListener(this);
		mIBSave = (ImageButton) this.findViewById(R.id.aib_ib_save);
		mIBSave.setOnClickListener(this);
		mTVPageNumber = (TextView) this.findViewById(R.id.aib_tv_page_number);

		mFadeIn = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.fade_in);
		mFadeOut = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.fade_out);
		mFadeIn.setAnimationListener(this);
		mFadeOut.setAnimationListener(this);

		mGVPPager = (GalleryViewPager) this
				.findViewById(R.id.aib_gvp_gallery_view_pager);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// bound again on every swipe.
		mGVPPager.setOffscreenPageLimit(3);
		mGVPPager.setOnPageChangeListener(this);
		mAdapter = new ImagePagerAdapter();
		mGVPPager.setAdapter(mAdapter);
		// Selects the start page before onCreate writes the page label.
		mGVPPager.setCurrentItem(mIndex);
	}

	private void showToolBar(boolean show) {
		if (mScrolling) {
			return;
		}
		if (show) {
			mRLToolBar.setVisibility(View.VISIBLE);
		} else {
			mRLToolBar.setVisibility(View.GONE);
		}
	}

	private void setupPage(int index, int total) {
		// The label is 1-based: index 0 of 5 reads 1/5.
		mTVPageNumber.setText(new StringBuilder(Integer.toString(index + 1))
				.append("/").append(total).toString());
	}

	private void saveImage(final String imgUrl) {
		if (Utils.isEmptyOrBlank(imgUrl)) {
			return;
		}
		// A URL beginning with file:/ in any letter case already points to local storage, so it
		// only gets a toast naming that path and is not copied.
		if (imgUrl.toLowerCase().startsWith("file:/")) {
			DialogUtil.shortToast(getResources().getString(R.string.picture_saved_in, imgUrl));
			return;
		}
		// A network picture is fetched through the app's request queue (its cache may answer)
		// and copied into SAVE_DIRECTORY_NAME off the main thread; null means it failed.
		new AsyncTask<Object, Object, File>() {

			@Override
			protected File doInBackground(Object... params) {
				try {
					File downloaded = HttpUtils.getSync(imgUrl, null, File.class);
					// Keeps the downloaded file's name and creates the camera folder if needed.
					// Any exception during download, folder creation or copying returns null,
					// which onPostExecute reports as a failure.
					File saved = new File(SAVE_DIRECTORY_NAME, downloaded.getName());
					saved.getParentFile().mkdirs();
					// The stream is closed in finally so a failed copy does not leave the
					// downloaded file open.
					InputStream in = new FileInputStream(downloaded);
					try {
						FileUtils.copyStreamToFile(in, saved);
					} finally {
						in.close();
					}
					return saved;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(File saved) {
				if (saved == null) {
					error();
				} else {
					DialogUtil.shortToast(getResources().getString(R.string.picture_saved_in, saved.getAbsolutePath()));
				}
			}
		}.execute();
	}
	
	/**
	 * The list is an ArrayList so it can go into the intent as a serializable extra; index is the
	 * page opened first.
	 */
	public static Intent createIntent(Context context, int index, ArrayList<String> imageList) {
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		intent.putExtra(INPUT_IMAGE_INDEX, index);
		intent.putExtra(INPUT_IMAGE_URLS, imageList);
		return intent;
	}

	private void error() {
		DialogUtil.shortToast(getResources().getString(R.string.picture_save_failed));
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		
		/**
		 * Every page view is inflated through the application context's inflater.
		 */
		private LayoutInflater mInflater = (LayoutInflater) ImageBrowserActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ImagePagerAdapter() {
			
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			((GalleryViewPager) container).mCurrentView = (GestureImageView) ((ViewGroup) object).findViewById(R.id.aibpi_giv_image);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mInflater.inflate(
					R.layout.vw_image_browser_pager_item, null);
			final GestureImageView imageView = (GestureImageView) view
					.findViewById(R.id.aibpi_giv_image);
			final View loadingView = view
					.findViewById(R.id.aibpi_rl_loading_view);
			String url = mImageUrls == null ? "" : mImageUrls.get(position);
			loadingView.setVisibility(View.VISIBLE);
			showToolBar(false);
			imageView.bind(url, 0, 0, null, new RecyclingImageView.BindCallback() {

				@Override
				public void onSuccess() {
					loadingView.setVisibility(View.GONE);

					Drawable drawable = imageView.getDrawable();
					if (drawable instanceof BitmapDrawable) {

						Bitmap bit = ((BitmapDrawable) imageView.getDrawable())
								.getBitmap();
						int width = bit.getWidth();
						int height = bit.getHeight();
						int screenWidth = WindowUtil
								.getScreenWidth(ImageBrowserActivity.this);
						int screenHeight = WindowUtil
								.getScreenHeight(ImageBrowserActivity.this);

						// The starting scale fits the whole image on screen by taking the smaller
						// of the width and height ratios. For a 2000x1000 bitmap on a 1080x1920
						// screen, the ratios 0.54 and 1.92 give 0.54.
						float diffW = (1.0f * screenWidth / width);
						float diffH = (1.0f * screenHeight / height);
						float scale = Math.min(diffW, diffH);

						imageView.setStartingScale(scale);
					}

				}

				@Override
				public void onError() {
					loadingView.setVisibility(View.GONE);
					DialogUtil.shortToast("加载失败，请试试其他图片");
				}
			});
			showToolBar(true);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showToolBar(true);
				}
			});
			// Added at index 0 and returned as the page key that isViewFromObject and destroyItem
			// compare against.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		/** 判断当前视图与对象是否一致 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// True only when the view is the same instance returned from instantiateItem.
			return view.equals(object) && view == object;
		}

	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default close transition: no animation for the screen below, and zoom_exit
		// for this one.
		overridePendingTransition(0, R.anim.zoom_exit);
	}

}
