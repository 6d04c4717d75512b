/*
 * Draws a two-position toggle made of an inflated container and a cursor image. When checked the
 * cursor sits at the container's right edge, and when unchecked at its left edge, inset on both
 * sides by the container's left padding. A click on the view or a tap on the cursor flips the
 * state, while a drag moves the cursor by hand and snaps it on release to the side its center lies
 * in. onLayout caches the container and cursor bounds in fields that the touch handler, the snap
 * test and the slide animation all read, so state changes made before the first layout do not move
 * the cursor. All of these paths go through changeChecked, which slides the cursor and, only on a
 * real change, updates the background and calls the listener.
 */
package com.talmeria.venues.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeria.venues.R;

public class SwitchButton extends FrameLayout implements View.OnClickListener {

    private RelativeLayout container;

    private ImageView iv_switch_cursor;

    /**
     * Starts checked, so unless setChecked is called first, the first layout places the cursor at
     * the right edge.
     */
    private boolean isChecked = true;

    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Horizontal edges of the container in this view's coordinates, cached by onLayout; while both
     * are zero, cursorMove returns without doing anything.
     */
    private int bg_left, bg_right;

    /**
     * Container's left padding, used as the inset the cursor may not cross on either side.
     */
    private int margin;

    /**
     * Current cursor bounds. onLayout, each touch event and layoutCursor rewrite them, and
     * calculateIscheck and cursorMove read them.
     */
    private int cursor_left, cursor_top, cursor_right, cursor_bottom, cursor_width;

    private static final int FLAG_MOVE_TRUE = 1; // move to true

    private static final int FLAG_MOVE_FALSE = 2; // move to false

    /**
     * Direction set by the latest changeChecked call; cursorMove reads it to choose which edge to
     * slide toward.
     */
    private int currentFlag = FLAG_MOVE_TRUE;

    private Animation animation;

