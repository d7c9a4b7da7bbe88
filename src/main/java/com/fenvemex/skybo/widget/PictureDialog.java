/*
 * Bottom-anchored picture-source dialog with three rows: one only closes it, and the other two
 * close it and then tell the listener given to showView whether camera or gallery was chosen. Use
 * showView rather than show, since it stores the listener and sets bottom gravity, animation and
 * outside-touch cancelling first; onCreate then wires the clicks.
 */
package com.fenvemex.skybo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.xly.jktx.R;

public class PictureDialog extends Dialog {
	
	private onClickPicture l ;
	
	public PictureDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public PictureDialog(Context context) {
		super(context, R.style.mydialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_select_picture);
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		RelativeLayout camera = (RelativeLayout) findViewById(R.id.picset);
		RelativeLayout gallery = (RelativeLayout) findViewById(R.id.picsys);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first, so the callback runs after closing; with no listener the
				// tap only closes the dialog.
				dismiss();
				if(null!=l){
					l.onClickCamera();
				}
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(null !=l){
					l.onClickGrally();
				}
			}
		});
	}

	/**
	 * 展示底部选图弹窗
	 */
	public void showView(onClickPicture l,boolean isCancleOutside){
		this.l = l;
		Window win = getWindow();      
        // New default params replace all window attributes, with gravity as the only value set.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
		win.setWindowAnimations(R.style.dialog_anim);
		setCanceledOnTouchOutside(isCancleOutside);
		show();
	}
	
	public interface onClickPicture{
		public void onClickCamera();
		public void onClickGrally();
	}
}
