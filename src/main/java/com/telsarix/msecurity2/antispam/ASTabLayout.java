/*
 * Frame layout that turns a fast horizontal swipe into a tab-change request. Touches reach the
 * children as usual and are also tracked in onTouch. On release, the velocity and shape of the
 * swipe decide whether TAB_NEXT or TAB_PREV is sent to the handler given to setHandler. The
 * message carries the inner CallbackHandler, through which the receiver can request a slide: the
 * view jumps one width aside, and the Scroller, driven by computeScroll, animates it back to zero.
 */
package com.telsarix.msecurity2.antispam;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ASTabLayout extends FrameLayout {
	private static final String TAG = "ASTabLayout";
	private static final boolean DEBUG = false;
	
	public static final int TAB_NEXT		= 0;
	public static final int TAB_PREV		= 1;
	
	private Scroller mScroller;
	private Handler mCallbackHandler;
	private Handler mHandler = null;
	private VelocityTracker mVTracker;
	
	/**
	 * Minimum fling speed in pixels per second, matching the 1000 ms unit used when computing
	 * velocity on release.
	 */
	private final int SNAP_VELOCITY = 600;
    private final int SNAP_MAXY_OFFSET = 170; // MAGIC NUMBER
    private final float SNAP_RATE_X_WITH_Y = 2.5f; // MAGIC NUMBER
	
	private final int INVALID_POINTER = -1;
	/**
	 * INVALID_POINTER means no gesture is tracked. While a gesture is tracked, a new ACTION_DOWN
	 * is ignored until up or cancel resets this.
	 */
	private int mActivePointId = INVALID_POINTER;
	
	private float mLastX, mLastY;
	private float mStartX, mStartY;
	private final int mMinXOffset = 10;
	
    public ASTabLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mCallbackHandler = new CallbackHandler();
        
        initScroller(context);
    }
    
    /**
     * Children get every event first, but the value returned upward is this layout's own, so a
     * tracked gesture is reported as consumed whatever the children did.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        return onTouch(ev);
    }
    
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    private void initScroller(Context cxt) {
        mScroller = new Scroller(cxt);
    }

    private boolean onTouch(MotionEvent ev) {
        final int action = ev.getAction();

        // whether this event was handled
        boolean isTouched = false;

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
        	if(mActivePointId == INVALID_POINTER) {
	       		mStartX = mLastX = ev.getX();
	    		mStartY = mLastY = ev.getY();
	    		
	    	    // Remember where the motion event started
	    		mActivePointId = ev.getPointerId(0);

	    		mVTracker = VelocityTracker.obtain();
	    		mVTracker.addMovement(ev);

	    		// handle scroller
	        	if(!mScroller.isFinished()) {
	        		// A new touch stops a running slide and puts the content straight at scroll
	        		// position 0, the slide's end point.
	        		mScroller.abortAnimation();
	        		scrollTo(0, 0);
	        	}

	        	isTouched = true;
        	}
        	
        	break;
        }

        case MotionEvent.ACTION_MOVE: {
        	if(mActivePointId != INVALID_POINTER) {
        		int pointerIndex = ev.findPointerIndex(mActivePointId);
        		if(pointerIndex >= 0) {
        			float x = ev.getX(pointerIndex);
        			float y = ev.getY(pointerIndex);

        			mLastX = x;
        			mLastY = y;

        			if(mVTracker != null) {
        				mVTracker.addMovement(ev);
        			}

        			isTouched = true;
        		}
        	}

            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
        	if (mActivePointId != INVALID_POINTER) {
	            if (mVTracker != null) {
	                mVTracker.addMovement(ev);
	                mVTracker.computeCurrentVelocity(1000);
	                // Velocity of the first pointer only, in pixels per second; positive means
	                // movement to the right.
	                float xVel = mVTracker.getXVelocity(mActivePointId);
                    mVTracker.recycle();
                    mVTracker = null;

                    // Snap rule: horizontal travel must exceed 2.5 times the vertical travel, with
                    // vertical travel under 170 px. For example, 300 px across and 100 px down
                    // gives a rate of 3.0 and qualifies, and so does pure horizontal travel
                    // (yDiff 0). A cancelled gesture never snaps.
                    int xDiff = (int)Math.abs(mLastX - mStartX);
                    int yDiff = (int)Math.abs(mLastY - mStartY);

                    // This default applies when yDiff is 0, where dividing would fail.
                    float rate = Float.MAX_VALUE;
                    if(yDiff > 0) {
                    	rate = (float)xDiff / (float)yDiff;
                    }

                    if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && rate > SNAP_RATE_X_WITH_Y && yDiff < SNAP_MAXY_OFFSET) {
                        // A rightward fling faster than 600 px/s asks for the previous tab, and a
                        // leftward one asks for the next. For example, xVel 800 gives TAB_PREV,
                        // -800 gives TAB_NEXT and 300 gives nothing.
                        if ((int)xVel > SNAP_VELOCITY) {
                        	setTabPrevious();
                        } else if ((int)xVel < -SNAP_VELOCITY) {
                        	setTabNext();
                        }
                    }
	        }

	        mActivePointId = INVALID_POINTER;
	        isTouched = true;
        	} // end-if
            break;
        }
        }

        return isTouched;
    }

    /**
     * Animates scrollX from left back to 0; invalidate starts the frame loop in computeScroll.
     */
    private void invokeScroll(int left) {
    	if(!mScroller.isFinished()) {
    		mScroller.abortAnimation();
    	}

    	mScroller.startScroll(left, 0, -left, 0);

    	invalidate();
    }

    @Override
    public void computeScroll() {
    	// Each frame applies the Scroller's current position and schedules another frame, until
    	// computeScrollOffset reports the animation finished.
    	if (mScroller.computeScrollOffset()) {
    		scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
    		postInvalidate();
    	}
    }

    /**
     * Only notifies mHandler; nothing moves until a message reaches CallbackHandler, and with no
     * handler set the swipe does nothing.
     */
    private void setTabNext() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(TAB_NEXT);
            msg.obj = mCallbackHandler;
            mHandler.sendMessage(msg);
        }
    }

    private void setTabPrevious() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(TAB_PREV);
            msg.obj = mCallbackHandler;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * With arg1 > 0, it jumps the content one width and slides it back. For example, width 720 and
     * scrollX 0 on TAB_NEXT give left -720 and scrollBy(-720, 0), then a slide from -720 to 0.
     * Otherwise it only slides from the current scrollX to 0.
     */
    private final class CallbackHandler extends Handler {
        public void handleMessage(Message msg) {
            int left = 0;
            final int w = getWidth();
            switch(msg.what) {
            case TAB_NEXT:
            {
            	if(msg.arg1 > 0) {
            		left = getScrollX() - w;
            		scrollBy(-w, 0);
                } else {
                    left = getScrollX();
                }
            	invokeScroll(left);
	            break;
            }
            case TAB_PREV:
            {
                if(msg.arg1 > 0) {
                    left = getScrollX() + w;
                    scrollBy(w, 0);
                } else {
                    left = getScrollX();
                }
                invokeScroll(left);
                break;
            }
            default:
            	break;
            }
        }
    };
}
