/*
 * Offers one static method whose empty body has no effect.
 */
package com.fennolor.art.studio.frames;

public class FrameHelper {

	public static void doNothing() {
	}

}
