/*
 * Builds and shows a bottom action sheet inside a Dialog placed at the bottom of the window. It
 * adds one button per item, each styled by its place in the list, and then a cancel row. Every
 * button, the cancel row included, reports its index among the sheet's children together with the
 * extra parms to the OnActionSelectedListener, and then dismisses the dialog.
 */
package com.zalvotra.transaction.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;

public class MyPhotoSelectDialog {

	/**
	 * Private, so the class is used only through its static method.
	 */
	private MyPhotoSelectDialog() {
	}

	/**
	 * 显示对话框列表
	 * @param context
	 * @param items
	 * @param actionSheetSelected
	 * @param cancelListener
	 * @param layoutId 为0时使用默认布局
	 * @param parms
	 * @return 显示中的对话框
	 */
	public static Dialog showSheet(Context context,
			final String[] items,
			final OnActionSelectedListener actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, int layoutId, final Object... parms) {

		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		int layoutRes;
		if (layoutId == 0) {
			layoutRes = R.layout.common_sheet_dialog;
		} else {
			layoutRes = layoutId;
		}
		// sheet view
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. Its children decide the positions later passed to the
		// listener, so a custom layout that already holds children shifts every reported position.
		final LinearLayout layout = (LinearLayout) inflater.inflate(layoutRes,
				null);
		// A minimum width larger than the window, so the sheet takes the full width the dialog
		// allows.
		layout.setMinimumWidth(10000);
		int size = items.length;
		// One item gets the single style, two get top and bottom, and more get top, then middle
		// ones, then bottom; for example, 4 items give top, middle, middle, bottom. With no items
		// the loop adds nothing, and only the cancel row appears.
		switch (size) {
		case 1:
			TextView singleBtn = (TextView) inflater.inflate(
					R.layout.commom_dialog_item_single, null);
			singleBtn.setText(items[0]);
			layout.addView(singleBtn);
			singleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This index equals the item index only if the inflated layout started with no
					// children.
					actionSheetSelected.onClick(layout.indexOfChild(v), parms);
					dlg.dismiss();
				}
			});
			break;
		case 2:
			TextView top = (TextView) inflater.inflate(
					R.layout.commom_dialog_item_top, null);
			top.setText(items[0]);
			layout.addView(top);

			TextView bottom = (TextView) inflater.inflate(
					R.layout.commom_dialog_item_bottom, null);
			bottom.setText(items[1]);
			layout.addView(bottom);
			top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheetSelected.onClick(layout.indexOfChild(v), parms);
					dlg.dismiss();
				}
			});
			bottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheetSelected.onClick(layout.indexOfChild(v), parms);
					dlg.dismiss();
				}
			});
			break;
		default:
			for (int i = 0; i < items.length; i++) {
				TextView btn;
				if (i == 0) {
					btn = (TextView) inflater.inflate(
							R.layout.commom_dialog_item_top, null);
				} else if (i > 0 && i < size - 1) {
					btn = (TextView) inflater.inflate(
							R.layout.commom_dialog_item_middle, null);
				} else {
					btn = (TextView) inflater.inflate(
							R.layout.commom_dialog_item_bottom, null);
				}
				btn.setText(items[i]);
				layout.addView(btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionSheetSelected
								.onClick(layout.indexOfChild(v), parms);
						dlg.dismiss();
					}
				});
			}
			break;
		}

		/** 添加返回 */
		LinearLayout xml = (LinearLayout) inflater.inflate(
				R.layout.commom_dialog_item_cancel, layout);
		TextView mCancel = (TextView) xml.findViewById(R.id.mcancel);
		mCancel.setText("返回");
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel also goes through the listener, passing mCancel's index among layout's
				// children; indexOfChild reports -1 when mCancel is not a direct child.
				actionSheetSelected.onClick(layout.indexOfChild(v), parms);
				dlg.dismiss();
			}
		});
		// set style and behavior
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Bottom gravity anchors the sheet to the bottom of the window. The changed attributes
		// take effect only once they are pushed to the dialog.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// A touch outside cancels the dialog, so cancelListener runs in that case rather than the
		// action listener.
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null)
			dlg.setOnCancelListener(cancelListener);

		// set view and show dialog 加载动画
		Animation pushDownIn = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in_1);
		// The slide-in animation is started on the layout before the layout is set as content and
		// the dialog is shown.
		layout.startAnimation(pushDownIn);
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

}
