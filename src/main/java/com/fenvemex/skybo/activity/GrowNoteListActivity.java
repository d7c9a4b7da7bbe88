/*
 * Shows one user's growth-note moments in a pull-to-refresh list, loads them from the server page
 * by page, and lets the user publish, share and delete entries. Pulling down, a manual refresh or
 * a successful publish runs refresh(), which fetches the user's info once and then asks for page
 * one; pulling up asks for the next page. Both requests end by posting a bus event that stops the
 * refresh header. Page one builds the adapter that later pages append to. Sharing reports to the
 * server before opening WeChat, and deleting removes the row at once, restoring it if the server
 * request finally fails.
 */
package com.fenvemex.skybo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.common.lib.ui.activity.BaseFragmentActivity;
import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.EasyDateUtils;
import com.android.common.lib.util.collection.ListUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.adapter.DataConverter;
import com.fenvemex.skybo.adapter.GrowNoteAdapter;
import com.fenvemex.skybo.adapter.GrowNoteAdapter.OnTaskListener;
import com.fenvemex.skybo.adapter.IMoment;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.data.User;
import com.fenvemex.skybo.dialog.WaittingDialog;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.BaseProtocolPageCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.service.MomentService;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.TipsUtils;
import com.fenvemex.skybo.widget.ShareDialog;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 成长记录列表
 * 
 */
