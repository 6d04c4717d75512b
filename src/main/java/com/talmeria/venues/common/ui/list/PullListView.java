/*
 * Wraps a single child ListView in a pull-down container, adding a load-more footer, an optional
 * header and a FrameLayout that replaces the list whenever the adapter reports an empty-state
 * type. The BaseListAdapter drives everything. setAdapter registers a DataSetObserver, and each
 * data change runs onDataChanged to switch between list and empty view and refresh the header and
 * footer, then calls endUpdate. A pull-down (onUpdate), an idle scroll at either end, or a footer
 * tap calls the adapter's load with different flags, and isLoading and scrollEnable stop a second
 * load from starting while one runs. The ListView must be added as a child before setAdapter or
 * setOpenSwipeMenu, and a header must be set before the adapter.
 */
package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseListAdapter;
import com.talmeria.venues.base.Callback;
import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.haarman.listviewanimations.itemmanipulation.SwipeBoardListViewTouchListenerNew;
import com.nineoldandroids.view.ViewHelper;

import java.util.Collection;
import java.util.Date;

/**
 * Acts as its own pull-down handler, list scroll listener, footer click listener and default
 * footer LoadViewAction.
 */
public class PullListView extends PullDownView implements ViewGroup.OnHierarchyChangeListener, View.OnClickListener,
		AbsListView.OnScrollListener, PullDownView.UpdateHandle, LoadViewAction {
	/**
	 * True from the start of a header or footer load until onNormal or an invalidate call; it
	 * blocks auto-loading in onScrollStateChanged.
	 */
	private boolean isLoading = false;
	private CommonLog log = CommonLog.getLog("PullListView");
	/**
	 * Cleared by onLoading, and set again by onDataChanged or by a footer tap while the spinner is
	 * hidden; both auto-load and click-load require it.
	 */
	private boolean scrollEnable = true;
	/**
	 * Caches the view built for each empty-view type, so onDataChanged can skip rebuilding a view
	 * that is already shown.
	 */
	private SparseArray<View> stateViews = new SparseArray<View>();
	public boolean autoLoad = true; // 在滚动到头部或者尾部的时候自动加载列表元素

	/**
	 * Recomputed on every onScroll.
	 */
	private boolean mIsEnd = false;
	private boolean mIsHeader = false;
	/**
	 * Only updated while autoLoad is true, so it keeps its last value if autoLoad is turned off.
	 */
	private boolean mRetrievable = false;

	private OnUpdateListener mOnUpdateListener;
	private ListView mListView;
	private AbsListView.OnScrollListener onScrollListener;
	private int firstViewTopOffset; // ListView 第一个元素距离其上边缘的偏移量
	private AdapterView.OnItemClickListener onItemClickListener;

	private View headerView; // 列表头视图
	private LoadViewAction headerAction; // 头视图 行为
	private View footerView; // 列表尾视图
	private LoadViewAction footerAction; // 尾视图 行为

	private ProgressBar mFooterLoading;
	private TextView mFooterLabel;

	private FrameLayout emptyView;

	private BaseListAdapter listAdapter;

	/**
	 * Down-event coordinates recorded by onInterceptTouchEvent while the empty view is shown.
	 */
	private float initX = 0;
	private float initY = 0;

	DialogUtil dialogUtil = new DialogUtil();

	public interface OnUpdateListener {
		void onUpdate(boolean isPullDown);

		void onEndUpdate();
	}

	/**
	 * Each adapter notification refreshes the visible state first and then ends any pull-down
	 * refresh with the current time.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			onDataChanged();
			endUpdate(new Date());
		};
	};

	private SwipeBoardListViewTouchListenerNew touchListener;
	private boolean isOpenSwipeMenu = false;
	private boolean isImmediate = false;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PullListView(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * The empty FrameLayout is added at once. The default footer is inflated here with this view
	 * as its action. The hierarchy listener catches the ListView when it is added later.
	 */
	private void initView(Context context, AttributeSet attrs) {
		emptyView = new FrameLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(emptyView, layoutParams);
		footerView = View.inflate(getContext(), R.layout.vw_load_more, null);
		footerView.setOnClickListener(this);
		mFooterLabel = (TextView) footerView.findViewById(R.id.load_label);
		mFooterLoading = (ProgressBar) footerView.findViewById(R.id.progressBar);
		footerAction = this;
		setOnHierarchyChangeListener(this);
	}

	@Override
	public void onUpdate() {
		if (listAdapter != null) {
			listAdapter.load(false, false);
		}
		if (mOnUpdateListener != null) {
			mOnUpdateListener.onUpdate(false);
		}
	}

	@Override
	public void onEndUpdate() {
		if (mOnUpdateListener != null) {
			mOnUpdateListener.onEndUpdate();
		}
	}

	/**
	 * 设置 ListView OnScrollListener
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * 获得 ListView 的第一个可见项
	 */
	public int getFirstVisiblePosition() {
		return mListView == null ? 0 : mListView.getFirstVisiblePosition();
	}

	/**
	 * 获得 ListView 第一个可见项距离其上边缘的偏移量
	 */
	public int getFirstViewTopOffset() {
		// Returns the value last recorded by onScroll, so it only changes when the list scrolls.
		return mListView == null ? 0 : firstViewTopOffset;
	}

	/**
	 * 设置 ListView OnItemClickListener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// Ignored until the ListView is attached; the stored listener is also used for footer taps
		// in onClick.
		if (mListView != null) {
			this.onItemClickListener = onItemClickListener;
			mListView.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * 设置 ListView OnItemLongClickListener
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		if (mListView != null) {
			mListView.setOnItemLongClickListener(onItemLongClickListener);
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Only ListView children are captured, and a second one throws. The list's scroll listener
		// is taken by this view, so outside listeners must go through setOnScrollListener.
		if (child instanceof ListView) {
			if (mListView != null)
				throw new RuntimeException("PullListView must has and only has a listview as it's child view");
			mListView = (ListView) child;
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mListView.setOnScrollListener(this);
			setUpdateHandle(this);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
	}

	public ListView getListView() {
		return mListView;
	}

	public View getFooterView() {
		return footerView;
	}

	public View getEmptyView() {
		return emptyView;
	}

	public void setLoadFooterView(View footerView, LoadViewAction action) {
		// Only takes effect in the list if called before setAdapter, which is where the footer is
		// added.
		this.footerView = footerView;
		footerAction = action;
		if (footerView != null) {
			footerView.setOnClickListener(this);
		}
	}

	public void setLoadHeaderView(View headerView, LoadViewAction action) {
		// The header is added to the list only inside setAdapter, so setting it afterwards is
		// rejected.
		if (listAdapter != null) {
			throw new RuntimeException("loadHeaderView must add before setAdapter");
		}
		this.headerView = headerView;
		headerAction = action;
	}

	@Override
	public void onLoading() {
		scrollEnable = false;
		footerView.setVisibility(View.VISIBLE);
		mFooterLabel.setText("加载中...");
		mFooterLoading.setVisibility(View.VISIBLE);
		isLoading = true;
	}

	@Override
	public boolean onNormal(boolean hasMore) {
		footerView.setVisibility(View.VISIBLE);
		if (hasMore) {
			mFooterLabel.setText(R.string.common_load_more);
			mFooterLoading.setVisibility(View.GONE);
		} else {
			mFooterLabel.setText(R.string.common_no_data);
			mFooterLoading.setVisibility(View.GONE);
		}
		isLoading = false;
		return false;
	}

	@Override
	public void onClick(View v) {
		if (listAdapter != null) {
			if (listAdapter.isBackwardLoadEnable()) {
				if (mFooterLoading.getVisibility() != View.VISIBLE) {
					scrollEnable = true;
				}
				if (NetUtil.isNetworkConnected() && scrollEnable) {
					footerAction.onLoading();
					listAdapter.load(true, false);
					isLoading = true;
				} else if (!NetUtil.isNetworkConnected()) {
					DialogUtil.shortToast("网络异常");
				}
			} else if (onItemClickListener != null) {
				onItemClickListener.onItemClick(mListView, v, listAdapter.getCount(), v.getId());
			}
		}
	}

	public int getHeaderViewCount() {
		return mListView == null ? 0 : mListView.getHeaderViewsCount();
	}

	public int getLastVisiblePosition() {
		return mListView == null ? 0 : mListView.getLastVisiblePosition();
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		mOnUpdateListener = listener;
	}

	public void setAdapter(BaseListAdapter adapter) {
		// Footer and header are added hidden before the list gets its adapter; onDataChanged shows
		// them later. A header also calls setEnable(false).
		if (footerView != null) {
			mListView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
		}
		if (headerView != null) {
			mListView.addHeaderView(headerView);
			headerView.setVisibility(View.GONE);
			setEnable(false);
		}
		mListView.setAdapter(adapter);
		// The old adapter's observer is removed. A null adapter leaves listAdapter pointing at the
		// old one. notifyDataSetChanged runs onDataChanged immediately for the new adapter.
		if (listAdapter != null)
			listAdapter.unregisterDataSetObserver(dataSetObserver);
		if (adapter != null) {
			listAdapter = adapter;
			listAdapter.registerDataSetObserver(dataSetObserver);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both this and unregisterDataSetObserver require an adapter to have been set.
	 */
	public void registerDataSetObserver() {
		listAdapter.registerDataSetObserver(dataSetObserver);
	}

	public void unregisterDataSetObserver() {
		listAdapter.unregisterDataSetObserver(dataSetObserver);
	}

	@Override
	protected View getContentView() {
		// A negative empty-view type means the list holds real content; otherwise the empty
		// container is the content.
		return (listAdapter != null && listAdapter.getEmptyViewType() < 0) ? mListView : emptyView;
	}

	/**
	 * Shows the header and tells its action whether forward loading is still possible.
	 */
	private void invalidateHeaderView() {
		if (listAdapter != null) {
			if (headerView != null) {
				headerView.setVisibility(View.VISIBLE);
			}
			if (headerAction != null) {
				headerAction.onNormal(listAdapter.isForwardLoadEnable());
				isLoading = false;
			}
		}
	}

	private void invalidateFooterView() {
		if (listAdapter != null && footerAction != null) {
			// The action's return value decides whether the footer is hidden; the default onNormal
			// returns false, so it stays visible.
			boolean removable = footerAction.onNormal(listAdapter.isBackwardLoadEnable());
			isLoading = false;
			mListView.setFooterDividersEnabled(true);
			if (removable) {
				if (footerView != null)
					footerView.setVisibility(View.GONE);
			} else {
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * A non-negative empty-view type selects an empty state. Example: the first change with type 2
	 * finds no cached view, clears the container, asks getEmptyView(emptyView, null, state) for a
	 * view v, adds it and caches it under 2. The next change with type 2 finds v as child 0 and
	 * only toggles visibility. A negative type refreshes footer and header and shows the list.
	 */
	public void onDataChanged() {
		scrollEnable = true;
		int currentEmptyViewType = listAdapter.getEmptyViewType();
		if (currentEmptyViewType >= 0) {
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
			if (headerView != null) {
				headerView.setVisibility(View.GONE);
			}
			View stateView = stateViews.get(currentEmptyViewType);
			if (stateView == null || emptyView.getChildCount() <= 0) {
				emptyView.removeAllViews();
			} else {
				if (stateView == emptyView.getChildAt(0)) {
					mListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					return;
				} else {
					emptyView.removeAllViews();
				}
			}
			if (listAdapter != null) {
				View child = listAdapter.getEmptyView(emptyView, stateView, listAdapter.getCurrentState());
				// The adapter may fill the container itself, but then it must hold exactly one
				// child, which becomes the cached view.
				if (child == emptyView) {
					if (emptyView.getChildCount() != 1) {
						throw new RuntimeException("emptyView 的子元素只能为1");
					}
					child = emptyView.getChildAt(0);
				} else {
					if (child != null) {
						// A view still attached elsewhere is detached first, since a view cannot
						// have two parents.
						if (child.getParent() != null) {
							ViewGroup viewGroup = (ViewGroup) child.getParent();
							viewGroup.removeView(child);
						}
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						emptyView.addView(child, layoutParams);
					}
				}
				stateViews.put(currentEmptyViewType, child);
			}

			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			invalidateFooterView();
			invalidateHeaderView();
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		log.d("onInterceptTouchEvent: ev = %s", ev.toString());
		if (listAdapter == null || listAdapter.getEmptyViewType() >= 0) {
			// 显示空视图时拦截以纵向为主的上滑手势
			final int action = MotionEventCompat.getActionMasked(ev);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				initX = ev.getX();
				initY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float y = ev.getY();
				final float yDiff = this.initY - y;
				final float xDiff = this.initX - x;
				if (Math.abs(xDiff) < Math.abs(yDiff) && yDiff > 0) {
					return true;
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches are consumed while no adapter is set or the empty view is shown.
		return (listAdapter != null && listAdapter.getEmptyViewType() < 0) ? super.onTouchEvent(event) : true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View firstVisibleView = view.getChildAt(0);
		if (firstVisibleView != null) {
			firstViewTopOffset = firstVisibleView.getTop();
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		closeOpenView(null);
		invalidate();
		mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		mIsHeader = firstVisibleItem == 0;
		if (autoLoad) {
			mRetrievable = (mIsEnd || mIsHeader);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (autoLoad) {
			if (scrollState == SCROLL_STATE_IDLE && mRetrievable && scrollEnable && !isLoading) {
				if (mIsHeader) {
					if (listAdapter != null && listAdapter.isForwardLoadEnable()) {
						if (headerAction != null) {
							headerAction.onLoading();
							isLoading = true;
						}
						listAdapter.load(true, true);
					}
				} else if (mIsEnd) {
					if (listAdapter != null && listAdapter.isBackwardLoadEnable()) {
						if (footerAction != null) {
							footerAction.onLoading();
							isLoading = true;
						}
						listAdapter.load(true, false);
					}
				}
			}
		}
	}

	/**
	 * Both delete methods do nothing unless the swipe menu is on and an adapter is set; the touch
	 * listener animates the rows and then calls the dismiss callback.
	 */
	public void deleteItems(Collection<Integer> positons) {
		if (touchListener != null && listAdapter != null) {
			touchListener.animateDismiss(positons);
		}
	}

	public void deleteItem(int position) {
		if (touchListener != null && listAdapter != null) {
			touchListener.animateDismiss(position);
		}
	}

	public void setOpenSwipeMenu(boolean open) {
		setOpenSwipeMenu(open, false);
	}

	/**
	 * Turning the menu on builds a new swipe touch listener on the list; turning it off closes
	 * open rows and removes it. The immediate flag is only updated when opening.
	 */
	public void setOpenSwipeMenu(boolean open, boolean immediate) {
		if (mListView == null) {
			throw new IllegalStateException("Call setAbsListView() on this AnimateDismissAdapter before calling setAdapter()!");
		}
		isOpenSwipeMenu = open;
		if (isOpenSwipeMenu) {
			isImmediate = immediate;
			OnDismissCallback callbackDismiss = new OnDismissCallback() {
				@Override
				public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
					try {
						if (listAdapter == null || listAdapter.isEmpty()) {
							return;
						}
						// Positions are removed in the order given, and after each removal every
						// visible row's "front" view is slid back. An adapter left empty reloads
						// with load(false, false).
						for (int position : reverseSortedPositions) {
							listAdapter.remove(position);
							for (int index = 0; index < mListView.getChildCount(); index++) {
								View child = mListView.getChildAt(index);
								View view = child.findViewWithTag("front");
								recycleDismissedViewsItems(view);
							}
						}
						if (listAdapter.isEmpty()) {
							listAdapter.load(false, false);
						}
					} catch (Exception e) {

					}
				}
			};
			touchListener = new SwipeBoardListViewTouchListenerNew(mListView, new SwipeBoardListViewTouchListenerNew.OnOpenCallback() {
				@Override
				public void onOpen(AbsListView listView, int position) {
				}
			}, new SwipeBoardListViewTouchListenerNew.OnCloseCallback() {
				@Override
				public void onClose(AbsListView listView, int position) {
				}
			}, callbackDismiss, false, this, isImmediate);
			mListView.setOnTouchListener(touchListener);
		} else {
			if (touchListener != null)
				touchListener.CloseAllOpendView(null);
			touchListener = null;
			mListView.setOnTouchListener(null);
		}
	}

	/**
	 * Does nothing unless the swipe menu is on.
	 */
	public void closeOpenView(Callback<Boolean> callback) {
		if (isOpenSwipeMenu && touchListener != null)
			touchListener.CloseAllOpendView(callback);
	}

	/**
	 * Resets the horizontal slide, so a recycled row does not reappear shifted.
	 */
	protected void recycleDismissedViewsItems(View view) {
		if (view != null) {// 删除回收时
			ViewHelper.setTranslationX(view, 0);
		}
	}

}
