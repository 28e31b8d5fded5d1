package com.zaldefen.scdp.framework.core.actionfacade.impl;

import com.zaldefen.scdp.framework.bo.ActionContext;
import com.zaldefen.scdp.framework.core.actionfacade.ActionThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.MessageThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.event.EventBody;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IActionDataFilter;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IRequestVerifier;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.helper.ActionLogHelper;
import com.zaldefen.scdp.framework.helper.CacheHelper;
import com.zaldefen.scdp.framework.helper.MessageHelper;
import com.zaldefen.scdp.framework.helper.SessionFactoryHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * The controller used to dispatch all incoming client requests, call to an action class, 
 * and return the results back to the client.   
 * 
 */
@Scope("singleton") 
@Controller
@RequestMapping("/controller")
public class DispatcherController {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(DispatcherController.class);

	/**
	 * The response content types of JSON would be generated: Two options
	 * 1 application/json;charset=utf-8
	 * 2 text/plain;charset=utf-8
	 */
	private final String[] responseTypes = { "application/json;charset=utf-8", "text/plain;charset=utf-8" };

	/**
	 * A request verifier for checking validity of request data, injected by Spring.
	 */
	@Autowired
	private IRequestVerifier rv;

	/**
	 * The data filter injected by Spring. It loads record filters for an action
	 * and filters the fields returned to the client side.
	 */
	@Autowired
	private IActionDataFilter dataFilter;

	/**
	 * Special methods used to handle JSON request data
	 * 
	 * @param request
	 *            The HttpServletRequest object to be retrieved.
	 * @param response
	 *            The HttpServletResponse object to be retrieved.
	 *            Its content type is text/plain for IE browsers or an unknown
	 *            user agent, application/json otherwise.
	 * @throws BizException , SysException
	 * @return returnPage
	 */
	@RequestMapping("/json.action")
	public String executeJsonAction(EventBody eventBody,
			HttpServletRequest request, HttpServletResponse response)
			throws BizException, SysException {
		response.setCharacterEncoding("utf-8");
		response.setContentType(getContentType(request));

		String actionName = eventBody.getActionName();

		if (StringUtil.isEmpty(actionName))
			return null;

		Map map = eventBody.getPostMap();
		map.put("http_request", request);
		map.put("http_response", response);
		
		performAction(map, actionName, request, response);

		return null;
	}


	/**
	 * Special methods used to handle Page request
	 * 
	 * @param actionPath
	 *            request path.
	 * @param request
	 *            The HttpServletRequest object to be retrieved.
	 * @param response
	 *            The HttpServletResponse object to be retrieved.
	 * @throws BizException , SysException
	 * @return returnedPage
	 */
	@RequestMapping("/jsp/{path}")
	public ModelAndView executePageAction(
			@PathVariable("path") String actionPath,
			HttpServletRequest request, HttpServletResponse response)
			throws BizException, SysException {

		Map map = request.getParameterMap();
		
		String[] arrPostData = ((String[]) map.get("postData"));
		String[] userId = ((String[]) map.get("userId"));
		String[] userLocaleId = ((String[]) map.get("userLocaleId"));
		String[] timestamp = ((String[]) map.get("timestamp"));
		String[] network = ((String[]) map.get("network"));
		String[] actionName = ((String[]) map.get("actionName"));
		String[] signature = ((String[]) map.get("signature"));
		
		String postData = arrPostData[0];
		
		Map inMap = (Map) JsonUtil.deserialize(postData);
		
		inMap.put("userId", userId[0]);
		inMap.put("userLocaleId", userLocaleId[0]);
		inMap.put("network", network[0]);
		inMap.put("actionName", actionName[0]);
		inMap.put("signature", signature[0]);
		inMap.put("timestamp", Long.parseLong(timestamp[0]));
		inMap.put("requestDataJson", actionName[0] + "\n"
				+ StringUtil.replaceLast(postData.replaceAll("\"signature\":\"[a-z0-9]+\"",
						""), ",", ""));
		
		Map outMap = performAction(inMap, actionPath, request, response);

		return outMap == null? null: (ModelAndView)outMap.get("modelAndView");
	}

