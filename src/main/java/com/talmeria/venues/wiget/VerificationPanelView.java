/*
 * Provides a keypad panel for entering a ten-digit verification code and showing the server's
 * verdict. Digit buttons append to the code text, delete removes the last digit, and the verify
 * button checks the length before posting the code through API.post behind a waiting dialog. The
 * response's ret value chooses which result view replaces the keypad frame: success with order
 * details, a repeat with the earlier verification time, a wrong code, or an expired code. The back
 * button restores the keypad and clears the code. Every button press vibrates briefly, and
 * history, delete and verify presses also log an analytics event through StatService.
 */
package com.talmeria.venues.wiget;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.VerificationHistoryActivity;
import com.talmeria.venues.common.net.API;
import com.talmeria.venues.common.net.APIError;
import com.talmeria.venues.common.utils.DialogUtil;
import com.talmeria.venues.common.utils.NetUtil;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.cotents.table.user.ConfirmVerifyData;
import com.talmeria.venues.cotents.table.user.VerifyCode;
import com.talmeria.venues.model.v4.ConfirmVerifyCode;

public class VerificationPanelView extends LinearLayout implements View.OnClickListener {

    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button zeroButton;
    private Button historyButton;
    private Button deleteButton;
    private Button verification_btn;

    private TextView order_date_text;
    private TextView order_time_text;
    private TextView order_num_text;
    private TextView order_phone_text;
    private TextView order_type_text;
    private TextView order_repeat_text;

    private View order_type_panel;

    private TextView verification_text;
    private LinearLayout verification_frame;

    private FrameLayout verification_result_frame;
    private LinearLayout verification_success_panel;
    private LinearLayout verification_failed_panel;
    private LinearLayout verification_success_layout;
    private LinearLayout verification_repeat_layout;
    /**
     * Back button on the result frame; it returns the panel to code entry.
     */
    private FancyButton verification_result_back;
    private TextView order_member_text;
    private TextView verification_result_text;

    /**
     * Constructor context, used for system services, for starting the history screen, for the
     * waiting dialog and for analytics.
     */
    private Context context;

    /**
     * One dialog helper per panel, so the show in requestVerifyCodeData and the hides in its
     * callbacks act on the same dialog.
     */
    private DialogUtil dialogUtil = new DialogUtil();

    /**
     * Both constructors go through init, so the panel is built the same way from code or from XML.
     */
    public VerificationPanelView(Context _context) {
        super(_context);
        init(_context);
    }

    public VerificationPanelView(Context _context, AttributeSet _attr) {
        super(_context, _attr);
        init(_context);
    }

