/*
 * Uniform random ints and in-place shuffles, both drawn from one shared Random.
 */
package com.obdavik.tech.general.utils;

import java.util.Random;

public class RandomService {
	private static Random s_random = new Random();

	/**
	 * Both ends are included.
	 */
	public static int rand(int min, int max) {
		// rand(3, 5): nextInt(3) gives 0..2, so 3..5.
		return min + s_random.nextInt(max - min + 1);
	}

	/**
	 * Shuffles the array in place.
	 */
	public static <T> void shuffle(T[] array) {
		// Fisher–Yates: each slot from the end swaps with a random slot at or before it.
		for(int i = array.length - 1; i > 0; i--) {
			int j = s_random.nextInt(i + 1);
			T t = array[i];
			array[i] = array[j];
			array[j] = t;
		}
	}
}
