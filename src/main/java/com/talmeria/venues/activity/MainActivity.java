/*
 * Runs the main screen: three swipeable pages (order, verification, history) in a ViewPager with a
 * matching bottom tab bar, a duty switch, and badge counts on the order and history tabs. onCreate
 * keeps the screen on, registers with the push service and calls init, which wires the pager, tab
 * bar and badges. onResume re-checks the login and duty state, resumes both panels, sends an
 * off-duty user to OfflineActivity and refreshes the badges. The selected tab index mCurSel is
 * shared by the page listener, the tab clicks and updateBadgeView. Flipping the switch posts a
 * SetWorkState request, and a "2" reply moves the app to the offline screen.
 */
package com.talmeria.venues.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.base.TalmeRiaApplication;
import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.common.event.EventHandler;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.net.ErrorCode;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.UpdateHelper;
import com.talmeria.venues.common.utils.UserUtil;
import com.talmeria.venues.controller.OrderController;
import com.talmeria.venues.controller.UserController;
import com.talmeria.venues.event.message.EventChangeBadgeViewNumber;
import com.talmeria.venues.model.v4.SetWorkState;
import com.talmeria.venues.wiget.BadgeView;
import com.talmeria.venues.wiget.HistoryPanelView;
import com.talmeria.venues.wiget.OrderPanelView;
import com.talmeria.venues.wiget.SwitchButton;

import java.util.ArrayList;

public class MainActivity extends InstrumentedActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwitchButton.OnCheckedChangeListener {

	/**
	 * Shows the waiting dialog while setWorkState runs; both request callbacks hide it.
	 */
	private DialogUtil dialogUtil = new DialogUtil();
	private Context context;

	private TextView orderTextView, verificationTextView, historyTextView;
	private Button titleButton;
	private BadgeView orderBadgeView,historyBadgeView;
	/**
	 * Non-null only between onResume and onStop; while it exists it receives badge-change events.
	 */
	private RequestHandler handler;
	private SwitchButton commute_button;
	private OrderPanelView orderPanelView;
	private HistoryPanelView historyPanelView;

	private ViewPager mScrollLayout;
	/**
	 * Children of the bottom tab bar, indexed like the pager pages; the one disabled entry marks
	 * the selected tab.
	 */
	private LinearLayout[] mTabViews;

	private int mViewCount;
	/**
	 * Index of the selected page, starting at 0 in init and changed only in onPageSelected; a
	 * value of 2 (history) makes updateBadgeView reset the success count.
	 */
	private int mCurSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this activity's window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		context = this;