    private void init(Context _context) {
        context = _context;
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the returned view is this panel and the lookups
        // below search the inflated children.
        View parent = inflater.inflate(R.layout.layout_verification_panel, this, true);

        oneButton = (Button) parent.findViewById(R.id.verification_one);
        twoButton = (Button) parent.findViewById(R.id.verification_two);
        threeButton = (Button) parent.findViewById(R.id.verification_three);
        fourButton = (Button) parent.findViewById(R.id.verification_four);
        fiveButton = (Button) parent.findViewById(R.id.verification_five);
        sixButton = (Button) parent.findViewById(R.id.verification_six);
        sevenButton = (Button) parent.findViewById(R.id.verification_seven);
        eightButton = (Button) parent.findViewById(R.id.verification_eight);
        nineButton = (Button) parent.findViewById(R.id.verification_nine);
        zeroButton = (Button) parent.findViewById(R.id.verification_zero);
        historyButton = (Button) parent.findViewById(R.id.verification_history);
        deleteButton = (Button) parent.findViewById(R.id.verification_delete);

        order_date_text = (TextView) parent.findViewById(R.id.order_date_text);
        order_time_text = (TextView) parent.findViewById(R.id.order_time_text);
        order_num_text = (TextView) parent.findViewById(R.id.order_number_text);
        order_phone_text = (TextView) parent.findViewById(R.id.order_phone_text);
        order_type_panel = parent.findViewById(R.id.order_type_panel);
        order_type_text = (TextView) parent.findViewById(R.id.order_type_text);
        order_member_text = (TextView) parent.findViewById(R.id.order_member_text);
        order_repeat_text = (TextView) parent.findViewById(R.id.order_repeat_text);

        verification_text = (TextView) parent.findViewById(R.id.verification_text);
        verification_btn = (Button) parent.findViewById(R.id.verification_btn);

        verification_frame = (LinearLayout) parent.findViewById(R.id.verification_frame);
        verification_result_frame = (FrameLayout) parent.findViewById(R.id.verification_result_frame);

        verification_result_text = (TextView) parent.findViewById(R.id.verification_result_text);

        verification_success_layout = (LinearLayout) parent.findViewById(R.id.verification_success_layout);
        verification_repeat_layout = (LinearLayout) parent.findViewById(R.id.verification_repeat_layout);

        verification_failed_panel = (LinearLayout) parent.findViewById(R.id.verification_failed_panel);
        verification_success_panel = (LinearLayout) parent.findViewById(R.id.verification_success_panel);

        verification_result_back = (FancyButton) parent.findViewById(R.id.verification_result_back);

        // Every keypad, history, delete, verify and back button is routed to the single onClick
        // below, which dispatches by view id.
        verification_result_back.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        verification_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration pattern of no delay followed by 10 ms on; the repeat index -1 plays it once.
        long[] pattern = {0, 10};

        vibrator.vibrate(pattern, -1);

        // -1 means "not a digit"; only the ten digit cases set 0..9, and only for those does the
        // append after the switch run.
        int number = -1;
        // Read before the switch, so delete and verify act on the code as it stood at the press.
        String numberStr = verification_text.getText().toString();
        switch (v.getId()) {
            case R.id.verification_one:
                number = 1;
                break;

            case R.id.verification_two:
                number = 2;
                break;

            case R.id.verification_three:
                number = 3;
                break;

            case R.id.verification_four:
                number = 4;
                break;

            case R.id.verification_five:
                number = 5;
                break;

            case R.id.verification_six:
                number = 6;
                break;

            case R.id.verification_seven:
                number = 7;
                break;

            case R.id.verification_eight:
                number = 8;
                break;

            case R.id.verification_nine:
                number = 9;
                break;

            case R.id.verification_zero:
                number = 0;
                break;

            case R.id.verification_history:
                // 跳转到验证记录
                Intent intent = new Intent(context, VerificationHistoryActivity.class);
                // Opens the history screen; the partly entered code stays in the text.
                context.startActivity(intent);

                // 百度统计
                StatService.onEvent(context, "verify_history", "点击验证历史", 1);
                break;

            case R.id.verification_delete:
                if (numberStr.length() > 0) {
                    // Drops the last character; number stays -1, so nothing is appended
                    // afterwards.
                    numberStr = numberStr.substring(0, numberStr.length() - 1);
                    verification_text.setText(numberStr);
                }
                StatService.onEvent(context, "verify_delete", "点击删除按钮", 1);
                break;

            case R.id.verification_btn:
                // Only a code of at least ten characters is posted. Because the keypad stops
                // appending at ten, a full entry made with the keypad is exactly ten digits.
                if (numberStr.length() == 0) {
                    DialogUtil.shortToast("验证码不能为空");
                } else if (numberStr.length() < 10) {
                    DialogUtil.shortToast("验证码必须为10位数字");
                } else {

                    // 确认验证码
                    requestVerifyCodeData(numberStr);

                }
                // Logged on every verify press, whether or not the length check passed.
                StatService.onEvent(context, "verify", "点击验证", 1);
                break;
            case R.id.verification_result_back:
                // Shows the keypad again and clears the code, ready for the next entry.
                verification_frame.setVisibility(View.VISIBLE);
                verification_result_frame.setVisibility(View.GONE);
                verification_text.setText("");
                break;
        }

        // Appends only while the code is not ten characters long: "123456789" plus 0 gives
        // "1234567890", and a further digit leaves the text unchanged.
        if (number > -1 && numberStr.length() != 10) {
            verification_text.setText(numberStr + number);
        }

    }

