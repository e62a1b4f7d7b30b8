/*
 * Static helpers that run property animations on views. animateItemToCart copies an item into the
 * activity's CloneView and lays the copy exactly over the item. It then grows the copy, shrinks it
 * and flies it onto the cart button, and hides and clears it at the end. A static field makes sure
 * only one such flight runs at a time. animateStar pops a star image in above an anchor and then
 * drops it. The remaining helpers pair a height or translation change with a fade. Both item and
 * star helpers cast the activity to DetailsActivity and look views up by id.
 */
package ee.syrenor.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.logging.Logger;
import ee.syrenor.R;
import ee.syrenor.activity.DetailsActivity;

public class ViewAnimations
{
	/**
	 * The running cart animation, kept so a new call can cancel it.
	 */
	private static Animator sItemToCartAnimation;
	public static void animateItemToCart(final Activity activity, View item)
	{
		if(item == null) return;

		Logger.forClass(ViewAnimations.class).log("animateItemToCart");

		int maxStatusBarShadow = AppUtil.dpToPx(activity, 10f);

		final View cartButton = activity.findViewById(R.id.menu_shopping_cart);
		if(cartButton == null) return;
		final int vStatusHeight = AppUtil.getStatusBarHeight((DetailsActivity) activity);
		int vActionbarHeight = AppUtil.getActionBarHeight(activity);

		int[] cartLocation = new int[2];
		cartButton.getLocationOnScreen(cartLocation);
		// Screen y minus the status bar height puts both positions in the same coordinates as the
		// clone's top margin.
		cartLocation[1] -= vStatusHeight;

		int[] itemLocation = new int[2];
		item.getLocationOnScreen(itemLocation);
		itemLocation[1] -= vStatusHeight;

		final CloneView clone = (CloneView) activity.findViewById(R.id.clone_detail_item);
		// Cancelling must happen before setSource below. Otherwise the old set's cancel listener
		// would clear the new source.
		if(sItemToCartAnimation != null) sItemToCartAnimation.cancel();
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clone.getLayoutParams();
		// The clone's padding is added so the bitmap area inside the padding is exactly the item's
		// size.
		final int vStartWidth = item.getWidth() + clone.getPaddingLeft() + clone.getPaddingRight();
		final int vStartHeight = item.getHeight() + clone.getPaddingTop() + clone.getPaddingBottom();
		layoutParams.width = vStartWidth;
		layoutParams.height = vStartHeight;
		// Example: an item 200 px wide with 10 px padding on each side starts at 220. It grows to
		// (int) 253.0 = 253 and ends at (int) 20.0 = 20. The end size uses the item size without
		// padding.
		final int vConeGrowth = (int) (vStartWidth * 1.15);
		final int vConeHeight = (int) (vStartHeight * 1.15);
		final int vConeEnd = (int) (item.getWidth() * .1);
		final int vConeEndHeight = (int) (item.getHeight() * .1);

		clone.setAlpha(1);
		clone.setTranslationX(0);
		clone.setTranslationY(0);
		// The margins are shifted back by the padding so the drawn bitmap sits exactly over the
		// item.
		layoutParams.setMargins(itemLocation[0] - clone.getPaddingLeft(), itemLocation[1] - clone.getPaddingTop(), 0, 0);
		clone.setSource(item);
		clone.setVisibility(View.VISIBLE);

		// When the item's top is under the action bar, the clone first slides down by the hidden
		// part plus the shadow margin. For example, with an action bar of 168, an item y of 100
		// and a margin of 30, it slides 98 px.
		int invisibleHeight = 0;
		if(vActionbarHeight > itemLocation[1])
			invisibleHeight = maxStatusBarShadow + (vActionbarHeight - itemLocation[1]);

		Logger.forClass(ViewAnimations.class).log("animateItemToCart - invisibleHeight: " + invisibleHeight);
		ValueAnimator scaleDown1 = ValueAnimator.ofInt(vStartWidth, vConeGrowth);
		scaleDown1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int val = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = clone.getLayoutParams();
				layoutParams.width = val;
				clone.setLayoutParams(layoutParams);
			}
		});
		ValueAnimator scaleDown2 = ValueAnimator.ofInt(vStartHeight, vConeHeight);
		scaleDown2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int val = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = clone.getLayoutParams();
				layoutParams.height = val;
				clone.setLayoutParams(layoutParams);
			}
		});
		ObjectAnimator shiftUpAnimation = ObjectAnimator.ofFloat(clone, "translationY", item.getTranslationY(), invisibleHeight);
		// A duration of 0 when nothing is hidden. In that case this animator is also left out of
		// mainSet.
		shiftUpAnimation.setDuration(invisibleHeight > 0 ? 300 : 0);
		shiftUpAnimation.setInterpolator(new DecelerateInterpolator());
		shiftUpAnimation.addListener(new Animator.AnimatorListener()
		{		
			@Override
			public void onAnimationStart(Animator animation)
			{
				// Moving the clone to child index 1 changes the parent's drawing order during the
				// slide.
				bringToIndex(clone, 1);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		// Targets put the centre of the final shrunk clone on the cart's centre. X is the offset
		// to the cart centre minus half of vConeEnd. Y starts at invisibleHeight, so it continues
		// from where the slide stopped.
		ObjectAnimator translateX1 = ObjectAnimator.ofFloat(clone, "translationX", item.getTranslationX(), (cartLocation[0] - itemLocation[0] + cartButton.getWidth() / 2) - vConeEnd / 2);
		ObjectAnimator translateY1 = ObjectAnimator.ofFloat(clone, "translationY", item.getTranslationY() + invisibleHeight, (cartLocation[1] - itemLocation[1] + cartButton.getHeight() / 2) - vConeEndHeight / 2);
		ValueAnimator scaleDown3 = ValueAnimator.ofInt(vConeGrowth, vConeEnd);
		scaleDown3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int val = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = clone.getLayoutParams();
				layoutParams.width = val;
				clone.setLayoutParams(layoutParams);
			}
		});
		ValueAnimator scaleDown4 = ValueAnimator.ofInt(vConeHeight, vConeEndHeight);
		scaleDown4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int val = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = clone.getLayoutParams();
				layoutParams.height = val;
				clone.setLayoutParams(layoutParams);
			}
		});

		// The 200 ms linear grow to 115% plus the 500 ms accelerating shrink to 10% run one after
		// the other, 700 ms in total. This matches the 700 ms flight, so size and position finish
		// together.
		AnimatorSet mScalingAnimation = new AnimatorSet();
		mScalingAnimation.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				clone.bringToFront();
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		mScalingAnimation.playTogether(scaleDown1, scaleDown2);
		mScalingAnimation.setDuration(200);
		mScalingAnimation.setInterpolator(new LinearInterpolator());
		AnimatorSet mScalingAnimation2 = new AnimatorSet();
		mScalingAnimation2.playTogether(scaleDown3, scaleDown4);
		mScalingAnimation2.setDuration(500);
		mScalingAnimation2.setInterpolator(new AccelerateInterpolator());

		AnimatorSet mScalingFilcker = new AnimatorSet();
		mScalingFilcker.playSequentially(mScalingAnimation, mScalingAnimation2);

		AnimatorSet translateYAnimationSet = new AnimatorSet();
		translateYAnimationSet.playTogether(translateX1, translateY1);
		translateYAnimationSet.setDuration(700);
		translateYAnimationSet.setInterpolator(new AccelerateInterpolator());

		AnimatorSet group = new AnimatorSet();
		group.playTogether(mScalingFilcker, translateYAnimationSet);

		AnimatorSet mainSet = new AnimatorSet();
		// When the slide is needed, the flight starts only after it ends.
		if(invisibleHeight > 0)
			mainSet.playSequentially(shiftUpAnimation, group);
		else
			mainSet.play(group);
		mainSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				clone.setVisibility(View.GONE);
				clone.clearSource();
				if(sItemToCartAnimation == animation) sItemToCartAnimation = null;
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancelled flight also hides the clone and recycles its bitmap.
				clone.setVisibility(View.GONE);
				clone.clearSource();
			}
		});

		// Stored before start so a call made during this run can cancel it.
		sItemToCartAnimation = mainSet;
		mainSet.start();
	}

	/**
	 * Does nothing for a null view, a view without layout params, or equal heights. Each frame
	 * writes the height into the layout params and asks for layout. Shrinking fades the view from
	 * 1 to 0, and growing fades it from 0 to 1. AccelerateInterpolator(4) pushes most of the alpha
	 * change toward the end.
	 */
	public static void animateHeight(final View view, int pxStart, int pxEnd, long duration, Animator.AnimatorListener listener)
	{
		if(view != null && view.getLayoutParams() != null && pxStart != pxEnd)
		{
			ValueAnimator animator = ValueAnimator.ofInt(pxStart, pxEnd);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					int val = (Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = val;
					view.requestLayout();
				}
			});

			animator.setInterpolator(new AccelerateDecelerateInterpolator());

			boolean hiding = pxStart > pxEnd;

			ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", hiding ? 1f : 0f, hiding ? 0f : 1f);
			alphaAnimation.setInterpolator(new AccelerateInterpolator(4));

			AnimatorSet set = new AnimatorSet();
			set.playTogether(animator, alphaAnimation);
			set.setDuration(duration);

			if(listener != null) set.addListener(listener);

			set.start();
		}
	}

	public static void animateTranslationFade(View target, long duration, float targetY, boolean hide, Animator.AnimatorListener listener)
	{
		if(target == null)
			return;

		// getAnimation returns a View Animation from the older framework, so only that kind is
		// cancelled here.
		if(target.getAnimation() != null)
			target.getAnimation().cancel();

		// Translation starts from the current translationY. Alpha starts from the fully shown or
		// fully hidden end.
		ObjectAnimator translateUp = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), targetY);
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(target, "alpha", hide ? 1f : 0f, hide ? 0f : 1f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(translateUp, alphaAnimation);
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);

		if(listener != null)
			set.addListener(listener);

		set.start();
	}

	/**
	 * Moves both views by the same distance at once. For example, with yHidden 100 and yVisible 0,
	 * out goes from 100 to 0 and in goes from 0 to -100.
	 */
	public static void animateCrossTranslation(View out, View in, long duration, float yHidden, float yVisible, Animator.AnimatorListener listener)
	{
		if(out == null || in == null) return;

		ObjectAnimator translateFrom = ObjectAnimator.ofFloat(out, "translationY", yHidden, yVisible);
		ObjectAnimator translateTo = ObjectAnimator.ofFloat(in, "translationY", yVisible, -yHidden);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(translateTo, translateFrom);
		set.setDuration(duration);
		if(listener != null)
			set.addListener(listener);

		set.start();
	}

	public static void animateStar(final Activity activity, View anchor)
	{
		if(anchor == null) return;

		Logger.forClass(ViewAnimations.class).log("animateItemToCart");

		// A 5 dp gap between the anchor's top and the star.
		int maxStatusBarShadow = AppUtil.dpToPx(activity, 5f);
		
		final int vStatusHeight = AppUtil.getStatusBarHeight((DetailsActivity) activity);

		int[] itemLocation = new int[2];
		anchor.getLocationOnScreen(itemLocation);
		itemLocation[1] -= vStatusHeight;

		final ImageView star = (ImageView) activity.findViewById(R.id.image_star_detail_item);
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) star.getLayoutParams();

		star.setAlpha(1);
		star.setScaleX(1);
		star.setScaleY(1);
		star.setTranslationX(0);
		star.setTranslationY(0);
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Centres the star horizontally over the anchor using its last laid-out width. For
		// example, an anchor at x 40 that is 120 wide and a star 30 wide give 40 + 60 - 15 = 85.
		layoutParams.setMargins((int) (itemLocation[0] + anchor.getWidth() / 2d - star.getWidth() / 2d), itemLocation[1] + maxStatusBarShadow, 0, 0);
		star.setLayoutParams(layoutParams);
		star.setVisibility(View.VISIBLE);

		// The star fades and scales in from nothing over 250 ms, then drops over 450 ms.
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(star, "alpha", 0, 1);
		alphaAnimation.setInterpolator(new LinearInterpolator());

		ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(star, "ScaleX", 0, 1);
		ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(star, "ScaleY", 0, 1);
		final AnimatorSet scaleAndAlpha = new AnimatorSet();
		scaleAndAlpha.playTogether(alphaAnimation, scaleXAnimation, scaleYAnimation);
		scaleAndAlpha.setDuration(250);
		scaleAndAlpha.setInterpolator(new LinearInterpolator());

		// The drop distance is the anchor width / 3.5 minus the gap. For example, a width of 120
		// and a gap of 15 give (int) 19.28 = 19.
		ObjectAnimator moveYAnimation = ObjectAnimator.ofFloat(star, "translationY", star.getTranslationY(), (int) (anchor.getWidth() / 3.5 - maxStatusBarShadow));
		moveYAnimation.setDuration(450);
		moveYAnimation.setInterpolator(new AccelerateInterpolator(2));
		
		AnimatorSet starScaleAnimation = new AnimatorSet();
		starScaleAnimation.playSequentially(scaleAndAlpha, moveYAnimation);
		starScaleAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// INVISIBLE keeps the star's place in the layout for reuse on the next call.
				star.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		starScaleAnimation.start();
	}

	/**
	 * Removing and re-adding the view sets its child index, and that index decides the drawing
	 * order within the parent. Does nothing when the view has no parent.
	 */
	private static void bringToIndex(View view, int index)
	{
		ViewGroup parent = (ViewGroup) view.getParent();
		
		if (parent!=null)
		{
			parent.removeView(view);
			parent.addView(view, index);
		}
	}
}
