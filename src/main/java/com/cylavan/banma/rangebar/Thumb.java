package com.cylavan.banma.rangebar;

/**
 * A thumb of the range bar; Bar reads its x position to find the nearest tick.
 */
class Thumb {

	private float mX;

	/**
	 * Package-private, so only the range bar classes read it.
	 */
	float getX() {
		return mX;
	}
}
