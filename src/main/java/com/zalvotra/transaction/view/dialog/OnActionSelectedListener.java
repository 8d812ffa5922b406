/*
 * Receives the chosen sheet position and the extra parameters given to showSheet.
 */
package com.zalvotra.transaction.view.dialog;

/**
 * 定义接口方法实现显示dialog列表项
 *
 */
public interface OnActionSelectedListener {
	public void onClick(int position, Object... parms);
}
