/*
 * Keeps a list adapter's items together with a display state (loading, error, empty, normal), so
 * that a placeholder can be shown when there are no rows. Every insert and append adds items while
 * holding the adapter's lock. With duplicate suppression on, it first drops items that compare()
 * finds already present. It then recomputes the state from the item count and notifies observers.
 * reset, clear, setDataState and notifyError set the state directly. getEmptyViewType and
 * getEmptyView turn a zero count plus a non-normal state into one of three placeholder layouts.
 */
package com.talmeria.venues.activity.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.venues.R;
import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.net.ErrorCode;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {
	private static final CommonLog log = CommonLog.getLog(BaseListAdapter.class.getSimpleName());
	/**
	 * These codes double as the values returned by getEmptyViewType and accepted by getEmptyView.
	 */
	public static interface DataState {
		int LOADING = 0;
		int ERROR = 1;
		int EMPTY = 2;
		int NORMAL = 3;
	}
	protected final Context mContext;
	/**
	 * Stays LOADING until an add, clear, reset, setDataState or notifyError replaces it.
	 */
	private int currentState = DataState.LOADING;// 页面状态 loading、error、empty、

	// 是否不加入重复项
	private Boolean isItemUnDuplicate = false;
	protected ErrorCode error;

	public BaseListAdapter(Context context) {
		super();
		mContext = context;
		
	}

	/**
	 * With isItemUnDuplicate true, each insert and append scans the current items with compare()
	 * and skips any new item that matches one of them.
	 */
	public BaseListAdapter(Context context, Boolean isItemUnDuplicate) {
		this(context);
		this.isItemUnDuplicate = isItemUnDuplicate;
	}

	/**
	 * The next insert or append overwrites this value through refreshCurrentState.
	 */
	public void setDataState(int dataState) {
		currentState = dataState;
		notifyDataSetChanged();
	}

	public int getCurrentState() {
		return currentState;
	}
	
	public int size() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * A null item returns early without notifying. The position must lie in 0..size, as for
	 * List.add. The duplicate check is a linear scan, so each call costs O(n).
	 */
	public final void insert(int postion, T item) {
		if (item == null)
			return;
		synchronized (this) {
			if (isItemUnDuplicate) {
				int totalCount = mItems.size();
				int i = 0;
				for (; i < totalCount; i++) {
					if (compare(item, mItems.get(i)))
						break;
				}
				// i only reaches totalCount when no existing item matched.
				if (i >= totalCount)
					mItems.add(postion, item);
			} else {
				mItems.add(postion, item);
			}
		}
		refreshCurrentState();
		notifyDataSetChanged();
	}

	/**
	 * Incrementing postion keeps accepted items in their incoming order: inserting [a, b] at 2
	 * puts a at 2 and b at 3. totalCount is re-read for each item, so repeats inside the incoming
	 * collection are also dropped. A null or empty collection still refreshes the state and
	 * notifies.
	 */
	public final void insert(int postion, Collection<? extends T> items) {
		synchronized (this) {
			if (null != items && !items.isEmpty()) {
				if (isItemUnDuplicate) {
					for (T item : items) {
						int j = 0;
						int totalCount = mItems.size();
						for (; j < totalCount; j++) {

							T existItem = mItems.get(j);
							if (compare(item, existItem))
								break;
						}
						if (j >= totalCount)
							this.mItems.add(postion++, item);
					}
				} else {
					this.mItems.addAll(postion, items);
				}
			}
		}
		refreshCurrentState();
		notifyDataSetChanged();
	}

	/**
	 * Even a null or empty collection runs refreshCurrentState, so an empty first page on an empty
	 * list moves the state from LOADING to EMPTY.
	 */
	public void append(Collection<? extends T> items) {
		if (null != items && !items.isEmpty()) {
			synchronized (this) {
				if (isItemUnDuplicate) {
					for (T item : items) {
						int j = 0;
						int totalCount = mItems.size();
						for (; j < totalCount; j++) {
							T existItem = mItems.get(j);
							if (compare(item, existItem))
								break;
						}
						if (j >= totalCount) {
							mItems.add(item);
						}
					}
				} else {
					this.mItems.addAll(items);
				}
			}
		}
		refreshCurrentState();
		notifyDataSetChanged();
	}

	public void append(T item) {
		if (item == null)
			return;
		synchronized (this) {
			if (isItemUnDuplicate) {
				int j = 0;
				int totalCount = mItems.size();
				for (; j < totalCount; j++) {
					T existItem = mItems.get(j);
					if (compare(item, existItem))
						break;
				}
				if (j >= totalCount)
					mItems.add(item);
			} else {
				mItems.add(item);
			}
		}
		refreshCurrentState();
		notifyDataSetChanged();
	}

	/**
	 * Any item gives NORMAL and none gives EMPTY, so an earlier ERROR is replaced after the next
	 * add.
	 */
	private void refreshCurrentState() {
		if (mItems.size() > 0) {
			currentState = DataState.NORMAL;
		} else {
			currentState = DataState.EMPTY;
		}
	}

	/**
	 * Unlike clear(), this returns to LOADING, so getEmptyView shows the loading layout rather
	 * than the no-data one.
	 */
	public void reset() {
		synchronized (this) {
			mItems.clear();
			currentState = DataState.LOADING;
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		synchronized (this) {
			mItems.clear();
			currentState = DataState.EMPTY;
			notifyDataSetChanged();
		}
	}

	/**
	 * A null on either side never counts as equal. Subclasses can override this to match items by
	 * a key.
	 */
	protected boolean compare(T o, T p) {
		if (o == null || p == null)
			return false;
		return o.equals(p);
	}

	public void notifyError(ErrorCode error) {
		this.error = error;
		currentState = DataState.ERROR;
		notifyDataSetChanged();
	}

	public abstract void load(boolean isLoadMore, boolean isForwardLoad);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public abstract boolean isBackwardLoadEnable();// 启用向前加载，即允许用户向前加载数据

	public  boolean isForwardLoadEnable() {// 启用向后加载，即允许用户向后加载数据
		return false;
	}

	
	
	/**
	 * 根据列表中列表项的个数判断是否显示缺省项布局<br />
	 * 列表项个数为零时视为无数据，此时{@code getCount() == 0}<br />
	 * 无数据时可确定当前列表在列表框中的状态为：
	 * {@code currentState == LOADING||currentState == EMPTY || currentState == ERROR}
	 * 
	 * @return -1：列表项个数不为零，无需显示缺省项布局
	 */
	public int getEmptyViewType() {
		// For example, zero rows with state ERROR returns 1; three rows in any state returns -1.
		boolean isListOnEmpty = getCount() == 0;
		if (isListOnEmpty && (currentState == DataState.LOADING || currentState == DataState.EMPTY || currentState == DataState.ERROR)) {
			return currentState;
		} else
			return -1;
	}

	/**
	 * 获取指定状态下列表的缺省项布局
	 * 
	 * @param currentState 与外部{@link #DataState.NORMAL DataState.NORMAL}冲突
	 */
	public View getEmptyView(ViewGroup parent, View convertView, int currentState) {
		// break address skips inflation for NORMAL or any unknown code. A non-null convertView is
		// returned unchanged whatever the state.
		address: if (convertView == null) {
			int resource;
			if (currentState == DataState.LOADING)
				resource = R.layout.vw_list_loading;
			else if (currentState == DataState.EMPTY)
				resource = R.layout.vw_nodata;
			else if (currentState == DataState.ERROR) {
					resource = R.layout.vw_list_error;
			} else
				break address;
			convertView = View.inflate(mContext, resource, parent);
		}
		return convertView;
	}
	
	public boolean isLoading() {
		return currentState == DataState.LOADING;
	}
	
	/**
	 * @描述: 获取与当前ADAPTER对应的DATA
	 */
	public List<T> getDataSet(){
		// This is the backing list itself. Changes made through it bypass the lock, the state
		// update and the change notification.
		return mItems;
	}

}
