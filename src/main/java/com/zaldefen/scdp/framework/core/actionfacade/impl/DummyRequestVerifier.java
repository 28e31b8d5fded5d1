/*
 * A package-private IRequestVerifier whose verifyRequest returns true for every request. When it
 * is used, performAction's success flag is true, so loginTimeout is always set.
 */
package com.zaldefen.scdp.framework.core.actionfacade.impl;

import com.zaldefen.scdp.framework.bo.ActionContext;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IRequestVerifier;

import java.util.Map;

/**
 * Request verifier that accepts every request.
 *
 */
class DummyRequestVerifier implements IRequestVerifier {
    @Override
    public boolean verifyRequest(ActionContext ctx, Map postMap) {
        return true;
    }
}
