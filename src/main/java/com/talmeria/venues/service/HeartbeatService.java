/*
 * Runs a background loop that ticks about once a second. Each tick can send a heartbeat (once
 * every 60 ticks), poll the server for new orders (on every seventh tick) and expire orders
 * awaiting confirmation or payment once their time has run out. Poll results are saved through
 * OrderController, counted by state, and turned into sound clips, notifications and badge updates.
 * A new order also posts to the handler, whose InfoTask vibrates and starts the looping alert
 * song. RequestHandler reacts to order events, logout and going offline: it plays clips, forces an
 * immediate poll or stops the looping song. playSong is shared with the AsyncTask and guarded by
 * the service's monitor.
 */
package com.talmeria.venues.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.CursorJoiner;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.talmeria.venues.R;
import com.talmeria.venues.activity.MainActivity;
import com.talmeria.venues.base.TalmeRiaApplication;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.base.NapEnvType;
import com.talmeria.venues.common.event.EventHandler;
import com.talmeria.venues.common.event.EventLogout;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.AppUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.OrderController;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.cotents.table.user.OrderMessage;
import com.talmeria.venues.cotents.table.user.OrderNetInfo;
import com.talmeria.venues.cotents.table.user.User;
import com.talmeria.venues.event.message.EventGetOnePushOrderMessage;
import com.talmeria.venues.event.message.EventOffline;
import com.talmeria.venues.event.message.EventOnOrderMessageStateChange;
import com.talmeria.venues.event.message.EventOnPlayMusicForNewMessage;
import com.talmeria.venues.event.message.EventOnStopMusicForNewMessage;
import com.talmeria.venues.model.v4.GetOrderList;
import com.talmeria.venues.model.v4.SendHeartbeat;

import java.util.ArrayList;
import java.util.List;

/**
 * 心跳服务
 */
@SuppressLint("HandlerLeak")
public class HeartbeatService extends Service{
	private Context mContext;
	private RequestHandler handlerRequest;
	private Vibrator vibrator;
	/**
	 * A heartbeat is sent when this is 0. The counter then climbs to 60 and wraps, giving one
	 * heartbeat per 60 ticks. It only changes while online and logged in.
	 */
	private int heartCount = 0;
	/**
	 * A poll is due when this reaches 6. Events set it to 6 so that the next getNewestMessages
	 * call polls at once.
	 */
	private int messageHeartCount = 0;
	private MediaPlayer playSong;
	/**
	 * Reused buffer of the state-1 and state-2 messages, rebuilt on every updateMessagesState
	 * call.
	 */
	private List<OrderMessage> orderMessages = new ArrayList<>();
	private MediaPlayer mp;
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		handlerRequest = new RequestHandler(this);
		// Paired with handlerRequest.onStop in onDestroy.
		handlerRequest.onStart();

		// playSong is the looping new-order alert; mp is the one-shot sound, released and replaced
		// each time a clip plays.
		playSong = MediaPlayer.create(mContext, R.raw.vincent);
		playSong.setLooping(true);
		mp = MediaPlayer.create(mContext, R.raw.have_new_order);

