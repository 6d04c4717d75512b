/*
 * Extends the load-more row with an ImageView added after the progress bar and label in the shared
 * horizontal layout. The image is shown only in blank mode and hidden in normal and loading modes.
 */
package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeria.venues.R;

/**
 * 带图像的数据加载刷新页面
 *
 */
public class CommonLoadMoreImageView extends CommonLoadMoreView {

	private ImageView mImageView;

	public CommonLoadMoreImageView(Context context) {
		super(context);
		mLy.setGravity(Gravity.CENTER);
		mImageView = new ImageView(context);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImageView.setLayoutParams(imageViewParams);
		mImageView.setVisibility(View.GONE);
		mLy.addView(mImageView);
	}

	@Override
	public void initSkin(int resbackground, int textcolor) {
		super.initSkin(resbackground, textcolor);
		// After super applies the given background to the inner layout, the image's own background
		// is forced to transparent.
		mImageView.setBackgroundResource(R.color.transparent);
	}

	@Override
	public void setBlankMode() {
		super.setBlankMode();
		// The null checks matter because the base constructor calls setNormalMode before
		// mImageView is assigned.
		if (mImageView != null)
			mImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNormalMode() {
		super.setNormalMode();
		if (mImageView != null)
			mImageView.setVisibility(View.GONE);
	}

	@Override
	public void setLoadingMode() {
		super.setLoadingMode();
		if (mImageView != null)
			mImageView.setVisibility(View.GONE);
	}
}
