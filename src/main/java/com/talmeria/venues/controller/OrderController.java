/*
 * Central order logic, held in an eagerly created singleton: it stores order messages through
 * OrderMessageDataManager, turns server OrderNetInfo records into local OrderMessage rows and
 * posts order events so views can react. loadOrderMessageStatusAsync is the main flow: on a worker
 * thread it asks the server for one order, saves the converted message, then announces either a
 * new order (state 1) or a state change, and may raise a system notification. sendnotify both
 * brings MainActivity forward and posts a notification that reopens it.
 */
package com.talmeria.venues.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.MainActivity;
import com.talmeria.venues.base.TalmeRiaApplication;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.cotents.OrderMessageDataManager;
import com.talmeria.venues.cotents.table.user.OrderHour;
import com.talmeria.venues.cotents.table.user.OrderInfo;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.talmeria.venues.cotents.table.user.OrderNetInfo;
import com.talmeria.venues.event.message.EventChangeBadgeViewNumber;
import com.talmeria.venues.event.message.EventGetOnePushOrderMessage;
import com.talmeria.venues.event.message.EventOffline;
import com.talmeria.venues.event.message.EventOnOrderMessageStateChange;
import com.talmeria.venues.event.message.EventOnPlayMusicForNewMessage;
import com.talmeria.venues.event.message.EventOnStopMusicForNewMessage;
import com.talmeria.venues.event.message.EventOnrecieveNewOrderMessage;
import com.talmeria.venues.event.message.EventRefreshOrderMessageList;
import com.talmeria.venues.event.message.EventUpdateOrderHistory;
import com.talmeria.venues.model.v4.GetOrderPayState;
import com.talmeria.venues.model.v4.PushRecvTest;

import java.util.ArrayList;
import java.util.List;

public class OrderController extends BaseBizModule {
	private OrderMessageDataManager mMessageDataManager = null;

	private OrderController() {
		mMessageDataManager = createDataManager(OrderMessageDataManager.class);
	}

	/**
	 * Created at class load; the private constructor builds the order data manager through the
	 * inherited createDataManager.
	 */
	private static OrderController sInstance = new OrderController();

	public static OrderController getInstance() {
		return sInstance;
	}

	// *****************
	// 订单 Event 监听
	// *****************

	public void saveOrUpdateOrderMessage(OrderMessage orderMessage) {
		// Each save is followed by a badge-count event, so callers need not post one themselves.
		mMessageDataManager.saveMessage(orderMessage);

		changeBadgeViewNumber();

	}

	public void onOrderStateChange(OrderMessage orderMessage) {
		// Only posts the event; nothing is saved here, unlike saveOrUpdateOrderMessage.
		notifyEvent(EventOnOrderMessageStateChange.class, orderMessage);

	}

	public void changeBadgeViewNumber() {
		notifyEvent(EventChangeBadgeViewNumber.class);

	}

	// 退出程序
	public void gotoOffline() {
		notifyEvent(EventOffline.class);

	}

	public void updateOrderHistory() {
		notifyEvent(EventUpdateOrderHistory.class);
	}

	// 收到新订单
	public void onRecieveNewMessage() {
		notifyEvent(EventOnrecieveNewOrderMessage.class);

	}

	// 停止播放新订单提示音
	public void stopPlayMusicForNewMessage() {
		notifyEvent(EventOnStopMusicForNewMessage.class);

	}

	public List<OrderMessage> getOrderMessageListByState(int state) {
		return mMessageDataManager.getMessageList(state);
	}

	public void refreshOrderPanelVIewStates() {
		notifyEvent(EventRefreshOrderMessageList.class);
	}

	/**
	 * Converts each server record in input order, then saves the whole batch in one call and
	 * returns the converted list; an empty input passes an empty list to the data manager.
	 */
	public List<OrderMessage> saveOrderMessageList(List<OrderNetInfo> orders) {
		List<OrderMessage> orderMessages = new ArrayList<OrderMessage>();
		for (int i = 0; i < orders.size(); i++) {
			orderMessages.add(changeOrderMessageFromUnRead(orders.get(i)));
		}
		mMessageDataManager.saveOrderMessageList(orderMessages);
		return orderMessages;
	}

