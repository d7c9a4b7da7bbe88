/*
 * Keeps a process-wide ordered list of activity classes, which the activities add and remove
 * themselves, and treats the last entry as the top. showConflict shows the forced-logout dialog
 * and, on confirm, sends the user back to HomeActivity and trims the list down to it.
 * distributeNotify and distributeTransparent route pushes to the top class, either by relaunching
 * it or by posting its simple name on the default EventBus. init drops both the instance and the
 * list, so the next getInstance starts empty.
 */
package com.fenvemex.skybo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fenvemex.skybo.activity.HomeActivity;
import com.fenvemex.skybo.model.Protocol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 管理activity的任务
 */
public class TastManager {

	private static TastManager instance = null;

	/**
	 * Static and shared by every instance; the constructor replaces it, so creating an instance
	 * directly discards the current list.
	 */
	private static ArrayList<Class<?>> task = null;
	private boolean isForceLogin = false;

	public TastManager() {
		task = new ArrayList<Class<?>>();
	}

	public static TastManager getInstance() {
		if (instance == null) {
			synchronized (TastManager.class) {
				if (instance == null) {
					instance = new TastManager();
				}
			}
		}
		return instance;
	}

	public void setForceLogin(boolean isForceLogin) {
		this.isForceLogin = isForceLogin;
	}

	public boolean getIsForceLogin() {
		return isForceLogin;
	}

	 /**
	  * Non-null while the conflict dialog is up. The null check in showConflict stops a second
	  * conflict from stacking another dialog, and confirming resets it.
	  */
	 AlertDialog.Builder conflictBuilder = null;

	 /**
	  * 冲突异常
	  */
		public void showConflict(final Context context, final String topName) {
			if (conflictBuilder == null) {
				isForceLogin = true;
		            conflictBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		            conflictBuilder.setTitle("下线通知");
		            conflictBuilder.setMessage("同一账号已在其他设备登录");
		            conflictBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                	conflictBuilder = null;
		                	if(HomeActivity.instance!=null){
		                		HomeActivity.instance.upDataUrl(Protocol.LOGIN_URL);
		                	}
							// No relaunch is needed when HomeActivity is already on top, or
							// nothing is tracked, and topName is empty or names HomeActivity.
							// Otherwise HomeActivity is brought up with CLEAR_TOP and the list is
							// cut back.
							if ((getTopTask()==null || getTopTask() == HomeActivity.class) &&
			                		(TextUtils.isEmpty(topName) || topName.equals(HomeActivity.class.getSimpleName()))) {
								return;
							}
		                	Intent intent = new Intent(context, HomeActivity.class);
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                context.startActivity(intent);
		                	clearTask();
		                }
		            });
		            conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();		           
			}

		}
		
		/**
		 * Removes every entry except HomeActivity, so [Home, A, B] becomes [Home].
		 */
		public void clearTask(){
			if(task==null || task.size()==0){
				return ;
			}
			Iterator<Class<?>> iterator = task.iterator();
			while (iterator.hasNext()) {
				Class<?> cls = iterator.next();
				if(cls!=HomeActivity.class){
					iterator.remove();
				}
			}
		}

	/**
	 * 初始化用于销毁
	 */
	public static void init() {
		instance = null;
		task = null;
	}

	/**
	 * 添加任务
	 */
	public void addTask(Class<?> cls) {
		// A class already in the list keeps its earlier position, so adding it again does not make
		// it the top.
		if (!task.contains(cls)) {
			task.add(cls);
		}
		Log.i("Task", "-->Task: add " + cls.getCanonicalName());
	}

	/**
	 * 移除任务
	 */
	public void remveTask(Class<?> cls) {
		if (task.contains(cls)) {
			task.remove(cls);
		}
		Log.i("Task", "-->Task: remove " + cls.getCanonicalName());
	}

	/**
	 * 获取最顶端
	 */
	public Class<?> getTopTask() {
		// The last added entry, or null when the list is empty.
		return task.size() == 0 ? null : task.get(task.size() - 1);
	}

	/**
	 *  分配通知
	 */
	public void distributeNotify(Context cont){
		if(getTopTask()!=null){
			Intent intent = new Intent(cont, getTopTask());
			// Relaunching the top class with CLEAR_TOP brings it forward and finishes the
			// activities above it in its task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cont.startActivity(intent);
        }
	}
	
	// 透传消息
	public void distributeTransparent(Context cont){
		if(getTopTask()!=null){
			String topName = getTopTask().getSimpleName();
			// Subscribers for String events receive the top activity's simple name, for example
			// "HomeActivity".
			EventBus.getDefault().post(topName);
        }
	}
}
