package com.renrelin.frame.httpUtils;

/**
 * http 数据接收进度监听，在请求线程中回调
 * 
 * @see HttpParam#setLinstener(HttpProgessLinstener)
 */
public interface HttpProgessLinstener {

	/**
	 * 开始接收数据
	 */
	public void beginProgess();

	/**
	 * 接收进度
	 * 
	 * @param progess
	 *            已接收的比例，0到1，保留1位小数
	 */
	public void updateProgess(float progess);

	/**
	 * 数据接收完毕
	 */
	public void endProgess();
}
