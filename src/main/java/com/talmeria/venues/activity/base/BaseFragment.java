/*
 * Builds a fragment's view as a vertical LinearLayout holding a title bar from cgt_title_bar
 * followed by the subclass's main layout, then calls the subclass's init. The built root is kept
 * and returned again on later onCreateView calls, after being detached from its old parent. The
 * right side of the title bar holds a text button, an image button or a caller-supplied view.
 * mRightButtonType records which of these was set last, so getRightButton and
 * setRightButtonVisible act on that one. Statistics are notified on each resume and pause.
 */
package com.talmeria.venues.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.log.Statistics;
import com.talmeria.venues.common.utils.AppUtil;

public abstract class BaseFragment
		extends Fragment
{
	private static CommonLog log = CommonLog.getLog(BaseFragment.class.getSimpleName());
	/**
	 * Becomes true after the first full build and init.
	 */
	private boolean mInited = false;
	protected LinearLayout mRootView;
	private View mMainView;
	private RelativeLayout mTitleBar;
	private TextView mTitleNameView;
	private ImageButton mLeftButton;
	private Button mRightButton;
	private ImageButton mRightImageButton;
	private RightButtonType mRightButtonType;
	private View mRightView;

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		// Rebuilds when there is no root yet, when the kept root has no parent, when the fragment
		// is detached, or before the first build; otherwise the existing root and its state are
		// reused.
		if (mRootView == null || mRootView.getParent() == null || isDetached() || !mInited)
		{
			mRootView = new LinearLayout(getActivity());
			mRootView.setOrientation(LinearLayout.VERTICAL);
			mRootView.setBackgroundColor(getColor(R.color.cgt_title_background));

			// The title bar is inflated first so it sits above the main view in the vertical
			// layout.
			initTitleView();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			// A layout id of 0 or less gives a fragment with only the title bar.
			if (getMainLayoutId() > 0)
			{

				mMainView = LayoutInflater.from(getActivity()).inflate(getMainLayoutId(), null);

				mRootView.addView(mMainView, layoutParams);
			}
			// Runs after the views exist, so subclasses can look up views through getMainView and
			// set the title.
			init(inflater, container, savedInstanceState);
			mInited = true;
		}
		else
		{
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			// Detaches the kept root because a view may have only one parent, and the caller will
			// attach the returned view again.
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	protected abstract void init(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);

	protected abstract int getMainLayoutId();

	@Override public void onResume()
	{
		super.onResume();
		Statistics.onResume(this);
	}

	@Override public void onPause()
	{
		super.onPause();
		Statistics.onPause(this);

	}

	private void initTitleView()
	{

		// Inflating with mRootView as root attaches the bar to it, so the bar must be found
		// through mRootView afterwards.
		LayoutInflater.from(getActivity()).inflate(R.layout.cgt_title_bar, mRootView);

		mTitleBar = (RelativeLayout) mRootView.findViewById(R.id.title_bar);

		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);

		mLeftButton = (ImageButton) mTitleBar.findViewById(R.id.title_left_btn);

		// Left-button clicks go to onLeftButtonClicked, which does nothing unless a subclass
		// overrides it.
		mLeftButton.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				onLeftButtonClicked();
			}
		});

		mRightButton = (Button) mTitleBar.findViewById(R.id.title_right_btn);
		// Both right-side controls are looked up here; which one is shown is decided by the
		// setRightButton methods.
		mRightImageButton = (ImageButton) mTitleBar.findViewById(R.id.title_right_view);
	}

	public ViewGroup getContentView()
	{
		return mRootView;
	}

	public View getMainView()
	{
		return mMainView;
	}

	protected View getTitleBar()
	{
		return mTitleBar;
	}

	protected void setTitleBarVisible(boolean visible)
	{
		mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setTitleText(int textId)
	{
		setTitleText(getString(textId));
	}

	protected void setTitleText(String text)
	{
		// Setting a title also shows the bar, undoing an earlier setTitleBarVisible(false).
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleNameView.setText(text);
	}

	protected void onLeftButtonClicked()
	{
	}

	protected View getLeftButton()
	{
		return mLeftButton;
	}

	protected void setLeftButtonVisible(boolean visible)
	{
		if (mLeftButton != null)
		{
			mLeftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected void setLeftButtonIcon(int resId)
	{
		mLeftButton.setImageResource(resId);
	}

	protected View getRightButton()
	{
		View view = null;
		// Returns null until one of the setRightButton methods has chosen a type.
		if (mRightButtonType != null)
		{
			if (mRightButtonType.equals(RightButtonType.BUTTON))
			{
				view = mRightButton;
			}
			else if (mRightButtonType.equals(RightButtonType.IMAGEBUTTON))
			{
				view = mRightImageButton;
			}
			else if (mRightButtonType.equals(RightButtonType.VIEW))
			{
				view = mRightView;
			}
		}

		return view;
	}

	protected void setRightButtonVisible(boolean visible)
	{
		// Nothing changes while no right-side type has been chosen.
		if (mRightButton != null && mRightButtonType != null)
		{
			if (mRightButtonType.equals(RightButtonType.BUTTON))
			{
				mRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			else if (mRightButtonType.equals(RightButtonType.IMAGEBUTTON))
			{
				mRightImageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			else if (mRightButtonType.equals(RightButtonType.VIEW))
			{
				mRightView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	protected void setRightButton(int textId, View.OnClickListener onClickListener)
	{
		mRightButtonType = RightButtonType.BUTTON;
		setRightButton(getString(textId), onClickListener);
	}

	protected void setRightButton(String text, View.OnClickListener onClickListener)
	{
		mRightButtonType = RightButtonType.BUTTON;
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(text);
		// A null listener keeps whatever listener the button already had.
		if (onClickListener != null)
		{
			mRightButton.setOnClickListener(onClickListener);
		}

	}

	protected void setRightButtonIcon(int drawableId, View.OnClickListener onClickListener)
	{
		mRightButtonType = RightButtonType.IMAGEBUTTON;
		mRightImageButton.setVisibility(View.VISIBLE);
		mRightImageButton.setImageResource(drawableId);
		if (onClickListener != null)
		{
			mRightImageButton.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Like the two-argument version, but it also stores tag on the image button, where the
	 * listener can read it through getTag.
	 */
	protected void setRightButtonIcon(int drawableId, Object tag, View.OnClickListener onClickListener)
	{
		mRightButtonType = RightButtonType.IMAGEBUTTON;
		mRightImageButton.setVisibility(View.VISIBLE);
		mRightImageButton.setTag(tag);
		mRightImageButton.setImageResource(drawableId);
		if (onClickListener != null)
		{
			mRightImageButton.setOnClickListener(onClickListener);
		}
	}

	protected void setRightButtonView(View view)
	{
		mRightButtonType = RightButtonType.VIEW;
		mRightView = view;
		// The custom view is added to the title bar with the image button's layout parameters, so
		// it takes that button's position; the image button itself is not hidden here.
		mTitleBar.addView(view, mRightImageButton.getLayoutParams());
	}

	public void onReCheck() {}

	/**
	 * Tells the right-side methods which control is active.
	 */
	private enum RightButtonType
	{
		BUTTON,
		IMAGEBUTTON,
		VIEW,
	}

	public int getColor(int colorId)
	{
		// Resolves through the application's resources rather than the host activity's, so it does
		// not need getActivity.
		return AppUtil.getApplication().getResources().getColor(colorId);
	}

	public Drawable getDrawable(int drawableId)
	{
		return AppUtil.getApplication().getResources().getDrawable(drawableId);
	}
}
