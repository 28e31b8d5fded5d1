/*
 * WeixinMessage subclass that passes its message type upward and adds the touser recipient field.
 */
package com.zaldefen.scdp.framework.core.weixin.meta.message;

public class GongZongMessage extends WeixinMessage {
	private String touser;
	public GongZongMessage(String msgType) {
		super(msgType);
	}

	public String getTouser() {
		return touser;
	}
	public void setTouser(String touser) {
		this.touser = touser;
	}


}
