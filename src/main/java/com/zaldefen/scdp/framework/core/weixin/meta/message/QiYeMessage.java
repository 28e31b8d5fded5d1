package com.zaldefen.scdp.framework.core.weixin.meta.message;

/**
 * Message of an enterprise account. touser holds the receiver ids joined with "|". agentid stays
 * null unless set; WeixinHelper then fills it from the configuration.
 */
public class QiYeMessage extends WeixinMessage {
	private String touser;
	private String agentid;

	public QiYeMessage(String msgType) {
		super(msgType);
	}

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}
}
