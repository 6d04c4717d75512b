/*
 * Shows a list of daily order statistics loaded from the server. Each onResume refreshes the list
 * and asks the adapter to load from scratch. The adapter's load checks connectivity and calls
 * requestStatisticsData, which clears and refills the adapter on success. The list's enable state
 * works as a guard: it is off while a request runs and back on when data or a non-login error
 * arrives. Each row view gets its ViewHolder once, when it is first inflated.
 */
package com.talmeria.venues.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseListAdapter;
import com.talmeria.venues.activity.base.TitleActivity;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.ui.list.PullListView;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderStat;
import com.talmeria.venues.model.v4.GetOrderStat;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends TitleActivity {
	private Context context;
	private List<OrderStat> items;
	private PullListView statisticsList;// 订单统计的上拉刷新列表
	private StatisticsListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_statistics);
		setTitleText("订单统计");
		setupView();
		this.context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resume always loads with isLoadMore false, so the old rows are cleared when the
		// response arrives rather than duplicated.
		statisticsList.update();
		adapter.load(false, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatService.onEvent(context, "order_statistics_back", "点击返回按钮(返回物理键)",
				1);
	}

	/**
	 * Set up activity view
	 */
	private void setupView() {
		adapter = new StatisticsListAdapter(this);
		statisticsList = (PullListView) findViewById(R.id.order_statistics_list);
		statisticsList.setLoadFooterView(null, null);
		statisticsList.setEnable(true);
		statisticsList.setAdapter(adapter);
		items = new ArrayList<OrderStat>();
	}

	/**
	 * Supplies both the data rows and the state views (loading, error, empty) that the pull list
	 * shows when it has no items.
	 */
	public class StatisticsListAdapter extends BaseListAdapter<OrderStat>
			implements View.OnClickListener {

		private Context mContext;
		private int mLayoutId;
		private boolean hasMore;

		public StatisticsListAdapter(Context context) {
			super(context);
			this.mContext = context;
			mLayoutId = R.layout.order_statistics_list_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated view gets a ViewHolder tag. A recycled convertView keeps the
			// holder it was given, so the cast below relies on every row view being created
			// through this branch.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(mLayoutId,
						parent, false);
				assert convertView != null;
				convertView.setTag(buildViewHolder(convertView));
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			setupListItemView(viewHolder, position);

			return convertView;
		}

		@Override
		public View getEmptyView(ViewGroup parent, View convertView,
				int currentState) {
			// A state view is inflated only when none is passed in. An unknown state returns
			// convertView unchanged, which may be null.
			if (convertView == null && mContext != null) {
				switch (currentState) {
				case DataState.LOADING: // loading
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.vw_home_list_loading, parent);
					break;
				case DataState.ERROR: // error
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.vw_home_list_error, parent);
					break;
				case DataState.EMPTY: // no data
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.vw_nodata, parent);
					break;
				default:
					break;
				}
			}

			return convertView;
		}

		@Override
		public void load(boolean isLoadMore, boolean isForwardLoad) {
			// When offline, the request is skipped and the adapter gets an error with no code, so
			// it can show its error state. When online, the list is disabled until a response
			// handler enables it again.
			if (!NetUtil.isNetworkConnected()) {
				DialogUtil.shortToast(R.string.network_unavailable);
				notifyError(null);
			} else {
				requestStatisticsData(isLoadMore, isForwardLoad);
				statisticsList.setEnable(false);
			}
		}

		@Override
		public boolean isBackwardLoadEnable() {
			// Loading further pages needs both the hasMore flag and at least one row already
			// shown.
			return hasMore && getCount() > 0;
		}

		private ViewHolder buildViewHolder(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.statices_item_date = (TextView) view
					.findViewById(R.id.statices_item_date);
			viewHolder.statistics_item_accept_number = (TextView) view
					.findViewById(R.id.statistics_item_accept_number);
			viewHolder.statistics_item_reject_number = (TextView) view
					.findViewById(R.id.statistics_item_reject_number);
			viewHolder.statistics_item_total = (TextView) view
					.findViewById(R.id.statistics_item_total);
			return viewHolder;
		}

		private void setupListItemView(ViewHolder viewHolder, int position) {
			OrderStat item = getItem(position);
			// Numbers become text by joining them with an empty string; the total is shown after a
			// fixed symbol character.
			viewHolder.statices_item_date.setText(item.day + "");
			viewHolder.statistics_item_accept_number.setText(item.receive + "");
			viewHolder.statistics_item_reject_number.setText(item.refuse + "");
			viewHolder.statistics_item_total.setText("\uffe5" + item.total);
		}

		@Override
		public void onClick(View v) {
		}

		private class ViewHolder {
			TextView statices_item_date;
			TextView statistics_item_accept_number;
			TextView statistics_item_reject_number;
			TextView statistics_item_total;
		}
	}

	/**
	 * Request and set data for Activity
	 */
	public void requestStatisticsData(final boolean isLoadMore,
			boolean isForwardLoad) {
		GetOrderStat.Input input = GetOrderStat.Input.buildInput();
		API.post(input, GetOrderStat.class,
				new API.SuccessListener<GetOrderStat>() {
					@Override
					public void onResponse(GetOrderStat response) {
						if (null != response) {
							// success then append data to adapter
							if (!isLoadMore) {
								adapter.clear();
							}
							items = response.list;
							adapter.append(items);
							statisticsList.setEnable(true);
						}
					}
				}, new API.ErrorListener() {

					@Override
					public void onErrorResponse(APIError e) {
						// A logged-out session sends the user to login. Only other errors
						// re-enable the list and put the adapter into its error state with the
						// error code.
						if (e.getErrorCode() == ErrorCode.USER_NOT_LOGIN) {
							DialogUtil.shortToast("您已退出登录，请重新登录");
							UserController.login(context);
						} else {
							DialogUtil.longToast(e.toString());
							statisticsList.setEnable(true);
							adapter.notifyError(e.getErrorCode());
						}
					}
				});

	}

}
