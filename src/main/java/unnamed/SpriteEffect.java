package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animated effect drawn from a vertical strip of frames in an
 * {@link Image}. It can follow a target object, loop for a limited
 * lifetime, or play once and then mark itself removed.
 */
public final class SpriteEffect extends Scene {
	public SpriteEffect() {
	}

	public SpriteEffect(GameObject target, Image effectSprite, int effectFrameCount,
	                    byte lifetime) {
		anchorTarget = target;
		effectImage = effectSprite;
		frameCount = (byte) effectFrameCount;
		// frameSize is the image height divided by the frame count, stored as a byte. A frame
		// count of 0 throws ArithmeticException.
		frameSize = (byte) (ScaledGraphics.getImageHeight(effectSprite) / effectFrameCount);
		moveSpeed = 50;
		this.lifetime = lifetime;
		frameInterval = 1;
	}

	public SpriteEffect(GameObject target, Image effectSprite,
	                    int unused, int unused2) {
		anchorTarget = target;
		effectImage = effectSprite;
		frameCount = 5;
		frameSize = (byte) (ScaledGraphics.getImageHeight(effectSprite) / 5);
		frameInterval = 2;
		moveSpeed = 50;
	}

	public SpriteEffect(int px, int py, Image effectSprite,
	                    int effectFrameCount, int unused, int interval) {
		posX = px;
		posY = py;
		effectImage = effectSprite;
		frameCount = (byte) effectFrameCount;
		frameSize = (byte) (ScaledGraphics.getImageHeight(effectSprite) / effectFrameCount);
		moveAngle = -1;
		frameInterval = interval;
		moveSpeed = 50;
	}

	public SpriteEffect(int px, int py, Image effectSprite,
	                    int frameCount, int unused, int interval, int transform) {
		posX = px;
		posY = py;
		effectImage = effectSprite;
		this.frameCount = (byte) frameCount;
		// A null image is accepted here. frameSize then stays 0 and paint() draws nothing.
		if (effectSprite != null) {
			frameSize = (byte) (ScaledGraphics.getImageHeight(effectSprite) / frameCount);
		}
		moveAngle = -1;
		frameInterval = interval;
		moveSpeed = 50;
		this.transform = (byte) transform;
	}

	private GameObject anchorTarget;
	private int posX;
	private int posY;

	// Lifetime in advance() calls; -1 means the animation plays once
	public byte lifetime = -1;

	// Animation
	public byte animIndex;
	private byte animDelay;
	private byte frameCount;
	private byte frameSize;
	private int frameInterval;
	public byte frameDelay = 0;

	// Visual attributes
	private byte transform;
	private Image effectImage;
	private byte moveSpeed;
	private int moveAngle = -1;

	public static byte frameDelayCounter = 1;

	/**
	 * Draws the current frame at the effect's position, unless the effect
	 * is removed, out of view or has no image.
	 *
	 * @param gfx the scaled graphics context to draw into.
	 */
	public final void paint(ScaledGraphics gfx) {

		if ((!removed) && (main.GameCanvas.isInsideView(posX, posY))
				&& (effectImage != null)) {
			// Each frame spans frameInterval index steps. With interval 2, indices 0 and 1 both
			// show frame 0.
			gfx.drawRegion(effectImage, 0, frameSize
							* (animIndex / frameInterval),
					ScaledGraphics.getImageWidth(effectImage), frameSize, transform,
					posX, posY, 3);
		}
	}

	/**
	 * Counts a positive lifetime down and marks the effect removed when it
	 * reaches zero.
	 */
	public final void advance() {
		if (lifetime > 0) {
			lifetime = (byte) (lifetime - 1);
			if (lifetime == 0) {
				removed = true;
			}
		}
	}

	public final void update() {
		if (removed) {
			return;
		}

		// With a lifetime set, the animation loops by wrapping animIndex at frameCount. Removal
		// then comes only from advance().
		if (lifetime != -1) {
			if (anchorTarget != null) {
				posX = anchorTarget.x;
				posY = anchorTarget.y
						- anchorTarget.height - frameSize / 2 - 2;
			}
			animDelay = (byte) (animDelay + 1);
			// frameDelay defaults to 0, so the index advances on every call.
			if (animDelay >= frameDelay) {
				animDelay = 0;
				animIndex = (byte) (animIndex + 1);
			}
			if (animIndex >= frameCount) {
				animIndex = 0;
			}

		} else {
			if (anchorTarget != null) {
				posX = anchorTarget.x;
				posY = anchorTarget.y - anchorTarget.height / 2;
			}

			// A one-shot effect runs frameCount * frameInterval steps and then removes itself. For
			// example, 5 frames at interval 2 take 10 steps.
			if (animIndex < frameCount * frameInterval) {
				animDelay = (byte) (animDelay + 1);
				if (animDelay >= frameDelay) {
					animIndex = (byte) (animIndex + 1);
					animDelay = 0;
				}

				if (animIndex >= frameCount * frameInterval) {
					removed = true;
				}
			}

		}

		// moveAngle serves as the direction angle and moveSpeed / 10 as the speed. The speed
		// drops by 5 each call, so the motion slows and then reverses once the speed is negative.
		if (moveAngle != -1) {
			int vx = -(moveSpeed / 10)
					* Geometry.cos(moveAngle) >> 10;
			int vy = -(moveSpeed / 10)
					* Geometry.sin(moveAngle) >> 10;
			posX += vx;
			posY += vy;
			moveSpeed -= 5;
		}
	}
}
