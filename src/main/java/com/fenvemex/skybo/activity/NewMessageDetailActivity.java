/*
 * Shows one post, fetched by the id passed in the starting intent, with its author, text, pictures
 * or video, and comments, and lets the user reply to another person's comment. getData requests
 * the post, and its success callback feeds a converted IMoment into initPost, which fills the
 * views. Tapping a comment records the reply target in editItem, toAccountId and toAccountName and
 * opens the bottom input. onSend then posts the reply using that recorded state, and on success it
 * reloads the post. The activity registers with EventBus and TastManager in onCreate and undoes
 * both in onDestroy.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.common.lib.ui.widget.FullSizeGridView;
import com.android.common.lib.ui.widget.FullSizeListView;
import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.ui.widget.PercentLayout.PercentRelativeLayout;
import com.android.common.lib.util.collection.ListUtil;
import com.android.common.lib.util.system.AndroidUtil;
import com.fenvemex.skybo.BaseEvent;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.adapter.CommentAdapter;
import com.fenvemex.skybo.adapter.DataConverter;
import com.fenvemex.skybo.adapter.IMoment;
import com.fenvemex.skybo.adapter.ImageAdapter;
import com.fenvemex.skybo.adapter.NewCommentAdapter;
import com.fenvemex.skybo.data.Comment;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.http.ToastUtil;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.service.MomentService;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.TipsUtils;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class NewMessageDetailActivity extends Activity {
  @InjectView(R.id.iv_avatar) ImageView iv_avatar;
  @InjectView(R.id.content_one_pic) PercentRelativeLayout content_one_pic;
  @InjectView(R.id.iv_mask) ImageView  iv_mask;
  @InjectView(R.id.et_content) EditText etContent;
  @InjectView(R.id.btn_commit) Button btn_commit;
  @InjectView(R.id.gv_images) FullSizeGridView gv_images;
  @InjectView(R.id.guide_bar) GuideBar guide_bar;
  @InjectView(R.id.tv_name) TextView tv_name;
  @InjectView(R.id.iv_pic) ImageView iv_pic;
  @InjectView(R.id.bottom_input_container) View inputContainer;
  @InjectView(R.id.fslv_comments) FullSizeListView fslv_comments;
  @InjectView(R.id.tv_content) TextView tv_content;
  private NewCommentAdapter cAdapter;
  /**
   * Post id from the intent extra "pid"; every getData call fetches this post.
   */
  private String pid;
  /**
   * Current user's id from the intent extra "userid"; it marks the sender of replies and blocks
   * replying to one's own comments.
   */
  private String userid;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_message_detail);
    ButterKnife.inject(this);
    // Registration is needed for onEventMainThread to receive String events; onDestroy
    // unregisters.
    EventBus.getDefault().register(this);
    TastManager.getInstance().addTask(NewMessageDetailActivity.class);
    userid = getIntent().getStringExtra("userid");
    pid = getIntent().getStringExtra("pid");
    guide_bar.setRightViewVisible(false);
    guide_bar.setCenterText("详情");
    guide_bar.setOnLeftViewClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    getData();
  }

  /**
   * Receives String events on the main thread and shows a conflict prompt only when the string
   * equals this class's simple name.
   */
  public void onEventMainThread(String clazz) {
    if (!TextUtils.isEmpty(clazz) && clazz.equals(NewMessageDetailActivity.class.getSimpleName())) {
      TastManager.getInstance().showConflict(this, clazz);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    TastManager.getInstance().remveTask(NewMessageDetailActivity.class);
  }

  /**
   * Only one of two media areas is shown: the single-picture block for exactly one image or any
   * video post, otherwise the image grid when there are images. Listeners capture data, so later
   * taps always use the post that was current when this ran.
   */
  private void initPost(final IMoment data) {
    if (data != null) {
      ImageLoaderUtil.loadImage(data.getUserAvatar(), iv_avatar);
      tv_name.setText(TextUtils.isEmpty(data.getUserName()) ? "":data.getUserName());
      if (TextUtils.isEmpty(data.getContent())) {
        tv_content.setVisibility(View.GONE);
      } else {
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(data.getContent());
      }

      // Example: a post with three images and picture type goes to the grid branch, while a video
      // post with zero images still takes this branch.
      if (1 == ListUtil.getSize(data.getImages()) || MomentService.CONTENT_TYPE_VIDEO.equals(data.getContentType())) {
        content_one_pic.setVisibility(View.VISIBLE);
        gv_images.setVisibility(View.GONE);
        iv_pic.setOnClickListener(new View.OnClickListener() {

          @Override public void onClick(View v) {
            Intent it = PhotoViewerActivity.generalIntent(NewMessageDetailActivity.this, DataConverter.convertToString(data.getImages()), 0, false);
            startActivity(it);
          }
        });

        iv_mask.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            inputContainer.setVisibility(View.GONE);
            AndroidUtil.hideKeyboard(NewMessageDetailActivity.this, etContent);
            Intent it = VideoViewerActivity.generalIntent(NewMessageDetailActivity.this, data.getVideo());
            startActivity(it);
          }
        });
        // Clears the previous bitmap first so a stale image is not shown while the new one loads,
        // or when the type is neither picture nor video.
        iv_pic.setImageBitmap(null);
        if (MomentService.CONTENT_TYPE_PICTURE.equals(data.getContentType())) {
          ImageLoaderUtil.loadImage(data.getImages().get(0).getImage(), iv_pic);
          iv_mask.setVisibility(View.GONE);
        } else if (MomentService.CONTENT_TYPE_VIDEO.equals(data.getContentType())) {
          ImageLoaderUtil.loadImage(data.getVideoThumb(), iv_pic);
          iv_mask.setVisibility(View.VISIBLE);
        }

      } else {
        if (ListUtil.getSize(data.getImages()) > 0) {
          gv_images.setVisibility(View.VISIBLE);
          content_one_pic.setVisibility(View.GONE);
          ImageAdapter iAdapter = new ImageAdapter(NewMessageDetailActivity.this, data.getImages());
          gv_images.setAdapter(iAdapter);
          gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
              Intent it = PhotoViewerActivity.generalIntent(NewMessageDetailActivity.this, DataConverter.convertToString(data.getImages()), pos, false);
              startActivity(it);
            }
          });
        } else {
          // Removing the adapter drops any earlier grid content when a reload returns a post
          // without images.
          gv_images.setAdapter(null);
          gv_images.setVisibility(View.GONE);
          content_one_pic.setVisibility(View.GONE);
        }

      }
      // 评论
      if (ListUtil.getSize(data.getComments()) > 0) {
        // Each load builds a new adapter from the post's comments, so getData after a reply
        // refreshes the list.
        cAdapter = new NewCommentAdapter(NewMessageDetailActivity.this, userid, data.getComments());
        fslv_comments.setAdapter(cAdapter);
        fslv_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override public void onItemClick(AdapterView<?> parent, View view, int comPos, long id) {
            onCommentOther(data, comPos);
          }
        });
      } else {
        // Clearing the listener prevents taps from reaching onCommentOther with a position that
        // the empty comment list no longer has.
        fslv_comments.setAdapter(null);
        fslv_comments.setOnItemClickListener(null);
      }

    }
  }

  /**
   * Asynchronous request; the views change only in callbacks. A null result is ignored, and both
   * error paths show a toast.
   */
  private void getData() {
    MomentModel.getIntsance().getMomentsById(pid, new BaseProtocolCallback2<LifeMoment>() {

      @Override public void onSuccess(ProtocolResult2 protocolResult, LifeMoment obj) {
        if (obj != null) {
          initPost(DataConverter.convertToMoment(obj));
        }

      }

      // Uses the server message when it is present and otherwise falls back to the generic failure
      // text.
      @Override public void onProtocolError(ProtocolResult2 response) {
        ToastUtil.showToast(NewMessageDetailActivity.this, TextUtils.isEmpty(response.message) ? "获取信息失败":response.message);
      }

      @Override public void onFinish() {

      }

      @Override public void onError(RetrofitError error) {
        ToastUtil.showToast(NewMessageDetailActivity.this, "获取信息失败");
      }
    });

  }

  /**
   * Reply state set by onCommentOther and read by onSend.
   */
  private String toAccountId;
  private String toAccountName;
  private IMoment editItem;// 当前点击回复的对象

  public void onCommentOther(final IMoment item, int commentPosition) {
    CommentAdapter.IComment comment = item.getComments().get(commentPosition);
    if (!userid.equals(comment.getUserId())) {
      editItem = item;
      toAccountId = comment.getUserId();
      toAccountName = comment.getName();
      inputContainer.setVisibility(View.VISIBLE);
      etContent.requestFocus();
      etContent.setHint("@" + comment.getName());
      // The keyboard is requested after a 50 ms delay so the input container that was just made
      // visible can take focus first.
      etContent.postDelayed(new Runnable() {

        @Override public void run() {
          AndroidUtil.showKeyboard(NewMessageDetailActivity.this, etContent);
        }
      }, 50);
    }
  }

  /**
   * Builds a Comment from the field text and the reply state, then sends it. The input is hidden
   * at once instead of waiting for the response.
   */
  @OnClick(R.id.btn_commit) public void onSend() {
    final Comment c = new Comment();
    c.accountId = userid;
    c.accountName = getString(R.string.label_me);
    c.toAccountId = toAccountId;
    c.toAccountName = toAccountName;
    c.content = etContent.getText().toString();
    MomentModel.getIntsance().comment(c.accountId, editItem.getId(), c.content, c.toAccountId, new BaseProtocolCallback2<String>() {

      // This counter belongs to the callback instance. Because a retry passes this same callback,
      // the count carries across attempts.
      private int retryTime = 0;

      @Override public void onSuccess(ProtocolResult2 protocolResult, String obj) {
        if (etContent != null) {
          etContent.setText("");
        }
        // Reloads the whole post so that the new comment appears through initPost.
        getData();
        // The server's returned string becomes the new comment's id before the update event is
        // posted with it.
        c.id = obj;
        EventBus.getDefault().post(new BaseEvent(EventUtils.updateNewMoment, c, editItem.getId()));
      }

      @Override public void onProtocolError(ProtocolResult2 response) {
        TipsUtils.showShortToast(NewMessageDetailActivity.this, R.string.tips_comment_fail);

      }

      @Override public void onFinish() {

      }

      @Override public void onError(RetrofitError error) {
        // Example: the first failure raises retryTime from 0 to 1 and resends, and the second
        // raises it to 2 and resends. A third failure shows the toast, so a comment gets at most
        // three attempts.
        if (retryTime < 2) {
          retryTime++;
          MomentModel.getIntsance().comment(c.accountId, editItem.getId(), c.content, c.toAccountId, this);
        } else {
          TipsUtils.showShortToast(NewMessageDetailActivity.this, R.string.tips_comment_fail);
        }

      }
    });
    onHideBottomInput();
  }

  /**
   * Shared by the mask tap, the send button and the video tap path. It closes the input area and
   * dismisses the keyboard.
   */
  @OnClick(R.id.v_mask) public void onHideBottomInput() {
    inputContainer.setVisibility(View.GONE);
    AndroidUtil.hideKeyboard(this, etContent);
  }
}
