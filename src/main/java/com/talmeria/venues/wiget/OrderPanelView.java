/*
 * Shows the venue's current order message in a panel: the customer's phone, member details,
 * booking date, time and count, and a wheel whose color, text and countdown follow the order's
 * state. A background thread started at construction ticks each second. It counts down the accept
 * limit (recv_time) for state 1 and the pay limit (pay_time) for state 2, and moves timed-out
 * orders to state 7, or for non-members to state 6. It then posts to handlerWaitingPay so that
 * text updates and updateLastOrderMessage run on the handler's thread. updateLastOrderMessage
 * picks currentOrderMessage from OrderController, and that field is shared by both threads;
 * refreshOrderInfo redraws from it, and the accept and reject buttons post a ReceiveOrder request
 * and store the new state on success. setActivity must be called before onResume, which registers
 * the event listener that onStop drops, because the redraw path calls the activity.
 */
package com.talmeria.venues.wiget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.MainActivity;
import com.talmeria.venues.base.TalmeRiaApplication;
import com.talmeria.venues.common.event.EventHandler;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.Utils;
import com.talmeria.venues.controller.OrderController;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.talmeria.venues.event.message.EventOffline;
import com.talmeria.venues.event.message.EventOnOrderMessageStateChange;
import com.talmeria.venues.event.message.EventOnrecieveNewOrderMessage;
import com.talmeria.venues.event.message.EventRefreshOrderMessageList;
import com.talmeria.venues.model.v4.ReceiveOrder;

import java.util.List;

