/*
 * Builds linear view animations that keep their end state once they finish.
 */
package com.rentatec.navigator_select.util.statistics;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	
	/**
	 * Note the parameter order: the rotation runs from fromDegrees to toDegrees about the view's
	 * centre and lasts 1.5 seconds.
	 */
	public static RotateAnimation createRotation(float toDegrees, float fromDegrees){
		RotateAnimation rotateAnimation2 = new RotateAnimation(fromDegrees, toDegrees, 
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation2.setFillAfter(true);
		rotateAnimation2.setInterpolator(new LinearInterpolator());
		rotateAnimation2.setDuration(1500);
		return rotateAnimation2;
	}
	
	/**
	 * Moves the view only vertically, in units of its own height, from fromY to -0.03 times
	 * scaleFactor over half a second. For example, a scaleFactor of 10 ends at -0.3, which is 30%
	 * of the view's height upward.
	 */
	public static TranslateAnimation createTranslation(float scaleFactor, float fromY){
		TranslateAnimation translateAnimation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,	Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF ,-scaleFactor*0.03f );
		translateAnimation2.setFillAfter(true);
		translateAnimation2.setInterpolator(new LinearInterpolator());
		translateAnimation2.setDuration(500);
		return translateAnimation2;
	}

}
