package com.obdavik.tech.general.utils;

import java.util.ArrayList;
import java.util.List;

public class NumberService {
	/**
	 * Both ends are included: range(1, 11) holds eleven numbers.
	 */
	public static Integer[] range(int from, int to) {
		Integer[] numbers = new Integer[to - from + 1];
		for(int i = 0; i < numbers.length; i++)
			numbers[i] = from + i;
		return numbers;
	}

	/**
	 * A new array without the given value.
	 */
	public static Integer[] removeNumber(Integer[] numbers, int value) {
		List<Integer> kept = new ArrayList<Integer>();
		for(Integer number : numbers) {
			if(number != value)
				kept.add(number);
		}
		return kept.toArray(new Integer[kept.size()]);
	}

	/**
	 * The array may still hold nulls.
	 */
	public static boolean contains(Integer[] numbers, Integer value) {
		for(Integer number : numbers) {
			if(value.equals(number))
				return true;
		}
		return false;
	}
}
