package com.zaldefen.scdp.framework.core.weixin.meta;

/**
 * Body of a text message, sent as "text":{"content":"..."}.
 */
public class TextObject {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