	// 即时拉取订单信息，由推送触发
	public void getOnePushOrderMessage(String orderId) {
		// Only posts the order id with the event; no request is made here.
		notifyEvent(EventGetOnePushOrderMessage.class, orderId);
	}

	public void testPushTime(final String test_id) {
		runOnWorkingThread(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("rawtypes")
				PushRecvTest.Input input = PushRecvTest.Input.buildInput(test_id);
				API.post(input, String.class, new API.SuccessListener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new API.ErrorListener() {
					@Override
					public void onErrorResponse(APIError error) {
					}
				});
			}
		});
	}

	// 获取单条订单支付状态
	public void loadOrderMessageStatusAsync(final String orderId) {
		runOnWorkingThread(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("rawtypes")
				GetOrderPayState.Input input = GetOrderPayState.Input.buildInput(orderId);
				API.post(input, OrderNetInfo.class, new API.SuccessListener<OrderNetInfo>() {
					@Override
					public void onResponse(OrderNetInfo response) {
						// A null response is ignored: no save, event or notification.
						if (response != null) {
							OrderMessage orderMessageFromUnRead = changeOrderMessageFromUnRead(response);
							saveOrUpdateOrderMessage(orderMessageFromUnRead);
							// State 1 takes the new-order path. Listeners get the new-message
							// event and the play-sound event with this order, and only when the
							// app is not open a notification shows the order's date, weekday and
							// time slots.
							if (orderMessageFromUnRead.order_state == 1) {
								OrderController.this.notifyEvent(EventOnrecieveNewOrderMessage.class);
								OrderController.this.notifyEvent(EventOnPlayMusicForNewMessage.class, orderMessageFromUnRead);
								if (!TalmeRiaApplication.getInstance().isAppOpen) {
									sendnotify(AppUtil.getApplication(), "您有一个新订单", orderMessageFromUnRead.date + "(" + orderMessageFromUnRead.week + ") " + orderMessageFromUnRead.time);
								}
							} else {
								OrderController.this.notifyEvent(EventOnOrderMessageStateChange.class, orderMessageFromUnRead);
								// States 4, 5 and 6 each raise a notification with the order id,
								// titled payment success, payment failure and payment timeout;
								// unlike state 1, these notify whether or not the app is open. Any
								// other state only posts the change event.
								switch (orderMessageFromUnRead.order_state) {
								case 4:
									sendnotify(AppUtil.getApplication(), "用户支付成功", "订单号：" + orderMessageFromUnRead.order_id);
									break;
								case 5:
									sendnotify(AppUtil.getApplication(), "用户支付失败", "订单号：" + orderMessageFromUnRead.order_id);
									break;
								case 6:
									sendnotify(AppUtil.getApplication(), "支付超时", "订单号：" + orderMessageFromUnRead.order_id);
									break;
								}

							}
						}
					}
				}, new API.ErrorListener() {
					@Override
					public void onErrorResponse(APIError error) {
						// A failed request only shows a toast with the error text; nothing is
						// saved and no event is posted.
						DialogUtil.shortToast("拉取订单消息失败" + error.toString());
					}
				});
			}
		});
	}

	/**
	 * Copies a server record field by field into a new OrderMessage. money becomes price, and day,
	 * name, phone, card_no and the time slots come from the nested order_info, which must be
	 * non-null along with its list.
	 */
	private OrderMessage changeOrderMessageFromUnRead(OrderNetInfo unreadOrder) {
		OrderMessage orderMessage = new OrderMessage();
		orderMessage.order_id = unreadOrder.order_id;
		orderMessage.mobile = unreadOrder.mobile;
		orderMessage.recv_time = unreadOrder.recv_time;
		orderMessage.pay_time = unreadOrder.pay_time;
		orderMessage.order_state = unreadOrder.order_state;

		orderMessage.price = unreadOrder.money;

		orderMessage.owner = unreadOrder.owner;
		orderMessage.code = unreadOrder.code;
		orderMessage.consume_time = unreadOrder.consume_time;
		orderMessage.expire_time = unreadOrder.expire_time;
		orderMessage.id = unreadOrder.id;
		orderMessage.date = unreadOrder.date;
		orderMessage.week = unreadOrder.week;

		OrderInfo orderInfo = unreadOrder.order_info;
		// day，name，phone，card_no，list不是独立字段而是order_info对象中的一部分
		orderMessage.day = orderInfo.day;

		orderMessage.is_member = unreadOrder.is_member;
		orderMessage.is_push = unreadOrder.is_push;

		orderMessage.name = orderInfo.name;
		orderMessage.phone = orderInfo.phone;
		orderMessage.card_no = orderInfo.card_no;
		// 时段拼接为 "start:00-end:00"，多个时段用'#'分隔
		String timeStr = "";
		// Example: slots 9-10 and 14-16 give "9:00-10:00#14:00-16:00". num is taken from the first
		// slot only, and an empty list leaves time as an empty string and num at its default.
		if (orderInfo.list.size() > 0) {
			OrderHour hourDetail = orderInfo.list.get(0);
			timeStr = timeStr + hourDetail.start + ":00-" + hourDetail.end + ":00";
			orderMessage.num = orderInfo.list.get(0).num;
		}
		for (int i = 1; i < orderInfo.list.size(); i++) {
			OrderHour hourDetail = orderInfo.list.get(i);
			timeStr = timeStr + "#" + hourDetail.start + ":00-" + hourDetail.end + ":00";
		}
		orderMessage.time = timeStr;
		// insertTime records when this conversion ran on the device, not a server time.
		orderMessage.insertTime = System.currentTimeMillis();

		return orderMessage;
	}

	// 根据pageNo和额定记录数 拉取最近订单数据
	public List<OrderMessage> getOrderMessageList(int pageNo, int num) {
		return mMessageDataManager.getOrderMessageList(pageNo, num);
	}

	/**
	 * 发送通知
	 * 
	 * @param mContext
	 * @param customTickerString
	 * @param customContentString
	 */
	public void sendnotify(Context mContext, String customTickerString, String customContentString) {
		// 启动主界面
		Intent mIntent = new Intent(TalmeRiaApplication.getInstance().getApplicationContext(), MainActivity.class);
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; this
		// brings MainActivity up at once, before the notification is posted.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TalmeRiaApplication.getInstance().getApplicationContext().startActivity(mIntent);
		// 获取系统通知栏服务
		NotificationManager notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		
		// CLEAR_TOP with RESET_TASK_IF_NEEDED makes a tap on the notification return to
		// MainActivity's task and close activities above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notificationIntent.addCategory(Intent.CATEGORY_HOME);
		
		// 点击通知后跳转的Activity
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		String ticker = "场管通";
		// 创建Notification
		Notification notification = buildNotification(mContext, ticker, customTickerString, customContentString, pendingIntent, true);
		try {
			// Fixed id 0, so each new notification replaces the previous one rather than stacking;
			// any exception from posting is swallowed.
			notifyManager.notify(0, notification);
		} catch (Exception e) {
		}
	}

	/**
	 * 构建通知
	 * 
	 * @param context
	 * @return
	 */

	private Notification buildNotification(Context context, String ticker, String contentTitle, String contentText, PendingIntent pendingIntent, boolean playSound) {
		// The light is pure green with alpha 0, set to blink 1000 ms on and 1000 ms off;
		// auto-cancel removes the notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setTicker(ticker).setSmallIcon(R.drawable.icon).setContentTitle(contentTitle).setContentText(contentText).setAutoCancel(true).setLights(Color.argb(0, 0, 255, 0), 1000, 1000);
		if (playSound) {
			// DEFAULT_SOUND adds the system default sound; sendnotify always passes true.
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		builder.setContentIntent(pendingIntent);
		return builder.build();
	}
}
