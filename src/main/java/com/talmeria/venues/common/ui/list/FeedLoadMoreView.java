/*
 * Adds an invisible spacer below the load-more row so that the list gets bottom spacing. The
 * spacer's height is R.dimen.home_list_divider, and it is placed under the view with id
 * loadmore_layout. initSkin also clears the view's padding.
 */
package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmeria.venues.R;

/**
 * 底部带间隔的列表加载刷新页面
 *
 */
public class FeedLoadMoreView extends CommonLoadMoreImageView {
	private View paddingView;

	public FeedLoadMoreView(Context context) {
		super(context);
		Resources res = context.getResources();
		paddingView = new View(context);
		int paddingBottom = res.getDimensionPixelSize(R.dimen.home_list_divider);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingBottom);
		params.addRule(RelativeLayout.BELOW, R.id.loadmore_layout);
		paddingView.setLayoutParams(params);
		// INVISIBLE rather than GONE, so the spacer still takes up its height.
		paddingView.setVisibility(View.INVISIBLE);
		addView(paddingView);
	}

	@Override
	public void initSkin() {
		// Runs from the base constructor and sets all four paddings to zero.
		super.initSkin();
		int paddingLeft = 0;
		int paddingRight = 0;
		this.setPadding(paddingLeft, 0, paddingRight, 0);
	}

	@Override
	protected void setLyLayoutParams() {
		if (mLy != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDimensionPixelSize(R.dimen.loadmore_item_height));
			mLy.setLayoutParams(params);
		}
	}
}
