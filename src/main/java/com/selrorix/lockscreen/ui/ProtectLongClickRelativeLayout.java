/*
 * Frame layout that detects its own long press. The press fires 550 ms after ACTION_DOWN unless
 * the finger moves more than 20 pixels, lifts, or a child other than the engine container handles
 * the event. It forwards touches to children itself, topmost first, and always reports the event
 * as consumed.
 */
package com.selrorix.lockscreen.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.wallpaper.ViewIds;

public class ProtectLongClickRelativeLayout extends FrameLayout {

	public ProtectLongClickRelativeLayout(Context context) {
		super(context);
	}

	public ProtectLongClickRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProtectLongClickRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(downPoint == null){
			downPoint = new Point();
		}
		
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(touchListener != null){
				touchListener.onTouch(this, ev);
			}
			// Schedules the long press; the later branches and the child loop remove this callback
			// to cancel it.
			postDelayed(longPressTask, 550);
			this.downPoint.x = (int)ev.getX();
			this.downPoint.y = (int)ev.getY();
			this.cancelled = false;
			this.longClickPerformed = false;
			
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			if(!cancelled){
				Point tmpPoint = new Point((int) ev.getX(), (int)ev.getY());
				// Euclidean distance from the down point. A down at (0,0) and a move to (12,16)
				// gives 20, which is not over the limit, so the press stays pending. A move to
				// (15,16) gives about 21.9 and cancels it.
				double lengthSquared = Math.pow(downPoint.x - tmpPoint.x, 2) + Math.pow(downPoint.y - tmpPoint.y, 2);
				if(Math.sqrt(lengthSquared) > 20){
					this.cancelLongPress();
					this.removeCallbacks(longPressTask);
					this.cancelled = true;
				}
			}
			
		}else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			this.cancelled = true;
			this.removeCallbacks(longPressTask);
		}
		
		// Children are visited from the last added, topmost one down. A consuming child other than
		// engine_container cancels the press and stops delivery. engine_container consuming does
		// neither, so lower children still receive the event.
		for(int i = this.getChildCount() -1 ;i>=0; i--){
			View child = this.getChildAt(i);
			if(child.dispatchTouchEvent(ev)){
				if(child.getId() != ViewIds.engine_container){
					this.removeCallbacks(longPressTask);
					break;
				}
			}
		}
		// Always true, so this layout keeps the gesture even when no child handled it.
		return true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending task on detach stops a long click from firing on a detached view.
		removeCallbacks(longPressTask);
		super.onDetachedFromWindow();
	}

	private Point downPoint;
	private Runnable longPressTask = new Runnable() {
		
		@Override
		public void run() {
			performLongClick();
		}
	};
	
	
	boolean cancelled;
	boolean longClickPerformed;
	@Override
	public boolean performLongClick() {
		// Allows only one long click per gesture; the flag is reset on each ACTION_DOWN.
		if(!this.longClickPerformed){
			this.longClickPerformed = true;
			return super.performLongClick();
		}else{
			return false;
		}
	}
	
	private OnTouchListener touchListener;
	public void setMyOnTouchListener(OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

}
