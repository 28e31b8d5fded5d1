package com.zaldefen.scdp.framework.core.weixin.meta;

/**
 * The reply of the WeChat server to a sent message. errcode is 0 on success.
 */
public class ResponseResult {
	private Integer errcode;

	public Integer getErrcode() {
		return errcode;
	}

	public void setErrcode(Integer errcode) {
		this.errcode = errcode;
	}
}
