/*
 * QiYeMessage preset to message type text, carrying its body as a TextObject in the text field.
 */
package com.zaldefen.scdp.framework.core.weixin.meta.message;

import com.zaldefen.scdp.framework.core.weixin.meta.TextObject;

public class QiyeTextMessage extends QiYeMessage{
	public QiyeTextMessage() {
		super("text");
	}

	private TextObject text;

	public TextObject getText() {
		return text;
	}

	public void setText(TextObject text) {
		this.text = text;
	}

}
