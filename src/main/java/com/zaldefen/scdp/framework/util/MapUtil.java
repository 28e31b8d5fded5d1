package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtil {
	public static ILogTracer tracer = LogTracerFactory.getInstance(MapUtil.class);

	/**
	 * Returns true for any Map implementation, including an empty one; null gives false.
	 */
	public static boolean isMap(Object o) {
		if (o == null)
			return false;
		if (o instanceof Map)
			return true;
		else
			return false;
	}

	/**
	 * Map是否为空.
	 */
	public static boolean isEmpty(final Map data) {
		// A null map counts as empty, so callers need no separate null check.
		boolean isEmpty = true;
		if (data != null && data.size() > 0) {
			isEmpty = false;
		}
		return isEmpty;
	}

	public static boolean isNotEmpty(final Map data) {
		return !isEmpty(data);
	}

	public static void printList(Map mapData) {
		String outStr = "";
		if (MapUtil.isEmpty(mapData)) {
			outStr = "Size = 0";
		} else {
			outStr = "Size = " + mapData.size();
			int i = 0;

			Set keySet = mapData.keySet();
			for (Iterator it = keySet.iterator(); it.hasNext();) {
				// Keys are cast to String, so a map with non-String keys throws here. Nothing is
				// logged for an empty map.
				String stringKey = (String) it.next();
				String stringValue = String.valueOf(mapData.get(stringKey));

				i++;
				outStr = outStr + "\n[key" + i + "] = " + stringKey + "  [value] = " + stringValue;
			}

			tracer.info(outStr);
		}
	}

	/**
	 * @Description : 重构map key 将map中Key 转换为小写并且驼峰化
	 * @method : refactorCamelKey
	 * @param : srcMap
	 * @return : java.util.Map
	 **/
	public static Map refactorCamelKey(Map srcMap) {
		// A null or empty map is returned as the same instance, not a new map.
		if(isNotEmpty(srcMap)){
			Map desMap = new HashMap();
			Set keySet = srcMap.keySet();
			for (Iterator it = keySet.iterator(); it.hasNext();) {
				String stringKey = (String) it.next();
				// Keys that lowercase and camel-case to the same form overwrite each other; which
				// value survives depends on HashMap iteration order.
				desMap.put(StringUtil.camelAndRemoveUnderline(stringKey.toLowerCase()),srcMap.get(stringKey));
			}
			return desMap;
		}
		return srcMap;
	}

	public static Object getByKeyPath(Map ctxMap, String keyPath) {
		List retLst = getCtxListByKeyPath(ctxMap, keyPath);
		// A single hit is unwrapped. Otherwise a list comes back, empty when nothing matched. For
		// "a.b", {a:{b:1}} gives 1 and {a:[{b:1},{b:2}]} gives [1,2].
		if(retLst.size() == 1) {
			return retLst.get(0);
		}
		return retLst;
	}

	/**
	 * All values found at keyPath, as a list (the $LV{...} of DynamicJavaCodeHelper's scripts).
	 */
	public static List getCtxListByKeyPath(Map ctxMap, String keyPath) {
		List retLst = new ArrayList();
		List<String> lstKeys = StringUtil.splitAsList(keyPath, ".");
		getValueByKey(ctxMap, lstKeys.get(0), lstKeys, retLst);
		return retLst;
	}

	/**
	 * The first value found at keyPath, or null (the $OV{...} of DynamicJavaCodeHelper's scripts).
	 */
	public static Object getCtxObjByKeyPath(Map ctxMap, String keyPath) {
		List retLst = getCtxListByKeyPath(ctxMap, keyPath);
		return retLst.isEmpty() ? null : retLst.get(0);
	}

	private static void getValueByKey(Object cxtObj, String key, List<String> lstKeys, List retLst) {
		// lstKeys starts at key (each step passes on the keys from the next one), so indexOf gives
		// 0 even when a segment name repeats.
		int curIndex = lstKeys.indexOf(key);
		if (curIndex == lstKeys.size() - 1) {
			// 最后一个key，返回 key for valuemap
			if (cxtObj instanceof Map) {
				retLst.add(((Map) cxtObj).get(key));
			} else if (cxtObj instanceof List) {
				List lstObject = (List) cxtObj;
				Iterator iterator = lstObject.iterator();
				while (iterator.hasNext()) {
					// Non-map elements are skipped, as on earlier segments.
					Object obj = iterator.next();
					if (obj instanceof Map) {
						retLst.add(((Map) obj).get(key));
					}
				}
			}
			return;
		}

		if (cxtObj instanceof Map) {
			Object currObj = ((Map) cxtObj).get(key);
			String nextKey = lstKeys.get(curIndex + 1);
			getValueByKey(currObj, nextKey, lstKeys.subList(curIndex + 1, lstKeys.size()), retLst);
		} else if(cxtObj instanceof List) {
			List lstObject = (List) cxtObj;
			Iterator iterator = lstObject.iterator();
			while (iterator.hasNext()) {
				Object obj= iterator.next();
				if (obj instanceof Map) {
					getValueByKey(obj, key, lstKeys, retLst);
				}
			}
		}
	}


}
