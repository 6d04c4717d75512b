/*
 * Turns horizontal swipes on list rows into a slide-open menu; in immediate mode it becomes a full
 * slide-out followed by a collapsing delete. Each row is looked up by child views tagged "front"
 * and "back", plus "backtext" in immediate mode. onTouch routes DOWN, MOVE and UP/CANCEL to three
 * handlers that share the down coordinates, the touched views and a VelocityTracker, so the DOWN
 * handler must run first to set them up. On release a row either snaps back or animates to an
 * offset. The open callback then fires and the row is recorded so CloseAllOpendView can slide it
 * shut later. animateDismiss shrinks rows to zero height before reporting their positions, highest
 * first.
 */
package com.haarman.listviewanimations.itemmanipulation;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.talmeria.venues.base.Callback;
import com.talmeria.venues.common.ui.list.PullDownView;
import com.talmeria.venues.common.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SwipeBoardListViewTouchListenerNew implements View.OnTouchListener{

    /**
     * Starts below 2 so that onTouch reads the list's real width on the first touch; immediate
     * mode slides an opened row by this full width.
     */
    private int mViewWidth = 1;
    /**
     * Extra back-view width in dp, converted with Utils.dp2px and added to maxMoveWidth when a row
     * is pressed.
     */
    private int mMenuWidth = 0;//menu宽度
    /**
     * Pixel threshold used three ways: the clamp for drags in menu mode, the release distance that
     * counts as a swipe, and the open offset in menu mode.
     */
    private int maxMoveWidth = 0;
    private long mAnimationTime;
    private AbsListView mListView;
    private OnOpenCallback mCallbackOpen;
    private OnCloseCallback mCallbackClose;
    private OnDismissCallback mCallbackDismiss;
    private boolean isTurnRight = false;//是否向右滑开Menu
    private boolean isImmediate = false;//true 超过最大距离时整项滑出并触发删除
    /**
     * Set true when an open animation ends, false when a close starts or ends, and reset by
     * CloseAllOpendView.
     */
    public boolean menuOpen = false;
    /**
     * Stays null unless the view passed in was enabled and able to pull down at construction, so
     * every pull-down toggle below is skipped otherwise.
     */
    private PullDownView mPullDownView;

    // Cached ViewConfiguration and systemwide constants
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    // Fixed properties
    private boolean mPaused;

    // Transient properties
    private List<PendingDismissData> mPendingDismisses = new ArrayList<>();
    /**
     * Adapter position of the pressed row, reset to INVALID_POSITION after each release.
     */
    private int mDownPosition;
    private float mDownX;
    private float mDownY;
    /**
     * Becomes true once a MOVE passes the slop horizontally, and stays true until release.
     */
    private boolean mSwiping;
    /**
     * Blocks only the start of a new swipe in handMoveEvent; both DOWN and UP/CANCEL clear it.
     */
    private boolean mDisallowSwipe;
    private VelocityTracker mVelocityTracker;
    /**
     * The whole row that was hit, kept so performOpen can later find its "front" and "back"
     * children again.
     */
    private View mItemView;
    /**
     * The "front" child that is translated; the DOWN handler sets it and the UP handler clears it,
     * so the MOVE and UP handlers do nothing to a row when it is null.
     */
    private View mDownView;
    private View mBackView;
    /**
     * Only looked up in immediate mode; it is the hint shown while a drag is still short of
     * maxMoveWidth.
     */
    private View mBackTextView;

    /**
     * Notified after a row's front finishes sliding to its open offset, with the row's adapter
     * position.
     */
    public interface OnOpenCallback {
        /**
         * Called when items are to be shown
         *
         * @param listView               The originating {@link ListView}.
         * @param position An positions to open
         */
        void onOpen(AbsListView listView, int position);
    }

    /**
     * Notified after a row's front slides back to zero offset, once a fling or long drag went the
     * opposite way.
     */
    public interface OnCloseCallback {
        /**
         * Called when items are to be closed
         *
         * @param listView               The originating {@link ListView}.
         * @param position An positions to close
         */
        void onClose(AbsListView listView, int position);
    }
    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView The list view whose items should be dismissable.
     */
    public SwipeBoardListViewTouchListenerNew(AbsListView listView, OnOpenCallback callbackopen, OnCloseCallback callbackclose, OnDismissCallback callbackdismiss,
                                             boolean turnright, PullDownView pullDownView,boolean immediate) {

        // Touch slop and fling limits come from the device's ViewConfiguration, so thresholds
        // scale with screen density.
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        //可以移动的最大距离
        maxMoveWidth = Utils.dp2px(91);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Used as the duration of every open, close and snap-back slide.
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbackOpen = callbackopen;
        mCallbackClose = callbackclose;
        mCallbackDismiss = callbackdismiss;
        this.isTurnRight = turnright;
        if(pullDownView!=null&&pullDownView.isEnable()&&pullDownView.isCanPullDown())
            mPullDownView = pullDownView;
        this.isImmediate = immediate;
    }

    /**
     * Takes effect on the next DOWN, when the back view is resized.
     */
    public void setMenuWidth(int menuWidth){
        mMenuWidth = menuWidth;
    }

    /**
     * While paused, onTouch returns false at once, so the list handles every event itself.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    /**
     * In immediate mode the view fades in over 200 ms and only becomes VISIBLE when the fade
     * starts; the fade also runs on a VISIBLE view, so it takes over from a fade-out still running.
     * Otherwise it is shown at once.
     */
    private void setViewVisiBle(final View view){
        // In menu mode a view that is already visible is left alone. In immediate mode the fade
        // always runs, so it can reverse a fade-out still in progress.
        if(view==null||(!isImmediate&&view.getVisibility() == View.VISIBLE))return;
        if (isImmediate){
            ViewPropertyAnimator.animate(view).alpha(1).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Mirror of setViewVisiBle: in immediate mode the view fades to alpha 0 over 200 ms and only
     * becomes GONE when the fade ends; otherwise it goes GONE at once.
     */
    private void setViewGone(final View view){
        if(view==null||view.getVisibility() == View.GONE)return;
        if (isImmediate){
            ViewPropertyAnimator.animate(view).alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }else{
            view.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true when a handler consumed the event. The DOWN handler returns true whenever the
     * listener is not paused, which keeps the rest of the gesture coming here.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean ret = false;
        if (mPaused) {
            return ret;
        }
        // Retried on every event until the list reports a width of at least 2, covering touches
        // that arrive before layout.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:{
                mDisallowSwipe = false;
                ret = handDownEvent(view,motionEvent);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                mDisallowSwipe = false;
                ret = handUpEvent(motionEvent);
                break;
            }

            case MotionEvent.ACTION_MOVE:{
                ret = handMoveEvent(motionEvent);
                break;
            }
        }
        return ret;
    }

    /**
     * Decides from the whole gesture whether the pressed row opens, closes or snaps back, and then
     * clears all per-gesture state.
     */
    private boolean handUpEvent(MotionEvent motionEvent) {
        boolean ret = false;
        // No tracker means the DOWN hit no front view, so only the pull-down view needs to be
        // re-enabled.
        if (mVelocityTracker == null){
            if(mPullDownView != null)
                mPullDownView.setCanPullDown(true);
            return false;
        }

        float deltaX = motionEvent.getRawX() - mDownX;
        mVelocityTracker.addMovement(motionEvent);
        // Units of 1000 give velocities in pixels per second.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(mVelocityTracker.getXVelocity());
        float velocityY = Math.abs(mVelocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // Uses the raw distance, not the clamped one from the MOVE handler. For example, with
        // maxMoveWidth at 270 px, a left drag of 300 px with isTurnRight false gives dismiss true
        // and dismissRight true, meaning the row opens.
        if (Math.abs(deltaX) > maxMoveWidth) {
            dismiss = true;
            if (isTurnRight){
                dismissRight = deltaX > 0 ? true:false;
            }else{
                dismissRight = deltaX < 0 ? true:false;
            }
        } else if (mMinFlingVelocity * 3 <= velocityX && velocityX <= mMaxFlingVelocity && velocityY < velocityX) {
            dismiss = true;
            if (isTurnRight){
                dismissRight = mVelocityTracker.getXVelocity() > 0 ? true:false;
            }else{
                dismissRight = mVelocityTracker.getXVelocity() < 0 ? true:false;
            }

        }
        if (mDownView != null) {
            if(dismiss){
                // Copied to locals because the fields are cleared below, long before the animation
                // listeners run.
                final View downView = mItemView; // mDownView gets null'd before animation ends
                final View backView = mBackView;
                final View backTextView = mBackTextView;
                final int downPosition = mDownPosition;
                // Slides any previously opened row shut before this one opens or closes.
                CloseAllOpendView(null);
                if (isImmediate){
                    setViewGone(backTextView);
                    setViewVisiBle(backView);
                }else{
                    setViewVisiBle(backView);
                }
                final boolean finalDismissRight = dismissRight;
                if (isImmediate) {
                    // In immediate mode an open slides the front a full list width off screen.
                    // When that ends, the row is reported open and then collapsed through
                    // animateDismiss. A swipe the other way returns the front to 0 and reports a
                    // close.
                    ViewPropertyAnimator.animate(mDownView)//移动并停止在屏幕位置
                            .translationX(dismissRight ? isTurnRight ? mViewWidth : -mViewWidth : 0)
                            .setDuration(mAnimationTime)
                            .setListener(finalDismissRight ? new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    menuOpen = true;
                                    performOpen(downView,downPosition);
                                    animateDismiss(downPosition);
                                }
                            } : new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    menuOpen = false;
                                    performClose(backView, downPosition);
                                }
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    menuOpen = false;
                                }
                            });
                } else{
                    // In menu mode an open stops at maxMoveWidth, leaving the back view exposed.
                    ViewPropertyAnimator.animate(mDownView)//移动并停止在屏幕位置
                            .translationX(dismissRight ? isTurnRight ? maxMoveWidth : -maxMoveWidth : 0)
                            .setDuration(mAnimationTime)
                            .setListener(finalDismissRight ? new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    menuOpen = true;
                                    performOpen(downView,downPosition);
                                }
                            } : new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    menuOpen = false;
                                    performClose(backView, downPosition);
                                }
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    menuOpen = false;
                                }
                            });
                }
                ret = true;
            }else{
                // Too short and too slow: the back view is hidden, the front returns to 0, and
                // neither callback fires.
                final View downView = mItemView; // mDownView gets null'd before animation ends

                final View backView = mBackView;
                final View backTextView = mBackTextView;
                final int downPosition = mDownPosition;
                if (isImmediate){
                    setViewGone(backView);
                    setViewVisiBle(backTextView);
                }else{
                    setViewGone(backView);
                }
                // The null listener replaces any open or close listener left on this view's
                // animator, so it cannot fire again at the end of the snap-back.
                ViewPropertyAnimator.animate(mDownView)//移动并停止在屏幕位置
                        .translationX(0)
                        .setDuration(mAnimationTime)
                        .setListener(null);
            }
        }

        // The tracker is recycled and nulled here, so a later MOVE without a new DOWN returns
        // false in handMoveEvent.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mItemView =null;
        mDownView = null;
        mBackTextView = null;
        mDownPosition = AbsListView.INVALID_POSITION;
        mSwiping = false;
        // On CANCEL the pull-down view stays as the MOVE handler left it; only a real UP
        // re-enables it.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP&&mPullDownView != null){
            mPullDownView.setCanPullDown(true);
        }
        return ret;
    }

    /**
     * Tracks the finger horizontally once the gesture is clearly sideways, and returns true while
     * a swipe on a found row is in progress.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean handMoveEvent(MotionEvent motionEvent) {
        if (mVelocityTracker == null || mPaused) {
            return false;
        }

        mVelocityTracker.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - mDownX;
        float deltaY = motionEvent.getRawY() - mDownY;
        // Horizontal distance must exceed the touch slop and the vertical distance. Once it does,
        // the parent is told not to intercept.
        if (!mDisallowSwipe && (Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(deltaY))) {
            mSwiping = true;
            mListView.requestDisallowInterceptTouchEvent(true);

            // Cancel ListView's touch (un-highlighting the item)
            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
            // The list is sent a CANCEL copy of this event so it drops its pressed state and does
            // not treat the gesture as a click or scroll.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            mListView.onTouchEvent(cancelEvent);
        }

        if (mSwiping&&mDownView != null) {
            if(mPullDownView != null)
                mPullDownView.setCanPullDown(false);
            // In menu mode the drag is clamped: with maxMoveWidth at 270 px, a deltaX of -320
            // becomes -270.
            if(!isImmediate&&Math.abs(deltaX)>maxMoveWidth){
                deltaX = deltaX > 0 ? maxMoveWidth : -maxMoveWidth;
            }
            // The front only follows the finger in the opening direction; a drag the other way
            // leaves the last translation in place.
            if (isTurnRight){//移动
                if (deltaX>0){
                    if(!isImmediate)
                        setViewVisiBle(mBackView);
                    ViewHelper.setTranslationX(mDownView, deltaX);//移动特定距离
                }
            }else if (deltaX < 0){
                if(!isImmediate)
                    setViewVisiBle(mBackView);
                ViewHelper.setTranslationX(mDownView, deltaX);//移动特定距离
            }
            // In immediate mode, passing maxMoveWidth swaps the "backtext" hint for the back view,
            // and dropping back under it swaps them again.
            if (isImmediate){//控制背景phone menu
                final View backView = mBackView;
                final View backTextView = mBackTextView;
                if (Math.abs(deltaX)>maxMoveWidth){
                    setViewGone(backTextView);
                    setViewVisiBle(backView);
                }else{
                    setViewGone(backView);
                    setViewVisiBle(backTextView);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Finds the visible row under the finger by converting raw screen coordinates into the list's
     * own coordinate space and testing each child's hit rectangle.
     */
    private boolean handDownEvent(View view,MotionEvent motionEvent) {
        if(mPaused){
            return false;
        }
        Rect rect = new Rect();
        int childCount = mListView.getChildCount();
        int[] listViewCoordinates = new int[2];
        mListView.getLocationOnScreen(listViewCoordinates);
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if(!rect.contains(x, y)) {
                continue;
            }
            // Only the first child containing the point is used; when no child matches, the view
            // fields keep their earlier values.
            mBackView = null;
            mItemView = child;
            mDownView = child.findViewWithTag("front");
            if (isImmediate)
                mBackTextView = child.findViewWithTag("backtext");
            mBackView = child.findViewWithTag("back");
            if (mBackView != null) {
                ViewGroup.LayoutParams params = mBackView.getLayoutParams();
                // The back view is sized to the drag limit plus the menu width, and to the front's
                // height, so it fills the area the front uncovers.
                params.width = maxMoveWidth + Utils.dp2px(mMenuWidth);
                params.height = mDownView.getHeight();
                mBackView.setLayoutParams(params);
            }
            break;
        }

        try{
            if (mDownView != null) {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                // Any exception while recording the down state clears mDownView, which makes the
                // later MOVE and UP handlers ignore this row.
                mDownPosition = mListView.getPositionForView(mDownView);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(motionEvent);
                if(mPullDownView != null)
                    mPullDownView.setCanPullDown(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            mDownView = null;
        }
        // The DOWN is also passed to the touched view, so its own press handling still begins.
        view.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Sets the temporary prevention of moving.  This does not prevent animating dismissals.
     */
    public void disallowSwipe() {
        mDisallowSwipe = true;
    }

    /**
     * Sets the prevention of moving false.
     */
    public void allowSwipe() {
        mDisallowSwipe = false;
    }

    /**
     * For a recorded open row, hides its back view and slides its front back to 0. It then clears
     * the list, resets menuOpen and calls the callback with true. When nothing is recorded,
     * nothing happens and the callback is not called.
     */
    public void CloseAllOpendView(final Callback<Boolean> callback){
        for (int i = 0; i < mPendingDismisses.size(); i++) {
            final PendingDismissData pendingDismiss = mPendingDismisses.get(i);
            setViewGone(pendingDismiss.view.findViewWithTag("back"));
            // A do-nothing listener is set so that an open or close listener left on this animator
            // does not run again.
            ViewPropertyAnimator.animate(pendingDismiss.view.findViewWithTag("front"))
                    .translationX(0)
                    .setDuration(mAnimationTime)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
            mPendingDismisses.clear();
            menuOpen = false;
            if(callback != null){
                callback.callback(true);
            }
        }
    }

    /**
     * This method animates the dismissal of the item at the given position.
     * <p/>
     * When calling this method, keep in mind that the first visible item in the list gets index&#160;0, the one following it gets index&#160;1, and so forth.<br/>
     * Usually you will implement {@link OnDismissCallback} and get the current position from there.
     * </p>
     *
     * @param position The position of the item within the {@link ListView}'s backing data set that should be dismissed.
     */
    public void animateDismiss(int position) {
        animateDismiss(Arrays.asList(position));
    }

    /**
     * This method animates the dismissal of the items at the given positions.
     * <p/>
     * When calling this method, keep in mind that the first visible item in the list gets index&#160;0, the one following it gets index&#160;1, and so forth.<br/>
     * Usually you will implement {@link OnDismissCallback} and get the current positions from there.
     * </p>
     *
     * @param positions The positions of the items within the {@link ListView}'s backing data set that should be dismissed.
     */
    public void animateDismiss(Collection<Integer> positions) {
        // Positions are copied first, so later changes to the caller's collection do not affect
        // the callback.
        final Collection<Integer> positionsCopy = new ArrayList<>(positions);
        if (mListView == null) {
            throw new IllegalStateException("Call setAbsListView() on this AnimateDismissAdapter before calling setAdapter()!");
        }
        List<View> views = getVisibleViewsForPositions(positionsCopy);
        // When none of the positions is on screen, there is nothing to animate and the callback
        // fires right away.
        if (views.isEmpty()) {
            invokeCallback(positionsCopy);
        } else {
            List<Animator> animators = new ArrayList<>();
            for(final View child : views) {
                animators.add(createAnimatorForView(child));
            }

            AnimatorSet set = new AnimatorSet();
            Animator[] animatorArray = new Animator[animators.size()];
            for (int i = 0; i < animatorArray.length; i++) {
                animatorArray[i] = animators.get(i);
            }
            set.playTogether(animatorArray);
            // All row collapses run together and the callback fires once when the whole set ends.
            // Exceptions from the callback are swallowed.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try{
                        invokeCallback(positionsCopy);
                    }catch (Exception e){
                    }
                }
            });
            set.start();
        }
    }

    private void invokeCallback(Collection<Integer> positions) {
        ArrayList<Integer> positionsArray = new ArrayList<Integer>(positions);
        // Sorted ascending and then read backwards, so {3, 7, 5} is reported as [7, 5, 3].
        // Removing items in that order keeps the lower indices valid.
        Collections.sort(positionsArray);
        int[] reverseSortedPositions = new int[positionsArray.size()];
        for (int i = 0; i < positionsArray.size(); i++) {
            reverseSortedPositions[i] = positionsArray.get(positionsArray.size() - 1 - i);
        }
        if(mCallbackDismiss != null)
            mCallbackDismiss.onDismiss(mListView, reverseSortedPositions);
    }

    /**
     * Matches on-screen children by adapter position, so off-screen positions simply produce no
     * view.
     */
    private List<View> getVisibleViewsForPositions(Collection<Integer> positions) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            if (positions.contains(mListView.getPositionForView(child))) {
                views.add(child);
            }
        }
        return views;
    }

    private Animator createAnimatorForView(final View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        // Animates the row's layout height from its current pixel height down to 0, applying each
        // value to the layout params so the rows below move up.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                assert layoutParams != null;
                // Height is forced to 0 at the end so the final frame leaves the row fully
                // collapsed.
                layoutParams.height =  0;
                view.setLayoutParams(layoutParams);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                assert layoutParams != null;
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Pairs an opened row's adapter position with its row view so CloseAllOpendView can find the
     * row's "front" and "back" children.
     */
    static class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        /**
         * Subtracting this position from the other's orders higher positions first: with other at
         * 5 and this at 2 the result is 3, so this sorts after it.
         */
        @Override
        @SuppressWarnings("SubtractionInCompareTo")
        public int compareTo(PendingDismissData other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * Runs when a close slide ends: hides the back view, notifies the close callback and forgets
     * every recorded open row.
     */
    private void performClose(View backView, int position){
        setViewGone(backView);
        if(mCallbackClose != null)
            mCallbackClose.onClose(mListView, position);
        mPendingDismisses.clear();
    }
    /**
     * Runs when an open slide ends: notifies the open callback and records the row so a later
     * swipe or CloseAllOpendView can shut it.
     */
    private void performOpen(View view, int position) {
        if(mCallbackOpen != null)
            mCallbackOpen.onOpen(mListView, position);
        mPendingDismisses.add(new PendingDismissData(position, view));
    }
}
