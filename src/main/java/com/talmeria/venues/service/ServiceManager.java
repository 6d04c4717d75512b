/*
 * A singleton client that forwards requests to a bound service through Messenger objects and
 * routes the replies back to callbacks by request id. create() builds the single instance and
 * schedules a one-shot wake-up broadcast. It also starts a login-state listener that calls
 * registerLogin or registerLogout. request() stores the callback under a new id and sends
 * MSG_REQUEST; ServiceHandler takes the callback out again when the matching MSG_RESPONSE arrives.
 * destroy() unregisters, unbinds, stops the listener and clears the singleton, so getInstance()
 * returns null before create() and after destroy().
 */
package com.talmeria.venues.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.talmeria.venues.common.TokenCallback;
import com.talmeria.venues.common.log.CheckAliveEventType;
import com.talmeria.venues.common.event.EventHandler;
import com.talmeria.venues.common.event.EventUserStateChange;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.model.v4.InputBase;
import com.talmeria.venues.receiver.ReceiverConstants;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description 从前台发起连接，通过该类，和链接服务交互
 */
public class ServiceManager {
	
	/**
	 * 用以提供请求id
	 */
	private AtomicInteger mIdAllocator = new AtomicInteger();
	/**
	 * 用来保存请求结果回调的map
	 */
	private SparseArray<TokenCallback> mRequestMap = new SparseArray<TokenCallback>();
	/**
	 * Set only by create() and reset to null by destroy(); UserEventHandler reads it to reach the
	 * live manager.
	 */
	private static ServiceManager sInstance;
	private Context mContext;
	/**
	 * Wraps ServiceHandler and is sent as replyTo, so the service's MSG_RESPONSE messages arrive
	 * in ServiceHandler.handleMessage.
	 */
	private Messenger mClientMessenger;
	/**
	 * Null until onServiceConnected; request() checks it and fails at once while it is null.
	 */
	private Messenger mServiceMessenger;
	private UserEventHandler mUserEventHandler;
	// 系统闹钟
	private AlarmManager alarmManager;
	// 闹钟广播
	private PendingIntent checkAliveIntent;
	// 上次拉取消息的时间
	private long mLastPullMessageTime = 0;
	private int checkAliveCount = 0;
	/**
	 * One counter slot per CheckAliveEventType constant, indexed by the constant's position.
	 */
	private int[] checkAliveStat = new int[CheckAliveEventType.values().length];
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; once an instance
	 * exists, later calls do nothing and their context is ignored.
	 */
	public static synchronized void create(Context context) {
		if (sInstance == null) {
			sInstance = new ServiceManager();
			sInstance.init(context);
			// sInstance is already assigned here, so a login-state event delivered after onStart()
			// reaches this manager.
			sInstance.mUserEventHandler = new UserEventHandler(context);
			sInstance.mUserEventHandler.onStart();
		}
	}
	
	public static ServiceManager getInstance() {
		return sInstance;
	}
	
	/**
	 * The no-argument Handler attaches to the calling thread's Looper, so the thread that calls
	 * create() must have one; responses are handled on that thread.
	 */
	public ServiceManager() {
		mClientMessenger = new Messenger(new ServiceHandler());
	}
	
	private void init(Context context) {
		mContext = context;
		startService();
		
		// 5分钟后发送检查链接服务是否存在的广播
		alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		Intent checkIntent = new Intent(ReceiverConstants.ACTION_CHECK_SERVICE);
		checkAliveIntent = PendingIntent.getBroadcast(mContext, 0, checkIntent, 0);
		// 5 * 60 * 1000 = 300000 ms, so the broadcast fires once, five minutes after init;
		// RTC_WAKEUP wakes the device for it, and set() does not repeat it.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 60 * 1000, checkAliveIntent);
	}
	
	public void startService() {
	}
	
