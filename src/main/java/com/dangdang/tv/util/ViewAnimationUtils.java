/*
 * Starts fade animations on a view: fade-in uses the app's slow fade resource and fade-out the
 * platform's standard one; neither changes the view's visibility.
 */
package com.dangdang.tv.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dangdang.tv.R;

public class ViewAnimationUtils {

	public static void fadeIn(Context context, View view){
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_slow));
	}
	
	public static void fadeOut(Context context, View view){
		view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
	}
	
}
