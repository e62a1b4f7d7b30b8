/*
 * Blends two ARGB colours for property animations. Each 8-bit channel is moved linearly from start
 * to end by the fraction, and the four channels are packed back into one Integer.
 */
package ee.syrenor.util;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator
{
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue)
	{
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
	    int startR = (startInt >> 16) & 0xff;
	    int startG = (startInt >> 8) & 0xff;
	    int startB = (startInt >> 0) & 0xff;

	    int endInt = (Integer) endValue;
	    int endA = (endInt >> 24) & 0xff;
	    int endR = (endInt >> 16) & 0xff;
	    int endG = (endInt >> 8) & 0xff;
	    int endB = (endInt >> 0) & 0xff;

	    // For example, red going from 0 to 255 at a fraction of 0.5 gives 0 + (int) 127.5 = 127.
	    return (int) ((startA + (int) (fraction * (endA - startA)))<<24) |
	               (int) ((startR + (int) (fraction * (endR - startR)))<<16) |
	               (int) ((startG + (int) (fraction * (endG - startG)))<<8) |
	               (int) ((startB + (int) (fraction * (endB - startB))));
	}
}