	/**
	 * 
	 * @param map               received from browser POST/GET
	 * @param actionName        action 
	 * @param request
	 *            The HttpServletRequest object to be retrieved.
	 * @param response
	 *            The HttpServletResponse object to be retrieved.
	 * @return outMap, a map wraps return values from an action class. If it is
	 * null, it indicates only a JSON content has been output already in this call. 
	 * @throws BizException, SysException
	 */
	private Map performAction(Map map, String actionName,
			HttpServletRequest request, 
			HttpServletResponse response)
			throws BizException, SysException {
		Map outMap = new HashMap();
		MessageThreadLocal.clearMessage();
		String userLocaleId = StringUtil.replaceNull(map.get("userLocaleId"),
				UserHelper.getUserLocale().toString());
		List lstLocale = StringUtil.splitAsList(userLocaleId, "_");
		Locale userLocale = new Locale((String) lstLocale.get(0),
				(String) lstLocale.get(1));
		Long requestTime = map.containsKey("timestamp") ? (Long) map
				.get("timestamp") : System.currentTimeMillis();
		Long actionStartTime = System.currentTimeMillis();
		String menuCode = (String) map.get("menuCode");

		ActionContext actionCtx = new ActionContext(actionName, menuCode,
				actionStartTime);
		try {
			IAction action = (IAction) BeanFactory.getBean(actionName);
			if(action!=null){
				ActionThreadLocal.getInstance().set(actionCtx);
				boolean success = this.rv.verifyRequest(actionCtx, map);
	
				SessionFactoryHelper.setSessionFactoryByClass(action.toString());
				dataFilter.loadRecordFilters(actionName);
				outMap = action.perform(map);
				if (outMap == null) {
					outMap = new HashMap();
				}
				outMap = dataFilter.filterFields(actionName, outMap);
	
				Long actionTimes = System.currentTimeMillis() - actionStartTime;
				if (success) {
					outMap.put("loginTimeout",
							(requestTime + actionTimes + SysconfigHelper
									.getOnlineTimeoutThreshold() * 60L * 1000L));// Set new Time out time
				}
				// Log user access
				ActionLogHelper.logAction(actionCtx, map, actionTimes);
				// get client side message
				String message = MessageThreadLocal.getMessage();
				if (StringUtil.isNotEmpty(message)) {
					outMap.put("message", message);
				}
				outMap.put("success", true);
			}
			// JSON response: write the result directly.
			if (Arrays.asList(responseTypes).contains(response.getContentType())) {
				PrintWriter out = response.getWriter();
				// write json string.
				out.write(JsonUtil.serialize(outMap));
				out.close();
				return null;
			}
			// Otherwise return outMap to the caller.
			return outMap;
		} catch (BizException be) {
			String msg = MessageHelper.getMessage(be.getExceptionKey(),
					be.getContextMap(), userLocale);
			tracer.warn(msg, be);
			be.setExceptionMsg(msg);
			request.setAttribute("actionMessages", be);
			throw be;
		} catch (SysException ae) {
			String errorCode = actionCtx.getActionID();
			String msg = MessageHelper.getSysExceptionMsg(ae, userLocale);
			tracer.error(msg + "(Error Code:" + errorCode + ")", ae);
			ae.setExceptionMsg(msg);
			ae.setStackMsg(errorCode);
			request.setAttribute("actionMessages", ae);
			throw ae;
		} catch (Throwable t) {
			// catch runtime exception 
			String errorCode = actionCtx.getActionID();
			SysException te = new SysException(t);
			String msg = MessageHelper.getMessage("RUNTIME_ERROR",
					te.getContextMap(), userLocale);
			tracer.error(msg + "(Error Code:" + errorCode + ")", te);
			te.setExceptionMsg(msg);
			te.setStackMsg(errorCode);
			request.setAttribute("actionMessages", te);
			throw te;
		} 

	}

	/**
	 * Defines a method for handling SysException (System error event)
	 * @param e SysException
	 * @param request The HttpServletRequest object to be retrieved.
	 * @return returnPage
	 */
	@ExceptionHandler({ SysException.class })
	public String exception(SysException e, HttpServletRequest request, HttpServletResponse response) {
		
		if (!Arrays.asList(responseTypes).contains(response.getContentType())) {
			response.reset();
			response.setCharacterEncoding("utf-8");
			response.setContentType(getContentType(request));
		}
		// thrown before performAction, e.g. a postData that is not JSON
		if (request.getAttribute("actionMessages") == null) {
			e.setExceptionMsg(MessageHelper.getSysExceptionMsg(e, UserHelper.getUserLocale()));
			request.setAttribute("actionMessages", e);
		}

		return "/framework/jsp/sysexception";
	}