public class OrderPanelView extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Under have_order_message_layout, each state handled in refreshOrderInfo makes one of
	 * order_deal_panel (state 1), order_waiting_panel (states 2 and 10) or order_result_panel (the
	 * rest) visible; an unlisted state leaves them as they were.
	 */
	private LinearLayout  no_order_message_layout, order_waiting_panel,order_result_panel, order_deal_panel;
	private View have_order_message_layout;
	private View order_wheel_panel;
	private TextView order_wheel_phone_number, order_wheel_member_info, order_waiting_text,order_result_text,order_tips;
	private TextView order_date_text,order_time_text,order_number_text,order_group_text;
	private FancyButton order_deal_accept,order_deal_reject;
	private ProgressWheel progressBarTime;
	private Context context;
	/**
	 * Null until setActivity; updateLastOrderMessage, onOrderMessageStateChange, showOrderTips and
	 * a successful requestDealData all call updateBadgeView on it.
	 */
	private MainActivity activity;
	private DialogUtil dialogUtil = new DialogUtil();
	private Thread thread;
	
	public OrderPanelView(Context context) {
		super(context);
		init(context);
	}

	public OrderPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * Wheel progress kept beside the countdown: refreshOrderInfo sets it to (180 - seconds left) *
	 * 2 and each tick adds 2, so with 150 seconds left it starts at 60 and reaches 360 once the
	 * full 180 seconds have passed.
	 */
	private int progress = 0;
	/**
	 * Read from the application instance while the field initializers run, before any constructor
	 * body, so TalmeRiaApplication must already exist when a panel is built.
	 */
	private int PROGRESS_TEXT_SIZE = TalmeRiaApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.order_info_progress_text_size);
	
	public void onStop() {
		// Nulling handler lets the next onResume build and start a fresh RequestHandler; meanwhile
		// no order events reach this view, though the ticking thread keeps going.
		if(handler != null){
			handler.onStop();
			handler = null;
		}
	}
	
	public void onResume() {
		// Redraws the countdown at once on return rather than waiting up to a second for the next
		// tick.
		if(currentOrderMessage!=null){			
			if(currentOrderMessage.order_state == 1){
				// The (int) cast applies to the millisecond difference before the division; with
				// insertTime 30 seconds ago and recv_time 180, insertRecDif is 30 and leftRec 150.
				int insertRecDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
				int leftRec =  currentOrderMessage.recv_time - insertRecDif;
				if(leftRec > 0){
					progressBarTime.incrementProgress();
					progress = progress+2;
					String time = Utils.secondTimeToMinute(leftRec);
					progressBarTime.setText(time);
				}
			}else if(currentOrderMessage.order_state == 2){
				
				int insertPayDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
				int leftPayTime =  currentOrderMessage.pay_time - insertPayDif;
				// A remainder of zero or less leaves the text unchanged; the ticking thread
				// handles the timeout.
				if(leftPayTime > 0){
					String time = Utils.secondTimeToMinute(leftPayTime);
					order_waiting_text.setText("等待用户付款" + "("+ time + ")");
				}
			}
		}
		
		if(handler == null){
			handler = new RequestHandler(context);
			handler.onStart();
		}
		// Picks the current order again and redraws it in full, so the text set above can be
		// replaced straight away.
		this.updateLastOrderMessage();
	}
	
	public void onPause() {
	}

	public void onDestroy() {
		// Ends the ticking thread, which outlives onStop so that time limits still run out while
		// another screen is on top.
		if(thread != null){
			thread.interrupt();
			thread = null;
		}
	}

	private void init(Context context){
		// Kept for resources, system services and dialogs throughout the view.
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout is added to this FrameLayout and the returned view is
		// this panel, so the lookups below search its children.
		View view = inflater.inflate(R.layout.layout_order_panel, this, true);
		progressBarTime = (ProgressWheel)view.findViewById(R.id.progressBarTime);
		no_order_message_layout = (LinearLayout)view.findViewById(R.id.no_order_message_layout);
		have_order_message_layout = view.findViewById(R.id.have_order_message_layout);
		order_wheel_panel = view.findViewById(R.id.order_wheel_panel);
		order_deal_panel = (LinearLayout)view.findViewById(R.id.order_deal_panel);
		order_waiting_panel = (LinearLayout)view.findViewById(R.id.order_waiting_panel);
		order_result_panel = (LinearLayout)view.findViewById(R.id.order_result_panel);
		order_deal_accept = (FancyButton)view.findViewById(R.id.order_deal_accept);
		order_deal_reject = (FancyButton)view.findViewById(R.id.order_deal_reject);
		order_deal_accept.setOnClickListener(this);
		order_deal_reject.setOnClickListener(this);
		order_wheel_phone_number = (TextView)view.findViewById(R.id.order_wheel_phone_number);
		order_wheel_member_info = (TextView)view.findViewById(R.id.order_wheel_member_info);
		order_date_text = (TextView)view.findViewById(R.id.order_date_text);
		order_time_text = (TextView)view.findViewById(R.id.order_time_text);
		order_group_text = (TextView)view.findViewById(R.id.group_order);
		order_number_text = (TextView)view.findViewById(R.id.order_number_text);
		order_waiting_text = (TextView)view.findViewById(R.id.order_waiting_text);
		order_result_text = (TextView)view.findViewById(R.id.order_result_text);
		order_tips = (TextView)view.findViewById(R.id.order_tips);
		// One ticking thread per view, started once. It keeps running after onStop, only acts
		// while currentOrderMessage is set, and ends when onDestroy interrupts it.
		if(thread == null){
			// runnable and handlerWaitingPay are field initializers, so both exist before init
			// runs and starts the thread.
			thread = new Thread(runnable);		
			thread.start();
		}
		
		OrderController.getInstance().getOnePushOrderMessage("");
	}
	
	// Ticks once a second: counts down the accept and pay time limits and times orders out
	private final Runnable runnable = new Runnable() {
	    public void run() {
	        while (true) {
	           // A null currentOrderMessage turns the tick into a sleep only.
	           if(currentOrderMessage!=null){
	        	   if(currentOrderMessage.order_state == 1){
						// Whole seconds since insertTime, truncated: with recv_time 180 and 179.5
						// seconds passed, insertRecDif is 179 and leftRec 1.
						int insertRecDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
						int leftRec =  currentOrderMessage.recv_time - insertRecDif;
						// At exactly 0 seconds left the wheel still shows the count; only the
						// following tick, at -1, times the order out.
						if(leftRec >= 0){
							progressBarTime.incrementProgress();
							progress = progress+2;
							String time = Utils.secondTimeToMinute(leftRec);
							progressBarTime.setText(time);
						}
						if(leftRec < 0){
							// State 7 is drawn as no response. The change is saved and broadcast
							// before message 1 asks the handler thread to pick the current order
							// again; since the state is no longer 1, later ticks skip this order.
							currentOrderMessage.order_state = 7;
							OrderController.getInstance().saveOrUpdateOrderMessage(currentOrderMessage);
							OrderController.getInstance().onOrderStateChange(currentOrderMessage);
							OrderController.getInstance().stopPlayMusicForNewMessage();
							OrderController.getInstance().refreshOrderPanelVIewStates();
							handlerWaitingPay.sendEmptyMessage(1);
						}
	        	   }else if(currentOrderMessage.order_state == 2){
	        		   // Measured from the same insertTime as the accept limit, so time spent
	        		   // before acceptance also counts against pay_time.
	        		   int insertPayDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
					   int leftPayTime =  currentOrderMessage.pay_time - insertPayDif;
	        		   
					   if(leftPayTime > 0 && currentOrderMessage.is_member != 1){
						   // Message 0 redraws a non-member's pay countdown text on the main thread
						   // once a second while time is left; members keep their waiting text.
						   handlerWaitingPay.sendEmptyMessage(0);
					   }
					   if(currentOrderMessage.is_member != 1){//只有散客才会超时取消
						   // The first tick at or past 0 seconds left moves a non-member order to
						   // state 6, pay timed out. Members never time out here.
						   if(leftPayTime <= 0){
							   currentOrderMessage.order_state = 6;
							   OrderController.getInstance().saveOrUpdateOrderMessage(currentOrderMessage);
							   OrderController.getInstance().onOrderStateChange(currentOrderMessage);
							   handlerWaitingPay.sendEmptyMessage(1);
						   }
					   }
	        	   }
	           }
	           
	           try {
	                // An interrupt ends the loop here; one that arrives while the body runs is
	                // seen at this sleep, which throws when the interrupt flag is already set.
	                Thread.sleep(1000);
	           } catch (InterruptedException e) {
	                return;
	           }
	        }
	    }
	};
	 /**
	  * The no-argument Handler binds to the looper of the thread that constructs the view. Message
	  * 0 redraws the pay countdown text and message 1 calls updateLastOrderMessage.
	  */
	 private Handler handlerWaitingPay = new Handler() {
	        public void handleMessage(Message message) {
	                switch (message.what) {
	                case 0:
	                	// Recomputes the remaining time when the message is handled, so the
	                	// message itself carries no data and the text matches the clock at that
	                	// moment.
	                	int insertPayDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
 						int leftPayTime =  currentOrderMessage.pay_time - insertPayDif;
	                	String time = Utils.secondTimeToMinute(leftPayTime);
		                order_waiting_text.setText("等待用户付款" + "("+ time + ")");
		                super.handleMessage(message);
	                break;
	                case 1:
	                	updateLastOrderMessage();
	                	break;
	                }
	        }
	};
	
	@Override
	public void onClick(View v) {
		// Pattern {0, 10} with repeat -1: no delay, a 10 ms buzz, played once.
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[]{0,10},-1);
		switch (v.getId()) {
		case R.id.order_deal_accept:
			// Action 1 accepts and 2 rejects; requestDealData turns them into states 2 and 3.
			requestDealData(1);
			StatService.onEvent(context, "confirm_accept", "点击接收订单", 1);
			break;
		case R.id.order_deal_reject:
			requestDealData(2);
			StatService.onEvent(context, "confirm_refuse", "点击拒绝订单", 1);
			break;
		default:
			break;
		}
	}
	
		
	private RequestHandler handler;

	
	private OrderMessage currentOrderMessage;//赋值：1.更新订单详细信息时；2.消息推送成功时；
	/**
	 * Picks the order to show: the last entry of the state 1 list, else the first entry of the
	 * state -1 list, else the empty view. With no orders in either state, currentOrderMessage
	 * keeps its previous value.
	 */
	private void updateLastOrderMessage(){
		List<OrderMessage> orderMessageList = OrderController.getInstance().getOrderMessageListByState(1);//更新订单详细信息时
		if(orderMessageList.size() == 0){
			orderMessageList = OrderController.getInstance().getOrderMessageListByState(-1);
			if(orderMessageList.size() == 0){
				showNoMessageView();
			}else{
				showOrderMessageView();
				currentOrderMessage = orderMessageList.get(0);
				refreshOrderInfo(currentOrderMessage);
			}
		}else{
			showOrderMessageView();
			OrderMessage orderMessage = orderMessageList.get(orderMessageList.size() - 1);
			if(currentOrderMessage == null){				
				currentOrderMessage = orderMessage;
			}else{
				// An order still waiting for acceptance stays on screen even when another state 1
				// order is listed last. Example: current id 5 in state 1 with id 8 listed last
				// keeps 5, while current id 5 in state 4 switches to 8.
				if(currentOrderMessage.id != orderMessage.id){
					if(currentOrderMessage.order_state != 1){
						currentOrderMessage = orderMessage;
					}
				}
			}
			
			refreshOrderInfo(currentOrderMessage);
		}
		activity.updateBadgeView();
	}
	
	//更新订单详细信息时；消息推送时;
	private void showNoMessageView(){
		no_order_message_layout.setVisibility(View.VISIBLE);
		have_order_message_layout.setVisibility(View.GONE);
	}
	
	//更新订单详细信息时；消息推送时;
	private void showOrderMessageView(){
		no_order_message_layout.setVisibility(View.GONE);
		have_order_message_layout.setVisibility(View.VISIBLE);
	}

	//刷新订单信息时
	private void refreshOrderInfo(OrderMessage orderMessage){
		int color;
		int textSize;
		String text="";
		
		String TTADay = TextUtil.getTTAStr(orderMessage.day);
		Resources res = context.getResources();
		// myImage starts as the reject drawable; states 2, 7, 8, 9, 10 and the default case keep
		// it.
		Drawable myImage = res.getDrawable(R.drawable.order_reject);
		
		order_wheel_phone_number.setText(orderMessage.mobile);
		if(orderMessage.is_member == 1){
			order_wheel_member_info.setVisibility(View.VISIBLE);
			if(TextUtil.isEmpty(orderMessage.card_no))
				order_wheel_member_info.setText("会员"+" " + orderMessage.name);
			else
				order_wheel_member_info.setText("会员"+" " + orderMessage.name + " " + "(" + orderMessage.card_no + ")");
		}else{
			order_wheel_member_info.setVisibility(View.GONE);
		}
		if(orderMessage.is_push == 1){
			order_group_text.setVisibility(View.VISIBLE);
		}else{
			order_group_text.setVisibility(View.GONE);
		}
		order_date_text.setText(TTADay + " " + orderMessage.date +" （"+ orderMessage.week+"）");
		order_time_text.setText(orderMessage.time);
		order_number_text.setText(orderMessage.num + "场");
		// Closes any waiting dialog opened by requestDealData on every redraw.
		dialogUtil.hideWaiting(context);
		switch (orderMessage.order_state)
		{
			case 1:
				order_deal_panel.setVisibility(View.VISIBLE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.GONE);
				// Timing reads currentOrderMessage; every call site passes that same object, so it
				// matches orderMessage.
				int insertRecDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
				int leftRec =  currentOrderMessage.recv_time - insertRecDif;
				// Example: leftRec 150 gives progress (180 - 150) * 2 = 60.
				progress = (180 - leftRec)*2;	//3分钟后无人接收；
				progressBarTime.showLast = true;
				progressBarTime.resetCount();
				progressBarTime.setProgress(progress);
				color = Color.parseColor("#3182ea");
				textSize = PROGRESS_TEXT_SIZE;
				progressBarTime.setRimColor(Color.parseColor("#fa1a1f"));
				progressBarTime.setTextColor(Color.parseColor("#fa1a1f"));
				progressBarTime.setTextSize(textSize);
				order_wheel_panel.setBackgroundColor(color);
				progressBarTime.setText(Utils.secondTimeToMinute(leftRec));
				break;
			case 2:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.VISIBLE);
				order_result_panel.setVisibility(View.GONE);
				// Members get a plain waiting label with no countdown, matching the ticking
				// thread, which neither counts down nor times out members.
				if(orderMessage.is_member == 1){
					order_waiting_text.setText("等待处理");
				}else{
					int insertPayDif = (int) (System.currentTimeMillis() - currentOrderMessage.insertTime)/1000;
					int leftPayTime = currentOrderMessage.pay_time - insertPayDif;
					String time = Utils.secondTimeToMinute(leftPayTime);
					order_waiting_text.setText("等待用户付款" + "("+ time + ")");
				}
				color = Color.parseColor("#03edfc");
				if(orderMessage.is_member == 1){
					text = "等待处理";
				}else{
					text = "等待付款";
				}
				textSize = PROGRESS_TEXT_SIZE;
				break;
			case 3:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "已拒绝";
				myImage = res.getDrawable(R.drawable.order_reject);
				order_result_text.setText("已拒绝");
				break;
			case 4:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#4bb603");
				textSize = PROGRESS_TEXT_SIZE;
				if(orderMessage.is_member == 1){
					text = "预定成功";
				}else{
					text = "付款成功";
				}
				myImage = res.getDrawable(R.drawable.order_success);
				order_result_text.setText(text);
				break;
			case 6:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "付款超时";
				myImage = res.getDrawable(R.drawable.order_time_out);
				order_result_text.setText("付款超时");
				break;
			case 5:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				if(orderMessage.is_member == 1){
					text = "预定失败";
				}else{
					text = "付款失败";
				}
				myImage = res.getDrawable(R.drawable.order_pay_failed);
				order_result_text.setText(text);
				break;
			case -1:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "已取消";
				myImage = res.getDrawable(R.drawable.order_reject);
				order_result_text.setText("已取消");
				break;
			case 7:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "未响应";
				order_result_text.setText("订单未响应");
				break;
				
			case 8:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "已验证";
				order_result_text.setText("已验证");
				break;
			case 9:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "已过期";
				order_result_text.setText("已过期");
				break;
			case 10:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.VISIBLE);
				order_result_panel.setVisibility(View.GONE);
				order_waiting_text.setText("退款中");
				color = Color.parseColor("#03edfc");
				text = "退款中";
				textSize = PROGRESS_TEXT_SIZE;
				break;
			case 11:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				text = "退款失败";
				myImage = res.getDrawable(R.drawable.order_pay_failed);
				order_result_text.setText(text);
				break;
			case 12:
				progressBarTime.showLast = false;
				progressBarTime.resetCount();
				order_deal_panel.setVisibility(View.GONE);
				order_waiting_panel.setVisibility(View.GONE);
				order_result_panel.setVisibility(View.VISIBLE);
				color = Color.parseColor("#4bb603");
				textSize = PROGRESS_TEXT_SIZE;
				text = "退款成功";
				myImage = res.getDrawable(R.drawable.order_success);
				order_result_text.setText(text);
				break;
			default:
				color = Color.parseColor("#333333");
				textSize = PROGRESS_TEXT_SIZE;
				break;
		}
		// State 1 styles the wheel inside its case. Every other state, unlisted ones included,
		// gets its case's color on the panel, rim and text, plus its label; the default case uses
		// an empty label.
		if(orderMessage.order_state != 1){
			progressBarTime.resetCount();
			order_wheel_panel.setBackgroundColor(color);
			progressBarTime.setRimColor(color);
			progressBarTime.setTextColor(color);
			progressBarTime.setText(text);
			progressBarTime.setTextSize(textSize);
			order_result_text.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
		}
		OrderController.getInstance().changeBadgeViewNumber();
	}

	public void setActivity(MainActivity activity){
		this.activity = activity;
	}
	
	private void showOrderTips(){
		// Refreshes the badge only while at least one order awaits acceptance.
		int number = OrderController.getInstance().getOrderMessageListByState(1).size();
		if(number > 0){
			activity.updateBadgeView();
		}
	}
	
	/**
	 * Receives order events through EventHandler; onResume creates and starts it and onStop stops
	 * it. Each callback redraws through updateLastOrderMessage or refreshOrderInfo.
	 */
	private class RequestHandler extends EventHandler implements EventOnrecieveNewOrderMessage, EventRefreshOrderMessageList, EventOnOrderMessageStateChange, EventOffline{

		public RequestHandler(Context context) {
			super(context);
		}

		@Override
		public void onRecieveNewOrderMessage() {
			updateLastOrderMessage();
			showOrderTips();
		}

		@Override
		public void onRefreshOrderMessageList() {
			updateLastOrderMessage();
		}

		@Override
		public void onOrderMessageStateChange(OrderMessage orderMessage) {
			if(currentOrderMessage==null){
				updateLastOrderMessage();
			}else{
				// A change to another order keeps the current one, but it is still redrawn and the
				// badge still updated.
				if(orderMessage.order_id.equals(currentOrderMessage.order_id)){
					currentOrderMessage = orderMessage;
				}
				refreshOrderInfo(currentOrderMessage);
			}
			activity.updateBadgeView();
		}

		@Override
		public void onEventOffline() {
			if(currentOrderMessage!=null){
				// Going offline while the shown order awaits acceptance sends a reject (action 2)
				// for it.
				if(currentOrderMessage.order_state == 1){
					requestDealData(2);
				}
			}
		}
	}
	
	private void requestDealData(int action){
		// Whichever comes first closes the dialog: the success or error callback, or the next
		// refreshOrderInfo.
		dialogUtil.showWaiting(context,true);
		// currentOrderMessage must be set here; the buttons sit in order_deal_panel, shown only
		// for state 1, and onEventOffline checks it before calling.
		ReceiveOrder.Input input = ReceiveOrder.Input.buildInput(currentOrderMessage.order_id,action);
		API.post(input, ReceiveOrder.class, new API.SuccessListener<ReceiveOrder>(){
			@Override
			public void onResponse(ReceiveOrder info) {
				// A null response changes nothing.
				if(info!=null){
					dialogUtil.hideWaiting(context);
					// Accept moves the order to state 2 and reject to 3. The pay_time from the
					// response then drives the pay countdown, measured from the stored insertTime:
					// 60 seconds after insertTime, a pay_time of 900 leaves 840.
					if(action == 1)
						currentOrderMessage.order_state = 2;
					else if(action == 2)
						currentOrderMessage.order_state = 3;
					currentOrderMessage.pay_time = info.pay_time;
					OrderController.getInstance().saveOrUpdateOrderMessage(currentOrderMessage);	
					OrderController.getInstance().onOrderStateChange(currentOrderMessage);
					OrderController.getInstance().stopPlayMusicForNewMessage();
					updateLastOrderMessage();
					activity.updateBadgeView();
				}
			}
		}, new API.ErrorListener(){
			@Override
			public void onErrorResponse(APIError e) {
				// On failure the order state stays as it was and a short toast reports it.
				dialogUtil.hideWaiting(context);
				DialogUtil.shortToast("处理订单失败");
			}
			
		});
	}
}
