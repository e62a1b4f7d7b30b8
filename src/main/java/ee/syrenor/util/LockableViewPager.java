/*
 * A ViewPager whose swiping can be switched off. While locked, both touch handlers return false
 * without calling ViewPager, so the pager neither takes over gestures nor scrolls.
 */
package ee.syrenor.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.logging.Logger;

public class LockableViewPager extends ViewPager
{
	private Logger logger;
	
	private boolean locked;

	public LockableViewPager(Context context)
	{
		super(context);
		
		logger = Logger.forInstance(this);
		
		locked = false;
	}

	public LockableViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		logger = Logger.forInstance(this);
		locked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(!locked)
		{
			try
			{
				// An IllegalArgumentException thrown by the superclass is logged and treated as
				// "not intercepted" instead of crashing the touch dispatch.
				return super.onInterceptTouchEvent(event);
			}
			catch(IllegalArgumentException e)
			{
				logger.logError("onInterceptTouchEvent", e);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!locked)
			return super.onTouchEvent(event);
		return false;
	}

	/**
	 * Takes effect from the next touch event.
	 */
	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
}