    /**
     * 确认验证码
     */
    public void requestVerifyCodeData(String code) {
        // Without a network the method shows a toast only, with no dialog and no request.
        if (!NetUtil.isNetworkConnected()) {
            DialogUtil.shortToast(R.string.network_unavailable);
        } else {
            dialogUtil.showWaiting(context, true);
            ConfirmVerifyCode.Input input = ConfirmVerifyCode.Input.buildInput(code);
            // The response and error listeners run the result handling; the keypad remains on
            // screen until one of them swaps the frames.
            API.post(input, ConfirmVerifyCode.class, new API.SuccessListener<ConfirmVerifyCode>() {
                @Override
                public void onResponse(ConfirmVerifyCode jsonResponse) {
                    if (jsonResponse != null) {
                        dialogUtil.hideWaiting(context);
                        // Each of ret 0..3 hides the keypad frame and shows the result frame; any
                        // other ret hides the dialog and leaves the keypad showing.
                        switch (jsonResponse.ret) {
                            // Success: the success panel and success layout are shown, and the
                            // failed panel and repeat layout are hidden.
                            case 0:
                                ConfirmVerifyData data = jsonResponse.info;

                                verification_failed_panel.setVisibility(View.GONE);
                                verification_success_panel.setVisibility(View.VISIBLE);

                                verification_frame.setVisibility(View.GONE);
                                verification_result_frame.setVisibility(View.VISIBLE);

                                verification_success_layout.setVisibility(View.VISIBLE);
                                verification_repeat_layout.setVisibility(View.GONE);

                                verification_result_text.setText("验证成功");

                                // 拼接所有整点时间
                                String time_result = "";
                                // Whole-hour slots are joined with '#', as order times are; slots
                                // 9-10 and 14-15 give "9:00-10:00#14:00-15:00".
                                for (int i = 0; i < data.list.size(); i++) {
                                    VerifyCode codeData = data.list.get(i);
                                    time_result += (i > 0 ? "#" : "") + codeData.start + ":00-" + codeData.end + ":00";
                                }

                                // The order day and the joined slot string fill the date and time
                                // rows.
                                order_date_text.setText(data.day);
                                order_time_text.setText(time_result);

                                // The session count comes from the first slot's num followed by a
                                // unit suffix.
                                String numberStr = data.list.get(0).num + "场";
                                order_num_text.setText(numberStr);
                                order_phone_text.setText(data.mobile);
                                // The type label is fixed; only the visibility of its panel
                                // depends on owner.
                                order_type_text.setText("示例平台自营型");

                                // owner 0 hides the type panel, and any other value shows it.
                                if (data.owner == 0) {
                                    order_type_panel.setVisibility(View.GONE);
                                } else {
                                    order_type_panel.setVisibility(View.VISIBLE);
                                }

                                // is_member 1 shows a member line with the name, adding the card
                                // number in parentheses when card_no is not empty; any other value
                                // hides the line.
                                if (data.is_member == 1) {
                                    if (TextUtils.isEmpty(jsonResponse.card_no)) {
                                        order_member_text.setText("会员: " + jsonResponse.name);
                                    } else {
                                        order_member_text.setText("会员: " + jsonResponse.name + "(" + jsonResponse.card_no
                                                + ")");
                                    }

                                    order_member_text.setVisibility(View.VISIBLE);
                                } else {
                                    order_member_text.setVisibility(View.GONE);
                                }
                                break;

                            // Repeat: the failed panel is shown with the repeat layout, whose text
                            // gives the earlier verification time formatted by
                            // TextUtil.getDateStr.
                            case 1:
                                ConfirmVerifyData repeatData = jsonResponse.info;

                                verification_failed_panel.setVisibility(View.VISIBLE);
                                verification_success_panel.setVisibility(View.GONE);

                                verification_frame.setVisibility(View.GONE);
                                verification_result_frame.setVisibility(View.VISIBLE);

                                verification_success_layout.setVisibility(View.GONE);
                                verification_repeat_layout.setVisibility(View.VISIBLE);

                                verification_result_text.setText("重复验证");

                                order_repeat_text.setText("已于" + TextUtil.getDateStr(repeatData.time) + "  验证过");
                                break;

                            // Wrong code: the failed panel is shown with both detail layouts
                            // hidden, the same layout as ret 3, so only the result text tells them
                            // apart.
                            case 2:
                                verification_failed_panel.setVisibility(View.VISIBLE);
                                verification_success_panel.setVisibility(View.GONE);

                                verification_frame.setVisibility(View.GONE);
                                verification_result_frame.setVisibility(View.VISIBLE);

                                verification_success_layout.setVisibility(View.GONE);
                                verification_repeat_layout.setVisibility(View.GONE);

                                verification_result_text.setText("错误验证码");
                                break;

                            // Expired code: the same failed layout as ret 2, with its own result
                            // text.
                            case 3:
                                verification_failed_panel.setVisibility(View.VISIBLE);
                                verification_success_panel.setVisibility(View.GONE);

                                verification_frame.setVisibility(View.GONE);
                                verification_result_frame.setVisibility(View.VISIBLE);

                                verification_success_layout.setVisibility(View.GONE);
                                verification_repeat_layout.setVisibility(View.GONE);

                                verification_result_text.setText("验证码过期");
                                break;
                        }
                    }
                }
            }, new API.ErrorListener() {
                @Override
                public void onErrorResponse(APIError e) {
                    // On a network or server error the dialog is hidden and a failure toast is
                    // shown; the keypad and the entered code stay as they were.
                    dialogUtil.hideWaiting(context);
                    DialogUtil.shortToast("验证失败");
                }
            });
        }
    }
}