	public void stopService() {
	}
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mServiceMessenger = new Messenger(service);
			try
			{
				Message msg = Message.obtain(null, ServiceMessage.MSG_CLIENT_REGISTER);
				// replyTo tells the service which messenger should receive its responses for this
				// client.
				msg.replyTo = mClientMessenger;
				mServiceMessenger.send(msg);
				// Runs only after the register message was sent without error.
				registerLogin();
			}
			catch(RemoteException e)
			{
				// Unregistered, the client would get no response: drop the connection, so requests fail at once.
				mServiceMessenger = null;
				mContext.unbindService(this);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};
	
	/**
	 * Ids come from incrementAndGet, so the first is 1 and each call gets a new one. The callback
	 * is stored before sending so that a reply arriving at once still finds it. If sending is
	 * impossible, the callback's onError runs on this thread and the entry is removed, so callback
	 * must not be null.
	 */
	public boolean request(InputBase input, TokenCallback callback) {
		int requestId = mIdAllocator.incrementAndGet();
		mRequestMap.put(requestId, callback);
		
		if (mServiceMessenger != null) {
			Message message = Message.obtain(null, ServiceMessage.MSG_REQUEST);
			message.obj = input;
			// The service must echo this id in arg1 of its MSG_RESPONSE; ServiceHandler looks the
			// callback up by that value.
			message.arg1 = requestId;
			try {
				mServiceMessenger.send(message);
				return true;
			} catch(RemoteException e) {
			}
		}
		
		// Reached both when no service is connected and when send throws, because the empty catch
		// falls through.
		callback.onError(ErrorCode.SERVICE_CONNECTION_ERROR);
		mRequestMap.remove(requestId);
		return false;
	}
	
	/**
	 * 用户登录时调用
	 */
	public void registerLogin() {
	}
	
	/**
	 * 用户退出登录或未登录时调用
	 */
	public void registerLogout() {
	}
	
	/**
	 * Unregisters before unbinding so that the service still holds the binding when it receives
	 * the message. Clearing sInstance lets a later create() build a new manager.
	 */
	public void destroy() {
		try
		{
			Message msg = Message.obtain(null, ServiceMessage.MSG_CLIENT_UNREGISTER);
			msg.replyTo = mClientMessenger;
			// Only a connected client has a messenger to unregister with and a binding to release.
			if (mServiceMessenger != null) {
				mServiceMessenger.send(msg);
			}
		}
		catch(RemoteException e)
		{
			// A failed send is only logged; unbinding and cleanup still follow.
			e.printStackTrace();
		}
		
		if (mServiceMessenger != null) {
			mContext.unbindService(mConnection);
		}
		mUserEventHandler.onStop();
		sInstance.mUserEventHandler = null;
		sInstance = null;
	}
	
	/**
	 * 判断是否重复的请求
	 */
	public boolean isSocketRequestRepeat(long id) {
		return false;
	}
	
	/**
	 * An inner class so that it can reach mRequestMap of the enclosing manager.
	 */
	class ServiceHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ServiceMessage.MSG_RESPONSE:
			{
				int requestId = msg.arg1;
				// The service must put a String in obj; any other type fails this cast.
				String response = (String) msg.obj;
				TokenCallback callback = mRequestMap.get(requestId);
				// The entry is removed on its first response, so a second response with the same
				// id finds no callback and is dropped.
				mRequestMap.remove(requestId);
				
				if (callback !=null ) {
					callback.callback(response);
				}
				break;
			}			
			default:
				super.handleMessage(msg);
				break;
			}
		}
		
	}
	
	/**
	 * A static class that reaches the manager through sInstance, so events received after
	 * destroy() are ignored.
	 */
	static class UserEventHandler extends EventHandler implements EventUserStateChange {
		
		public UserEventHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onUserLoginStateChange(long userId, String code) {
			if (sInstance != null) {
				// A user counts as logged in only with a positive id and a non-empty code; for
				// example, userId 0 or a null code leads to registerLogout().
				if (userId > 0 && !TextUtils.isEmpty(code)) {
					sInstance.registerLogin();
				} else {
					sInstance.registerLogout();
				}
			}
		}
	}
}
