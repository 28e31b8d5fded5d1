/*
 * Static helpers for lists: null-safe emptiness checks, conversion to arrays, console printing,
 * camel-case re-keying of list-of-map rows, splitting into fixed-size chunks and sorting maps by
 * date keys. A null list counts as empty everywhere, and asArray and asStrArray return empty
 * arrays for null. sortMapInListByValues calls compareDate once for each key until one key decides
 * the order.
 */
package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * LIST类型数据工具类.
 */
public class ListUtil {
	private static ILogTracer tracer = LogTracerFactory.getInstance(ListUtil.class);

	/**
	 * 判断对象是否是List
	 *
	 * @param data 需要判断的对象
	 * @return 当data是List的时候，返回true；反之返回false
	 */
	public static boolean isList(Object data) {
		// instanceof is already false for null, so the null check does not change the result.
		return data != null && data instanceof List;
	}

	/**
	 * 判断一个List对象是否为空
	 *
	 * @param data 需要判断的对象
	 * @return 当data为空返回true；反之返回false
	 */
	public static boolean isEmpty(List data) {
		boolean isEmpty = true;
		if (data != null && data.size() > 0) {
			isEmpty = false;
		}

		return isEmpty;
	}

	/**
	 * 判断一个List对象是否不为空
	 *
	 * @param data 需要判断的对象
	 * @return 当data为空返回false；反之返回true
	 */
	public static boolean isNotEmpty(List data) {
		return !isEmpty(data);
	}

	/**
	 * 将Collection 转换为Object数组
	 *
	 * @param co 数据源
	 * @return arr目标数据
	 */
	public static Object[] asArray(Collection co) {

		if (co == null) {
			return new Object[0];
		}
		// For a null collection asArray returns an empty array; otherwise toArray returns a new
		// Object[] in iteration order.
		return co.toArray();
	}

	/**
	 * 将字符串Collection 转换为字符串数组
	 *
	 * @param co 数据源
	 * @return arr目标数据
	 */
	public static String[] asStrArray(Collection<String> co) {
		if (co == null) {
			return new String[0];
		}
		// The array is sized to co.size(), and elements are copied in iteration order; null
		// elements stay null.
		String[] objArr = new String[co.size()];
		int i = 0;
		for (String aCo : co) {
			objArr[i] = aCo;
			i++;
		}
		return objArr;
	}


	/**
	 * 将List对象中的元素按照 [item1]=object1;[item2]=object2;[item3]=object3...格式打印到控制台
	 *
	 * @param lstData List类型数据
	 */

	public static void printList(List lstData) {
		if (isEmpty(lstData)) {
			System.out.println("Size = 0");
		} else {
			System.out.println("Size = " + lstData.size());
			int i = 0;
			for (Object objValue : lstData) {
				// Unlike ArrayUtil.printList, items are numbered from 1 and printed to standard
				// output rather than the log.
				System.out.println("[item" + ++i + "] = " + objValue);
			}
		}
	}

	/**
	 * 功能说明：将List中每个Map的键重构为驼峰格式
	 *
	 * @param srcList 需要转换List
	 * @return 转换后的List
	 */
	public static List refactorCamelKey(List srcList) {
		// A null or empty list is returned as the same reference. Otherwise every element must be
		// a Map and goes through MapUtil.refactorCamelKey into a new list.
		if (isNotEmpty(srcList)) {
			List desList = new ArrayList();
			for (Object aSrcList : srcList) {
				Map next = (Map) aSrcList;
				desList.add(MapUtil.refactorCamelKey(next));
			}
			return desList;
		} else {
			return srcList;
		}

	}


	/**
	 * 将通用List根据长度到拆分并返回新的list
	 *
	 * @param list 数据
	 * @param L    拆分后平均长度
	 * @param <T>  list 对象
	 * @return 返回拆分的新的list
	 */
	public static <T> List<List<T>> splitAsList(List<T> list, int L) {
		List<List<T>> parts = new ArrayList<>();
		final int N = list.size();
		for (int i = 0; i < N; i += L) {
			// L must be greater than zero. For example, 5 elements with L=2 give [0,1], [2,3],
			// [4]. Each chunk is copied, so later changes to the source list do not reach it.
			parts.add(new ArrayList<T>(list.subList(i, Math.min(N, i + L))));
		}
		return parts;
	}


	/**
	 * 对list中任意多个元素的值进行排序：先后次序由keys指定
	 *
	 * @param lstData 源数据
	 * @param lstKeys 需要排序的字段
	 * @param type    排序字段类型
	 */
	public static void sortMapInListByValues(List<Map<String, Date>> lstData,
											 final List lstKeys, final String type) {
		// Sorts lstData in place. Only type "DATE" compares values; any other type leaves every
		// comparison at 0, and the stable sort keeps the original order.
		Collections.sort(lstData, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				int retVal = 0;

				Map map1 = (Map) obj1;
				Map map2 = (Map) obj2;

				if (ListUtil.isNotEmpty(lstKeys)) {
					for (Object lstKey : lstKeys) {
						String key = (String) lstKey;
						if ("DATE".equals(type)) {
							retVal = compareDate(map1, map2, key);
						}
						// The first key whose values differ decides the order, and later keys only
						// break ties.
						if (retVal != 0) {
							break;
						}
					}
				}

				return retVal;
			}
		});
	}

	private static int compareDate(Map map1, Map map2, String key) {
		int retVal = 0;

		Date date1 = (Date) map1.get(key);
		Date date2 = (Date) map2.get(key);
		// Dates sort in ascending order, with null dates after non-null ones; two nulls compare as
		// equal.
		if (date1 == null && date2 != null) {
			retVal = 1;
		} else if (date1 != null && date2 == null) {
			retVal = -1;
		} else if (date1 != null && date2 != null) {
			if (date1.getTime() > date2.getTime()) {
				retVal = 1;
			} else if (date1.getTime() == date2.getTime()) {
				retVal = 0;
			} else {
				retVal = -1;
			}
		} else if (date1 == null && date2 == null) {
			retVal = 0;
		}
		return retVal;
	}

}
