/*
 * Bottom share dialog built like the picture dialog: a back row only closes it, and two rows close
 * it and then report a friends or circle share to the listener that showView stores. showView sets
 * bottom gravity, the window animation and outside-touch cancelling before showing, so callers
 * should use it instead of show.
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

public class ShareDialog extends Dialog {
	
	private oncClickShareListener l ;
	
	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ShareDialog(Context context) {
		super(context, R.style.mydialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bottom_share);
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		// These rows reuse the picset and picsys ids, so the share layout must declare both, or
		// findViewById returns null and setOnClickListener throws.
		RelativeLayout friends = (RelativeLayout) findViewById(R.id.picset);
		RelativeLayout circle = (RelativeLayout) findViewById(R.id.picsys);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(null!=l){
					l.onClickShareFriends();
				}
			}
		});
		circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(null !=l){
					l.onClickShareCircle();
				}
			}
		});
	}

	/**
	 * 展示底部分享
	 */
	public void showView(oncClickShareListener l,boolean isCancleOutside){
		this.l = l;
		Window win = getWindow();      
        // Default params replace every window attribute, so bottom gravity is the only setting
        // kept.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
		win.setWindowAnimations(R.style.dialog_anim);
		
		setCanceledOnTouchOutside(isCancleOutside);
		show();
	}
	
	public interface oncClickShareListener{
		public void onClickShareFriends();
		public void onClickShareCircle();
	}
}
