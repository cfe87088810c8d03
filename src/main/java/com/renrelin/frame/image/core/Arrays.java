/*
 * Array helper whose asList copies the elements into a new ArrayList; a null array gives an empty
 * list.
 */
package com.renrelin.frame.image.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组工具类
 */
public class Arrays {

	private Arrays() {
	}

	/**
	 * 把数组转为列表。与java.util.Arrays.asList不同，返回的是可增删的ArrayList，
	 * 修改它不影响原数组。
	 */
	public static <T> List<T> asList(T... array) {
		List<T> list = new ArrayList<T>();
		if (array != null) {
			for (T t : array) {
				list.add(t);
			}
		}
		return list;
	}
}
