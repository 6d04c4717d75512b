/*
 * Lists verification history in a pull-to-load list, grouped by day under section headers that
 * count that day's entries. Each resume calls adapter.load(false, false). With a network, that
 * makes requestVerifyHistoryData post a request and hand the returned list to
 * VerifyHistoryController for storage; updateData then reads the first page of ln rows back from
 * that controller and builds headers and cells. Loading more skips the network and reads the next
 * stored page at offset sn. The fields sn, items and adapter.hasMore carry paging state between
 * these calls, and setupView must run before onResume because load goes through the adapter.
 */
package com.talmeria.venues.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.base.BaseListAdapter;
import com.talmeria.venues.activity.base.TitleActivity;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.ui.list.PullListFooterView;
import com.talmeria.venues.common.ui.list.PullListView;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.controller.VerifyHistoryController;
import com.talmeria.venues.cotents.table.user.VerifyHistoryItem;
import com.talmeria.venues.model.v4.GetVerifyHistory;

import java.util.ArrayList;
import java.util.List;

public class VerificationHistoryActivity extends TitleActivity {
	
	/*
	 * UI统一引用
	 */
	private PullListView verification_history_list;

	/** 活动上下文 **/
	private Context context;
	
	/** 适配器 **/
	private VerificationHistoryListAdapter adapter;
	/**
	 * Offset of the next page to read from VerifyHistoryController; reset to 0 on a refresh and
	 * advanced by ln after every read, so with ln = 10 the reads start at 0, 10, 20.
	 */
	private int sn = 0;
	/**
	 * Page size: a page that returns exactly this many rows marks the adapter as having more to
	 * load.
	 */
	private int ln = 10;
	/** 当前适配器用的数据 **/
	private List<VerifyHistoryItem> items;
	/**
	 * 活动创建时调用
	 * @param savedInstanceState 回收包
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置UI样式
		setContentView(R.layout.activity_verification_history);
		setTitleText("验证历史");
		/*
		 * 引用UI
		 */
		// 初始化listview
		setupView();
		items = new ArrayList<VerifyHistoryItem>();
		this.context = this;
		

	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is refetched and rebuilt from offset 0
		// each time, not only on first show.
		adapter.load(false, false);
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports the back press as a statistics event after the activity has begun finishing; it
		// relies on context having been set in onCreate.
		StatService.onEvent(context, "verify_history_back",
						"点击返回按钮(返回物理键)", 1); 
	}



	/**
     * 初始化列表
     */
    private void setupView(){
    		// The adapter is created before the list so setAdapter below receives it, and onResume
    		// later relies on it being non-null.
    		adapter = new VerificationHistoryListAdapter(this);
        verification_history_list = (PullListView)findViewById(R.id.verification_history_list);
        PullListFooterView footerView = new PullListFooterView(this);
        verification_history_list.setLoadFooterView(footerView, footerView);
        
		verification_history_list.setEnable(true);
		verification_history_list.setAdapter(adapter);
    }
    
    /**
     * Builds one page of display rows from the local store and appends it. On a refresh
     * (isloadmore false) it first resets sn and empties both the adapter and items; on load-more
     * it keeps them, so the page can continue the last day's section.
     */
    private void updateData(boolean isloadmore) {
		if (!isloadmore) {
			sn = 0;
			adapter.clear();
			items.clear();
		}
		// Reads up to ln rows starting at sn; grouping below only compares neighbouring rows, so
		// rows with the same date must arrive next to each other to share one header.
		List<VerifyHistoryItem> datas = VerifyHistoryController.getInstance().getVerifyHistoryListLimit(sn, ln);		
		sn += ln;
		List<VerifyHistoryItem> news = new ArrayList<VerifyHistoryItem>();
		// 按日期分组，在每组数据前插入一个日期分节头
		if (datas.size() > 0) {
			// With no earlier batch this stays empty, so the first row normally opens a new
			// header.
			String lastDate = "";
			// Only matters when appending: if the new page starts on the same day the previous
			// page ended, no new header is inserted and that day's header, the last one shown,
			// counts on.
			if (items.size() > 0) {
				VerifyHistoryItem  lastOne = items.get(items.size() - 1);
				lastDate = TextUtil.getTime(lastOne.date);
			}
			VerifyHistoryItem  firstNewOne = datas.get(0);
			String firstNewDate = TextUtil.getTime(firstNewOne.date);
			// Made up front so the code below always has a header to count into; it is only added
			// to news when the first row starts a new day.
			VerifyHistoryItem header = new VerifyHistoryItem();
			if (!firstNewDate.equals(lastDate)) {				
				header.type = VerifyHistoryItem.SECTION;
				header.sectionDateStr = firstNewDate;			
				header.sectionSuccessNumber ++;
				news.add(header);
			} else {
				// Walks the whole shown list and keeps the last SECTION row, which is the header
				// of the day the previous page ended on; its count is raised in place and shows
				// when the adapter redraws.
				for (VerifyHistoryItem shown : adapter.getDataSet()) {
					if (shown.type == VerifyHistoryItem.SECTION) {
						header = shown;
					}
				}
				header.sectionSuccessNumber ++;
			}
			// Rows from the store are tagged here as cells; setupListItemView uses type to choose
			// which panel to show.
			firstNewOne.type = VerifyHistoryItem.CELL;
			news.add(firstNewOne);
			// Each row is compared only with the one before it. Example: dates D1, D1, D2 give
			// news = [header D1 count 2, cell, cell, header D2 count 1, cell]. The first header
			// starts at 1, row 1 matches and raises it to 2, and row 2 differs and opens a new
			// header at 1.
			for (int i = 1; i < datas.size(); i++) {
				VerifyHistoryItem  indexItem = datas.get(i);
				VerifyHistoryItem  lastItem = datas.get(i-1);
				String indexDateStr = TextUtil.getTime(indexItem.date);
				String lastDateStr = TextUtil.getTime(lastItem.date);
				if (lastDateStr.equals(indexDateStr)) {
					// 当两个时间相等，就把数据分布到同一个datastr
					indexItem.type = VerifyHistoryItem.CELL;
					header.sectionSuccessNumber ++;
					header.sectionDateStr = lastDateStr;
				} else {					
					// 当两个时间不相等，就把数据分布到不同的datastr
					// 当两个时间不相等，就把后面的item分到后面的header中
					header = new VerifyHistoryItem();
					header.sectionDateStr = indexDateStr;
					header.type = VerifyHistoryItem.SECTION;
					header.sectionSuccessNumber ++;
					news.add(header);
				}
				news.add(indexItem);
			}

		}
		
		// A short page means the store ran out. A full page sets hasMore even when nothing is
		// left; a following load-more then reads zero rows and sets it false.
		adapter.hasMore = (datas.size() == ln);
		adapter.append(news);
		// Only this batch is kept, since the next load-more needs just its last row for the date
		// comparison. An empty page leaves items empty, so a later page opens a fresh header.
		items = news;
		// Re-enables pulling once the page is in, whether or not any rows arrived.
		verification_history_list.setEnable(true);
	}
  
    
    /**
	 * 请求验证历史数据
	 * @param isLoadMore
	 * @param isForwardLoad
	 */
	public void requestVerifyHistoryData(final boolean isLoadMore, final boolean isForwardLoad){
		// The request is sent with lastTime fixed at 0, whatever the flags. On success the
		// response list is stored first and updateData reads it back page by page; a null response
		// changes nothing.
		int lastTime = 0;
		GetVerifyHistory.Input input = GetVerifyHistory.Input.buildInput(lastTime);
		API.post(input, GetVerifyHistory.class, new API.SuccessListener<GetVerifyHistory>() {
			@Override
			public void onResponse(GetVerifyHistory response) {
				if (response != null) {
					if (!isLoadMore) {
						// Clears the shown rows before storing. updateData clears them again on a
						// refresh, so the adapter is empty either way before the new page is
						// appended.
						adapter.clear();
					}
					VerifyHistoryController.getInstance().saveVerifyHistoryList(response.list);
					updateData(isLoadMore);
				}
			}
		}, new API.ErrorListener() {
			@Override
			public void onErrorResponse(APIError e) {
				// A not-logged-in error sends the user to log in instead of marking the list as
				// failed. Other errors show the message, re-enable the list and pass the code to
				// the adapter.
				if(e.getErrorCode() == ErrorCode.USER_NOT_LOGIN){
					DialogUtil.shortToast("您已退出登录，请重新登录");
					UserController.login(context);
				}else{
					DialogUtil.longToast(e.toString());
					verification_history_list.setEnable(true);
					adapter.notifyError(e.getErrorCode());
				}
			}
		});
	}

    /**
	 * 验证历史列表的适配器
	 */
	public class VerificationHistoryListAdapter extends BaseListAdapter<VerifyHistoryItem> implements View.OnClickListener {
		// 上下文
		private Context mContext;
		/**
		 * One row layout serves both headers and cells; setupListItemView hides the panel that
		 * does not apply.
		 */
		private int mLayoutId;
		/**
		 * Set by updateData from the size of the last page read and read by isBackwardLoadEnable.
		 */
		private boolean hasMore;

		public VerificationHistoryListAdapter(Context context) {
			// 初始化上下文
			super(context);
			this.mContext = context;
			this.mLayoutId = R.layout.verification_history_list_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated only when none is recycled; the ViewHolder kept as tag saves
			// repeating the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
				assert convertView != null;
				convertView.setTag(buildViewHolder(convertView));
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			setupListItemView(viewHolder, position);
			return convertView;
		}

		@Override
		public View getEmptyView(ViewGroup parent, View convertView, int currentState) {
			// Picks a layout by the adapter's data state. Any other state, or a null context,
			// returns null when no view is recycled.
			if (convertView == null) {
				if (null != mContext) {
					switch (currentState) {
					case DataState.LOADING: {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_home_list_loading, parent);
						break;
					}
					case DataState.ERROR: {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_home_list_error, parent);
						break;
					}
					case DataState.EMPTY: {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_nodata, parent);
						break;
					}
					default:
						break;
					}
				}
			}
			return convertView;
		}

		@Override
		public void load(boolean isLoadMore, boolean isForwardLoad) {
			// Without a network the load is marked failed with no error code. With one, a refresh
			// goes to the server, while a load-more only reads the next page already stored
			// locally by an earlier refresh.
			if (!NetUtil.isNetworkConnected()) {
				DialogUtil.shortToast(R.string.network_unavailable);
				notifyError(null);
			} else {
				if (!isLoadMore)
					requestVerifyHistoryData(isLoadMore, isForwardLoad);
				else
					updateData(isLoadMore);
			}

		}

		@Override
		public boolean isBackwardLoadEnable() {
			// Load-more is offered only after a full page and when at least one row is shown, so
			// an empty list never triggers it.
			return hasMore && getCount() > 0;
		}
		
		/**
		 * Looks up both panels and all text views once per inflated row.
		 */
		private ViewHolder buildViewHolder(View view) {

			ViewHolder viewHolder = new ViewHolder();
			// 设置ViewHolder数据导入
			viewHolder.verification_history_item_panel = (LinearLayout) view.findViewById(R.id.verification_history_item_panel);
			viewHolder.verification_history_section_panel = (LinearLayout) view.findViewById(R.id.verification_history_section_panel);
			viewHolder.verification_history_item_order = (TextView) view
					.findViewById(R.id.verification_history_item_order);
			viewHolder.verification_history_item_mobile = (TextView) view
					.findViewById(R.id.verification_history_item_mobile);
			viewHolder.verification_history_item_time = (TextView) view
					.findViewById(R.id.verification_history_item_time);
			viewHolder.verification_history_section_date = (TextView) view
					.findViewById(R.id.verification_history_section_date);
			viewHolder.verification_history_section_success = (TextView) view
					.findViewById(R.id.verification_history_section_success);
			return viewHolder;
		}

		/**
		 * Sets both panels' visibility every time, because a recycled view may last have shown the
		 * other kind of row. Headers show the date and the day's count; cells show code, mobile
		 * and the formatted time.
		 */
		private void setupListItemView(ViewHolder viewHolder, int position) {
			// 获取数据内容
			VerifyHistoryItem listItem = getItem(position);

			// 导入数据进ListView
			if (listItem.type == VerifyHistoryItem.SECTION) {
				viewHolder.verification_history_item_panel.setVisibility(View.GONE);
				viewHolder.verification_history_section_panel.setVisibility(View.VISIBLE);
				viewHolder.verification_history_section_date.setText(listItem.sectionDateStr);
				viewHolder.verification_history_section_success.setText("验证成功 "+listItem.sectionSuccessNumber);
			} else {
				viewHolder.verification_history_item_panel.setVisibility(View.VISIBLE);
				viewHolder.verification_history_section_panel.setVisibility(View.GONE);
				viewHolder.verification_history_item_order.setText(listItem.code);
				// Concatenating with an empty string means setText always receives a string,
				// whatever mobile's type.
				viewHolder.verification_history_item_mobile.setText(listItem.mobile + "");
				String time = TextUtil.formatTime(listItem.date);
				System.out.println("date:"+listItem.date + " time:" + time);
				viewHolder.verification_history_item_time.setText("验证时间  " + time);
			}
		}

		/**
		 * Holds the views of one inflated row; getView keeps it as that row's tag.
		 */
		public class ViewHolder {
			public LinearLayout verification_history_item_panel;
			public LinearLayout verification_history_section_panel;
			public TextView verification_history_item_order;
			public TextView verification_history_item_mobile;
			public TextView verification_history_item_time;

			public TextView verification_history_section_date;
			public TextView verification_history_section_success;
		}

		@Override
		public void onClick(View v) {
		}
	}

	

}
