// Stand-in for the WeChat open SDK (not served): a request to the WeChat client, told apart by its transaction.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
