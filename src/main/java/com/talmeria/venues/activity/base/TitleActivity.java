/*
 * Builds a shared screen frame for subclasses. Each setContentView call swaps in base_layout,
 * inflates a title bar into its content_view frame, then adds the subclass layout below it, offset
 * by the title-bar height unless the title is hidden. The two-argument setContentView overloads
 * only set titleResId or hideTitle before delegating, so those fields must be set before the
 * single-argument version runs. Title-bar clicks reach one shared listener that routes by view id
 * to overridable left and right button hooks. The activity also listens to a SlidingLayout panel
 * and finishes itself once the panel is dragged most of the way across.
 */
package com.talmeria.venues.activity.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.venues.R;

public class TitleActivity extends BaseActivity implements
		SlidingLayout.PanelSlideListener {
	/**
	 * Selectors that showLoadingView, showErrorView and showContentView pass to showView.
	 */
	private static final int TYPE_VIEW_MAIN = 0;
	private static final int TYPE_VIEW_ERROR = 1;
	private static final int TYPE_VIEW_LOADING = 2;
	/**
	 * -1 means no custom title layout was chosen, so setContentView falls back to cgt_title_bar;
	 * any other value is inflated as the title layout instead.
	 */
	private int titleResId = -1;
	/**
	 * When true, setContentView hides the title bar and places the content with no top margin.
	 */
	private boolean hideTitle = false;

	/**
	 * The content_view frame from base_layout; it holds the title bar and the inflated subclass
	 * layout, and it carries the page background.
	 */
	private FrameLayout rootView;

	private ViewGroup contentView;

	private SlidingLayout slidingPane;

	@Override
	public void setContentView(int layoutResID) {
		// The caller's layout is not set as the window content directly; the shared base_layout
		// is, and layoutResID is inflated into it further down.
		super.setContentView(R.layout.base_layout);
		rootView = (FrameLayout) findViewById(R.id.content_view);
		rootView.setBackgroundColor(getResources().getColor(
				R.color.cgt_title_background));

		int resId;
		if (-1 == titleResId) {
			resId = R.layout.cgt_title_bar;
		} else {
			resId = titleResId;
		}
		// Attaches the title layout directly to the frame. The title_bar id must exist in that
		// layout because it is dereferenced without a check below, while the buttons are optional
		// and null-checked.
		LayoutInflater.from(this).inflate(resId, rootView);

		View titleBar = findViewById(R.id.title_bar);
		ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		if (leftButton != null) {
			leftButton.setOnClickListener(clickListener);
		}

		// mRightIconButton and rightImageButton both look up title_right_view, so the right icon
		// gets both a field reference and the shared click listener.
		mRightButton = (Button) findViewById(R.id.title_right_btn);
		mRightIconButton = (ImageButton) findViewById(R.id.title_right_view);
		if (mRightButton != null) {
			mRightButton.setOnClickListener(clickListener);
		}

		ImageButton rightImageWrap = (ImageButton) findViewById(R.id.title_right_wrap);
		if (rightImageWrap != null) {
			rightImageWrap.setOnClickListener(clickListener);
		}

		ImageButton rightImageButton = (ImageButton) findViewById(R.id.title_right_view);
		if (rightImageButton != null) {
			rightImageButton.setOnClickListener(clickListener);
		}

		titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);

		// Inflated with a null parent so it can be added afterwards with explicit layout params;
		// the cast requires the root of layoutResID to be a ViewGroup.
		contentView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID,
				null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
				Gravity.BOTTOM);
		// The top margin equals multiplex_title_bar_height so the content starts just below a
		// visible title bar; for example, a 48dp dimension on a 2x screen gives getDimension 96.0
		// and a 96px margin.
		lp.setMargins(0,
				hideTitle ? 0 : (int) getResources().getDimension(
						R.dimen.multiplex_title_bar_height), 0, 0);

		rootView.addView(contentView, lp);

		// sliding_pane comes from base_layout; registering this activity as listener lets
		// onPanelSlide react to the swipe.
		slidingPane = (SlidingLayout) findViewById(R.id.sliding_pane);
		slidingPane.setShadowResource(R.drawable.sliding_back_shadow);
		// 0 is the fully transparent ARGB color.
		slidingPane.setSliderFadeColor(0);
		slidingPane.setPanelSlideListener(this);
	}

	public ViewGroup getRootContainer() {
		return rootView;
	}

	protected ViewGroup getContentView() {
		return contentView;
	}

	/**
	 * Only valid after setContentView, which assigns slidingPane.
	 */
	protected void slideDisable(boolean disable) {
		slidingPane.disableSlide(disable);
	}

	/**
	 * Stores the title layout before delegating, because setContentView(int) reads titleResId
	 * while inflating.
	 */
	protected void setContentView(int layoutResID, int titleResId) {
		this.titleResId = titleResId;
		setContentView(layoutResID);
	}

	protected void setContentView(int layoutResID, boolean hideTitle) {
		this.hideTitle = hideTitle;
		setContentView(layoutResID);
	}

	protected void setContentBackgroundColor(int color) {
		rootView.setBackgroundColor(color);
	}

	protected void setContentBackground(Drawable drawable) {
		rootView.setBackgroundDrawable(drawable);
	}

	protected void setContentBackground(int resId) {
		setContentBackground(resId, false);
	}

	/**
	 * With tile true, the resource is decoded to a bitmap and repeated on both axes across the
	 * root frame; otherwise the resource is applied as the background unchanged.
	 */
	protected void setContentBackground(int resId, boolean tile) {
		if (tile) {
			Resources res = getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, resId);
			BitmapDrawable drawable = new BitmapDrawable(res, bmp);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			setContentBackground(drawable);
		} else {
			rootView.setBackgroundResource(resId);
		}
	}

	protected void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	/**
	 * Shows or hides the title bar and rebuilds the content's layout params so the top margin
	 * matches: the title-bar height when visible, 0 when hidden. Nothing changes if the layout has
	 * no title_bar.
	 */
	protected void setTitleVisible(boolean visible) {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		if (titleBar != null) {
			int marginTop = 0;
			if (visible) {
				marginTop = (int) getResources().getDimension(
						R.dimen.multiplex_title_bar_height);
			}
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
					Gravity.BOTTOM);
			lp.setMargins(0, marginTop, 0, 0);
			contentView.setLayoutParams(lp);
		}

		if (titleBar != null) {
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Requires a title_name view in the inflated title layout; that view is made visible whenever
	 * text is set, including empty text.
	 */
	protected void setTitleText(String text) {
		TextView mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setText(text);
		mTitleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Both are assigned in setContentView and stay null if the chosen title layout lacks those
	 * ids.
	 */
	private Button mRightButton;
	private ImageButton mRightIconButton;

	protected void setRightButtonText(int resId) {
		setRightButton(getString(resId), -1);
	}

	protected void setRightButtonText(String str) {
		setRightButton(str, -1);
	}

	/**
	 * A textColor of -1 keeps the button's current color, and an empty or null text keeps the
	 * current label, but the button is made visible either way.
	 */
	private void setRightButton(String text, int textColor) {
		Button button = (Button) findViewById(R.id.title_right_btn);
		if (!TextUtils.isEmpty(text))
			button.setText(text);
		if (-1 != textColor)
			button.setTextColor(textColor);
		button.setVisibility(View.VISIBLE);
	}

	protected void setRightButtonText(int resId, int textColor) {
		setRightButton(getString(resId), textColor);
	}

	/**
	 * Replaces the text button's background rather than setting an icon view; the button's
	 * visibility is left unchanged.
	 */
	protected void setRightButtonIcon(int resId) {
		Button button = (Button) findViewById(R.id.title_right_btn);
		button.setBackgroundResource(resId);
	}

	/**
	 * Uses the title_right_view button found in setContentView and makes it visible.
	 */
	protected void setRightButtonIcon2(int resId) {
		mRightIconButton.setImageResource(resId);
		mRightIconButton.setVisibility(View.VISIBLE);
	}

	protected ImageButton getRightButton2() {
		return mRightIconButton;
	}

	/**
	 * The default back behaviour closes the activity; subclasses override this and the two
	 * right-button hooks, which do nothing here.
	 */
	public void onLeftButtonClicked(View v) {
		finish();
	}

	public void onRightButtonClicked(View v) {
	}

	public void onRightButton2Clicked(View v) {
	}

	/**
	 * Public so subclasses can attach it to their own views; any id other than the three listed is
	 * ignored.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				onLeftButtonClicked(v);
				break;
			case R.id.title_right_btn:
				onRightButtonClicked(v);
				break;
			case R.id.title_right_view:
				onRightButton2Clicked(v);
				break;
			}
		}
	};

	protected Button getRightButton() {
		return mRightButton;
	}

	protected View getTitleView() {
		return this.findViewById(R.id.title_bar);
	}

	protected void onErrorViewClicked() {
	}

	protected void showLoadingView() {
		showView(TYPE_VIEW_LOADING);
	}

	protected void showErrorView() {
		showView(TYPE_VIEW_ERROR);

	}

	protected void showContentView() {
		showView(TYPE_VIEW_MAIN);
	}

	private void showView(int type) {
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		if (slideOffset > 0) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null
					&& inputMethodManager.isActive()
					&& this.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(), 0);
			}
		}
		if (slideOffset >= 0.9) {
			finish();
		}
	}

	@Override
	public void onPanelOpened(View panel) {

	}

	@Override
	public void onPanelClosed(View panel) {

	}
}
