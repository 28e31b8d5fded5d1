package com.zaldefen.scdp.framework.core.weixin.meta.message;

/**
 * Base of all WeChat messages. msgtype is the message type field of the sent JSON, e.g. "text".
 */
public class WeixinMessage {
	private String msgtype;

	public WeixinMessage(String msgType) {
		this.msgtype = msgType;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
}
