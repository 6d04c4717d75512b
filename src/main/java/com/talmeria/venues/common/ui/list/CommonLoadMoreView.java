/*
 * Builds a load-more footer row: a RelativeLayout holding one horizontal LinearLayout with a
 * progress bar, a 10dp gap view and a text label. Three modes switch visibility. Normal shows only
 * the label, loading shows the label "加载中" with the spinner, and blank hides both. The constructor
 * builds the children, then calls initSkin() and setNormalMode(). Both can be overridden, so
 * subclass overrides run before the subclass's own fields are assigned. The initSkin variants make
 * the outer view transparent and restyle the inner layout and label.
 */
package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.common.utils.Utils;

/**
 * 通用加载刷新页面
 *
 */
public class CommonLoadMoreView extends RelativeLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;
	/**
	 * Protected so that subclasses can add views to the inner row and change its layout params.
	 */
	protected LinearLayout mLy;

	public CommonLoadMoreView(Context context) {
		// The default text size is 14, which setTextSize treats as sp.
		this(context, 14);
	}

	/**
	 * Called from the constructor and overridable. The row height comes from
	 * R.dimen.loadmore_item_height.
	 */
	protected void setLyLayoutParams() {
		if (mLy != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.loadmore_item_height));
			mLy.setLayoutParams(params);
		}
	}

	protected void setLyLayoutParams(LayoutParams params) {
		// Unlike the no-argument version, this does not check mLy for null.
		if (params != null)
			mLy.setLayoutParams(params);
	}

	public CommonLoadMoreView(Context context, int textsize) {
		super(context);
		mLy = new LinearLayout(context);
		mLy.setOrientation(LinearLayout.HORIZONTAL);
		mLy.setGravity(Gravity.CENTER);
		// The id lets sibling views be positioned relative to this row, as FeedLoadMoreView does
		// with RelativeLayout.BELOW.
		mLy.setId(R.id.loadmore_layout);
		setLyLayoutParams();
		this.addView(mLy);
		mProgressBar = new ProgressBar(context);
		int width = context.getResources().getDimensionPixelSize(R.dimen.progressbar_width);
		int height = context.getResources().getDimensionPixelSize(R.dimen.progressbar_height);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(width, height);
		progressBarParams.setMargins(0, 0, Utils.dp2px(10), 0);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
		mProgressBar.setLayoutParams(progressBarParams);

		mLy.addView(mProgressBar);

		TextView gapView = new TextView(context);
		RelativeLayout.LayoutParams gapViewParams = new RelativeLayout.LayoutParams(Utils.dp2px(10), context.getResources().getDimensionPixelSize(R.dimen.sta_height));
		gapView.setLayoutParams(gapViewParams);
		mTextView = new TextView(context);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.sta_height));
		mTextView.setLayoutParams(textViewParams);
		mTextView.setTextSize(textsize);
		mTextView.setGravity(Gravity.CENTER);
		// setLoadingMode overwrites this text and setNormalMode does not restore it, so callers
		// reset it with setText.
		mTextView.setText("更多加载");

		mLy.addView(gapView);
		mLy.addView(mTextView);

		// Both calls dispatch to subclass overrides, which run before the subclass constructor
		// body.
		initSkin();

		setNormalMode();
	}

	public void setText(int strId) {
		mTextView.setText(strId);
	}

	public void setText(String str) {
		mTextView.setText(str);
	}

	public String getTagText() {
		return mTextView.getText().toString();
	}

	public void initSkin() {
		this.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		mLy.setBackgroundResource(R.color.transparent);
		mTextView.setTextColor(getResources().getColor(R.color.detail_middletab_count_text));
	}

	public void initSkin(int resbackground, int textcolor) {
		this.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		// Both arguments are resource IDs: a background resource and a color resource, not a color
		// value.
		mLy.setBackgroundResource(resbackground);
		mTextView.setTextColor(getResources().getColor(textcolor));
	}

	public void initSkin(Drawable drawable, ColorStateList textcolor) {
		this.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		mLy.setBackgroundDrawable(drawable);
		mTextView.setTextColor(textcolor);
	}

	public void setLoadingMode() {
		mTextView.setText("加载中");
		mTextView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void setNormalMode() {
		mTextView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * The inner layout stays visible, so the row keeps its height while empty.
	 */
	public void setBlankMode() {
		mProgressBar.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
	}

}
