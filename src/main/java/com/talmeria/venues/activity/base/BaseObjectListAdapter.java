/*
 * Drives a pull-to-refresh list whose rows come from the caller's list mList. Marker strings
 * NO_DATA_OBJECT and MORE_OBJECT are added to mList so it also carries a no-data placeholder and a
 * load-more footer. Loading runs loadList, then the subclass's runLoadTask, then updateListData to
 * merge results and prepareNotifyDataSetChange to place the markers. isLoading stays set until
 * closeLoadingView clears it; handError runs closeLoadingView in its finally block. The
 * notifyDataSetChanged override copies mList into mAdapterList, which getCount and getItem read.
 * Scroll and click callbacks start load-more from the footer, manage an optional swipe-menu touch
 * listener, and animateDismiss collapses rows before calling the dismiss callback.
 */
package com.talmeria.venues.activity.base;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talmeria.venues.R;
import com.talmeria.venues.base.Callback;
import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.ui.list.CommonLoadMoreImageView;
import com.talmeria.venues.common.ui.list.CommonNoDataView;
import com.talmeria.venues.common.ui.list.FeedLoadMoreView;
import com.talmeria.venues.common.ui.list.PullDownView;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.Utils;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.haarman.listviewanimations.itemmanipulation.SwipeBoardListViewTouchListenerNew;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * adapter 类
 * 
 */
