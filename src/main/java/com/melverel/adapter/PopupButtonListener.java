/*
 * Callback pair for a popup being shown and being hidden.
 */
package com.melverel.adapter;

public interface PopupButtonListener {
	public void onShow();

	public void onHide();
}
