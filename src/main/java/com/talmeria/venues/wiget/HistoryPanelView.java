/*
 * Shows the signed-in user's order history as a pull-to-refresh list, with a button that opens the
 * statistics screen. Each load checks the network and posts GetOrderList. On success the returned
 * orders are saved through OrderController, and one page is then read back from that local store,
 * converted to display rows and appended to the adapter. The sn/ln offset is shared between
 * updateData and the adapter's hasMore flag, which gates load-more. onResume must run after
 * construction, because it starts the event handler and triggers the first load; onstop drops that
 * handler again.
 */
package com.talmeria.venues.wiget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.BitmapTransformerFactory;
import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.StatisticsActivity;
import com.talmeria.venues.activity.base.BaseListAdapter;
import com.talmeria.venues.common.event.EventHandler;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.ui.list.PullListFooterView;
import com.talmeria.venues.common.ui.list.PullListView;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.OrderController;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderHistoryDetail;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.talmeria.venues.event.message.EventUpdateOrderHistory;
import com.talmeria.venues.model.v4.GetOrderList;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout root that inflates layout_history_panel into itself and acts as the click listener for
 * the statistics button.
 */
public class HistoryPanelView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private PullListFooterView footerView;

    private PullListView historyListView;
    /**
     * Created in init before the layout is inflated, so it exists before onResume calls load on
     * it.
     */
    private HistoryPanelView.HistoryListAdapter adapter;
    /**
     * Replaced by each page's rows in updateData, so it holds only the most recently read page
     * rather than the whole list.
     */
    private List<OrderHistoryDetail> items;
    private Button statisticsBtn;
    // paging over locally stored orders: start offset and page size
    private int sn = 0;
    private int ln = 10;
    /**
     * Exists only between onResume and onstop; it is null after onstop and before the first
     * onResume.
     */
    private RequestHandler handler;

    public HistoryPanelView(Context context) {
        super(context);
        init(context);
    }

    public HistoryPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Stops the update-event handler and clears the reference, so a later onResume starts from a
     * fresh one.
     */
    public void onstop(){
        if (handler != null) {
            handler.onStop();
            handler = null;
        }
    }

    /**
     * Creates and starts a new RequestHandler, then reloads the first page (isLoadMore false),
     * which resets paging to offset 0.
     */
    public void onResume(){
        handler = new RequestHandler(context);
        handler.onStart();
        adapter.load(false, false);
    }

    /**
     * Builds the adapter and an empty item list, inflates the panel, wires the pull list to a
     * footer view and the adapter, and hooks up the statistics button.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new HistoryPanelView.HistoryListAdapter(context);
        items = new ArrayList<OrderHistoryDetail>();
        adapter.append(items);
        View root = inflater.inflate(R.layout.layout_history_panel, this, true);
        historyListView = (PullListView) root.findViewById(R.id.history_list_view);
        footerView = new PullListFooterView(context);
        // The same PullListFooterView is passed for both footer arguments; updateData later writes
        // its loadingLabel to show the end-of-list text.
        historyListView.setLoadFooterView(footerView, footerView);
        historyListView.setEnable(true);
        historyListView.setAdapter(adapter);
        statisticsBtn = (Button) root.findViewById(R.id.statistics_btn);
        statisticsBtn.setOnClickListener(this);
    }

    /**
     * Fetches orders from the server, keeping isLoadMore so the success path knows whether to
     * reset the list. isForwardLoad is accepted but not used here.
     */
    public void requestOrderListData(final boolean isLoadMore, boolean isForwardLoad) {
        // The request is built from UserController's last time, narrowed from its stored type to
        // int.
        GetOrderList.Input input = GetOrderList.Input.buildInput(((int) UserController.getInstance().getLastTime()));
        API.post(input, GetOrderList.class, new API.SuccessListener<GetOrderList>() {
            @Override
            public void onResponse(GetOrderList response) {
                // A null response leaves the list disabled as load left it, and the adapter's
                // state is not updated.
                if (response != null) {
                    // A fresh load empties the adapter before the new page is appended. updateData
                    // clears it again when isLoadMore is false.
                    if (isLoadMore == false) {
                        adapter.clear();
                    }
                    // The server's list is saved locally first, because updateData reads its page
                    // from OrderController's store, not from the response.
                    OrderController.getInstance().saveOrderMessageList(response.list);
                    updateData(isLoadMore);
                    historyListView.setEnable(true);
                }
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError error) {
                // The error is only shown while the user is online and holds a non-empty cookie;
                // the list is re-enabled and shows its error state in any case.
                if (UserUtil.isOnline() && !TextUtil.isEmpty(UserController.getInstance().getCookie())) {
                    DialogUtil.shortToast(error.getErrorCode()+"");
                    Log.e("testnet","HistoryPanel error response " + error.toString());
                    DialogUtil.longToast(error.toString());
                }
                // Re-enabling the list here balances the setEnable(false) in load, so the list can
                // be pulled again after a failure.
                historyListView.setEnable(true);
                adapter.notifyError(error.getErrorCode());
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Vibration pattern {0, 10} with repeat -1 vibrates once for 10 ms with no delay and no
        // repeat, as tap feedback.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] {0, 10}, -1);
        // Records an analytics event for the statistics tap before the activity is opened.
        StatService .onEvent(context, "order_statistics", "点击订单统计" ,1);
        Intent intent = new Intent(context, StatisticsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reacts to order-history update events by scrolling to the top and reloading the first page.
     */
    private class RequestHandler extends EventHandler implements EventUpdateOrderHistory {
        public RequestHandler(Context context) {
            super(context);
        }
        @Override
        public void onEventUpdateOrderHistory() {
            // Scrolls to position 0 before the reload, so the view does not stay at a stale offset
            // when the list shrinks.
            historyListView.getListView().setSelection(0);
            historyListView.update();
            adapter.load(false,false);
        }
    }

    /**
     * Reads the next ln orders from the local store at offset sn, converts them to rows and
     * appends them. For example, with ln = 10, a fresh load resets sn to 0, reads rows 0–9 and
     * sets sn to 10; the next load-more reads rows 10–19.
     */
    private void updateData(boolean isloadmore) {
        if (isloadmore == false) {
            sn = 0;
            adapter.clear();
            items.clear();
        }
        List<OrderMessage> datas = OrderController.getInstance().getOrderMessageList(sn,ln);
        // The offset advances by ln even when fewer rows came back. A short page already turns
        // hasMore off, so no further page is requested through isBackwardLoadEnable.
        sn += ln;
        List<OrderHistoryDetail> news = new ArrayList<OrderHistoryDetail>();
        if (datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                OrderMessage indexItem = datas.get(i);
                news.add(parseOrderMessageToOrderHistoryDetail(indexItem));
            }
        }

        // hasMore is true only for a full page. If 10 rows come back, load-more stays possible; if
        // 4 come back, it is switched off.
        adapter.hasMore = datas.size() == ln ? true : false;
        adapter.append(news);
        items = news;
        historyListView.setEnable(true);
        // A short page, including an empty one, means the store is exhausted, so the footer label
        // is replaced with the end-of-list message.
        if (datas.size() < ln) {
            footerView.loadingLabel.setText("没有更多内容了\n客服电话  4000-0000-00");
        }

    }

    /**
     * Copies an OrderMessage into a display row. date becomes day and order_state becomes state,
     * and every row built here is of type ITEM, so this path never creates section headers.
     */
    private OrderHistoryDetail parseOrderMessageToOrderHistoryDetail(OrderMessage order) {
        OrderHistoryDetail item = new OrderHistoryDetail();
        item.day = order.date;
        item.mobile = order.mobile;
        item.num = order.num;
        item.time = order.time;
        item.state = order.order_state;
        item.recv_time = order.recv_time;
        item.pay_time = order.pay_time;
        item.price = order.price;
        item.type = OrderHistoryDetail.ITEM;

        item.is_member = order.is_member;
        item.name = order.name;
        item.card_no = order.card_no;
        item.phone = order.phone;

        return item;
    }
    /**
     * Caches the row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView order_history_item_member;
        public View order_history_item_member_layout;
        public View order_history_item_color;
        public TextView historyNumber;
        public TextView historyPrice;
        public TextView historyMobile;
        public TextView historyTime;
        public TextView historyStatus;
        public LinearLayout historyItemPanel;
        public LinearLayout historySectionPanel;
        public TextView order_history_section_date;
        public TextView order_history_section_total;
    }
    /**
     * List adapter for history rows. BaseListAdapter drives paging through load and
     * isBackwardLoadEnable, and shows state views through getEmptyView.
     */
    public class HistoryListAdapter extends BaseListAdapter<OrderHistoryDetail> implements View.OnClickListener {
        private final BitmapTransformerFactory.RoundBitmapTransformer transformer = new BitmapTransformerFactory.RoundBitmapTransformer(5);
        private Context mContext;
        private int mLayoutId;
        /**
         * Written directly by the outer updateData after each page; read by isBackwardLoadEnable.
         */
        private boolean hasMore;
        public HistoryListAdapter(Context context) {
            super(context);
            mContext = context;
            mLayoutId = R.layout.order_history_list_item;
        }

        /**
         * Reuses convertView when the list passes one in; a new row is inflated and tagged with
         * its ViewHolder only on first use.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
                assert convertView != null;
                convertView.setTag(buildViewHolder(convertView));
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            setupListItemView(viewHolder, position);
            return convertView;
        }

        /**
         * Chooses a placeholder layout from the adapter's data state, but only when no convertView
         * was passed in. An unlisted state leaves convertView null.
         */
        @Override
        public View getEmptyView(ViewGroup parent, View convertView, int currentState) {
            if (convertView == null && mContext != null) {
                // 0: loading, 1: error, 2: no data
                switch (currentState) {
                    case DataState.LOADING:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_home_list_loading, parent);
                        break;
                    case DataState.ERROR:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_home_list_error, parent);
                        break;
                    case DataState.EMPTY:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_nodata, parent);
                        break;
                }
            }
            return convertView;
        }

        @Override
        public void load(boolean isLoadMore, boolean isForwardLoad) {
            if (!NetUtil.isNetworkConnected()) {
                DialogUtil.shortToast(R.string.network_unavailable);
                notifyError(null);
            } else {
                requestOrderListData(isLoadMore,isForwardLoad);
                // The list is disabled while a request is in flight. It is re-enabled by the
                // success path or by the error path.
                historyListView.setEnable(false);
            }
        }

        /**
         * Load-more is offered only after a full last page, and only when the adapter already
         * holds rows, so an empty list never triggers a page request.
         */
        @Override
        public boolean isBackwardLoadEnable() {
            return hasMore && getCount() > 0;
        }

        /**
         * Looks up every child view used by setupListItemView, covering both the item panel and
         * the section panel, since one layout serves both row types.
         */
        private ViewHolder buildViewHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.historyItemPanel = (LinearLayout) view.findViewById(R.id.order_history_item_panel);
            viewHolder.historySectionPanel = (LinearLayout) view.findViewById(R.id.order_history_section_panel);
            viewHolder.historyTime = (TextView) view.findViewById(R.id.order_history_item_time);
            viewHolder.historyPrice = (TextView) view.findViewById(R.id.order_history_item_price);
            viewHolder.historyMobile = (TextView) view.findViewById(R.id.order_history_item_mobile);
            viewHolder.historyNumber = (TextView) view.findViewById(R.id.order_history_item_number);
            viewHolder.historyStatus = (TextView) view.findViewById(R.id.order_history_item_status);

            viewHolder.order_history_section_date = (TextView) view.findViewById(R.id.order_history_section_date);
            viewHolder.order_history_section_total = (TextView) view.findViewById(R.id.order_history_section_total);
            viewHolder.order_history_item_color = view.findViewById(R.id.order_history_item_color);
            viewHolder.order_history_item_member_layout = view.findViewById(R.id.order_history_item_member_layout);
            viewHolder.order_history_item_member = (TextView) view.findViewById(R.id.order_history_item_member);
            return viewHolder;
        }

        /**
         * Fills a recycled row for its item. Every branch sets visibility both on and off, because
         * a row that last showed a section header may now show an order, or the reverse.
         */
        private void setupListItemView(ViewHolder viewHolder, int position) {
            OrderHistoryDetail listItem = getItem(position);

            // SECTION rows show only the date header and the total; ITEM rows show the order
            // details.
            if (listItem.type == OrderHistoryDetail.SECTION) {
                viewHolder.historyItemPanel.setVisibility(View.GONE);
                viewHolder.historySectionPanel.setVisibility(View.VISIBLE);

                viewHolder.order_history_section_date.setText(listItem.sectionDayStr);
                viewHolder.order_history_section_total.setText("总计  ￥" + listItem.sectionTotal);
            } else {
                viewHolder.historyItemPanel.setVisibility(View.VISIBLE);
                viewHolder.historySectionPanel.setVisibility(View.GONE);
                // For member orders the price is hidden; every other order shows it with a
                // currency sign.
                if (listItem.is_member == 1) {
                    viewHolder.historyPrice.setVisibility(View.GONE);
                } else {
                    viewHolder.historyPrice.setVisibility(View.VISIBLE);
                    viewHolder.historyPrice.setText("￥" + listItem.price);
                }

                viewHolder.historyMobile.setText(listItem.mobile);
                viewHolder.historyNumber.setText(listItem.num + "场");
                viewHolder.historyTime.setText(listItem.day + " " + listItem.time);

                // Member orders show the member name, with the card number in parentheses only
                // when the card number is non-empty.
                if (listItem.is_member == 1) {
                    viewHolder.order_history_item_member_layout.setVisibility(VISIBLE);
                    if (TextUtils.isEmpty(listItem.card_no)) {
                        viewHolder.order_history_item_member.setText("会员: " + listItem.name);
                    } else {
                        viewHolder.order_history_item_member.setText("会员: " + listItem .name + "(" + listItem.card_no + ")");
                    }

                } else {
                    viewHolder.order_history_item_member_layout.setVisibility(GONE);
                }

                // order state code decides the status label and colours
                switch (listItem.state) {
                    case 7:
                        viewHolder.historyStatus.setText("未响应");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 5:
                        if (listItem.is_member==1) {
                            viewHolder.historyStatus.setText("预定失败");
                        } else {
                            viewHolder.historyStatus.setText("付款失败");
                        }

                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        // Codes 5, 6, 12 and 4 use the tinted panel background; the other handled
                        // codes use white.
                        viewHolder.historyItemPanel.setBackgroundColor(Color.parseColor("#fef7e6"));
                        break;
                    case 11:
                        viewHolder.historyStatus.setText("退款失败");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 6:
                        viewHolder.historyStatus.setText("付款超时");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.parseColor("#fef7e6"));
                        break;
                    case 3:
                        viewHolder.historyStatus.setText("已拒绝");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 9:
                        viewHolder.historyStatus.setText("已过期");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 8:
                        viewHolder.historyStatus.setText("已验证");
                        // Only code 8 uses a green stripe. Codes 1, 10 and 2 use red, codes 12 and
                        // 4 use yellow, and the rest use gray.
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GREEN);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 1:
                        viewHolder.historyStatus.setText("等待确认");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.RED);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 10:
                        viewHolder.historyStatus.setText("退款中");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.RED);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case 12:
                        viewHolder.historyStatus.setText("退款成功");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.YELLOW);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.parseColor("#fef7e6"));
                        break;
                    case 4:
                        if (listItem.is_member == 1) {
                            viewHolder.historyStatus.setText("预定成功");
                        } else {
                            viewHolder.historyStatus.setText("付款成功");
                        }

                        viewHolder.order_history_item_color.setBackgroundColor(Color.YELLOW);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.parseColor("#fef7e6"));
                        break;
                    case 2:
                        if (listItem.is_member == 1) {
                            viewHolder.historyStatus.setText("等待处理");
                        } else {
                            viewHolder.historyStatus.setText("等待付款");
                        }

                        viewHolder.order_history_item_color.setBackgroundColor(Color.RED);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                    case -1:
                        viewHolder.historyStatus.setText("已取消");
                        viewHolder.order_history_item_color.setBackgroundColor(Color.GRAY);
                        viewHolder.historyItemPanel.setBackgroundColor(Color.WHITE);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