		// The loop starts only after both players exist, because the poll callbacks use mp.
		thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(handlerRequest != null){
			handlerRequest.onStop();
		}
		if(thread != null){
			// An interrupt ends the loop.
			thread.interrupt();
			thread = null;
		}
		// Drops a pending alert message so that no InfoTask starts after the players are released.
		handler.removeCallbacksAndMessages(null);
		// Uses the same lock as InfoTask and stopPlayingMusic, so playSong is not released while
		// either one is using it.
		synchronized (this) {
			if(playSong != null){
				playSong.release();
				playSong = null;
			}
		}
		if(mp != null){
			mp.release();
			mp = null;
		}
	}

	/**
	 * 声音播报
	 * @param orderMessage
	 */
	private void playSound(OrderMessage orderMessage){
		// mp is released and recreated with the clip for the order's state only when mp exists and
		// is idle, so a clip that is already playing is never cut off. States 1 and 2 play only if
		// recv_time or pay_time is above 30. States 3, 4 and 7 always play, and state 4 picks the
		// member clip when is_member is 1. Any other state plays nothing.
		switch (orderMessage.order_state) {
			case 1://待确认
				if(mp != null && !mp.isPlaying() && orderMessage.recv_time > 30){
					mp.release();
					mp = MediaPlayer.create(mContext, R.raw.have_new_order);
					mp.start();
				}
				break;
			case 2://待付款
				if(mp != null && !mp.isPlaying() && orderMessage.pay_time > 30){
					mp.release();
					mp = MediaPlayer.create(mContext, R.raw.recieved);
					mp.start();
				}
				break;
			case 3://已拒绝
				if(mp != null && !mp.isPlaying()){
					mp.release();
					mp = MediaPlayer.create(mContext, R.raw.rejected);
					mp.start();
				}
				break;
			case 4://已支付
				if(orderMessage.is_member == 1){
					if(mp != null && !mp.isPlaying()){
						mp.release();
						mp = MediaPlayer.create(mContext, R.raw.member_order_ok);
						mp.start();
					}
				}else{
					if(mp != null && !mp.isPlaying()){
						mp.release();
						mp = MediaPlayer.create(mContext, R.raw.payed);
						mp.start();
					}
				}
				break;
			case 7://确认超时
				if(mp != null && !mp.isPlaying()){
					mp.release();
					mp = MediaPlayer.create(mContext, R.raw.time_out);
					mp.start();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 停止声音播报
	 */
	private synchronized void stopPlayingMusic() {
		// Only a playing song is stopped and released; an idle playSong is kept. InfoTask
		// recreates it when it is null.
		if(playSong != null && playSong.isPlaying()){
			playSong.stop();
			playSong.release();
			playSong = null;
		}
	}
	/**
	 * 统计待确认和待收款的订单并更新时间
	 */
	private void updateMessagesState(){

		//过滤得到需要提醒的订单消息
		List<OrderMessage> unrecvMessages = OrderController.getInstance().getOrderMessageListByState(1);
		// State 1 is awaiting confirmation and state 2 is awaiting payment, as in playSound.
		List<OrderMessage> unpayMessages = OrderController.getInstance().getOrderMessageListByState(2);
		orderMessages.clear();
		orderMessages.addAll(unrecvMessages);
		orderMessages.addAll(unpayMessages);
		//没有待确认订单时停止声音
		if(unrecvMessages.size() == 0){
			stopPlayingMusic();
		}


		//更新每个订单的状态
		for(int i = 0; i < orderMessages.size(); i ++){
			OrderMessage orderMessage = orderMessages.get(i);
			if(orderMessage.order_state == 1){
				// Elapsed seconds since insert. Example: a recv_time of 60 and 61 s elapsed
				// gives -1, so the state becomes 7.
				int insertRecDif = (int)((System.currentTimeMillis() - orderMessage.insertTime) / 1000);
				int leftRec = orderMessage.recv_time - insertRecDif;
				if(leftRec <= 0){
					orderMessage.order_state = 7;
					OrderController.getInstance().saveOrUpdateOrderMessage(orderMessage);
					OrderController.getInstance().onOrderStateChange(orderMessage);
				}
			}else if(orderMessage.order_state == 2){
				//会员卡订单超时后不会取消订单
				if(orderMessage.is_member != 1){
					// Same countdown using pay_time. An expired non-member order moves to state 6,
					// while a member order stays at 2.
					int insertPayDif = (int)((System.currentTimeMillis() - orderMessage.insertTime) / 1000);
					int leftPayTime = orderMessage.pay_time - insertPayDif;
					if(leftPayTime <= 0){
						orderMessage.order_state = 6;
						OrderController.getInstance().saveOrUpdateOrderMessage(orderMessage);
						OrderController.getInstance().onOrderStateChange(orderMessage);
					}
				}
			}
		}
	}

	/**
	 * 发送心跳信息
	 */
	private void sendHeartbeat(){
		String cookies = UserController.getInstance().getCookie();
		boolean isNetConnected = UserUtil.isOnline();
		if(isNetConnected){//处于联网状态下才能发送心跳
			if(!TextUtil.isEmpty(cookies)){//已经登录成功，才能发送给服务器
				// Example: a send on tick 1 sets the count to 1, the count wraps at tick 60, and
				// tick 61 sends again. Ticks spent offline or logged out neither send nor count.
				if(heartCount == 0){
					heartCount ++;
					SendHeartbeat.Input input = SendHeartbeat.Input.buildInput();

					// Both callbacks only print a line outside ONLINE and change no state.
					API.post(input, String.class, new API.SuccessListener<String>() {
						public void onResponse(String response) {
							if(response != null){
								if (!(NapEnvConfig.getInstance().getType() == NapEnvType.ONLINE)) {
									System.out.println("[心跳发送成功]");
								}
							}
						}
					}, new API.ErrorListener() {
						public void onErrorResponse(APIError e) {
							if(!(NapEnvConfig.getInstance().getType() == NapEnvType.ONLINE)) {
								System.out.println("[心跳发送失败]");
							}
						}
					});
				}else{
					heartCount ++;
					if(heartCount == 60){//每60次循环才发一次心跳
						heartCount = 0;
					}
				}
			}
		}
	}
	/**
	 * 获得最新消息
	 */
	public void getNewestMessages(){
		// Six ticks raise the counter from 0 to 6 and the seventh tick polls. The counter resets
		// even when no one is logged in, so that poll is skipped, not deferred.
		if(messageHeartCount == 6){//每隔若干次循环获取一次消息数据
			String cookies = UserController.getInstance().getCookie();
			if(!TextUtil.isEmpty(cookies)) {//已经登录成功，才能发送给服务器
				requestNewOrders();
			}
			messageHeartCount = 0;
		}else{
			messageHeartCount ++;
		}
	}
//---------------------------------------------获取新订单并处理--------------------------------------------------------
	/**
	 * 执行请求orders接口
	 */
	public void requestNewOrders() {

		// The stored last time is narrowed to int for the request.
		int last_time = (int)UserController.getInstance().getLastTime();
		GetOrderList.Input input = GetOrderList.Input.buildInput(last_time);
		API.post(input, GetOrderList.class, new API.SuccessListener<GetOrderList>() {

			@Override
			public void onResponse(GetOrderList response) {
				if(response != null){
					//获取订单订单列表
					List<OrderNetInfo> orderInfos = response.list;
					// The last saved message supplies the date, week, time and order id shown in
					// notifications.
					List<OrderMessage> orderMessageList = OrderController.getInstance().saveOrderMessageList(orderInfos);

					OrderMessage lastOrderMessage = null;
					if(orderMessageList != null && orderMessageList.size() > 0){
						lastOrderMessage = orderMessageList.get(orderMessageList.size() - 1);
					}
					//过滤得到最新的订单提醒状态
					int newOrderNumber = 0;
					int payOrderNumber = 0;
					int payMemberOrderNumber = 0;
					int payFailOrderNumber = 0;
					int payTimeoutOrderNumber = 0;
					Log.d("testnet", "lasttime=" + UserController.getInstance().getLastTime());
					// While the stored last time is 0, nothing is counted, so the first poll saves
					// orders without any sound or notification.
					if((int)UserController.getInstance().getLastTime() != 0){
						for (int i = 0; i < orderInfos.size(); i++) {
							OrderNetInfo info = orderInfos.get(i);
							switch (info.order_state) {
								case 1:
									newOrderNumber ++;
									break;
								case 4:
									if(info.is_member == 1){//说明是会员卡消费的订单
										payMemberOrderNumber ++;
									}else{//普通的已支付
										payOrderNumber ++;
									}
									break;
								case 5:
									payFailOrderNumber ++;
									break;
								case 6:
									payTimeoutOrderNumber ++;
									break;
						}
					 }
					}
					OrderController.getInstance().onRecieveNewMessage();
					// When offline or logged out, no alert fires and the last time is not
					// advanced, so the next poll sends the same last_time.
					if(UserUtil.isOnline()){
						if(!TextUtil.isEmpty(UserController.getInstance().getCookie())){

							if(newOrderNumber > 0){//有新订单
								//如果没有播放
								if(mp != null && !mp.isPlaying()){
									mp.release();
									mp = MediaPlayer.create(mContext, R.raw.have_new_order);
									mp.start();
								}
								// An uptime of 0 is already due, so the handler runs InfoTask as
								// soon as its looper reaches the message.
								handler.sendEmptyMessageAtTime(0, 0);
								// When isAppOpen is false, MainActivity is started in a new task,
								// which a start from a non-Activity context requires.
								if(!TalmeRiaApplication.getInstance().isAppOpen){
									Context context = TalmeRiaApplication.getInstance().getApplicationContext();
									Intent mainIntent = new Intent(context, MainActivity.class);
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(mainIntent);
									//发送一条通知
									if(lastOrderMessage != null){
										OrderController.getInstance().sendnotify(AppUtil.getApplication(), "您有一个新订单", lastOrderMessage.date + "(" + lastOrderMessage.week + ") " + lastOrderMessage.time);
									}
								}
							}
							if(payOrderNumber > 0){//收款有收入
								if(mp != null && !mp.isPlaying()){
									mp.release();
									mp = MediaPlayer.create(mContext, R.raw.payed);
									mp.start();
								}
								UserUtil.setSuccessPayNumber(UserUtil.getSuccessPayNumber() + payOrderNumber);
								if(lastOrderMessage != null){
									OrderController.getInstance().sendnotify(AppUtil.getApplication(), "用户支付成功", "订单号：" + lastOrderMessage.order_id);
								}
							}

							if(payMemberOrderNumber > 0){//会员卡支付成功
								if(mp != null && !mp.isPlaying()){
									mp.release();
									mp = MediaPlayer.create(mContext, R.raw.member_order_ok);
									mp.start();
								}
							}

							if(payFailOrderNumber > 0){//支付失败
								UserUtil.setSuccessPayNumber(UserUtil.getSuccessPayNumber() + payFailOrderNumber);
								if(lastOrderMessage != null){
									OrderController.getInstance().sendnotify(AppUtil.getApplication(), "用户支付失败", "订单号：" + lastOrderMessage.order_id);
								}
							}

							if(payTimeoutOrderNumber > 0){//付款超时
								UserUtil.setSuccessPayNumber(UserUtil.getSuccessPayNumber() + payTimeoutOrderNumber);
								if(lastOrderMessage != null){
									OrderController.getInstance().sendnotify(AppUtil.getApplication(), "付款超时", "订单号：" + lastOrderMessage.order_id);
								}
							}
							//消息数量改变
							OrderController.getInstance().changeBadgeViewNumber();
							//保存最后一条消息时间
							UserController.getInstance().setLastTime(response.time-1);
						}
					}
				}
			}
		}, new API.ErrorListener() {
			public void onErrorResponse(APIError e) {
				// A not-logged-in error triggers an automatic login. Other errors are ignored
				// until the next poll.
				if(e.getErrorCode() == ErrorCode.USER_NOT_LOGIN){//如果未登录，则自动登录
					UserController.login(TalmeRiaApplication.getInstance().getApplicationContext());
				}
			}
		});
	}

	/**
	 * Created while the service object is built, so it uses that thread's looper. Each message
	 * starts one InfoTask.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			InfoTask task = new InfoTask();
			task.execute("");
			super.handleMessage(msg);
		}
	};
	private Thread thread;
	final Runnable runnable = new Runnable() {
		public void run() {
			// Runs for the whole life of the service, until onDestroy interrupts it.
			while (true) {
				//发送心跳信息
				sendHeartbeat();
				//获取最新消息
				getNewestMessages();
				updateMessagesState();//统计待提醒的消息 并且更新时间
				try {
					// Each tick lasts one second plus the time the three calls take.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	};

	/**
	 * 声音规则判断
	 */
	class InfoTask extends AsyncTask<String, Integer, CursorJoiner.Result> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CursorJoiner.Result doInBackground(String... params) {
			// Vibrates 500 ms, pauses 500 ms, vibrates 500 ms, starting with no delay; a repeat
			// index of -1 plays the pattern once. It then starts the looping song, recreating it
			// if stopPlayingMusic released it.
			if(UserUtil.isOnline()){
				vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				long []pattern={
						0,500,500,500
				};
				int index = -1;
				vibrator.vibrate(pattern, index);

				// The poll thread may stop and drop playSong meanwhile, so both hold the service's lock.
				synchronized (HeartbeatService.this) {
					if(playSong == null){
						playSong = MediaPlayer.create(mContext, R.raw.vincent);
						playSong.setLooping(true);
					}
					if(!playSong.isPlaying()){
						playSong.start();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(CursorJoiner.Result result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Event callbacks that share mp, the counters and orderMessages with the poll thread.
	 */
	private class RequestHandler extends EventHandler
									implements EventOnPlayMusicForNewMessage, EventOnStopMusicForNewMessage,
									EventOnOrderMessageStateChange, EventLogout, EventOffline, EventGetOnePushOrderMessage {

		public RequestHandler(Context context){
			super(context);
		}

		@Override
		public void onPlayMusicForNewMessage(OrderMessage orderMessage) {
			// Plays the state clip and posts the vibrate-and-loop alert, but only when online and
			// logged in.
			if(UserUtil.isOnline()) {
				if(!TextUtil.isEmpty(UserController.getInstance().getCookie())) {
					playSound(orderMessage);
					handler.sendEmptyMessageAtTime(0, 0);
				}
			}
		}

		@Override
		public void onStopMusicForNewMessage() {
			// Cancels only the vibration; the looping song keeps playing.
			if(vibrator != null){
				vibrator.cancel();
			}
		}

		@Override
		public void onOrderMessageStateChange(OrderMessage orderMessage) {
			// Reruns the expiry check right away. For member orders, the counter is set to 6 so
			// that the next getNewestMessages call polls.
			updateMessagesState();//立刻更新订单状态
			//只有会员卡支付的时候才需要
			if(orderMessage.is_member == 1){//会员卡订单的话 请求次数就是6
				messageHeartCount = 6;
			}
			//当状态改变的时候就发生这种事件
			if(UserUtil.isOnline()) {
				if(!TextUtil.isEmpty(UserController.getInstance().getCookie())) {
					playSound(orderMessage);
				}
			}
		}

		@Override
		public void onAppUserLogout(User user) {
			stopPlayingMusic();
		}

		@Override
		public void onEventOffline() {
			stopPlayingMusic();
		}

		@Override
		public void onEventGetOnePushOrderMessage(String order_id) {
			//推送订单通知
			messageHeartCount = 6;//确保立刻获取最新消息
			// Polls here instead of waiting for the loop's next tick.
			getNewestMessages();
		}
	}
}
