/*
 * Shows a paged, pull-to-refresh list of class moments for one user and lets them publish, like,
 * unlike, comment on, share and delete moments. Loading runs in two steps: refresh() first fetches
 * the user's info if none is held, then asks MomentModel for page 1 of the selected class, while
 * pull-up asks for the next page. Each result fills the shared moments list that the MomentAdapter
 * displays. Likes, unlikes and deletes change the list at once and are undone when the server
 * rejects them or network errors outlast the retries. EventBus events end the refresh animation,
 * set the last-updated label, clear the new-message banner and append comments pushed for a loaded
 * moment.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.common.lib.ui.activity.BaseFragmentActivity;
import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.EasyDateUtils;
import com.android.common.lib.util.collection.ListUtil;
import com.android.common.lib.util.system.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvemex.skybo.BaseEvent;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.adapter.CommentAdapter;
import com.fenvemex.skybo.adapter.DataConverter;
import com.fenvemex.skybo.adapter.IMoment;
import com.fenvemex.skybo.adapter.MenuItemAdapter;
import com.fenvemex.skybo.adapter.MomentAdapter;
import com.fenvemex.skybo.data.Comment;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.Like;
import com.fenvemex.skybo.data.MessageMoment;
import com.fenvemex.skybo.data.MyEvent;
import com.fenvemex.skybo.data.PageDataTemp;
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
 * Acts as the MomentAdapter's listener for item actions and for taps on the new-message banner.
 * The adapter, moments, curPage, selClassId and userInfo are shared between the load path and
 * these action handlers.
 */
public class ClassMomentListActivity extends BaseFragmentActivity implements MomentAdapter.OnTaskListener,MomentAdapter.OnClickNewMessage {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CLASS_NAMES = "class_names";
    private static final String KEY_CLASS_IDS = "class_ids";
    private static final String KEY_KIND = "kind";
    private static final String KEY_MODE = "private_model";
    /**
     * Public key under which finish() hands the newest loaded moment id back to the caller.
     */
    public static final String KEY_MOMENT_ID = "id";
    private static final String KEY_USER_INFO = "user_info";
    /**
     * Request code for the publish screen; onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_PUBLISH = 1000;
    /**
     * Sentinel id for the all-classes choice. It is passed to getMoments like any class id while
     * that choice is active, and it maps to position 0 of the class popup.
     */
    private String allClassId = "-1";
    /**
     * Number of extra attempts after a network error, so each like, unlike, delete or comment
     * request is sent at most three times.
     */
    private static final int MAX_RETRY_TIME = 2;

    @InjectView(R.id.bottom_input_container)
    protected View inputContainer;//底部布局

    @InjectView(R.id.guide_bar)
    protected GuideBar guide;

    @InjectView(R.id.class_selector_container)
    protected View classContainer;

    @InjectView(R.id.v_expand)
    protected View vExpand;

    @InjectView(R.id.ll_class)
    protected View llClass;

    @InjectView(R.id.et_content)
    protected EditText etContent;

    @InjectView(R.id.tv_class)
    protected TextView tvClass;

    @InjectView(R.id.list)
    protected PullToRefreshListView list;

    private String userId;
    /**
     * Parallel arrays: classNames[i] is the display name of classIds[i]. onCreate reads
     * classIds[0], so at least one id must be passed.
     */
    private String[] classIds, classNames;
    private String kind;
    private String privateModel;
    private MomentAdapter adapter;
    /**
     * Moment that the bottom input box is replying to; onComment and onCommentOther set it and
     * onSend reads it.
     */
    private IMoment editItem;
    private String selClassId;
    /**
     * Last page that loaded successfully; loadMore asks for the page after it.
     */
    private int curPage = Protocol.START_PAGE;
    /**
     * Account being replied to; it is null when the reply is to the moment itself rather than to a
     * commenter.
     */
    private String toAccountId;
    private String toAccountName;
    /**
     * Null until the first page-1 load succeeds. After that the same list instance is cleared and
     * refilled, so the adapter keeps a valid reference.
     */
    private List<IMoment> moments;
    /**
     * User details fetched by getUserInfo. While this is null, refresh() fetches them before it
     * loads any moments.
     */
    private User userInfo = null;

