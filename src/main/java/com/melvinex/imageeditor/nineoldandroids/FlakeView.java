/*
 * Each time tick moves every flake down and turns it, then redraws. Draw places each flake with
 * one shared matrix. Flakes can be added and removed at any time from the UI thread. Nothing is
 * drawn until a picture is set, and setting one also starts the animation.
 */
package com.melvinex.imageeditor.nineoldandroids;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Copies of one picture falling and turning, animated while resumed. It starts with two flakes.
 */
public class FlakeView extends View {

	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Random random = new Random();
	private final Matrix matrix = new Matrix();
	private final TimeAnimator animator = new TimeAnimator();
	private Bitmap bitmap;

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFlakes(2);
		animator.setTimeListener(new TimeAnimator.TimeListener() {
			@Override
			public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
				// deltaTime is in milliseconds; for example, a 16 ms frame gives 0.016 s, so a
				// flake with speed 0.2 moves 0.0032 view heights.
				float seconds = deltaTime / 1000f;
				for (Flake flake : flakes) {
					flake.y += flake.speed * seconds;
					flake.rotation += flake.rotationSpeed * seconds;
					// a flake that has left the bottom starts again above the top
					if (flake.y > 1.1f) {
						flake.y = -0.1f;
						flake.x = random.nextFloat();
					}
				}
				invalidate();
			}
		});
	}

	public void setImageResource(int resId) {
		bitmap = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
		// Starting the animation here means a caller does not need to call resume after the first
		// picture.
		resume();
	}

	public int getNumFlakes() {
		return flakes.size();
	}

	public void addFlakes(int count) {
		for (int i = 0; i < count; i++) {
			Flake flake = new Flake();
			flake.x = random.nextFloat();
			flake.y = random.nextFloat();
			// The speed is between 0.1 and 0.3 heights a second, so a fall of 1.2 heights takes
			// from 4 to 12 seconds; the turn rate is between -45 and 45 degrees a second.
			flake.speed = 0.1f + 0.2f * random.nextFloat();
			flake.rotation = 360 * random.nextFloat();
			flake.rotationSpeed = 90 * random.nextFloat() - 45;
			flakes.add(flake);
		}
	}

	public void subtractFlakes(int count) {
		// Stops early once the list is empty, so a count larger than the list size is fine.
		for (int i = 0; i < count && !flakes.isEmpty(); i++) {
			flakes.remove(flakes.size() - 1);
		}
	}

	public void pause() {
		// Cancelling stops the time updates, so the flakes freeze where they are until resume.
		animator.cancel();
	}

	public void resume() {
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		for (Flake flake : flakes) {
			// The picture turns about its own centre, then the translation puts that centre at
			// (x·width, y·height); for example, a 100-pixel picture at x 0.5 in a 400-wide view
			// moves by 150.
			matrix.setRotate(flake.rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			matrix.postTranslate(flake.x * getWidth() - bitmap.getWidth() / 2f,
					flake.y * getHeight() - bitmap.getHeight() / 2f);
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	// position as a share of the view's size, speed in view heights and degrees a second
	private static class Flake {
		float x, y, rotation, speed, rotationSpeed;
	}
}
