/*
 * Holds a timed effect: spawn resets it inactive at a start position, and tick counts life down
 * until it expires.
 */
package com.lornetra.bottleshootreal;

public class Spark {
	float startX, startY, topSpeed, topOffset;
	boolean active;
	int life, id=0, state=0, phase=0, frames=0;

	void tick() {
		life--;
		if(life==0) {
			this.active = false;
			phase = 0;
			topSpeed = topOffset = 0;
			// The index stays within 0 to bottleSprites.length minus one.
			this.id = GameConfig.random.nextInt(GameRenderer.renderer.bottleSprites.length);
		}
	}

	void spawn(float x, float y, int id) {
		this.startX = x;
		this.startY = y;
		this.active = false;
		this.state = 0;
		this.id = id;
		this.life = 0;
		this.frames = 0;
		this.phase = 0;
		topSpeed = 0;
		topOffset = 0;
	}
}