public abstract class BaseObjectListAdapter extends ArrayAdapter implements PullDownView.UpdateHandle,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	private static final CommonLog log = CommonLog.getLog(BaseObjectListAdapter.class.getSimpleName());
	public static final String STRING_MORE = "更多数据";// 加载更多控件数据
	public static final String STRING_NO_DATA = "沒有更多数据了";// 更多界面停止加载的提示
	/**
	 * Markers are matched with equals, so a data String equal to one of them is treated as that
	 * marker.
	 */
	public static final String NO_DATA_OBJECT = "nodata object";// 无数据对象标记
	public static final String MORE_OBJECT = "more object";// 加载更多对象标记
	public static final int UPDATE_LIST = 0;
	private OnDismissCallback mCallback;// 删除事件回调
	private AbsListView mListView; // ListView实例
	/**
	 * Held by reference, so the caller's list itself receives the results and markers.
	 */
	public List<Object> mList;
	protected int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	public PullDownView mPullView;// 下拉刷新

	/**
	 * Recomputed by loadDataList and true only when the list is empty. While it is true, onScroll
	 * never reports reaching the end.
	 */
	private boolean mNoMoreContent;// 没有更多页面了

	private DialogUtil dialogUtil = new DialogUtil();

	public Context context;
	private IOnScrollToEnd iOnScrollToEnd;// 下推加载接口
	/**
	 * Set by onScroll when the list nears its end and consumed by onScrollStateChanged once
	 * scrolling stops.
	 */
	private boolean retrievable;// 滑倒最后一项标记
	/**
	 * A snapshot rebuilt from mList on every notifyDataSetChanged. Edits to mList are not visible
	 * through getCount until then.
	 */
	public List<Object> mAdapterList = new ArrayList<Object>();// 适配列表
	private boolean isShowNoMoreContent = true;
	public CommonNoDataView mNoDataItem;// 无数据控件
	public CommonLoadMoreImageView mLoadMoreItem;// 加载更多控件
	public boolean isLoading = false;// 是否正在加载标记
	private boolean isOpenSwipeMenu = false;// 是否开启swipeMenu滑动菜单
	private boolean isImmediate = false;// 是否立即（即手指不离开屏幕）弹出菜单，默认为手指弹起时菜单启动
	private boolean isEnd;
	
	public boolean isSupUpdate = true;

	/**
	 * Calls loadDataList so getCount matches rList before the first notify. The footer starts with
	 * STRING_MORE, the text that onItemClick and onScrollStateChanged require before they load
	 * more.
	 */
	public BaseObjectListAdapter(Context context, PullDownView pv, List<Object> rList) {
		mList = rList;
		mPullView = pv;
		this.context = context;
		mNoDataItem = new CommonNoDataView(context);
		mNoDataItem.getImageLayout().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(400)));
		mLoadMoreItem = new FeedLoadMoreView(context);
		mLoadMoreItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mLoadMoreItem.setText(BaseObjectListAdapter.STRING_MORE);
		loadDataList();
	}
	
	//加载更多控件
	public void setLoadmoreItem(CommonLoadMoreImageView mLoadmoreItem){
		// The replacement is the view that later clicks, scrolls and prepareNotifyDataSetChange
		// update.
		this.mLoadMoreItem = mLoadmoreItem;
	}
	
	public void setOpenSwipeMenu(boolean isOpenSwipeMenu) {
		setOpenSwipeMenu(isOpenSwipeMenu, false);
	}

	/**
	 * 设置是否启动滑动删除
	 * 
	 * @param isOpenSwipeMenu
	 * @param isImmediate
	 */
	public void setOpenSwipeMenu(boolean isOpenSwipeMenu, boolean isImmediate) {
		// setAbsListView must be called first. When enabling, the new touch listener receives the
		// current mCallback, so a later setDismissCallback does not reach it. When disabling, open
		// menus are closed and the touch listener is removed.
		if (getAbsListView() == null)
			throw new IllegalStateException("Call setAbsListView() on this AnimateDismissAdapter before calling setAdapter()!");

		this.isOpenSwipeMenu = isOpenSwipeMenu;
		if (this.isOpenSwipeMenu) {
			this.isImmediate = isImmediate;
			touchListener = new SwipeBoardListViewTouchListenerNew(getAbsListView(), null, null, mCallback, false, mPullView, isImmediate);
				getAbsListView().setOnTouchListener(touchListener);
		} else {
			if (touchListener != null)
				touchListener.CloseAllOpendView(null);
			this.touchListener = null;
			getAbsListView().setOnTouchListener(null);
		}
	}

	public void setAbsListView(AbsListView listView) {
		mListView = listView;
	}

	public AbsListView getAbsListView() {
		return mListView;
	}

	/**
	 * 设置删除回调
	 * 
	 * @param callback
	 * @see {@link OnDismissCallback}
	 */
	public void setDismissCallback(OnDismissCallback callback) {
		mCallback = callback;
	}

	/**
	 * 开启删除动画
	 * 
	 * @param position
	 */
	public void animateDismiss(int position) {
		animateDismiss(Arrays.asList(position));
	}

	/**
	 * 开启删除动画
	 * 
	 * @param positions
	 */
	public void animateDismiss(Collection<Integer> positions) {
		// The copy is what the callback gets after the animation, so later changes to the caller's
		// collection do not affect it.
		final List<Integer> positionsCopy = new ArrayList<Integer>(positions);
		if (getAbsListView() == null)
			throw new IllegalStateException("Call setAbsListView() on this AnimateDismissAdapter before calling setAdapter()!");

		List<View> views = getVisibleViewsForPositions(positionsCopy);
		// When none of the rows are on screen, the callback runs at once without animating.
		if (views.isEmpty()) {
			invokeCallback(positionsCopy);
		}  else {
			List<Animator> animators = new ArrayList<Animator>();
			for (View view : views) {
				animators.add(createAnimatorForView(view));
			}

			AnimatorSet animatorSet = new AnimatorSet();
			Animator[] animatorsArray = new Animator[animators.size()];
			for (int i = 0; i < animatorsArray.length; i++) {
				animatorsArray[i] = animators.get(i);
			}
			animatorSet.playTogether(animatorsArray);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					// Exceptions thrown by the dismiss callback at the end of the animation are
					// swallowed.
					try {
						invokeCallback(positionsCopy);
					} catch (Exception e) {
					}
				}
			});
			animatorSet.start();
		}
	}

	/**
	 * Positions are sorted ascending and then read backwards, so {2, 7, 4} becomes [7, 4, 2].
	 * Removing in that order keeps the lower indexes valid. mCallback must be set.
	 */
	private void invokeCallback(Collection<Integer> positions) {
		List<Integer> positionsList = new ArrayList<Integer>(positions);
		Collections.sort(positionsList);
		int[] dismissPositions = new int[positionsList.size()];
		for (int i = 0; i < positionsList.size(); i++) {
			dismissPositions[i] = positionsList.get(positionsList.size() - 1 - i);
		}
		mCallback.onDismiss(getAbsListView(), dismissPositions);
	}
	
	private List<View> getVisibleViewsForPositions(Collection<Integer> positionsCopy) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < getAbsListView().getChildCount(); i++) {
			View child = getAbsListView().getChildAt(i);
			// getPositionForView gives list view positions, which count header rows.
			if (positionsCopy.contains(getAbsListView().getPositionForView(child))) {
				views.add(child);
			}
		}
	
		return views;
	}

	/**
	 * Shrinks the layout height from the current height to 0 on every frame. The height-0
	 * LayoutParams stay on the view after the animation ends.
	 */
	private Animator createAnimatorForView(final View view) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final int originalHeight = view.getHeight();

		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				assert lp != null;
				lp.height = 0;
				view.setLayoutParams(lp);
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				assert lp != null;
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				view.setLayoutParams(lp);
			}
		});

		return animator;
	}

	@Override
	public int getCount() {
		return mAdapterList == null ? 0 : mAdapterList.size();
	}

	@Override
	public Object getItem(int i) {
		if (mAdapterList != null && i >= 0 && i < mAdapterList.size()) {
			return mAdapterList.get(i);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	private void loadDataList() {
		mAdapterList.clear();
		if (mList != null) {
			mAdapterList.addAll(mList);
		}
		// Only an empty list counts as having no more content; marker rows count as content.
		mNoMoreContent = mAdapterList.isEmpty();
	}

	@Override
	public void notifyDataSetChanged() {
		mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		closeOpenView(null);
		loadDataList();
		super.notifyDataSetChanged();
		
		if(isOpenSwipeMenu && touchListener!=null){
			touchListener.setEnabled(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		
	}

	/**
	 * 加载列表
	 */
	public void loadList(boolean isloadmore) {
		// A call while loading does not start a task.
		if (NetUtil.isNetworkConnected())
			if (!isLoading) {
				// Set before runLoadTask, so a refresh and a load-more cannot overlap.
				isLoading = true;
				runLoadTask(isloadmore);
			} else {
				// isLoading is cleared when the running task ends (closeLoadingView)
			}
		else {
			
			// When offline, handError runs after mPullView.getLimit() milliseconds on a Handler
			// tied to the calling thread's looper. This path leaves isLoading as it was.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					handError(null);
				}
			}, mPullView.getLimit());
			
		}
	}

	public abstract void runLoadTask(boolean isloadmore);

	@Override
	public void onUpdate() {// 下拉刷新
		// A pull-down refresh reloads from the start, which clears mList in updateListData.
		loadList(false);
	}

	@Override
	public void onEndUpdate() {

	}

	/**
	 * Does nothing unless mList is empty. The no-data marker is added before notifying so the list
	 * shows the placeholder instead of zero rows.
	 */
	public void handEmptyLoad() {
		if (mList.isEmpty()) {
			// 列表为空时加入无数据标记，有网络则刷新，否则显示无网络界面
			mList.add(NO_DATA_OBJECT);
			if (NetUtil.isNetworkConnected()) {
				mPullView.update();
			} else {
				mNoDataItem.setNoNetMode();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 网络加载错误的时候显示无数据和提示网络错误
	 */
	public void handError(APIError error) {
		try {

			logError(error);
			// && binds tighter than ||, so this branch runs when the list is empty or its first
			// element is the no-data marker. Otherwise the rows are kept and only the offline
			// toast may show.
			if (mList.isEmpty() || mList.get(0) instanceof String && mList.get(0).equals(NO_DATA_OBJECT)) {// 如果第一个为nodata标记则显示无数据
																											// 不是就显示加载错误更多
				if (mList.isEmpty()) {
					mList.add(NO_DATA_OBJECT);
				}
				if (NetUtil.isNetworkConnected()) {
					mNoDataItem.setNoDataMode(R.drawable.common_empty_icon, 0xffe2e5e1);
				} else {
					mNoDataItem.setNoNetMode();
					DialogUtil.shortToast("网络连接失败");
				}
				if (mList.contains(MORE_OBJECT)) {
					mLoadMoreItem.setNormalMode();
				}
				notifyDataSetChanged();
			} else {
				if (false == NetUtil.isNetworkConnected()) {
					DialogUtil.shortToast("网络连接失败");
				}

			}
			// When an API error is given, its error info is toasted in addition to the placeholder
			// handling above.
			if (error != null) {
				ErrorCode code = error.getErrorCode();
				DialogUtil.shortToast(code.getErrorInfo());
			}
		} finally {
			// The finally block clears isLoading even if the handling above throws.
			closeLoadingView();
		}

	}

	/**
	 * 关闭刷新视图
	 */
	public void closeLoadingView() {
		try {
			isLoading = false;
			mPullView.endUpdate(new Date());
			if (mList.contains(MORE_OBJECT)) {
				mLoadMoreItem.setNormalMode();
				// A footer already showing STRING_NO_DATA keeps that text, so the end-of-list
				// message survives. Any other text is reset to STRING_MORE.
				if (mLoadMoreItem.getTagText().equals(STRING_NO_DATA)) {
				} else {
					mLoadMoreItem.setText(STRING_MORE);
				}
			}
			if (!NetUtil.isNetworkConnected())
				mNoDataItem.setNoNetMode();
			// Exceptions in this method are swallowed, so the call to notifyDataSetChanged can be
			// skipped if an earlier step throws.
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * 更新list中的记录
	 * 
	 * @param results
	 *            成功返回列表
	 * @param isloadmore
	 *            是否是加载更多
	 * @return int 返回列表新加入数据的个数
	 */
	public int updateListData(List results, boolean isloadmore){
		return updateListData(results,isloadmore,false);
	}
	
	/**
	 * 更新list中的记录
	 * 
	 * @param results
	 *            成功返回列表
	 * @param isloadmore
	 *            是否是加载更多
	 * @param suppUnDuplicate
	 *            不加入重复项目  大小写、前后空格 ADAPTER 的 List 为StringList时 有用
	 * @return int 返回列表新加入数据的个数
	 */
	public int updateListData(List results, boolean isloadmore, boolean suppUnDuplicate) {
		// Returns how many rows were added. Load-more first removes the MORE marker, which
		// prepareNotifyDataSetChange adds back if needed; refresh clears the whole list, markers
		// included. With suppUnDuplicate, Strings are compared lower-cased and trimmed against
		// set, which keeps its contents across load-more pages. For example, page one ["A "]
		// followed by page two ["a", "b"] adds only "b" and returns 1. Non-String results are
		// always added.
		int increase =0;
		if (results != null && !results.isEmpty()) {// 数据加载了
			if (isloadmore) {
				mList.remove(MORE_OBJECT);// 把加载更多更多数据这几个字去掉

				if(suppUnDuplicate){
					List newList = new ArrayList();
					for(Object o : results){
						if(!((o instanceof String)&&(o!=null)&&(set.contains(((String)o).toLowerCase().trim())))){
							if(o instanceof String){
								set.add(((String)o).toLowerCase().trim());
							}
							newList.add(o);
						}
					}
					mList.addAll(newList);
					increase = newList.size();
				}else {
					mList.addAll(results);
					increase = results.size();
				}
			} else {
				// A refresh clears the old rows, the markers and, with suppUnDuplicate, the
				// seen-string set.
				mList.clear();
				if(suppUnDuplicate){
					set.clear();
					List newList = new ArrayList();
					for(Object o : results){
						if(!((o instanceof String)&&set.contains(((String)o).toLowerCase().trim()))){
							if(o instanceof String){
								set.add(((String)o).toLowerCase().trim());
							}
							newList.add(o);
						}
					}
					mList.addAll(newList);
					increase = newList.size();
				}else {
					mList.addAll(results);
					increase = results.size();
				}
			} 
		} else {
			// An empty load-more leaves everything, including the MORE marker, in place. An empty
			// refresh clears the list unless it holds exactly the single no-data marker.
			if (!isloadmore) {// 如果不是更更多界面，那你就是加载错误之类的
				if (mList.size() != 1 || !mList.contains(NO_DATA_OBJECT)) {
					set.clear();
					mList.clear();
				}
			}
		}
		return increase;
	}
	
	
	/**
	 * Holds the normalized Strings seen since the last refresh or empty reload.
	 */
	HashSet set = new HashSet();//暂时只在updateListData里用

	/**
	 * 关闭刷新视图和更新列表以外的操作
	 * 
	 * @param result
	 *            是否有更多后数据
	 * @param isloadmore
	 *            是否是加载更多
	 */
	public void prepareNotifyDataSetChange(boolean result){
		// Delegates with isloadmore set to true.
		prepareNotifyDataSetChange(result, true);
	}

	/**
	 * An empty list gets the no-data marker. With more data, the MORE footer is added unless the
	 * no-data marker is present. At the end of the data on a load-more, the footer text becomes
	 * STRING_NO_DATA, which stops clicks and scrolls from loading again because they require
	 * STRING_MORE.
	 */
	public void prepareNotifyDataSetChange(boolean result, boolean isloadmore) {
		if (mList.isEmpty()) {
			mList.add(BaseObjectListAdapter.NO_DATA_OBJECT);
			mNoDataItem.setNoDataMode(R.drawable.common_empty_icon, 0xffbebebe);
		} else if (result == true) {// 有更多数据
			if (!mList.isEmpty() && !mList.contains(BaseObjectListAdapter.NO_DATA_OBJECT)) {
				mList.add(BaseObjectListAdapter.MORE_OBJECT);
			}
			mLoadMoreItem.setNormalMode();
			mLoadMoreItem.setText(BaseObjectListAdapter.STRING_MORE);
		} else {// 没数据了
			if (mList.contains(BaseObjectListAdapter.NO_DATA_OBJECT)) {
				mNoDataItem.setNoDataMode(R.drawable.common_empty_icon, 0xffbebebe);
			}
			if (isloadmore) {// 如果是加载更多事件
				if (isShowNoMoreContent) {// 如果要显示没更多数据了
					if (!(mList.size() <= 0 || mList.contains(BaseObjectListAdapter.NO_DATA_OBJECT) || mList
							.contains(BaseObjectListAdapter.MORE_OBJECT))) {
						mList.add(MORE_OBJECT);
					}
					mLoadMoreItem.setNormalMode();
					mLoadMoreItem.setText(BaseObjectListAdapter.STRING_NO_DATA);
				}
			}
		}
	}

	/**
	 * Receives the position after header rows are subtracted, as an index into mList.
	 */
	public abstract void clickItem(int position);

	private void logError(APIError error) {
		if (error != null) {
			try {
				log.e("handError ", error);
			} catch (Exception e) {
				e.printStackTrace();
			}
			error.printStackTrace();
		}
	}

	@Override
	public abstract View getView(int position, View view, ViewGroup parent);

	// 长按触发
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			closeOpenView(null);
			if (mList == null || mList.isEmpty()) {
				return false;
			}
			if (((ListView) adapterView).getHeaderViewsCount() > 0) {
				if (position < ((ListView) adapterView).getHeaderViewsCount()) {
					return false;
				}
				if (position - ((ListView) adapterView).getHeaderViewsCount() >= 0) {
					position -= ((ListView) adapterView).getHeaderViewsCount();
				}
			}
			Object msg = mList.get(position);
			if ((msg instanceof String && msg.equals(BaseObjectListAdapter.MORE_OBJECT)) || msg instanceof String
					&& msg.equals(BaseObjectListAdapter.NO_DATA_OBJECT)) {
				return false;
			}
			return longClick(position);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * By default long clicks are not consumed.
	 */
	public boolean longClick(int position) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			closeOpenView(null);
			if (mList == null || mList.isEmpty())
				return;
			if (((ListView) adapterView).getHeaderViewsCount() > 0) {
				if (position < ((ListView) adapterView).getHeaderViewsCount()) {
					return;
				}
				if (position - ((ListView) adapterView).getHeaderViewsCount() >= 0) {
					position -= ((ListView) adapterView).getHeaderViewsCount();
				}
			}
			if (position < mList.size()) {
				Object msg = mList.get(position);
				if (msg instanceof String && msg.equals(BaseObjectListAdapter.MORE_OBJECT)) {
					if (mLoadMoreItem.getTagText() != null && mLoadMoreItem.getTagText().equals(BaseObjectListAdapter.STRING_MORE)) {
						mLoadMoreItem.setLoadingMode();
						loadList(true);
					}
				} else if (msg instanceof String && msg.equals(BaseObjectListAdapter.NO_DATA_OBJECT)) {

				} else {
					try {
						clickItem(position);
					} catch (Exception e) {

					}

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Null whenever the swipe menu is off.
	 */
	public SwipeBoardListViewTouchListenerNew touchListener;

	public void closeOpenView(Callback<Boolean> callback) {
		if (isOpenSwipeMenu && touchListener != null)
			touchListener.CloseAllOpendView(callback);
	}

	public boolean isOpenView() {
		return isOpenSwipeMenu && touchListener != null && touchListener.menuOpen;
	}

	/**
	 * With false, prepareNotifyDataSetChange leaves the footer unchanged when the data runs out.
	 */
	public void showNoMoreContent(boolean isShow) {
		isShowNoMoreContent = isShow;
	}

	public void setIOnScrollToLastItem(IOnScrollToEnd iOnScrollToEnd) {
		this.iOnScrollToEnd = iOnScrollToEnd;
	}

	public static interface IOnScrollToEnd {
		public abstract void OnScrollToLastItem();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			mPullView.invalidate();
			// Near the end means at most one row lies below the visible ones. For example, 20 rows
			// with first 12 and 7 visible gives 19 >= 19.
			isEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			if (firstVisibleItem == 0) {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			}

			if (mList != null) {
				if (!mNoMoreContent && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {

					// The listener is called on every scroll callback while the list stays near
					// its end, not once per arrival.
					if (iOnScrollToEnd != null)
						iOnScrollToEnd.OnScrollToLastItem();
					retrievable = true;
				} else {
					retrievable = false;
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch scroll closes open menus. Swiping is enabled only when the list is idle and is
		// blocked while it moves.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			closeOpenView(null);
		}
		 if (isOpenSwipeMenu&&touchListener != null)
			 touchListener.setEnabled(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		 
		 if (isOpenSwipeMenu&&touchListener != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			 touchListener.disallowSwipe();
		
		mScrollState = scrollState;
		if (mList != null) {
			if(isEnd){
				// At the end of the list, the stored scroll state is forced to idle.
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			}else {
				mScrollState = scrollState;
			}
			
			// Load-more starts only when scrolling stops after onScroll flagged the end, the MORE
			// marker is present and the footer text is STRING_MORE. retrievable is cleared so each
			// stop triggers at most one load.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && retrievable) {
				retrievable = false;
				if (mList.contains(MORE_OBJECT)) {
					if (mLoadMoreItem.getTagText().equals(STRING_MORE)) {
						mLoadMoreItem.setLoadingMode();
						loadList(true);
					}
				}
			}
		}
	}
}