    /**
     * Packs the extras that onCreate reads back. classIds and classNames must have the same length
     * and the same order.
     */
    public static Intent generalIntent(Context context, String userId, String[] classIds, String[] classNames, String kind,
                                       String privateModel) {
        Intent it = new Intent(context, ClassMomentListActivity.class);
        it.putExtra(KEY_USER_ID, userId);
        it.putExtra(KEY_CLASS_IDS, classIds);
        it.putExtra(KEY_CLASS_NAMES, classNames);
        it.putExtra(KEY_KIND, kind);
        it.putExtra(KEY_MODE, privateModel);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with TastManager under its class; onDestroy removes it with the
        // same key.
        TastManager.getInstance().addTask(ClassMomentListActivity.class);
        userId = getIntent().getStringExtra(KEY_USER_ID);
        classIds = getIntent().getStringArrayExtra(KEY_CLASS_IDS);
        classNames = getIntent().getStringArrayExtra(KEY_CLASS_NAMES);
        kind = getIntent().getStringExtra(KEY_KIND);
        privateModel = getIntent().getStringExtra(KEY_MODE);
        // Defaults to all classes when more than one class is given, otherwise to the only class.
        // For example, classIds {"7"} selects "7".
        if (selClassId == null) {
            if (1 < classIds.length) {
                selClassId = allClassId;
            } else {
                selClassId = classIds[0];
            }
        }

        // A recreated screen takes userInfo back from the saved state, so refresh() can skip the
        // user-info request.
        if (savedInstanceState != null) {
            userInfo = (User) savedInstanceState.getSerializable(KEY_USER_INFO);
        }

        setContentView(R.layout.page_class_moments);
        // Views must be injected after setContentView and before any of them is used below.
        ButterKnife.inject(this);
        // Registration is what routes events to the onEventMainThread handlers; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // A parent in private mode (privateModel "1") gets no publish button; every other
        // combination keeps it.
        if (!TextUtils.isEmpty(kind) && MomentService.KIND_PARENT.equals(kind)) {
            if (!TextUtils.isEmpty(privateModel) && "1".equals(privateModel)) {
                guide.setRightViewVisible(false);
            }

        }
        guide.setOnLeftViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guide.setOnRightViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPublishSelector(v);
            }
        });
        llClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClassSelector(vExpand);
            }
        });

        // BOTH lets a pull-down reload page 1 and a pull-up load the next page.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
                                    PullToRefreshBase.Mode direction) {
                if (PullToRefreshBase.State.MANUAL_REFRESHING == state) {
                    refresh();
                }
            }
        });
        // This activity serves as both the item-action listener and the new-message click
        // listener.
        adapter = new MomentAdapter(this, userId, this,this);
        list.setAdapter(adapter);

        // Sets the class label before the first load so the bar matches selClassId.
        updateSelectedClass();

        // On first creation moments is null, so the first load runs. The 200 ms delay lets the
        // list lay out before setRefreshing(true) shows the header. That call reaches refresh()
        // through the pull event listener above.
        if (moments == null) {
            list.postDelayed(new Runnable() {

                @Override
                public void run() {
                    list.setRefreshing(true);
                    // Runs alongside the first load to fill the new-message banner.
                    getNewMoments();
                }
            }, 200);
        }
        // The class selector bar appears only when there is more than one class to choose from.
        if (1 < classIds.length) {
            classContainer.setVisibility(View.VISIBLE);
        } else {
            classContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering before the views are reset keeps the EventBus handlers from reaching
        // fields that are about to be nulled.
        TastManager.getInstance().remveTask(ClassMomentListActivity.class);
        EventBus.getDefault().unregister(this);
        // A null list marks the screen as closed; the share callbacks check list != null before
        // acting.
        list = null;
        ButterKnife.reset(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the publish screen's result is handled here; every other request code goes to the
        // base class.
        if (REQUEST_CODE_PUBLISH == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // setRefreshing(true) reloads page 1 through the pull event listener, so a newly
                // published moment appears.
                list.setRefreshing(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // With at least one moment loaded, the caller receives the id of the first, newest one;
        // with none, it gets RESULT_CANCELED.
        if (ListUtil.getSize(moments) > 0) {
            Intent it = new Intent();
            it.putExtra(KEY_MOMENT_ID, moments.get(0).getId());
            setResult(RESULT_OK, it);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @SuppressLint("InflateParams")
    private void showPublishSelector(View v) {
        View contentView = View.inflate(this, R.layout.pw_punblish, null);

        // The popup holds three publish choices, each of which opens the publish screen with a
        // different content type.
        final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView tvVideo = (TextView) contentView.findViewById(R.id.tv_punblish_video);
        tvVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option dismisses the popup before starting the publish screen, so it is not
                // still open on return.
                pw.dismiss();

                punblishVideo();

            }
        });

        TextView tvText = (TextView) contentView.findViewById(R.id.tv_punblish_text);
        tvText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                punblishText();
            }
        });

        TextView tvPicture = (TextView) contentView.findViewById(R.id.tv_punblish_picture);
        tvPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();

                punblishPicture();
            }
        });
        contentView.measure(0, 0);

        // 下面的代码是点击外部让布局消失的效果
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup dismisses it and is consumed; every other touch passes
                // on to the popup's views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        // A background drawable is set, even one wrapping a null bitmap, because PopupWindow needs
        // one on older platform versions for outside touches to dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        int xOffset = getResources().getDimensionPixelOffset(R.dimen.punblish_popwindow_x_offset);
        int yOffset = getResources().getDimensionPixelOffset(R.dimen.punblish_popwindow_y_offset);
        // The x offset is negated, so the popup sits that many pixels left of the anchor.
        pw.showAsDropDown(v, -xOffset, yOffset);

        pw.update();

    }

    /**
     * Shows the name that matches selClassId, or the all-classes label. If the id is in neither,
     * the label is left as it was.
     */
    private void updateSelectedClass() {
        if (!selClassId.equals(allClassId)) {
            for (int i = 0; i < classIds.length; i++) {
                String item = classIds[i];
                if (item.equals(selClassId)) {
                    tvClass.setText(classNames[i]);

                    return;
                }
            }
        } else {
            tvClass.setText(R.string.label_all_class);
        }
    }

    private void punblishVideo() {
        // The three publish paths differ only in content type. Their result returns to
        // onActivityResult under REQUEST_CODE_PUBLISH.
        Intent it = PunblishActivity.generalIntent(this, userId, selClassId, MomentService.CONTENT_TYPE_VIDEO, kind, MomentService.TYPE_CLASS_MOMENT, privateModel);
        startActivityForResult(it, REQUEST_CODE_PUBLISH);
    }

    private void punblishText() {
        Intent it = PunblishActivity.generalIntent(this, userId, selClassId, MomentService.CONTENT_TYPE_TEXT, kind, MomentService.TYPE_CLASS_MOMENT, privateModel);
        startActivityForResult(it, REQUEST_CODE_PUBLISH);
    }

    private void punblishPicture() {
        Intent it = PunblishActivity.generalIntent(this, userId, selClassId, MomentService.CONTENT_TYPE_PICTURE, kind, MomentService.TYPE_CLASS_MOMENT, privateModel);
        startActivityForResult(it, REQUEST_CODE_PUBLISH);
    }

    @SuppressLint("InflateParams")
    private void showClassSelector(View v) {
        View contentView = View.inflate(this, R.layout.pw_class, null);

        final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView lv = (ListView) contentView.findViewById(R.id.lv_classes);
        // The all-classes entry is inserted at index 0, so popup position p stands for classIds[p
        // - 1].
        List<String> cNames = ListUtil.toList(classNames);
        cNames.add(0, getString(R.string.label_all_class));
        final MenuItemAdapter adapter = new MenuItemAdapter(this, cNames);
        // Highlights the current choice when the popup opens.
        int selected = getSelectedClass();
        adapter.select(selected);
        lv.setAdapter(adapter);
        adapter.setOnClickMenuListener(new MenuItemAdapter.OnClickMenuListener() {

            @Override
            public void onClickMenu(int position) {
                // Position 0 selects the sentinel; for example, with classIds {"7","9"}, position
                // 2 selects "9".
                if (position == 0) {
                    selClassId = allClassId;
                } else {
                    selClassId = classIds[position - 1];
                }
                adapter.select(position);
                updateSelectedClass();
                // setRefreshing(true) reloads page 1 through the pull event listener, now using
                // the new selClassId.
                list.setRefreshing(true);
                pw.dismiss();
            }
        });
        contentView.measure(0, 0);

        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        int xOffset = getResources().getDimensionPixelOffset(R.dimen.class_list_popwindow_x_offset);
        int yOffset = getResources().getDimensionPixelOffset(R.dimen.class_list_popwindow_y_offset);

        pw.showAsDropDown(v, -xOffset, yOffset);

        pw.update();
    }

    /**
     * Maps selClassId to its popup position: 0 for all classes, i + 1 for classIds[i], and -1 when
     * neither matches. For example, classIds {"7","9"} with "9" selected gives 2.
     */
    private int getSelectedClass() {
        int selected = -1;
        if (selClassId.equals(allClassId)) {
            selected = 0;
        }
        for (int i = 0; i < classIds.length; i++) {
            if (classIds[i].equals(selClassId)) {
                selected = i + 1;
                break;
            }
        }
        return selected;
    }

    /**
     * Dispatches the integer signals that the load callbacks post through EventBus.
     */
    public void onEventMainThread(Integer eId) {
        if (EventUtils.gotMoments == eId) {
            // Every load callback posts gotMoments from onFinish, so the header closes after a
            // success, a server error or a network error alike.
            list.onRefreshComplete();
        } else if (EventUtils.lastUpdateMoments == eId) {
            // Uses the time the event arrives, formatted with seconds, as the last-updated label.
            String lastUpdateTime = EasyDateUtils.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            list.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdateTime);
        } else if (EventUtils.dismissNewTips == eId) {
            if (adapter != null) {
                // Clears the message data that the adapter holds for the new-message banner.
                adapter.setMessage(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A String event naming this class triggers TastManager's conflict handling for this screen;
     * any other name is ignored.
     */
    public void onEventMainThread(String simpleName) {
        if (!TextUtils.isEmpty(simpleName)) {
            if (simpleName.equals(ClassMomentListActivity.class.getSimpleName())) {
                TastManager.getInstance().showConflict(this,simpleName);
            }
        }
    }

    public void onEventMainThread(BaseEvent event) {
        // A pushed comment is added to the loaded moment whose id matches event.Pid. If no such
        // moment is loaded, or the event carries no comment, the event is dropped.
        if (EventUtils.updateNewMoment == event.id) {
            if (adapter != null && !TextUtils.isEmpty(event.Pid)) {
                IMoment itemByPid = adapter.getItemByPid(event.Pid);
                if (itemByPid != null && event.getData() != null) {
                    Comment c = event.getData();
                    CommentAdapter.IComment cItem = DataConverter.convertToComment(c);
                    itemByPid.addComment(cItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * On success this stores the user and calls refresh() again, which now takes the moments
     * branch. Its onFinish posts gotMoments as soon as this request ends, before the moments
     * request that follows.
     */
    private void getUserInfo() {
        MomentModel.getIntsance().getUserInfo(userId, kind, new BaseProtocolCallback2<User>() {

            @Override
            public void onSuccess(ProtocolResult2 result, User data) {
                userInfo = data;
                refresh();
            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
                // The server's message is preferred; the generic failure string is shown when that
                // message is empty.
                String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_get_moments_fail) : result.message;
                TipsUtils.showShortToast(ClassMomentListActivity.this, s);
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(EventUtils.gotMoments);
            }

            @Override
            public void onError(RetrofitError error) {
                Toast.makeText(ClassMomentListActivity.this, R.string.tips_get_moments_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Entry point for every reload of page 1, whether from a pull, setRefreshing(true) or a
     * finished user-info request.
     */
    private void refresh() {
        if (userInfo == null) {
            getUserInfo();
        } else {
            getMoments(Protocol.START_PAGE, selClassId);
        }
    }

    /**
     * curPage only moves forward in onSuccess, so a failed load-more asks for the same page again
     * next time. With no page loaded yet, it asks for page 1.
     */
    private void loadMore() {
        getMoments(moments == null ? Protocol.START_PAGE : curPage + 1, selClassId);
    }

    private void getMoments(final int page, String classId) {
        MomentModel.getIntsance().getMoments(page, Protocol.PAGE_SIZE, userId, classId, MomentService.TYPE_CLASS_MOMENT, kind,
                new BaseProtocolPageCallback2<LifeMoment>() {

                    @Override
                    public void onSuccess(ProtocolResult2 result, List<LifeMoment> data) {
                        // curPage is updated even when the page comes back empty, so the next
                        // pull-up asks for the page after this one.
                        curPage = page;
                        List<IMoment> pageMoments = DataConverter.convertToMoments(data);
                        // Page 1 replaces the list contents; any later page is appended to them.
                        if (Protocol.START_PAGE == page) {
                            if (moments == null) {
                                moments = new ArrayList<IMoment>();
                            } else {
                                moments.clear();
                            }

                            // Posted on every successful page-1 load, even an empty one, so the
                            // label shows the time of this load.
                            EventBus.getDefault().post(EventUtils.lastUpdateMoments);
                            if (ListUtil.getSize(pageMoments) > 0) {
                                moments.addAll(pageMoments);
                                // The first item's id is broadcast as the latest moment only when
                                // the page has items.
                                EventBus.getDefault().post(new MyEvent(EventUtils.updateLatestMoment, pageMoments.get(0).getId()));
                            }
                            // setData runs on each page-1 load; the first call is where the
                            // adapter receives the moments list.
                            adapter.setData(moments);
                            adapter.notifyDataSetChanged();

                        } else {
                            // Later pages go into the same list the adapter holds, so
                            // notifyDataSetChanged alone shows them.
                            if (pageMoments != null) {
                                moments.addAll(pageMoments);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onProtocolError(ProtocolResult2 result) {
                        String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_get_moments_fail)
                                : result.message;
                        TipsUtils.showShortToast(ClassMomentListActivity.this, s);
                    }

                    @Override
                    public void onFinish() {
                        EventBus.getDefault().post(EventUtils.gotMoments);
                    }

                    @Override
                    public void onError(RetrofitError error) {
                        Toast.makeText(ClassMomentListActivity.this, R.string.tips_get_moments_fail, Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    /**
     * Loads the data for the new-message banner. Any failure is ignored, so the banner keeps
     * whatever it held before.
     */
    private void getNewMoments() {
        MomentModel.getIntsance().getNewMoments(userId, new BaseProtocolCallback2<PageDataTemp<MessageMoment>>() {

            @Override
            public void onSuccess(ProtocolResult2 result, PageDataTemp<MessageMoment> data) {
                // Only the row list of the page result reaches the adapter.
                adapter.setMessage(data.row);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(RetrofitError error) {

            }
        });
    }

    @Override
    public void onLike(final IMoment item, int position) {
        final Like like = new Like();
        like.accountId = userId;
        like.name = getString(R.string.label_me);
        item.addLike(like);
        adapter.notifyDataSetChanged();
        MomentModel.getIntsance().like(like.accountId, item.getId(), new BaseProtocolCallback2<String>() {
            // The counter lives in the callback object and each retry passes this same object, so
            // it counts across attempts. Two network errors lead to retries, and the third gives
            // up and removes the like.
            int retryTime = 0;

            @Override
            public void onSuccess(ProtocolResult2 result, String data) {

            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
                // A rejection from the server is not retried; the like is rolled back right away.
                String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_like_fail) : result.message;
                TipsUtils.showShortToast(ClassMomentListActivity.this, s);
                item.deleteLike(like.accountId);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(RetrofitError error) {
                if (retryTime < MAX_RETRY_TIME) {
                    retryTime++;
                    MomentModel.getIntsance().like(like.accountId, item.getId(), this);
                } else {
                    TipsUtils.showShortToast(ClassMomentListActivity.this, R.string.tips_like_fail);
                    item.deleteLike(like.accountId);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDeleteLike(final IMoment item, int position) {
        // Remembers the user's like and its index before removing it, so a failed request can put
        // it back in the same place. For example, likes [A, me, B] give pos 1. When the user has
        // no like, lBak stays null and no rollback happens.
        final int pos;
        final Like lBak;
        Like tmp = null;
        int tmpPos = 0;
        if (ListUtil.getSize(item.getLikes()) > 0) {
            for (Like lItem : item.getLikes()) {
                if (lItem != null && lItem.accountId != null && lItem.accountId.equals(userId)) {
                    tmp = lItem;
                    break;
                }
                tmpPos++;
            }
        }

        lBak = tmp;
        pos = tmpPos;
        item.deleteLike(userId);
        adapter.notifyDataSetChanged();
        MomentModel.getIntsance().deleteLike(userId, item.getId(), new BaseProtocolCallback2<String>() {
            // Counts retries across attempts the same way as in onLike.
            int retryTime = 0;

            @Override
            public void onSuccess(ProtocolResult2 result, String data) {

            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
                String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_delete_like_fail) : result.message;
                TipsUtils.showShortToast(ClassMomentListActivity.this, s);
                if (lBak != null) {
                    // Puts the like back at its old index so the order of likes is kept.
                    item.addLike(pos, lBak);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(RetrofitError error) {
                if (retryTime < MAX_RETRY_TIME) {
                    retryTime++;
                    MomentModel.getIntsance().deleteLike(userId, item.getId(), this);
                } else {
                    TipsUtils.showShortToast(ClassMomentListActivity.this, R.string.tips_delete_like_fail);
                    if (lBak != null) {
                        item.addLike(pos, lBak);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onComment(IMoment item, int position) {
        editItem = item;
        // A null toAccountId marks a reply to the moment itself; the author's name is still kept
        // as toAccountName for the comment.
        toAccountId = null;
        toAccountName = editItem.getUserName();
        inputContainer.setVisibility(View.VISIBLE);
        etContent.requestFocus();
        etContent.setHint("");
        // The keyboard is shown 50 ms later, after the input container has become visible and
        // taken focus.
        etContent.postDelayed(new Runnable() {

            @Override
            public void run() {
                AndroidUtil.showKeyboard(ClassMomentListActivity.this, etContent);
            }
        }, 50);
    }

    @Override
    public void onShare(final IMoment item, int position) {
        ShareDialog dialog = new ShareDialog(this);
        ShareDialog.oncClickShareListener shareListener = new ShareDialog.oncClickShareListener() {

            @Override
            public void onClickShareFriends() {
                share(item, Wechat.NAME);
            }

            @Override
            public void onClickShareCircle() {
                share(item, WechatMoments.NAME);
            }
        };
        dialog.showView(shareListener, true);

    }
    public void share(final IMoment item, final String shareName) {
        // The server share request runs first, and the platform share starts only if it succeeds.
        // The waiting dialog closes in onFinish whatever the outcome.
        WaittingDialog.showDialog(ClassMomentListActivity.this,null,true);
        MomentModel.getIntsance().share(userId, item.getId(), new BaseProtocolCallback2<String>() {

            @Override
            public void onSuccess(ProtocolResult2 result, String data) {
                // list is null once onDestroy has run, so nothing is started or shown for a closed
                // screen.
                if (list != null) {
                    // Shares a web page with a fixed title, the moment text as its body and a link
                    // built from the moment id. No image or bitmap is passed, so the launcher icon
                    // is used.
                    share("健康童学", item.getContent(), Protocol.getShareUrl("/share.aspx?pid=" + item.getId()), null, null, shareName);
                }
            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
                if (list != null) {
                    String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_share_error) : result.message;
                    TipsUtils.showShortToast(ClassMomentListActivity.this, s);
                }
            }

            @Override
            public void onFinish() {
                WaittingDialog.dismiss();
            }

            @Override
            public void onError(RetrofitError error) {
                if (list != null) {
                    TipsUtils.showShortToast(ClassMomentListActivity.this, R.string.tips_share_error);
                }
            }
        });
    }
    public void share(String title, String text, String url, String imageurl, Bitmap bitmap,final String sharename) {
        final Platform p=ShareSDK.getPlatform(this,sharename);
        Platform.ShareParams sp;
        // Wechat.NAME selects the friends parameters; any other name falls through to the moments
        // parameters.
        if(Wechat.NAME.equals(sharename)) {
            Wechat.ShareParams params = new Wechat.ShareParams();
            params.text = text;
            params.title = title;
            params.shareType = Platform.SHARE_WEBPAGE;
            params.url = url;
            // An image URL wins. Otherwise the given bitmap is sent, or the launcher icon when the
            // bitmap is null too.
            if (TextUtils.isEmpty(imageurl)) {
                params.imageData = bitmap==null? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher):bitmap;
            } else {
                params.imageUrl = imageurl;
            }
            sp = params;
        }
        else {
            WechatMoments.ShareParams params = new WechatMoments.ShareParams();
            params.text = text;
            params.title = title;
            params.shareType = Platform.SHARE_WEBPAGE;
            params.url = url;
            if (TextUtils.isEmpty(imageurl)) {
                params.imageData = bitmap==null? BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher):bitmap;
            } else {
                params.imageUrl = imageurl;
            }
            sp = params;
        }
        // 设置分享事件回调
        p.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
                // Both results show their toast through runOnUiThread, so it is made on the main
                // thread whichever thread the callback uses.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ClassMomentListActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ClassMomentListActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // A cancelled share shows nothing.
            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        // 执行图文分享
        p.share(sp);
    }

    @Override
    public void onDelete(final IMoment item, final int position) {
        TipsUtils.showAlertDialog(ClassMomentListActivity.this, R.string.dlg_tips_delete, R.string.dlg_tips_delete_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDelete(item, position);
                    }
                });
    }

    /**
     * Removes the moment from the adapter first, then asks the server. On a rejection, or after
     * the retries run out, the moment is put back at its old position.
     */
    public void confirmDelete(final IMoment item, final int position) {
        adapter.deleteMoment(item);
        adapter.notifyDataSetChanged();
        MomentModel.getIntsance().deleteMoment(userId, item.getId(), new BaseProtocolCallback2<String>() {

            int retryTime = 0;

            @Override
            public void onSuccess(ProtocolResult2 result, String data) {
            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
                String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_delete_moment_fail) : result.message;
                TipsUtils.showShortToast(ClassMomentListActivity.this, s);
                adapter.addMoment(position, item);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(RetrofitError error) {
                if (retryTime < MAX_RETRY_TIME) {
                    retryTime++;
                    MomentModel.getIntsance().deleteMoment(userId, item.getId(), this);
                } else {
                    TipsUtils.showShortToast(ClassMomentListActivity.this, R.string.tips_delete_moment_fail);
                    adapter.addMoment(position, item);
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    @OnClick(R.id.v_mask)
    public void onHideBottomInput() {
        inputContainer.setVisibility(View.GONE);
        AndroidUtil.hideKeyboard(this, etContent);
    }

    @OnClick(R.id.btn_commit)
    public void onSend() {
        final Comment c = new Comment();
        c.accountId = userId;
        c.accountName = getString(R.string.label_me);
        c.toAccountId = toAccountId;
        c.toAccountName = toAccountName;
        c.content = etContent.getText().toString();
        // The comment stays with the moment chosen now, even if another is chosen before the reply.
        final IMoment item = editItem;

        MomentModel.getIntsance().comment(c.accountId, item.getId(), c.content, c.toAccountId, new BaseProtocolCallback2<String>() {
            int retryTime = 0;

            @Override
            public void onSuccess(ProtocolResult2 result, String data) {
                // The server returns the new comment's id, which is stored before the comment is
                // shown.
                c.id = data;
                CommentAdapter.IComment cItem = DataConverter.convertToComment(c);
                item.addComment(cItem);
                adapter.notifyDataSetChanged();
                // etContent is null after the screen is destroyed. Text is cleared only on
                // success, so a failed comment keeps its text.
                if (etContent != null) {
                    etContent.setText("");
                }
            }

            @Override
            public void onProtocolError(ProtocolResult2 result) {
                // A rejection from the server is reported once and not retried.
                String s = TextUtils.isEmpty(result.message) ? getString(R.string.tips_comment_fail) : result.message;
                TipsUtils.showShortToast(ClassMomentListActivity.this, s);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(RetrofitError error) {
                if (retryTime < MAX_RETRY_TIME) {
                    retryTime++;
                    MomentModel.getIntsance().comment(c.accountId, item.getId(), c.content, c.toAccountId, this);
                } else {
                    TipsUtils.showShortToast(ClassMomentListActivity.this, R.string.tips_comment_fail);
                }
            }
        });

        // The input is hidden right away, without waiting for the server's reply.
        onHideBottomInput();
    }

    @Override
    public void onShowImages(IMoment item, int position, int imagePosition) {
        Intent it = PhotoViewerActivity
                .generalIntent(this, DataConverter.convertToString(item.getImages()), imagePosition, false);
        startActivity(it);
    }

    @Override
    public void onShowVideo(IMoment item, int position, int imagePosition) {
        // Plays the moment's video in the video viewer.
        Intent it = VideoViewerActivity.generalIntent(this, item.getVideo());
        startActivity(it);
    }

    @Override
    public void onCommentOther(IMoment item, int position, int commentPosition) {
        CommentAdapter.IComment comment = item.getComments().get(commentPosition);
        if (!userId.equals(comment.getUserId())) {
            editItem = item;
            toAccountId = comment.getUserId();
            toAccountName = comment.getName();
            inputContainer.setVisibility(View.VISIBLE);
            etContent.requestFocus();
            etContent.setHint("@" + comment.getName());
            etContent.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AndroidUtil.showKeyboard(ClassMomentListActivity.this, etContent);
                }
            }, 50);
        }
    }

    @Override
    public void onClickMessage(List<MessageMoment> data) {
        Intent i=new Intent();
        i.setClass(this,ClassMomentNewMessageActivity.class);
        i.putExtra("data",new ArrayList<MessageMoment>(data));
        i.putExtra("userid",userId);
        startActivity(i);
    }
}
