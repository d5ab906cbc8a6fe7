package com.zs.multiversionsbible.model;

/**
 * A result string, or the message that tells why there is none.
 */
public class CommonResult {
	private String strResult;
	private String msg;

	public String getStrResult() {
		return strResult;
	}

	public void setStrResult(String strResult) {
		this.strResult = strResult;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
