/*
 * Request-bound bean holding the action name, the raw JSON postData, paging values and a sort
 * string. getPostMap turns these into the input map for an action.
 */
package com.zaldefen.scdp.framework.core.actionfacade.event;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EventBody {
	private static ILogTracer tracer = LogTracerFactory.getInstance(EventBody.class);
	private String actionName;
	private String postData;
	private Integer start;
	private Integer limit;
	private String sort;
	private Map postMap;
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Map getPostMap() {
		// A new map is built on every call, and postData must deserialize to a JSON object for the
		// casts and puts to work.
		Map inMap = (Map) JsonUtil.deserialize(this.postData);
		// start and limit are stored even when null.
		inMap.put("start", start);
		inMap.put("limit", limit);
		// Example: action "a" with postData {"x":1,"signature":"ab12"} becomes "a\n" plus
		// {"x":1,}, and the last comma is then replaced to give {"x":1}. Only lowercase letters
		// and digits match as a signature value.
		inMap.put("requestDataJson", actionName + "\n"
				+ StringUtil.replaceLast(postData.replaceAll("\"signature\":\"[a-z0-9]+\"",
						""), ",", ""));
		// The sort JSON array is parsed into a list of maps only when sort is non-empty.
		if (StringUtil.isNotEmpty(sort)) {
			List sortList = (ArrayList<Map<String, String>>) JsonUtil
					.deserialize(this.sort);
					inMap.put("sortList", sortList);
		}
		return inMap;
	}

	public void setPostMap(Map postMap) {
		this.postMap = postMap;
	}
}
