/*
 * Shows a drawable through an image matrix made of two parts: base centres the picture and fits it
 * to the view, and zoom holds the user's pinch scale and drag offset. Every change recomputes
 * shown as base followed by zoom and passes it to setImageMatrix. A new drawable or a size change
 * recomputes base, and a new drawable or a double tap clears zoom.
 */
package com.android.common.lib.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view and lets the user zoom it with two
 * fingers, move it with one, and reset it with a double tap.
 */
public class PhotoView extends ImageView {
	/**
	 * Upper bound on zoom's own scale; the lower bound is 1, so the picture never shrinks below
	 * its fitted size.
	 */
	private static final float MAX_SCALE = 4f;
	private final Matrix base = new Matrix();
	private final Matrix zoom = new Matrix();
	private final Matrix shown = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float[] v = new float[9];
				zoom.getValues(v);
				// Clamps each step so zoom's scale stays within [1, 4]: at scale 3 a factor of 1.5
				// becomes 4/3, and at scale 1 a factor of 0.8 becomes 1.
				float factor = Math.max(1f / v[Matrix.MSCALE_X],
						Math.min(d.getScaleFactor(), MAX_SCALE / v[Matrix.MSCALE_X]));
				zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the finger's backward movement, so they are negated to move the
				// picture with the finger; the offset has no bound.
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom.reset();
				apply();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call setImageDrawable before this class's fields are
		// assigned, so zoom may still be null here.
		if (zoom != null) {
			zoom.reset();
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Centres the picture and scales it to fit the view. */
	private void fit() {
		Drawable d = getDrawable();
		base.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
					(float) getHeight() / d.getIntrinsicHeight());
			base.postScale(scale, scale);
			base.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
					(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		}
		apply();
	}

	private void apply() {
		shown.set(base);
		shown.postConcat(zoom);
		setImageMatrix(shown);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Drags and taps are passed on only while no pinch is running, so a two-finger gesture
		// does not also pan the picture.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
