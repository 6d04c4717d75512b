/*
 * Records analytics for the app. Lifecycle hooks forward activity and fragment resume and pause to
 * StatService and NLog, each behind its own flag, and any exception from NLog is dropped. Touch
 * coordinates and sensor readings collect in one shared AntiSpamData, and antiSpam serializes its
 * current contents to JSON and hands them to the inherited spam method. Each event helper passes
 * TRACKER_SEND, a fixed event name and optional alternating key/value arguments to the inherited
 * onClick, onShow or onState. All state is static, so every caller in the process shares it.
 */
package com.talmeria.venues.common.log;

import android.hardware.Sensor;
import android.support.v4.app.Fragment;

import com.baidu.common.nlog.NLog;
import com.baidu.mobstat.StatService;
import com.talmeria.venues.activity.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class Statistics extends BaseLog {

	final static String TRACKER = "cgt";

	final static String TRACKER_SEND = "cgt.send";

	/**
	 * Next row of clickOrder to write, cycling from 0 to 9. It lives outside AntiSpamData, so it
	 * is not part of the serialized JSON.
	 */
	static int posClickOrder = 0;
	/**
	 * These flags gate the StatService and NLog calls, respectively, in the lifecycle hooks below.
	 */
	private static boolean enableMTJ = true;
	private static boolean enableNlog = true;

	/**
	 * Page names for NLog, keyed by activity or fragment class; a class with no entry gives null
	 * from get.
	 */
	private static HashMap<Class, String> pageViewMap = new HashMap<Class,String>();


	/**
	 * Gson serializes this field by field, so renaming a field changes the matching JSON key in
	 * the antiSpam payload.
	 */
	static class AntiSpamData {
		public float[] accelerometerValues;
		public float[] magneticFieldValues;
		public float[] lightValues;

		/**
		 * The last ten touch points as [x, y] rows. clickedTime counts every click, so it can
		 * exceed 10.
		 */
		public float[][] clickOrder;
		public int clickedTime;

		AntiSpamData() {
			accelerometerValues = new float[3];
			magneticFieldValues = new float[3];
			lightValues = new float[3];

			clickOrder = new float[10][2];
			clickedTime = 0;
		}
	}
	/**
	 * The single shared instance: click and sensor updates write into it, and antiSpam reads it.
	 */
	private static AntiSpamData antiSpamData = new AntiSpamData();

	/**
	 * Ring-buffer write: the 11th call overwrites row 0 because posClickOrder wraps from 10 back
	 * to 0, while clickedTime goes on to 11.
	 */
	public static void  addClickEvent(float x, float y) {
		antiSpamData.clickedTime++;
		antiSpamData.clickOrder[posClickOrder][0] = x;
		antiSpamData.clickOrder[posClickOrder][1] = y;
		posClickOrder++;
		if (posClickOrder == 10) posClickOrder = 0;
	}

	public static void addSensorEvent(float[] values, int sensorType) {
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Stores the caller's array reference, not a copy, so later changes the caller makes
			// to that array show up in the next payload. Sensor types other than these three are
			// ignored.
			antiSpamData.accelerometerValues = values;
		} else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
			antiSpamData.magneticFieldValues = values;
		} else if (sensorType == Sensor.TYPE_LIGHT) {
			antiSpamData.lightValues = values;
		}
	}

	public static void antiSpam() {
		Gson gson = new GsonBuilder().create();
		// antiSpamData is private and is never cleared in this class, so each payload holds the
		// latest readings and up to ten most recent clicks, not only the events since the last
		// send.
		String json = gson.toJson(antiSpamData);
		spam(TRACKER_SEND, json);
	}

	public static void onResume(BaseActivity context) {
		if (enableMTJ)
			StatService.onResume(context);

		// The unbraced if governs the whole try, and an NLog exception is dropped so a tracking
		// failure cannot interrupt the activity's resume.
		if (enableNlog)
			try {
				// Passes the page name mapped to this class, or null when pageViewMap has no entry
				// for it.
				NLog.follow(context, pageViewMap.get(context.getClass()));
			} catch (Exception e) {
			}
	}

	/**
	 * Pause mirrors resume: StatService.onPause first, then the one-argument NLog.follow, each
	 * behind its flag and with NLog exceptions dropped.
	 */
	public static void onPause(BaseActivity context) {
		if (enableMTJ)
			StatService.onPause(context);

		if (enableNlog)
			try {
				NLog.follow(context);
			} catch (Exception e) {
			}
	}

	/**
	 * Same gating as the activity version, but the page name is looked up by the fragment's class.
	 */
	public static void onResume(Fragment fragment) {
		if (enableMTJ)
			StatService.onResume(fragment);

		// Unlike the StatService call above, NLog is reached only with a non-null fragment.
		if (enableNlog && fragment != null) {
			try {
				NLog.onResume(fragment, pageViewMap.get(fragment.getClass()));
			} catch (Exception e) {
			}
		}
	}

	public static void onPause(Fragment fragment) {
		if (enableMTJ)
			StatService.onPause(fragment);

		if (enableNlog)
			try {
				NLog.onPause(fragment);
			} catch (Exception e) {
			}
	}
	
	/**
	 * Entry point for events raised from web content; the caller's name and params are forwarded
	 * unchanged as a click.
	 */
	public static void logFromWeb(String logName, Map<String, String> params) {
		onClick(TRACKER_SEND, logName, params);
	}
	
	/**
	 * Fixed-name helpers like this one send nothing beyond the tracker and the event name.
	 */
	public static void onNotificationMessageClick() {
		onClick(TRACKER_SEND, "logChatroomMessageClk");
	}
	
	public static void onNotificationActivityClick() {
		onClick(TRACKER_SEND, "logActivityOutClick");
	}
	
	public static void onUserCenterMallClick() {
		onClick(TRACKER_SEND, "logMallUserCenterClk");
	}
	
	public static void onSearchButtonClick() {
		onClick(TRACKER_SEND, "logSearchClick");
	}
	
	public static void onChatRoomVoiceBublleClick() {
		onClick(TRACKER_SEND, "logChatroomRecordBtnClk");
	}
	
	public static void onChatRoomVoicePlay() {
		onClick(TRACKER_SEND, "logVoicePlay");
	}
	
	public static void onChatRoomStartRecordButtonClick() {
		onClick(TRACKER_SEND, "logChatroomVoiceBtnClk");
	}
	
	/**
	 * qid is sent as a string, so 42 becomes "qid", "42", while helpers such as
	 * onAskSuccessQuestionListMoreClick pass the int itself.
	 */
	public static void onChatRoomInviteButtonClick(int qid) {
		onClick(TRACKER_SEND, "logChatroomInviteValuate", "qid", qid+"");
	}
	
	public static void onChatRoomTitleAcceptButtonClick() {
		onClick(TRACKER_SEND, "logChatroomRightCornerAcceptClk");
	}
	
	public static void onChatRoomBubbleAcceptButtonClick() {
		onClick(TRACKER_SEND, "logChatroomBubbleAcceptClk");
	}
	
	public static void onChatRoomTitleThankButtonClick() {
		onClick(TRACKER_SEND, "logChatroomRightCornerThanksClk");
	}
	
	public static void onChatRoomBublleThankButtonClick() {
		onClick(TRACKER_SEND, "logChatroomBubbleThanksClk");
	}
	
	public static void onDetailDailyViewed(String title, long duration) {
		// duration goes out as a decimal string, so 1500 becomes "1500", in whatever unit the
		// caller measured.
		onShow(TRACKER_SEND, "logDailyPv", "title", title, "duration", duration + "");
	}
	
	public static void onNotificationDailyClick() {
		onClick(TRACKER_SEND, "logDailyMessageClk");
	}
	
	public static void onActivityMessageShow(String title) {
		onState(TRACKER_SEND, "logActivityMessageShow", "title", title);
	}
	
	public static void onDailyMessageShow(String title, String type) {
		onState(TRACKER_SEND, "logDailyMessageShow", "title", title, "type", type);
	}	
	
	/**
	 * type stays an int here, unlike the string type in onDailyMessageShow.
	 */
	public static void onMessageReceived(int type) {
		onState(TRACKER_SEND, "logMessageReceived", "type", type);
	}
	
	public static void onMessageShow(int type) {
		onState(TRACKER_SEND, "logMessageShow", "type", type);
	}
	
	public static void onQuestionQuitMessageShow() {
		onState(TRACKER_SEND, "logQuestionQuitMessageShow");
	}
	
	public static void onSecretReplyToFloorClick() {
		onClick(TRACKER_SEND, "logPrivateFloorNumClk");
	}
	
	public static void onSecretFromMyAskClick() {
		onClick(TRACKER_SEND, "secretFromMyAskClick");
	}
	
	public static void onSecretHotClick() {
		onClick(TRACKER_SEND, "secretHotClick");
	}
	
	public static void onSecretNewClick() {
		onClick(TRACKER_SEND, "secretNewClick");
	}
	
	public static void onSecretMyaskClick() {
		onClick(TRACKER_SEND, "secretMyaskClick");
	}
	
	public static void onSecretAskBtnClick() {
		onClick(TRACKER_SEND, "secretAskBtnClick");
	}
	
	public static void onSecretAskSubmitBtnClick() {
		onClick(TRACKER_SEND, "onSecretAskSubmitBtnClick");
	}
	
	public static void onSecretAnswerBtnClick() {
		onClick(TRACKER_SEND, "secretAnswerBtnClick");
	}
	
	public static void onSecretHotDownToUpRefresh() {
		onClick(TRACKER_SEND, "secretHotDownToUpRefresh");
	}
	
	public static void onSecretNewDownToUpRefresh() {
		onClick(TRACKER_SEND, "secretNewDownToUpRefresh");
	}
	
	public static void onSecretQBShow() {
		onClick(TRACKER_SEND, "secretQBPV");
	}
	
	public static void onSecretMyaskLoginBtnClick() {
		onClick(TRACKER_SEND, "secretMyaskLoginBtnClick");
	}
	
	public static void logOtherFeedbackClk() {
		onClick(TRACKER_SEND, "logOtherFeedback");
	}
	
	public static void logEnterFeedbackClk(String title) {
		onClick(TRACKER_SEND, "logEnterFeedback", "title", title);
	}
	
	public static void logUnsatisfyFeedbackClk(String title) {
		onClick(TRACKER_SEND, "logUnsatisfyFeedback", "feedbackTitle", title);
	}
	
	public static void logReturnFeedbackClk() {
		onClick(TRACKER_SEND, "logReturnFeedback");
	}
	
	public static void onBaiduLginButtonClick() {
		onClick(TRACKER_SEND, "logLoginBaidu");
	}
	
	public static void onTencentLginButtonClick() {
		onClick(TRACKER_SEND, "logLoginQQ");
	}
	
	public static void onWeiboLoginButtonClick() {
		onClick(TRACKER_SEND, "logLoginWeiBo");
	}
	
	public static void onDeviceLoginButtonClick() {
		onClick(TRACKER_SEND, "logLoginDevice");
	}
	
	/**
	 * Baidu, Tencent Weibo and Renren successes go through onClick, while the QQ, Weibo and device
	 * successes below use onState. This choice decides which inherited recorder receives the
	 * event.
	 */
	public static void onBaiduLoginSuccess() {
		onClick(TRACKER_SEND, "logLoginBaiduSuccess");
	}
	
	public static void onTencentWeiboLoginSuccess() {
		onClick(TRACKER_SEND, "logLoginTencentWeiboSuccess");
	}
	
	public static void onRenrenLoginSuccess() {
		onClick(TRACKER_SEND, "logLoginRenrenSuccess");
	}
	
	public static void onTencentLoginSuccess() {
		onState(TRACKER_SEND, "logLoginQQSuccess");
	}
	
	public static void onWeiboLoginSuccess() {
		onState(TRACKER_SEND, "logLoginWeiBoSuccess");
	}
	
	public static void onDeviceLoginSuccess() {
		onState(TRACKER_SEND, "logLoginDeviceSuccess");
	}
	
	public static void onQuestionListAnswerButtonClick() {
		onClick(TRACKER_SEND, "logAnswerImmediatlyClick");
	}
	
	public static void onQuestionListOtherButtonClick() {
		onClick(TRACKER_SEND, "logAnswrAreaClick");
	}
	
	public static void onRecommendQuestionAnswer(int qid) {
		onClick(TRACKER_SEND, "logRecommendAnswerClk", "qid", qid + "");
	}
	
	public static void onTagQuestionAnswer(int qid) {
		onClick(TRACKER_SEND, "logTagAnswerClk", "qid", qid+"");
	}
	
	public static void onInterestQuestionAnswer(int qid) {
		onClick(TRACKER_SEND, "logInterestAnswerClk", "qid", qid+"");
	}
	
	public static void onNewQuestionAnswer(int qid) {
		onClick(TRACKER_SEND, "logNewAnswerClk", "qid", qid+"");
	}
	
	public static void onMallGetMoreWealth() {
		onClick(TRACKER_SEND, "logMallGetMoreWealth");
	}
	
	public static void onMallMyItemsClk() {
		onClick(TRACKER_SEND, "logMallMyItemsClk");
	}
	
	/**
	 * Four key/value pairs follow the event name, in the order gid, giftType, giftValue, groupId,
	 * all as ints.
	 */
	public static void onGiftExchangeSuccess(int gid, int giftType, int giftValue, int groupId) {
		onState(TRACKER_SEND, "logOnGiftExchangeSuccess", "gid", gid, "giftType", giftType, "giftValue", giftValue, "groupId", groupId);
	}
	
	public static void logOnUserCardOpen(String from) {
		onClick(TRACKER_SEND, "logOnUserCardOpen", "from", from);
	}
	
	public static void logOnPrivateMessageOpen(String from) {
		onClick(TRACKER_SEND, "logOnPrivateMessageOpen", "from", from);
	}
	
	public static void onLotteryHeaderWebViewClick() {
		onClick(TRACKER_SEND, "logLotteryHeaderWebViewClick");
	}
	
	public static void onLotteryBeginButtonClick() {
		onClick(TRACKER_SEND, "logLotteryBeginButtonClick");
	}
	
	public static void onLotteryWeiboShareSuccess() {
		onState(TRACKER_SEND, "logLotteryShareSuccessWeibo");
	}
	
	public static void onLotteryShareToWeixinFriendSuccess() {
		onState(TRACKER_SEND, "logLotteryShareSuccessWeiXin");
	}
	
	public static void onLotteryShareToWeixinCircleSuccess() {
		onState(TRACKER_SEND, "logLotteryShareSuccessPengYouQuan");
	}
	
	public static void onDailyWeiboShareSuccess() {
		onState(TRACKER_SEND, "logDailyShareSuccessWeibo");
	}
	
	public static void onDailyShareToWeixinFriendSuccess() {
		onState(TRACKER_SEND, "logDailyShareSuccessWeiXin");
	}
	
	public static void onDailyShareToWeixinCircleSuccess() {
		onState(TRACKER_SEND, "logDailyShareSuccessPengYouQuan");
	}
	
	public static void onMoreMallClk() {
		onClick(TRACKER_SEND, "logMoreMallClk");
	}
	
	public static void onDailySwitchChange(boolean isChecked) {
		// The switch state goes out as 1 for on and 0 for off, and the three switch helpers below
		// encode it the same way.
		onClick(TRACKER_SEND, "logOnDailySwitchClk", "isOpen", (isChecked?1:0));
	}
	
	public static void onCmsSwitchChange(boolean isChecked) {
		onClick(TRACKER_SEND, "logOnCmsSwitchClk", "isOpen", (isChecked?1:0));
	}
	
	public static void onAudioSwitchChange(boolean isChecked) {
		onClick(TRACKER_SEND, "logOnAudioSwitchClk", "isOpen", (isChecked?1:0));
	}
	
	public static void onPrivateMessageSwitchChange(boolean isChecked) {
		onClick(TRACKER_SEND, "logOnPrivateMsgSwitchClk", "isOpen", (isChecked?1:0));
	}
	
	public static void onActivityShow() {
		onShow(TRACKER_SEND, "logActivePv");
	}
	
	/**
	 * 输入搜索文字 点击搜索 
	 */
	public static void onAskTagSearchClk() {
		onClick(TRACKER_SEND, "logAskTagSearchClk");
	}
	
	/**
	 * 确认提问标签
	 */
	public static void onAskTagBySearchClk(int count) {
		onClick(TRACKER_SEND, "logAskTagBySearchClk", "count", count);
	}
	
	public static void onEmptyRecommendTagClk() {
		onClick(TRACKER_SEND, "logAskEmptyRecommendTagClk");
	}
	
	public static void onQuestionListRightTagClk() {
		onClick(TRACKER_SEND, "logQuestionListRightTagClk");
	}
	
	public static void onGuideTagClk(int count) {
		onClick(TRACKER_SEND, "logQuestionListGuideAddClk", "count", count);
	}
	
	/**
	 * Two pairs: qid converted to a string, and the tag text as given.
	 */
	public static void onAnswerByTagClk(int qid, String tag) {
		onClick(TRACKER_SEND, "logAnswerByTag", "qid", qid + "", "tag", tag);
	}
	
	public static void onHomeAskClk() {
		onClick(TRACKER_SEND, "logNewHomeAskButtonClick");
	}
	
	public static void onHomeSearchClk() {
		onClick(TRACKER_SEND, "logNewHomeSearchButtonClick");
	}
	
	public static void onHomePhotoClk() {
		onClick(TRACKER_SEND, "logNewHomePhotoButtonClick");
	}
	
	public static void onHomeSecretClk() {
		onClick(TRACKER_SEND, "logNewHomeSecretButtonClick");
	}
	
	public static void onHomeDailyClk() {
		onClick(TRACKER_SEND, "logNewHomeDailyButtonClick");
	}
	
	public static void onHomeHomeworkClk() {
		onClick(TRACKER_SEND, "logNewHomeHomeworkButtonClick");
	}
	
	public static void onHomeDoctorClk() {
		onClick(TRACKER_SEND, "logNewHomeDoctorButtonClick");
	}
	
	public static void onHomeMallClk() {
		onClick(TRACKER_SEND, "logNewHomeMallButtonClick");
	}
	
	public static void onHomeButtonAskClk() {
		onClick(TRACKER_SEND, "logNewHomeButtomAskButtonClick");
	}
	
	public static void onHomeListHeaderMoreClk() {
		onClick(TRACKER_SEND, "logNewHomeListHeaderMoreQuestion");
	}
	
	public static void onHomeListFooterMoreClk() {
		onClick(TRACKER_SEND, "logNewHomeListFooterMoreQuestion");
	}
	
	public static void onHomeListItemClk() {
		onClick(TRACKER_SEND, "logNewHomeListItemClick");
	}
	
	/**
	 * The content text is reported under the key "tags".
	 */
	public static void onAskSuccess(String content) {
		onClick(TRACKER_SEND, "logAskingTags", "tags", content);
	}
	
	public static void onQuestionListRefresh(String type) {
		onClick(TRACKER_SEND, "logQuestionListRefresh", "type", type);
	}
	
	public static void onQuestionListLoadMore(String type) {
		onClick(TRACKER_SEND, "logQuestionListLoadMore", "type", type);
	}
	
	public static void onQuestionListItemClick(int position, String type) {
		// position is sent as an int under the key "questionNum".
		onClick(TRACKER_SEND, "logQuestionListQuestionClick", "questionNum", position, "type", type);
	}
	
	public static void onQuestionListSwitch(CharSequence tag) {
		// The CharSequence is passed as is, without a toString conversion.
		onClick(TRACKER_SEND, "logQuestionListSwitchList", "switchTo", tag);
	}
	
	public static void onAskSuccessQuestionListItemClick(int qid, String type) {
		onClick(TRACKER_SEND, "logAskSuccessQuestionListItemClick", "qid", qid, "type", type);
	}
	
	public static void onAskSuccessQuestionListMoreClick(int qid) {
		onClick(TRACKER_SEND, "logAskSuccessQuestionListMoreClick", "qid", qid);
	}

	public static void onAliveCheck(int recoveryType, String status) {
		// Any recoveryType other than 0, for example 2 or -1, is reported as count 1, and 0 stays
		// 0; status goes under the key "stats".
		onState(TRACKER_SEND, "logAliveCheck", "count", recoveryType == 0? 0 : 1, "stats", status);
	}

	public static void onSocketOpen() {
		onState(TRACKER_SEND, "logSocketOpen");
	}

	/**
	 * code is reported under the key "msg".
	 */
	public static void onSocketClose(String code) {
		onState(TRACKER_SEND, "logSocketClose", "msg", code);
	}

	public static void onPushMessageReceived(String msgType, String tag) {
		// msgType is reported as "source" and tag as "content".
		onState(TRACKER_SEND, "logPushMessageReceived", "source", msgType, "content", tag);
	}
}