		// Starts the push service with the configured key before the views are built.
		PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
				NapEnvConfig.getInstance().getPushKey());

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UpdateHelper.getInstance().checkUpdate(this,true);
		// A uid of 0 means no user is logged in, so this screen closes.
		if (UserController.getInstance().getUid() == 0) {
			this.finish(); // 退出当前页面
		}
		titleButton.setText(UserController.getInstance().getUsername());
		
		// The handler is created on resume and dropped in onStop, as the panels do.
		if (handler == null) {
			handler = new RequestHandler(context);
			handler.onStart();
		}
		// Sets the switch to the stored duty state so it matches the server after returning from
		// other screens.
		commute_button.setChecked(UserUtil.isOnline());
		// Marks the app as in the foreground; onPause clears the flag.
		TalmeRiaApplication.getInstance().isAppOpen = true;
		reloadMessages();
				
		orderPanelView.onResume();
		historyPanelView.onResume();
		// An off-duty user is covered by OfflineActivity, which swallows the back key and closes
		// only after the server confirms on duty.
		if(!UserUtil.isOnline()){
			Intent i = new Intent(context, OfflineActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
		
		updateBadgeView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orderPanelView.onPause();
		TalmeRiaApplication.getInstance().isAppOpen = false;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orderPanelView.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		orderPanelView.onStop();
		historyPanelView.onstop();
		// Drops the handler so the next onResume creates and starts a fresh one.
		if (handler != null) {
			handler.onStop();
			handler = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void reloadMessages() {
	}

	private void init() {

		orderTextView = (TextView) findViewById(R.id.order);
		verificationTextView = (TextView) findViewById(R.id.verification);
		historyTextView = (TextView) findViewById(R.id.history);

		titleButton = (Button) findViewById(R.id.title);
		commute_button = (SwitchButton) findViewById(R.id.commute_button);

		commute_button
				.setOnCheckedChangeListener(this);
		titleButton.setOnClickListener(this);
		
		LayoutInflater mLi = LayoutInflater.from(this);
		// Pages are inflated without a parent because the pager attaches them itself in
		// instantiateItem.
		View orderLayout = mLi.inflate(R.layout.main_tab_order, null);
		View verificationLayout = mLi.inflate(
				R.layout.main_tab_verification, null);
		View historyLayout = mLi.inflate(
				R.layout.main_tab_history, null);

		/** * 底部标签 */
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_frame_tab_bar_layout);
		
		// 注册元素
		orderPanelView = (OrderPanelView) orderLayout.findViewById(R.id.orderpanel);
		orderPanelView.setActivity(this);
		
		historyPanelView = (HistoryPanelView) historyLayout.findViewById(R.id.historypanel);
		
		mScrollLayout = (ViewPager) findViewById(R.id.ScrollLayout);
		mScrollLayout.setOnPageChangeListener(new ViewOnPageChangeListener());
		
		final ArrayList<View> views = new ArrayList<View>();
		views.add(orderLayout);
		views.add(verificationLayout);
		views.add(historyLayout);
		// Adapter over the fixed list of three pages: instantiateItem adds the page and returns
		// the view itself as its key, so isViewFromObject can compare by identity, and destroyItem
		// removes the same view.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {

				return view == object;
			}

			@Override
			public int getCount() {

				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mScrollLayout.setAdapter(mPagerAdapter);

		/*** 每个线性布局的Tag*/
		mViewCount = linearLayout.getChildCount();
		mTabViews = new LinearLayout[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mTabViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mTabViews[i].setEnabled(true);
			mTabViews[i].setOnClickListener(this);
			// The tag holds the tab's index, which onClick reads back as the pager position.
			mTabViews[i].setTag(i);
		}
		mCurSel = 0;
		// Tab 0 starts as the selected, disabled tab, matching the pager's first page.
		mTabViews[mCurSel].setEnabled(false);
		 
		// Both badges are anchored to their tab labels and stay hidden until updateBadgeView finds
		// a count above 0.
		orderBadgeView = new BadgeView(context, orderTextView);
		orderBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		orderBadgeView.hide();
		historyBadgeView = new BadgeView(context, historyTextView);
		historyBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		historyBadgeView.hide();
	}
	
	/**
	 * Refreshes both badges from stored counts; it is called from onResume, on entering the
	 * history page and on each badge-change event. Example: 3 orders in state 1 show "3" on the
	 * order tab, and 0 hides the badge.
	 */
	public void updateBadgeView(){
		//待接单数量
		int number = OrderController.getInstance().getOrderMessageListByState(1).size();
		if(number>0){
			orderBadgeView.setText(number+"");
			orderBadgeView.show();
		}else{
			orderBadgeView.hide();
		}
		//成功订单数量
		if(mCurSel == 2){
			UserUtil.setSuccessPayNumber(0);
		}
		int numbersuccess = UserUtil.getSuccessPayNumber();
		if(numbersuccess>0){
			historyBadgeView.setText(numbersuccess+"");
			historyBadgeView.show();
		}else{
			historyBadgeView.hide();
		}
	}

	public class ViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {

			// Ignores out-of-range positions and a reselection of the current page; for example,
			// with mCurSel 0, position 0 returns without logging an event.
			if (position < 0 || position > mViewCount - 1 || mCurSel == position) {
				return;
			}
			
			// Moves the disabled marker from the old tab to the new one before mCurSel is updated.
			mTabViews[mCurSel].setEnabled(true);
			mTabViews[position].setEnabled(false);
			mCurSel = position;
			
			// The selected tab's label gets the highlight colour, the other two turn black, and a
			// slide event is logged.
			if (position == 0) {
				orderTextView.setTextColor(0xff79b8fc);
				verificationTextView.setTextColor(Color.BLACK);
				historyTextView.setTextColor(Color.BLACK);
				StatService.onEvent(context, "index_confirm_slide", "滑入接单tab", 1);
				
			} else if (position == 1) {
				orderTextView.setTextColor(Color.BLACK);
				verificationTextView.setTextColor(0xff79b8fc);
				historyTextView.setTextColor(Color.BLACK);
				StatService.onEvent(context, "index_verify_slide", "滑入验证tab", 1);
				
			} else {

				orderTextView.setTextColor(Color.BLACK);
				verificationTextView.setTextColor(Color.BLACK);
				historyTextView.setTextColor(0xff79b8fc);
				StatService.onEvent(context, "index_order_slide", "滑入订单tab", 1);
				
				// Entering history refreshes the order history and the badges; because mCurSel is
				// already 2, the success badge is cleared.
				OrderController.getInstance().updateOrderHistory();
				updateBadgeView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Short haptic tap: no delay, 10 ms of vibration, and -1 means no repeat.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0,10},-1);
		
		// The title opens the personal page; every other registered view is a tab whose tag is its
		// page index.
		if (v.getId() == R.id.title) {
			
			Intent intent = new Intent(context, PersonalActivity.class);
			StatService.onEvent(context, "index_profile", "点击进入个人中心页", 1);
			startActivity(intent);
		} else {
			int pos = (Integer) (v.getTag());
			// If the page changes, the pager calls onPageSelected, which styles the tabs, so this
			// switch only logs the click.
			mScrollLayout.setCurrentItem(pos);

			switch (pos) {
			
			case 0:
				
				StatService.onEvent(context, "index_confirm_click", "点击接单tab", 1);
				break;
			case 1:
				
				StatService.onEvent(context, "index_verify_click", "点击验证tab", 1);
				break;
			case 2:
			
				StatService.onEvent(context, "index_order_click", "点击订单tab", 1);
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void startChat(View v) {
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0,10},-1);
        
		// A checked switch asks the server for state "1" (on duty) and an unchecked switch asks
		// for "2" (off duty). The switch has already flipped on screen before the server replies,
		// and flips back if the request fails.
		if (isChecked) {
			setWorkState("1");
			StatService.onEvent(context, "index_on", "点击上班", 1);
		} else {
			setWorkState("2");
			StatService.onEvent(context, "index_off", "点击下班", 1);
		}
	}

	/**
	 * 上下班请求服务器
	 */
	public void setWorkState(String state) {
		// Blocks input until either callback hides the dialog.
		dialogUtil.showWaiting(context, true);

		// 生成请求的输入参数
		SetWorkState.Input input = SetWorkState.Input
				.buildInput(state);

		// 发起上下班切换请求
		API.post(input, SetWorkState.class,
				new API.SuccessListener<SetWorkState>() {
					public void onResponse(SetWorkState response) {
						
						dialogUtil.hideWaiting(context);
						// A reply of 1 needs no action because the switch already shows on duty; a
						// reply of 2 marks the user offline in the controller and the stored
						// state, then opens the offline screen.
						if (response.ret == 1) { // 上班
							
						} else if (response.ret == 2) { // 下班
													
							OrderController.getInstance().gotoOffline();
							UserUtil.setIsOnline(false);
							
							//显示离线页面
							Intent i = new Intent(context, OfflineActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
						}
					}
				}, new API.ErrorListener() {
					public void onErrorResponse(APIError e) {
						dialogUtil.hideWaiting(context);
						// The duty state did not change, so the switch goes back to it.
						commute_button.setChecked(UserUtil.isOnline());
						// A not-logged-in error shows a toast and starts the login flow; any other
						// error shows its text.
						if (e.getErrorCode() == ErrorCode.USER_NOT_LOGIN) { // 标示未登录
							// 提示用户当前处于未登录状态
							DialogUtil.shortToast("您已退出登录，请重新登录");
							// 登录
							UserController.login(context);
						} else {
							DialogUtil.longToast(e.toString());
						}					
					}
				});
	}

	/**
	 * Bridges badge-change events to updateBadgeView; it is created and started in onResume and
	 * stopped in onStop, so events only reach it between those two calls.
	 */
	private class RequestHandler extends EventHandler implements
			EventChangeBadgeViewNumber {

		public RequestHandler(Context context) {
			super(context);
		}

		@Override
		public void onEventChangeBadgeViewNumber() {
			updateBadgeView();
		}
	}
}
