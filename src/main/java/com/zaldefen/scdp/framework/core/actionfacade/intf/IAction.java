package com.zaldefen.scdp.framework.core.actionfacade.intf;

import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;

import java.util.Map;

/**
 * Action Interface
 */
public interface IAction {

    /**
     * 执行
     *
     * @param paramsMap 参数Map
     * @return 结果Map
     * @throws BizException 业务层异常
     * @throws SysException 系统异常
     */
    Map perform(Map paramsMap) throws BizException, SysException;
}
