/*
 * Scrolls the layout's first two child views horizontally in an endless loop. startPlay builds the
 * animations on first use, starts the first child and posts this Runnable, so run starts the
 * second child 10 seconds later, half of a 20-second cycle behind. stopPlay clears both
 * animations, cancels a pending run and hides the second child. The isPlay flag stops startPlay
 * from restarting a loop that is already running.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * 
 * <b>滚动图片View</b> <br/><br/>
 * 限定该view中子view必须有两个
 */
public class ScrollImageView extends RelativeLayout implements Runnable {
	
	
	private View first;
	private View second;
	private TranslateAnimation ta1, ta2;
	private Boolean isPlay = false;

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * 初始化滚动对象
	 */
	private void init() {
		first = getChildAt(0);
		// Moves the child from one own width right of its place to one own width left, so it
		// enters at the right edge and leaves at the left; both children use the same path.
		ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ta1.setInterpolator(new LinearInterpolator());
		ta1.setDuration(20 * 1000);
		ta1.setRepeatCount(Animation.INFINITE);
		ta1.setRepeatMode(Animation.RESTART);

		second = getChildAt(1);
		ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ta2.setInterpolator(new LinearInterpolator());
		ta2.setDuration(20 * 1000);
		ta2.setRepeatCount(Animation.INFINITE);
		ta2.setRepeatMode(Animation.RESTART);
	}
	
	
	/**
	 * 开始展示图片滚动
	 */
	public void startPlay() {
		if (first == null || second == null) {
			init();
		}
		if (!isPlay) {
			this.stopPlay();
			this.startAnimaton();
		}
	}
	
	
	/**
	 * 启动动画效果
	 */
	private void startAnimaton() {
		isPlay = true;
		first.startAnimation(ta1);
		this.postDelayed(this, 10 * 1000);
	}
	
	/**
	 * 停止展示图片滚动
	 */
	public void stopPlay() {
		if (first != null) {
			first.clearAnimation();
		}
		if (second != null) {
			second.clearAnimation();
		}
		this.removeCallbacks(this);
		isPlay = false;
		if (second != null) {
			second.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Scales the first child evenly by 1 + distance / width; a width of 400 and a distance of 100
	 * give 1.25. Does nothing until startPlay has run init.
	 */
	public void setScale(float disatance){
		if(first!=null){
			float alap = (1+disatance/first.getWidth());
			first.setScaleX(alap);
			first.setScaleY(alap);
		}
	}
	
	@Override
	public void run() {
		second.setVisibility(View.VISIBLE);
		second.startAnimation(ta2);
	}

}
