package com.zaldefen.scdp.framework.core.actionfacade.impl;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IActionDataFilter;

/**
 * DummyActionDataFilter is a default implementation of IActionDataFilter.
 * 
 * @see com.zaldefen.scdp.framework.core.actionfacade.intf.IActionDataFilter
 *
 */
public class DummyActionDataFilter implements IActionDataFilter {

}
