/*
 * Moves a stone each update by its velocity, then lowers velocityY by GRAVITY, so the first step
 * uses the launch velocity unchanged; launch resets every field so one object is reused for many
 * throws.
 */
package com.lornetra.bottleshootreal;

/**
 * A thrown stone. It flies from where it is launched, falls, and shrinks as it goes away from the
 * player; it is gone once it has shrunk to nothing.
 */
public class Bullet {
	static final float GRAVITY = 0.004f;
	float x, y, scale, velocityX, velocityY, scaleSpeed;
	boolean hit;

	void launch(float x, float y, float scale, float velocityX, float velocityY, float scaleSpeed) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.scaleSpeed = scaleSpeed;
		hit = false;
	}

	void update() {
		x += velocityX;
		y += velocityY;
		scale += scaleSpeed;
		velocityY -= GRAVITY;
		// Shrunk to nothing, the stone is parked at y -2, below the screen's -1 to 1 span.
		if (scale <= 0) {
			y = -2;
		}
	}

	/** Still going towards the bottles: not used up by a hit, not sent back, not yet gone. */
	boolean isFlying() {
		return !hit && scaleSpeed < 0 && scale > 0;
	}
}