public class GrowNoteListActivity extends BaseFragmentActivity implements
		OnTaskListener {
	/**
	 * KEY_USER_INFO is used only for saved instance state, never by generalIntent.
	 */
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CLASS_ID = "class_id";
	private static final String KEY_KIND = "kind";
	private static final String KEY_MODE = "private_mode";
	private static final String KEY_USER_INFO = "user_info";
	/**
	 * Extra attempts after a network error, so a delete is sent at most three times before the row
	 * comes back.
	 */
	private static final int MAX_RETRY_TIME = 2;
	private static final int REQUEST_CODE_PUBLISH = 1000;

	private String userId;
	private String classId;
	private String kind;
	private String privateMode;

	@InjectView(R.id.guide_bar)
	protected GuideBar guide;
	@InjectView(R.id.list)
	protected PullToRefreshListView list;

	/**
	 * Last page loaded successfully; loadMore asks for the one after it.
	 */
	private int curPage = Protocol.START_PAGE;
	/**
	 * Stays null until the first page arrives, and onCreate and loadMore treat null as nothing
	 * loaded; afterwards the same list is cleared and refilled.
	 */
	private List<IMoment> moments;
	private GrowNoteAdapter adapter;
	/**
	 * Fetched once by refresh() and kept across recreation through the saved state.
	 */
	private User userInfo = null;

	/**
	 * Every argument is read back in onCreate and passed on to the publish screen and the server
	 * calls.
	 */
	public static Intent generalIntent(Context context, String userId,
			String classId, String kind, String privateMode) {
		Intent it = new Intent(context, GrowNoteListActivity.class);
		it.putExtra(KEY_USER_ID, userId);
		it.putExtra(KEY_CLASS_ID, classId);
		it.putExtra(KEY_KIND, kind);
		it.putExtra(KEY_MODE, privateMode);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra(KEY_USER_ID);
		classId = getIntent().getStringExtra(KEY_CLASS_ID);
		kind = getIntent().getStringExtra(KEY_KIND);
		privateMode = getIntent().getStringExtra(KEY_MODE);
		// Only the user info is restored; moments is not saved, so it is null here and the delayed
		// refresh below runs.
		if (savedInstanceState != null) {
			userInfo = (User)savedInstanceState.getSerializable(KEY_USER_INFO);
		}
		setContentView(R.layout.page_grow_notes);
		TastManager.getInstance().addTask(GrowNoteListActivity.class);
		ButterKnife.inject(this);
		// From here both onEventMainThread methods receive default-bus events, including the
		// request-end events this class posts itself.
		EventBus.getDefault().register(this);

		guide.setOnLeftViewClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guide.setOnRightViewClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPunblishSelector(v);
			}
		});

		// BOTH lets a pull-down reload page one and a pull-up append the next page.
		list.setMode(Mode.BOTH);
		list.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		// This library's setRefreshing(true) only shows the header; its pull event reaches refresh().
		list.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					Mode direction) {
				if (PullToRefreshBase.State.MANUAL_REFRESHING == state) {
					refresh();
				}
			}
		});
		// The working adapter is created and set in getMoments once page one arrives.
		list.setAdapter(adapter);
		if (moments == null) {
			// Starts the first load automatically when no moments are held, going through
			// setRefreshing so the header shows while it runs.
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					list.setRefreshing(true);					
				}
			}, 100);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle data) {
		data.putSerializable(KEY_USER_INFO, userInfo);
		super.onSaveInstanceState(data);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(String tag) {
		// Reacts only to the string equal to this class's simple name and hands it to the task
		// manager that tracks this screen.
		if (!TextUtils.isEmpty(tag) && tag.equals(GrowNoteListActivity.class.getSimpleName())) {
			TastManager.getInstance().showConflict(this, tag);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the views are reset keeps a late gotMoments event from reaching
		// onRefreshComplete on a nulled list.
		EventBus.getDefault().unregister(this);
		ButterKnife.reset(this);
		super.onDestroy();
		TastManager.getInstance().remveTask(GrowNoteListActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful publish reloads from page one through the same manual-refresh path used at
		// start-up.
		if (REQUEST_CODE_PUBLISH == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				list.setRefreshing(true);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showPunblishSelector(View v) {
		final PopupWindow pw;
		View contentView;
		TextView tvVideo;
		TextView tvText;
		TextView tvPicture;
		int xOffset;
		int yOffset;

		contentView = View.inflate(this, R.layout.pw_punblish, null);
		tvVideo = (TextView) contentView.findViewById(R.id.tv_punblish_video);
		tvVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				punblishVideo();
			}
		});
		tvText = (TextView) contentView.findViewById(R.id.tv_punblish_text);
		tvText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				punblishText();
			}
		});
		tvPicture = (TextView) contentView.findViewById(R.id.tv_punblish_picture);
		tvPicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				punblishPicture();
			}
		});
		// The last argument makes the popup focusable; with outside touches enabled, the
		// interceptor below dismisses it on an outside touch and consumes the event.
		pw = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		contentView.measure(0, 0);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		pw.setTouchInterceptor(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					result = true;
				}
				return result;
			}
		});
		// A bitmap drawable with no bitmap gives the popup a background that draws nothing.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		xOffset = getResources().getDimensionPixelOffset(R.dimen.punblish_popwindow_x_offset);
		yOffset = getResources().getDimensionPixelOffset(R.dimen.punblish_popwindow_y_offset);
		// The x offset is negated, so the popup shifts left of the anchor by that many pixels and
		// drops down by the y offset.
		pw.showAsDropDown(v, -xOffset, yOffset);
		pw.update();
	}

	/**
	 * The three publish methods differ only in content type, and a RESULT_OK return from any of
	 * them reloads the list.
	 */
	private void punblishVideo() {
		Intent it = PunblishActivity.generalIntent(this, userId, classId, MomentService.CONTENT_TYPE_VIDEO, kind, MomentService.TYPE_GROW_NOTE, privateMode);
		startActivityForResult(it, REQUEST_CODE_PUBLISH);
	}

	private void punblishText() {
		Intent it = PunblishActivity.generalIntent(this, userId, classId, MomentService.CONTENT_TYPE_TEXT, kind, MomentService.TYPE_GROW_NOTE, privateMode);
		startActivityForResult(it, REQUEST_CODE_PUBLISH);
	}

	private void punblishPicture() {
		Intent it = PunblishActivity.generalIntent(this, userId, classId, MomentService.CONTENT_TYPE_PICTURE, kind, MomentService.TYPE_GROW_NOTE, privateMode);
		startActivityForResult(it, REQUEST_CODE_PUBLISH);
	}

	@SuppressWarnings("unused")
    public void onEventMainThread(Integer id) {
		// gotMoments comes from onFinish of both the user-info and the moments requests, success
		// or failure, so the header always stops; lastUpdateMoments comes only from a page-one
		// success.
		if (EventUtils.gotMoments == id) {
			list.onRefreshComplete();
		} else if (EventUtils.lastUpdateMoments == id) {			
			String lastUpdateTime = EasyDateUtils.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
			list.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdateTime);
		}
	}

	private void getUserInfo() {
		// On success refresh() runs again and now takes the page-one branch; on failure userInfo
		// stays null, so the next refresh asks for it again.
		MomentModel.getIntsance().getUserInfo(userId, kind, new BaseProtocolCallback2<User>() {
			@Override
			public void onSuccess(ProtocolResult2 result, User data) {
				userInfo = data;
				refresh();
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {			
				// Prefers the server's message and falls back to the generic fetch-failure text
				// when that message is empty.
				String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_get_moments_fail) : result.message;
				TipsUtils.showShortToast(GrowNoteListActivity.this, s);
			}			

			@Override
			public void onFinish() {
				EventBus.getDefault().post(EventUtils.gotMoments);
			}

			@Override
			public void onError(RetrofitError error) {
				Toast.makeText(GrowNoteListActivity.this, R.string.tips_get_moments_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void refresh() {
		// User info must be loaded before any moments are requested.
		if (userInfo == null) {
			getUserInfo();
		} else {
			getMoments(Protocol.START_PAGE, classId);
		}
	}

	private void loadMore() {
		// curPage only advances in onSuccess, so a failed pull-up asks for the same page again
		// next time. With no page loaded yet, it asks for page 1.
		getMoments(moments == null ? Protocol.START_PAGE : curPage + 1, classId);
	}

	private void getMoments(final int page, String classId) {
		MomentModel.getIntsance().getMoments(page, Protocol.PAGE_SIZE, userId, classId, MomentService.TYPE_GROW_NOTE, kind,
				new BaseProtocolPageCallback2<LifeMoment>() {
				@Override
				public void onSuccess(ProtocolResult2 result, List<LifeMoment> data) {
					// Example: with curPage at START_PAGE, a pull-up asks for START_PAGE + 1 and
					// its success stores that; a page-one success resets curPage to START_PAGE.
					curPage = page;
					List<IMoment> pageMoments = DataConverter.convertToMoments(data);
					// Page one clears moments and binds a fresh adapter, so a reload drops every
					// appended page.
					if (Protocol.START_PAGE == page) {
						EventBus.getDefault().post(EventUtils.lastUpdateMoments);
						if (moments == null) {
							moments = new ArrayList<IMoment>();
						} else {
							moments.clear();
						}
						if (ListUtil.getSize(pageMoments) > 0) {
							moments.addAll(pageMoments);
						}
						adapter = new GrowNoteAdapter(GrowNoteListActivity.this, moments);
						adapter.setOnTaskListener(GrowNoteListActivity.this);
						// list is null after onDestroy, so a late response updates the data but
						// skips the view.
						if (list != null) {
							list.setAdapter(adapter);
						}
					} else if (pageMoments != null) {
						moments.addAll(pageMoments);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onProtocolError(ProtocolResult2 result) {				
					String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_get_moments_fail) : result.message;
					TipsUtils.showShortToast(GrowNoteListActivity.this, s);
				}			

				@Override
				public void onFinish() {
					EventBus.getDefault().post(EventUtils.gotMoments);
				}

				@Override
				public void onError(RetrofitError error) {
					Toast.makeText(GrowNoteListActivity.this, R.string.tips_get_moments_fail, Toast.LENGTH_LONG).show();
				}
			});
	}

	/**
	 * 普通浏览
	 */
	@Override
	public void onShowImages(IMoment item, int position, int imagePosition) {
		// Opens the image viewer at the tapped image, passing the moment's images converted to one
		// string.
		Intent it = PhotoViewerActivity.generalIntent(this, DataConverter.convertToString(item.getImages()), imagePosition, false);
		startActivity(it);
	}

	@Override
	public void onShowVideo(IMoment item, int position, int imagePosition) {
		Intent it = VideoViewerActivity.generalIntent(this, item.getVideo());
		startActivity(it);
	}

	@Override
	public void onShare(final IMoment item, int position) {
		// Each choice calls share(item, name) with the matching WeChat platform name.
		ShareDialog dialog = new ShareDialog(this);
		dialog.showView(new ShareDialog.oncClickShareListener() {			
			@Override
			public void onClickShareFriends() { //微信好友
				share(item, Wechat.NAME);
			}
			
			@Override
			public void onClickShareCircle() { //微信朋友圈
				share(item, WechatMoments.NAME);
			}
		}, true);
	}	

	public void share(final IMoment item, final String shareName) {
		// The waiting dialog stays up until the server call finishes, whether it succeeded or
		// failed.
		WaittingDialog.showDialog(this, null, true);
		// The share is first reported to the server; only a success opens the platform share,
		// linking to a page built from the moment's id with its text as the body.
		MomentModel.getIntsance().share(userId, item.getId(), new BaseProtocolCallback2<String>() {
			@Override
			public void onSuccess(ProtocolResult2 result, String data) {
				// A null list means the views were reset in onDestroy, so nothing is shown or
				// launched.
				if (list != null) {
					share("健康童学", item.getContent(), Protocol.getShareUrl("/share.aspx?pid=" + item.getId()), null, null, shareName);
				}
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				if (list != null) {
					String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_share_error) : result.message;
					TipsUtils.showShortToast(GrowNoteListActivity.this, s);
				}
			}

			@Override
			public void onFinish() {
				WaittingDialog.dismiss();
			}

			@Override
			public void onError(RetrofitError error) {
				if (list != null) {
					TipsUtils.showShortToast(GrowNoteListActivity.this, R.string.tips_share_error);
				}
			}
		});
	}

	public void share(String title, String text, String url, String imageurl, Bitmap bitmap, String sharename) {
		// Any name other than Wechat.NAME takes the Moments branch. An empty imageurl sends bitmap
		// as the image data, or the launcher icon when bitmap is null. The moment share above
		// passes neither, so it always uses the icon.
		Platform p = ShareSDK.getPlatform(this, sharename);
		Platform.ShareParams sp = null;
		if (Wechat.NAME.equals(sharename)) { //微信好友
			Wechat.ShareParams params = new Wechat.ShareParams();
			params.text = text;
			params.title = title;
			params.shareType = Platform.SHARE_WEBPAGE;
			params.url = url;
			if (TextUtils.isEmpty(imageurl)) {
				params.imageData = (bitmap == null) ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher) : bitmap;
			} else {
				params.imageUrl = imageurl;
			}
			sp = params;
		} else { //微信朋友圈
			WechatMoments.ShareParams params = new WechatMoments.ShareParams();
			params.text = text;
			params.title = title;
			params.shareType = Platform.SHARE_WEBPAGE;
			params.url = url;
			if (TextUtils.isEmpty(imageurl)) {
				params.imageData = (bitmap == null) ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher) : bitmap;
			} else {
				params.imageUrl = imageurl;
			}
			sp = params;
		}		
		// The toasts go through runOnUiThread, so platform callbacks can show them from any
		// thread; a cancel shows nothing.
		p.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				throwable.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GrowNoteListActivity.this, "分享失败", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				// 成功的回调
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GrowNoteListActivity.this, "分享成功", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 取消的回调
			}
		});
		// 执行分享
		p.share(sp);
	}

	@Override
	public void onDelete(final IMoment item, final int position) {
		TipsUtils.showAlertDialog(this, R.string.dlg_tips_delete,
				R.string.dlg_tips_delete_confirm,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					confirmDelete(item, position);
				}
			});
	}

	public void confirmDelete(final IMoment item, final int position) {
		// The row disappears before the server answers; onProtocolError and the final onError put
		// it back at its old position.
		adapter.deleteMoment(item);
		adapter.notifyDataSetChanged();
		MomentModel.getIntsance().deleteMoment(userId, item.getId(),
				new BaseProtocolCallback2<String>() {
				// The counter lives in this callback, and each retry passes the same object back.
				// Trace: the first error moves it from 0 to 1 and resends, the second from 1 to 2
				// and resends, and the third finds 2 not below MAX_RETRY_TIME and restores the
				// row.
				int retryTime = 0;

				@Override
				public void onSuccess(ProtocolResult2 result, String data) {

				}

				@Override
				public void onProtocolError(ProtocolResult2 result) {
					// A protocol error is not retried: the message shows and the row is restored
					// at once.
					String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_delete_moment_fail) : result.message;
					TipsUtils.showShortToast(GrowNoteListActivity.this, s);
					adapter.addMoment(position, item);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onError(RetrofitError error) {
					if (retryTime < MAX_RETRY_TIME) {
						retryTime += 1;
						MomentModel.getIntsance().deleteMoment(userId, item.getId(), this);
					} else {
						TipsUtils.showShortToast(GrowNoteListActivity.this, R.string.tips_delete_moment_fail);
						adapter.addMoment(position, item);
						adapter.notifyDataSetChanged();
					}
				}
			});
	}
}
