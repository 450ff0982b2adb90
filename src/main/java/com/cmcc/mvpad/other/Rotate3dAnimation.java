/*
 * Animation calls initialize once sizes are known, then calls applyTransformation for each frame
 * with a time from 0 to 1. Each frame builds the whole matrix again from the constructor's fixed
 * values and the one Camera.
 */
package com.cmcc.mvpad.other;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from fromDegrees to toDegrees,
 * while moving it by (offsetX, offsetY). Depth moves away from the viewer up to depthZ when
 * reverse is true, and comes back from depthZ when it is false.
 */
public class Rotate3dAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float offsetX;
	private final float offsetY;
	private final float depthZ;
	private final boolean reverse;
	/**
	 * Created in initialize, so applyTransformation must not run before it.
	 */
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float offsetX,
			float offsetY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		// With depthZ 300 and reverse true, depth goes 0, 150, 300 as time goes 0, 0.5, 1; with
		// reverse false it goes 300, 150, 0.
		float depth = depthZ * (reverse ? interpolatedTime : 1.0f - interpolatedTime);
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's translate and rotate from piling up on the reused
		// Camera.
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Turn about the centre, then move along the offset.
		matrix.preTranslate(-centerX, -centerY);
		// The offset is applied in proportion to time: with offsetX 40, at time 0.5 the view
		// stands 20 pixels right of its start.
		matrix.postTranslate(centerX + offsetX * interpolatedTime, centerY + offsetY * interpolatedTime);
	}
}
