/*
 * Weixin error codes kept as string constants, not numbers.
 */
package com.zaldefen.scdp.framework.core.weixin.attribute;

public class WeixinErrorCode
{
	public static final String CODE_0 = "0";
	
	public static final String CODE_40014 = "40014";
}
