/*
 * Turns touches near the edges of an ItemListView into an auto-scroll velocity. Each down or move
 * event computes a signed speed per axis with getDelta and stores it in the ScrollRamp. If the
 * list can scroll vertically in that direction and scrolling is not already active, a ScrollTask
 * is run or posted on the host. Up and cancel events go to updateScrollState. Nothing happens
 * unless enabled is set, and onTouch always returns false, so the view still receives every event.
 */
package unnamed;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import java.util.WeakHashMap;

public final class EdgeScrollTouchListener implements View.OnTouchListener {

    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public final ItemListView listView;
    public final ItemListView host;
    public final ScrollRamp scrollState;
    public final int delayMs;
    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();
    
    public final float[] edgeRatio = new float[] { 0f, 0f };
    public final float[] maxScroll = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
    public final float[] scaleFactor = new float[] { 0f, 0f };
    public final float[] minVelocity = new float[] { 0f, 0f };
    public final float[] maxVelocity = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
    
    public boolean edgeActive;
    public boolean enabled;
    public boolean touchDown;
    public boolean runningAnimation;
    public boolean started;
    public ScrollTask scrollRunnable;
    
    public EdgeScrollTouchListener(ItemListView view) {
        scrollState = new ScrollRamp();
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.lastAnimationTime = -1L;
        scrollState.deltaTime = 0L;
        
        host = view;
        
        // Index 0 is horizontal and index 1 vertical in every per-axis array. The limits of 315
        // and 1575 dp are scaled by screen density, rounded and divided by 1000, so at density 2
        // they become 0.63 and 3.15. Edge zones cover 20% of the view per side with no cap.
        float dp = Resources.getSystem().getDisplayMetrics().density;
        float maxDp = 1575f;
        float minDp = 315f;
        
        int maxInt = (int) (maxDp * dp + 0.5f);
        int minInt = (int) (minDp * dp + 0.5f);
        
        float max = maxInt / 1000f;
        maxVelocity[0] = max;
        maxVelocity[1] = max;
        
        float min = minInt / 1000f;
        minVelocity[0] = min;
        minVelocity[1] = min;
        
        maxScroll[0] = Float.MAX_VALUE;
        maxScroll[1] = Float.MAX_VALUE;
        
        float ratio = 0.2f;
        edgeRatio[0] = ratio;
        edgeRatio[1] = ratio;
        
        scaleFactor[0] = 1f / 1000.0f;
        scaleFactor[1] = 1f / 1000.0f;
        
        delayMs = TAP_TIMEOUT;
        scrollState.deltaRampToTimeMax = 500;
        scrollState.deltaRampFromTimeMax = 500;
        
        listView = view;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (enabled) {
            switch (event.getActionMasked()) {
                // ACTION_DOWN resets started and then falls through, so the first touch is
                // measured like a move.
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    started = false;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    
                    float[] position = { x, y };
                    // The edge position is judged against this view's size, while the speed scales
                    // with the host list's size.
                    float[] bounds = { v.getWidth(), v.getHeight() };
                    float[] scrollBounds = { host.getWidth(), host.getHeight() };
                    
                    float[] delta = new float[2];
                    delta[0] = getDelta(position[0], bounds[0], scrollBounds[0], 0);
                    delta[1] = getDelta(position[1], bounds[1], scrollBounds[1], 1);
                    
                    scrollState.velocityX = delta[0];
                    scrollState.velocityY = delta[1];
                    
                    // Start scrolling if we're in an edge and not already scrolling
                    if (!edgeActive && canScrollInDirection()) {
                        if (scrollRunnable == null) {
                            scrollRunnable = new ScrollTask(this, (byte) 0);
                        }
                        
                        edgeActive = true;
                        runningAnimation = true;
                        
                        // The first start after a down is posted after the tap timeout. A restart
                        // within the same gesture, or a zero delay, runs the task at once.
                        if (started || delayMs <= 0) {
							scrollRunnable.run();
                            started = true;
                        }
                        else {
                            WeakHashMap registry = ViewSupport.registry;
							host.postOnAnimationDelayed(scrollRunnable, delayMs);
                            started = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Stop scrolling with deceleration
                    updateScrollState();
                    break;
            }
        }
        return false;
    }

    /**
     * Example: a size of 1000 gives a 200 edge. A value of 50 gives a leading depth of 0.75 and a
     * trailing depth of 0, so edgeDelta is -0.75 and strength is -(0.75²) = -0.5625 under the
     * default AccelerateInterpolator. With targetSize 1000 the raw speed 0.5625 is raised to the
     * density-2 minimum of 0.63, and the method returns -0.63. The leading edge gives negative
     * values and the trailing edge positive ones.
     */
    public float getDelta(float value, float size, float targetSize, int position) {
        float edgeSize = clamp(edgeRatio[position] * size, 0.0f, maxScroll[position]);
        float leadingEdge = edgeValue(value, edgeSize);
        float edgeDelta = edgeValue(size - value, edgeSize) - leadingEdge;
        float strength;
        if (edgeDelta < 0.0f) {
            strength = clamp(-interpolator.getInterpolation(-edgeDelta), -1.0f, 1.0f);
        } else if (!(edgeDelta > 0.0f)) {
            strength = 0.0f;
        } else {
            strength = clamp(interpolator.getInterpolation(edgeDelta), -1.0f, 1.0f);
        }
        if (strength == 0.0f) {
            return 0.0f;
        }
        float velocityScale = scaleFactor[position] * targetSize;
        float min = minVelocity[position];
        float max = maxVelocity[position];
        if (strength > 0.0f) {
            return clamp(velocityScale * strength, min, max);
        }
        return -clamp(velocityScale * (-strength), min, max);
    }
    
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    // How deep the value lies inside the edge area: 1 at the border, 0 at the inner end.
    public float edgeValue(float value, float edgeSize) {
        // A zero edge size disables the zone. A negative value, past the near border, counts as
        // full depth only while edgeActive is set, so dragging past the edge keeps a scroll going
        // but cannot start one.
        if (edgeSize != 0.0f && value < edgeSize) {
            if (value >= 0.0f) {
                return 1.0f - value / edgeSize;
            }
            if (edgeActive) {
                return 1.0f;
            }
        }
        return 0.0f;
    }
    
    public void updateScrollState() {
        // While runningAnimation is set, only edgeActive is cleared, which lets the next edge
        // touch start scrolling again. Otherwise ramp-down begins: the time elapsed since
        // startTime is clamped to 0..500 (for example, 800 ms becomes 500), and the current ramp
        // value and time are recorded.
        if (runningAnimation) {
            edgeActive = false;
        } else {
            long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            int elapsed = (int) (currentTimeMillis - scrollState.startTime);
            short rampDown = scrollState.deltaRampFromTimeMax;
            int dt = elapsed > rampDown ? rampDown
					: (elapsed < 0 ? 0 : elapsed);
            scrollState.deltaRampDt = dt;
            scrollState.rampValue = scrollState.valueAt(currentTimeMillis);
            scrollState.lastAnimationTime = currentTimeMillis;
        }
    }
    
    public boolean canScrollInDirection() {
        float velocityY = scrollState.velocityY;
        // Only the vertical axis decides. A velocityY of 0 gives 0/0 = NaN, which casts to int 0
        // and returns false, and an empty list also returns false. Scrolling down needs items
        // beyond the visible ones or a last child extending below the list. Scrolling up needs a
        // first visible position above 0 or a first child cut off at the top.
        int directionY = (int) (velocityY / Math.abs(velocityY));
        Math.abs(scrollState.velocityX);
        
        if (directionY != 0) {
            ItemListView view = listView;
            int count = view.getCount();
            if (count != 0) {
                int childCount = view.getChildCount();
                int position = view.getFirstVisiblePosition();
                
                boolean canScrollY = false;
                if (directionY > 0) {
                    if (position + childCount < count ||
							view.getChildAt(childCount - 1).getBottom() > view.getHeight()) {
                        canScrollY = true;
                    }
                } else {
                    // directionY < 0 (scrolling up)
                    if (position > 0 || view.getChildAt(0).getTop() < 0) {
                        canScrollY = true;
                    }
                }
                
                if (canScrollY) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
