/*
 * Serializable base for data objects, carrying an edit flag that starts as # and a row UUID that
 * starts empty.
 */
package com.zaldefen.scdp.framework.dto;

import java.io.Serializable;

public class BasePojo implements Serializable, BaseBean {

	/*编辑标识*/
	private String editflag = "#";

	/*集合表单中用于记录行的UUID*/
	private String iuuid = "";

	public String getEditflag() {
		return editflag;
	}

	public void setEditflag(String editflag) {
		this.editflag = editflag;
	}

	public String getIuuid() {
		return iuuid;
	}

	public void setIuuid(String iuuid) {
		this.iuuid = iuuid;
	}
}
