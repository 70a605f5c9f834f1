/*
 * Stand-in for the iFlytek MSC SDK internal class com.iflytek.cloud.b.e.b (random helper),
 * with only the call that com.iflytek.cloud.a.AdConfig makes.
 */
package com.iflytek.cloud.b.e;

import java.util.Random;

public class b {
	private static final Random RANDOM = new Random();

	/**
	 * A random int from lo (inclusive) to hi (exclusive).
	 */
	public static int a(int lo, int hi) {
		return lo + RANDOM.nextInt(hi - lo);
	}
}