    public SwitchButton(Context context) {
        super(context);
        initView(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds are recaptured only when the size or position changed, and the cursor is then
        // placed from isChecked.
        if (changed) {
            super.onLayout(changed, left, top, right, bottom);
            bg_left = container.getLeft();
            bg_right = container.getRight();
            margin = container.getPaddingLeft();
            cursor_left = iv_switch_cursor.getLeft();
            cursor_top = iv_switch_cursor.getTop();
            cursor_right = iv_switch_cursor.getRight();
            cursor_bottom = iv_switch_cursor.getBottom();
            cursor_width = iv_switch_cursor.getMeasuredWidth();

            layoutCursor();
        }
    }

    @Override
    public void onClick(View v) {
        // Before the first layout, cursorMove returns early, so a click then changes neither the
        // state nor the listener.
        changeChecked(!isChecked, 100);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        // The cursor's touch listener returns true and so consumes its own events; a tap on the
        // cursor reaches onClick only through the ACTION_UP branch below.
        setOnClickListener(this);

        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.vw_switch_button, this)
                .findViewById(R.id.container);
        iv_switch_cursor = (ImageView) container.findViewById(R.id.cursor);

        iv_switch_cursor.setOnTouchListener(new OnTouchListener() {

            // Raw screen X of the previous event and of the press, so finger travel is measured
            // independently of the cursor moving under it.
            int lastX, downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Snapshot of the cursor bounds at press time; top and bottom are not
                        // changed again during the drag.
                        lastX = downX = (int) event.getRawX();
                        cursor_left = v.getLeft();
                        cursor_top = v.getTop();
                        cursor_right = v.getRight();
                        cursor_bottom = v.getBottom();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Step since the last event: for example lastX 200 and raw X 215 give dx
                        // 15, which moves the cursor 15 px right.
                        int dx = (int) event.getRawX() - lastX;

                        cursor_left = v.getLeft() + dx;
                        cursor_right = v.getRight() + dx;

                        // Left clamp that keeps the width: with bg_left 0, margin 4 and a 40 px
                        // cursor, cursor_left -3 becomes 4 and cursor_right becomes 44.
                        if (cursor_left <= bg_left + margin) {
                            cursor_left = bg_left + margin;
                            cursor_right = cursor_left + v.getWidth();
                        }

                        // Same clamp on the right: with bg_right 100 and margin 4, the right edge
                        // stops at 96 and the left edge at 56.
                        if (cursor_right >= bg_right - margin) {
                            cursor_right = bg_right - margin;
                            cursor_left = cursor_right - v.getWidth();
                        }

                        // 更改imageview在界面中的位置
                        v.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
                        // Updated after each move so the next dx is relative to this event rather
                        // than to the press.
                        lastX = (int) event.getRawX();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Compared with the press point, so only a finger that has not moved
                        // counts as a tap.
                        if (Math.abs((downX - event.getRawX())) < 10f) {
                            // A tap on the cursor toggles like a click, and the break skips the
                            // snap below.
                            SwitchButton.this.onClick(SwitchButton.this);
                            break;
                        }
                        // a drag falls through and snaps to the nearer side
                    case MotionEvent.ACTION_CANCEL:
                        calculateIscheck();
                        break;
                }
                return true;
            }
        });

    }

    /**
     * 计算是否选中
     */
    private void calculateIscheck() {
        // Compares the cursor's center with half the container width. With a 100 px container and
        // a 40 px cursor, cursor_left 20 gives 20 + 20 = 40 <= 50 and unchecks, while cursor_left
        // 40 gives 60 > 50 and checks.
        float center = (float) ((bg_right - bg_left) / 2.0);
        float cursor_center = (float) ((cursor_right - cursor_left) / 2.0);
        if (cursor_left + cursor_center <= center) {
            changeChecked(false, 100);
        } else {
            changeChecked(true, 100);
        }
    }

    /**
     * 改变选中状态 checked:选中状态 fixTime:动画移动时间（毫秒）
     */
    private void changeChecked(boolean checked, int fixTime) {
        if (checked) {
            currentFlag = FLAG_MOVE_TRUE;
        } else {
            currentFlag = FLAG_MOVE_FALSE;
        }
        cursorMove(checked, fixTime);
    }

    /**
     * cursor移动
     */
    private void cursorMove(boolean checked, int fixTime) {

        // Returns before any state, listener or background change when no layout has yet filled
        // bg_left and bg_right.
        animation = null;
        if (bg_right == 0 && bg_left == 0) {
            return;
        }

        // Deltas are measured from the cached cursor bounds, so after a drag the slide starts
        // where the finger left it. For example bg_right 100, margin 4 and cursor_right 80 give a
        // slide of 16 px right, while cursor_left 30, bg_left 0 and margin 4 give a slide of 26 px
        // left.
        if (currentFlag == FLAG_MOVE_TRUE) {
            int toXDelta = bg_right - margin - cursor_right;
            animation = new TranslateAnimation(0, toXDelta, 0, 0);
        } else {
            int toXDelta = cursor_left - bg_left - margin;
            animation = new TranslateAnimation(0, -toXDelta, 0, 0);
        }
        // how long it takes to change, unit is ms
        animation.setDuration(fixTime);
        // Keeps the cursor drawn at the end position after the animation ends; the animation
        // itself does not change the cursor's layout bounds.
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());

        // Re-asserting the current state only replays the slide; the flag, listener and background
        // change just when the state differs.
        if (isChecked() != checked) {
            isChecked = checked;
            if (null != onCheckedChangeListener) {
                onCheckedChangeListener.onCheckedChanged(isChecked);
            }
            changeBackground();
        }
        iv_switch_cursor.startAnimation(animation);
    }

    /**
     * 布局cursor位置
     */
    private void layoutCursor() {
        // With bg_left 0, bg_right 100, margin 4 and width 40, checked gives 56..96 and unchecked
        // gives 4..44.
        if (isChecked) {
            cursor_left = bg_right - cursor_width - margin;
            cursor_right = cursor_left + cursor_width;
        } else {
            cursor_left = bg_left + margin;
            cursor_right = cursor_left + cursor_width;
        }
        iv_switch_cursor.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
    }

    /**
     * 更改switchbutton的背景状态
     */
    private void changeBackground() {

        if (isChecked) {
            container.setBackgroundResource(R.drawable.switch_button_bg_open);

        } else {
            container.setBackgroundResource(R.drawable.switch_button_bg_off);
        }

    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The flag is assigned before changeChecked, so cursorMove sees no change and never calls the
     * listener from here; for that reason the background is set directly.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        changeBackground();
        changeChecked(isChecked, 100);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

}
