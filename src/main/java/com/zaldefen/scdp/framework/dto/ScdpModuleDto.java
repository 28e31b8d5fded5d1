package com.zaldefen.scdp.framework.dto;

/**
 * A module (menu entry) the current user may open, as returned by IUserInfo. It carries no fields
 * of its own yet.
 */
public class ScdpModuleDto extends BasePojo {

}
