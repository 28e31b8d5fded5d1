package com.zaldefen.scdp.framework.core.actionfacade.intf;

import com.zaldefen.scdp.framework.bo.ActionContext;

import java.util.Map;

/**
 * 安全接口认证检查接口
 *
 */
public interface IRequestVerifier {

    /**
     * 安全接口认证入口
     * @param actionContext 当前上下文
     * @param params 客户端请求参数
     * @return 认证结果
     */
    boolean verifyRequest(ActionContext actionContext, Map params);
}
