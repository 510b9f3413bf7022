/*
 * Moves one particle by its velocity each step, with updateFalling pulling vy down and
 * updateRising pushing it up by 0.002.
 */
package com.lornetra.bottleshootreal;

public class Particle {
	float x, y, vx, vy;
	int kind=0, sway=1;

	void updateFalling() {
		x += vx;
		y += vy;
		vy -= 0.002f;
		
		// Below y 0.25 the particle stops and loses its sway.
		if(y < 0.25f) {
			sway = 0;
			vx = vy = 0;
		}
	}

	void init(float x, float y, float vx, float vy, int kind) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.kind = kind;
		sway = (GameConfig.random.nextBoolean() ? (GameConfig.random.nextInt(10)+5) : -(GameConfig.random.nextInt(10)+5));
	}

	void updateRising() {
		x += vx;
		y += vy;
		vy += 0.002f;
	}
	
}
