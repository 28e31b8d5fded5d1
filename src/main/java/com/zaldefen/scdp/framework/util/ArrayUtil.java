/*
 * Static helpers for object arrays that treat a null array like an empty one: emptiness checks,
 * list conversion, membership search and logging of the contents.
 */
package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 数组工具类.
 */
public class ArrayUtil {
	private static ILogTracer tracer = LogTracerFactory.getInstance(ArrayUtil.class);

	/**
	 * 判断一个数组对象是否为空
	 * 
	 * @return boolean 返回布尔值，当data为空返回true；反之返回false
	 */
	public static boolean isEmpty(Object[] data) {
		boolean isEmpty = true;
		// A null array and a zero-length array both count as empty.
		if (data != null && data.length > 0) {
			isEmpty = false;
		}

		return isEmpty;

	}

	/**
	 * 判断一个数组对象是否为空
	 * 
	 * @return boolean 返回布尔值，当data为空返回false；反之返回true
	 */
	public static boolean isNotEmpty(Object[] data) {
		return !isEmpty(data);
	}

	/**
	 * 将数组转换为list对象
	 * 
	 * @param arr 数组
	 * @return 数组为空时返回空list
	 */
	public static List asList(Object[] arr) {
		if (isEmpty(arr)) {
			return new ArrayList();
		}
		// Arrays.asList gives a fixed-size view backed by arr, so set calls write through to the
		// array and add throws. The empty branch instead returns a new, growable ArrayList.
		return Arrays.asList(arr);
	}

	/**
	 * 在数组中查找某一值
	 * 
	 * @param arr
	 * @param item
	 * @return 如果该数组中包含要查找的值，则返回true
	 */
	public static boolean contains(Object[] arr, Object item) {
		if (isEmpty(arr)) {
			return false;
		}

		for (int i = 0; i < arr.length; i++) {
			// Objects.equals lets a null item match a null element.
			if (Objects.equals(arr[i], item)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 将数组中的元素按照 [item0] = object0;[item1] = object1...格式输出到日志
	 */
	public static void printList(Object[] arrData) {
		String retStr = "";
		if (isEmpty(arrData)) {
			retStr = "Size = 0";
		} else {
			retStr = "Size = " + arrData.length;
			for (int i = 0; i < arrData.length; i++) {
				// Items are numbered from 0 and joined with "\n\r"; for example {"a", null} logs
				// "Size = 2\n\r[item0] = a\n\r[item1] = null".
				retStr += "\n\r" + "[item" + i + "] = " + arrData[i];
			}
		}

		tracer.info(retStr);
	}
}
