package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 地址、购物车、下单等接口的返回：{"errorCode":"0","errorMessage":"..."}，errorCode "0" 为成功。
 * errorCode starts as "" so a reply without it never counts as success. Submitting an order also
 * gives ids, the new orders' ids, which the payment screen sends back as "ids".
 */
public class ErrorMessage extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String errorCode = "";
	private String errorMessage;
	private String ids;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
