package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 接口返回的 "result" 对象：{"resultCode":"0","resultMessage":"...","totalSize":"12"}。
 * resultCode "0" is success (some lists also take "1", no more data); resultCode starts as "" so
 * a missing code never equals a success code.
 */
public class ResultModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resultCode = "";
	private String resultMessage;
	private String totalSize;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public String toString() {
		return "resultCode=" + resultCode + ",resultMessage=" + resultMessage + ",totalSize=" + totalSize;
	}
}
