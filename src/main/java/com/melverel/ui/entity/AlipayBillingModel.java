/*
 * Holds the Alipay payment fields the server returns for one order: order number, description and
 * amount, all kept as text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 物业费（停车费）下单后服务器给的支付宝支付信息：订单号、说明和金额（元）。
 */
public class AlipayBillingModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String out_trade_no;
	private String body;
	/** 应付金额（元），数字文字 */
	private String total;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The amount is text, so callers parse it before any arithmetic.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