	/**
	 * Defines a method for handling BizException (Business Exception event)
	 * @param e BizException
	 * @param request The HttpServletRequest object to be retrieved.
	 * @return returnPage
	 */
	@ExceptionHandler({ BizException.class })
	public String exception(BizException e, HttpServletRequest request, HttpServletResponse response) {
		
		if (!Arrays.asList(responseTypes).contains(response.getContentType())) {
			response.reset();
			response.setCharacterEncoding("utf-8");
			response.setContentType(getContentType(request));
		}
		
		return "/framework/jsp/bizexception";
	}
	
	/**
	 * Get content type
	 * Based on User Agent information this will return the content type. 
	 * If the browser is known and not of the IE group, return
	 * "application/json", else return "text/plain".
	 * 
	 * @param request
	 *            The HttpServletRequest object to be retrieved.
	 * @return Content type as String
	 */
	private String getContentType(HttpServletRequest request) {
		UserAgent agent = (UserAgent) CacheHelper.getValue("CACHE_USER_AGENT",
				request.getHeader("User-Agent"), true).getCacheResult();
		return (agent != null)
				&& (agent.getBrowser() != null)
				&& !Browser.IE.equals(agent.getBrowser().getGroup()) ? "application/json"
				: "text/plain";
	}

	/**
	 * Handles page loading requests. If no action bean exists for the action
	 * name, the action name is used as the view name, for a page under /modules.
	 */
	@RequestMapping("/loadpage.action")
	public ModelAndView executePageAction(
			EventBody eventBody,
			HttpServletRequest request, 
			HttpServletResponse response)
			throws BizException, SysException {
		Map map = eventBody.getPostMap();
		MessageThreadLocal.clearMessage();
		String userLocaleId = StringUtil.replaceNull(map.get("userLocaleId"),
				UserHelper.getUserLocale().toString());
		List lstLocale = StringUtil.splitAsList(userLocaleId, "_");
		Locale userLocale = new Locale((String) lstLocale.get(0),
				(String) lstLocale.get(1));
		String actionName = eventBody.getActionName();
		Long requestTime = map.containsKey("timestamp") ? (Long) map
				.get("timestamp") : System.currentTimeMillis();
		Long actionStartTime = System.currentTimeMillis();
		Long actionTimes = -1L;
		String menuCode = (String) map.get("menuCode");

		ActionContext actionCtx = new ActionContext(actionName, menuCode,
				actionStartTime);
		ActionThreadLocal.getInstance().set(actionCtx);
		try {
			IAction action = (IAction) BeanFactory.getBean(actionName);
			if (action == null)
				return null;
			this.rv.verifyRequest(actionCtx, map);
			Map outMap = action.perform(map);
			actionTimes = System.currentTimeMillis() - actionStartTime;

			return (ModelAndView)outMap.get("modelAndView");

		} catch (NoSuchBeanDefinitionException exception) {
			if (!Paths.get(actionName).normalize().startsWith("/modules")) {
				throw new SysException(exception);
			}
			ModelAndView mav = new ModelAndView(actionName);
			actionTimes = System.currentTimeMillis() - actionStartTime;
			return mav;
		} catch (BizException be) {
			String msg = MessageHelper.getMessage(be.getExceptionKey(),
					be.getContextMap(), userLocale);
			tracer.warn(msg, be);
			be.setExceptionMsg(msg);
			request.setAttribute("actionMessages", be);
			throw be;
		} catch (SysException ae) {
			String msg = MessageHelper.getSysExceptionMsg(ae, userLocale);
			tracer.error(msg, ae);
			ae.setExceptionMsg(msg);
			request.setAttribute("actionMessages", ae);
			throw ae;
		} catch (Throwable t) {
			SysException te = new SysException(t);
			String msg = MessageHelper.getMessage("RUNTIME_ERROR",
					te.getContextMap(), userLocale);
			tracer.error(msg, te);
			te.setExceptionMsg(msg);
			request.setAttribute("actionMessages", te);
			throw te;
		} finally {
			
			ActionLogHelper.logMenuAction(actionCtx, map, actionTimes);
		}
	}

}
