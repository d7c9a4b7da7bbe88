/*
 * Screen for writing and publishing a moment whose kind (text, pictures or video) comes from the
 * launching intent. onCreate reads the extras, shows only the view for that kind and, if nothing
 * is selected yet, opens the image picker or the video recorder, whose results onActivityResult
 * puts into selFiles. The guide bar's right button runs publish, which checks the text and then
 * either posts at once or first uploads the selected files one by one, caching each server URL by
 * local path so a repeated attempt skips files already sent. The shared retryTime counter allows
 * three retries per request after a network error before onPublishError offers a retry dialog, and
 * a successful publish sets RESULT_OK and finishes.
 */
package com.fenvemex.skybo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.activity.BaseFragmentActivity;
import com.android.common.lib.ui.widget.FullSizeGridView;
import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.collection.ListUtil;
import com.android.common.lib.util.system.ImagePickerUtil;
import com.google.gson.Gson;
import com.fenvemex.skybo.adapter.SelectedImageAdapter;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.data.UploadedFile;
import com.fenvemex.skybo.data.VideoFile;
import com.fenvemex.skybo.dialog.WaittingDialog;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.service.MomentService;
import com.fenvemex.skybo.utils.ImageUtils;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.TipsUtils;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.nereo.multi_image_selector.MultiImageSelector;

import retrofit.RetrofitError;

public class PunblishActivity extends BaseFragmentActivity {
	/**
	 * Packs the six values as extras under the KEY_ constants that onCreate reads back; a
	 * contentType that matches none of the MomentService constants leaves both media views as the
	 * layout has them and makes publish do nothing after the text check.
	 */
	public static Intent generalIntent(Context context, String userId, String classId, String contentType, String senderType, String type, String privateModel) {
		Intent it = new Intent(context, PunblishActivity.class);
		it.putExtra(KEY_USER_ID, userId);
		it.putExtra(KEY_CLASS_ID, classId);
		it.putExtra(KEY_CONTENT_TYPE, contentType);
		it.putExtra(KEY_SENDER_TYPE, senderType);
		it.putExtra(KEY_TYPE, type);
		it.putExtra(KEY_MODE, privateModel);
		return it;
	}

	/**
	 * onError retries while retryTime is below this, so with 3 a single request is sent at most
	 * four times.
	 */
	private static final int MAX_RETRY_TIME = 3;

	/**
	 * Filled by the generated injector during ButterKnife.inject; null before that.
	 */
	@InjectView(R.id.fsgv_images)
	protected FullSizeGridView images;
	@InjectView(R.id.video)
	protected VideoView video;
	@InjectView(R.id.guide_bar)
	protected GuideBar guide;
	@InjectView(R.id.et_content)
	protected EditText etContent;

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CLASS_ID = "class_id";
	private static final String KEY_CONTENT_TYPE = "content_type";
	private static final String KEY_SENDER_TYPE = "sender_type";
	private static final String KEY_TYPE = "type";
	private static final String KEY_MODE = "private_model";
	/**
	 * Keys for the saved state, written in onSaveInstanceState and read in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String KEY_FILES = "files";
	private static final String KEY_UPLOADED = "uploaded";

	/**
	 * Upper limit passed both to the picker and to the grid adapter.
	 */
	private static final int MAX_IMAGE_COUNT = 9;

	/**
	 * Request codes that onActivityResult uses to tell the recorder, picker and previewer results
	 * apart.
	 */
	private static final int REQUEST_CODE_GET_VIDEO = 1000;
	private static final int REQUEST_CODE_GET_PICTURE = 1001;
	private static final int REQUEST_CODE_PREVIEW_PICTURES = 1002;

	private String userId;
	private String classId;
	private String contentType;
	private String senderType;
	private String type;
	private String privateModel;

	/**
	 * Local paths of the chosen files; in video mode only the first entry is played and published.
	 */
	private ArrayList<String> selFiles;
	private String[] selections;

	/**
	 * Created lazily by getThreadPool as a single-thread executor, so image compressions run one
	 * after another off the main thread.
	 */
	private Executor pool;

	private List<SelectedImageAdapter.IImage> selImages;
	/**
	 * Maps a local image path to its uploaded URL; it is saved with the instance state, so after
	 * recreation those images are not uploaded again.
	 */
	private HashMap<String, String> uploadedImages;
	/**
	 * Maps a local video path to its uploaded URL and thumbnail; unlike uploadedImages it is not
	 * saved with the instance state.
	 */
	private HashMap<String, VideoFile> uploadedVideo;

	private SelectedImageAdapter adapter;

	/**
	 * One counter shared by every request; set back to 0 when a publish request starts and after
	 * each successful upload.
	 */
	private int retryTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra(KEY_USER_ID);
		classId = getIntent().getStringExtra(KEY_CLASS_ID);
		contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
		senderType = getIntent().getStringExtra(KEY_SENDER_TYPE);
		type = getIntent().getStringExtra(KEY_TYPE);
		privateModel = getIntent().getStringExtra(KEY_MODE);
		if (selections == null) {
			selections = new String[2];
			selections[0] = getString(R.string.pick_picture_from_gallery);
			selections[1] = getString(R.string.pick_picture_by_camera);
		}

		// 设置返回码
		setResult(RESULT_CANCELED);

		setContentView(R.layout.page_punblish);
		EventBus.getDefault().register(this);
		TastManager.getInstance().addTask(PunblishActivity.class);
		// Must run before initViews and the listener setup below, which all use the injected
		// views.
		ButterKnife.inject(this);

		initViews();

		// These fields are null on a fresh instance. A recreated one takes selFiles and
		// uploadedImages from the saved state here, before the picker or recorder would open;
		// onRestoreInstanceState sets the same values again later.
		if (savedInstanceState != null) {
			selFiles = savedInstanceState.getStringArrayList(KEY_FILES);
			uploadedImages = (HashMap<String, String>) savedInstanceState.getSerializable(KEY_UPLOADED);
		}

		if (selFiles == null) {
			selFiles = new ArrayList<>();
		}

		if (uploadedImages == null) {
			uploadedImages = new HashMap<>();
		}

		if (uploadedVideo == null) {
			uploadedVideo = new HashMap<>();
		}

		guide.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		guide.setOnRightViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button stays disabled for 200 ms to swallow a double tap; the request
				// started by publish keeps running after it is re-enabled.
				v.setEnabled(false);
				publish();
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 200);
			}
		});

		if (MomentService.CONTENT_TYPE_PICTURE.equals(contentType)) {
			images.setVisibility(View.VISIBLE);
			selImages = convertToImages(selFiles);
			adapter = new SelectedImageAdapter(this, MAX_IMAGE_COUNT, selImages);
			images.setAdapter(adapter);
			images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SelectedImageAdapter.IImage item = (SelectedImageAdapter.IImage) parent.getItemAtPosition(position);
					if (item != null) {
						Intent it = PhotoViewerActivity.generalIntent(parent.getContext(), generalPicturePaths(), position, true);
						startActivityForResult(it, REQUEST_CODE_PREVIEW_PICTURES);
					} else {
						selectPicture();
					}
				}
			});
		}

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.start();
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The preview plays muted.
				mp.setVolume(0, 0);
				mp.start();
				// 循环播放
				mp.setLooping(true);

				final int width = mp.getVideoWidth();
				final int height = mp.getVideoHeight();

				// Posted so the view has its laid-out width; the height follows the video's aspect
				// ratio, e.g. a 640x480 video gives ratio 0.75, and a view 1080 wide is set to
				// 1080x810.
				video.post(new Runnable() {

					@Override
					public void run() {
						ViewGroup.LayoutParams lp = video.getLayoutParams();
						double ratio = height / (double) width;
						final int w = video.getWidth();
						int h = (int) (w * ratio);
						lp.width = w;
						lp.height = h;
						video.setLayoutParams(lp);
					}
				});
			}
		});

		// Nothing selected means a fresh start, so the picker or recorder opens right away; a
		// recreated screen with restored files skips this.
		if (ListUtil.getSize(selFiles) == 0) {
			if (MomentService.CONTENT_TYPE_PICTURE.equals(contentType)) {
				selectPicture();
			} else if (MomentService.CONTENT_TYPE_VIDEO.equals(contentType)) {
				selectVideo();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the preview of the first selected file each time the screen comes back, since
		// onPause stops playback.
		if (MomentService.CONTENT_TYPE_VIDEO.equals(contentType) && ListUtil.getSize(selFiles) > 0) {
			File f = new File(selFiles.get(0));
			video.setVideoPath(f.getAbsolutePath());
			video.start();
		}
	}

	@Override
	protected void onPause() {
		if (MomentService.CONTENT_TYPE_VIDEO.equals(contentType)) {
			video.stopPlayback();
		}
		super.onPause();
	}

	/**
	 * Called by EventBus on the main thread for posted String events; only this class's simple
	 * name leads to showConflict.
	 */
	public void onEventMainThread(String simpleName) {
		if (!TextUtils.isEmpty(simpleName) && simpleName.equals(PunblishActivity.class.getSimpleName())) {
			TastManager.getInstance().showConflict(this, simpleName);
		}
	}

	@Override
	protected void onDestroy() {
		// clearAllTempFiles deletes the recorded video files, unless the screen is only being
		// recreated. selFiles is cleared only after that, so the paths are still there to delete.
		clearTempFile();
		if (isFinishing()) {
			clearAllTempFiles();
		}
		selFiles.clear();
		// A compression still running finishes; an upload answered later makes a new pool.
		if (pool != null) {
			((ExecutorService) pool).shutdown();
			pool = null;
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		TastManager.getInstance().remveTask(PunblishActivity.class);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy: onDestroy clears selFiles itself.
		outState.putStringArrayList(KEY_FILES, new ArrayList<>(selFiles));
		// Read back in onCreate, so finished image uploads are still known after recreation.
		outState.putSerializable(KEY_UPLOADED, uploadedImages);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selFiles = savedInstanceState.getStringArrayList(KEY_FILES);
		uploadedImages = (HashMap<String, String>) savedInstanceState.getSerializable(KEY_UPLOADED);
	}

	/**
	 * Passes the current selection as origin so the picker opens with it already checked; its
	 * result replaces selFiles as a whole.
	 */
	private void selectPicture() {
		MultiImageSelector.create(this).showCamera(true)// show camera or not
				.count(MAX_IMAGE_COUNT)// max select image size
				.multi() // multi mode
				.origin(selFiles) // original select data set, used with multi
				.start(this, REQUEST_CODE_GET_PICTURE);
	}

	/**
	 * Builds a new adapter from selFiles each time instead of updating the old one.
	 */
	private void updateSelectedImages() {
		selImages = convertToImages(selFiles);
		adapter = new SelectedImageAdapter(this, MAX_IMAGE_COUNT, selImages);
		images.setAdapter(adapter);
	}

	private void selectVideo() {
		Intent it = new Intent(this, VideoRecorderActivity.class);
		startActivityForResult(it, REQUEST_CODE_GET_VIDEO);
	}

	/**
	 * Also called from the retry button of the error dialog, so it must work again after a partial
	 * upload; cached uploads are then skipped.
	 */
	private void publish() {
		if (checkContent()) {
			if (MomentService.CONTENT_TYPE_TEXT.equals(contentType)) {
				httpPublishMomentText();
			} else if (MomentService.CONTENT_TYPE_PICTURE.equals(contentType)) {
				httpStartUploadPicture();
			} else if (MomentService.CONTENT_TYPE_VIDEO.equals(contentType)) {
				httpStartUploadVideo();
			}
		}
	}

	/**
	 * Every kind needs text, pictures and video included; whitespace-only text passes because
	 * TextUtils.isEmpty checks only for null or zero length.
	 */
	private boolean checkContent() {
		String content = etContent.getText().toString();
		boolean hasContent = !TextUtils.isEmpty(content);
		if (!hasContent) {
			TipsUtils.showAlertDialog(this, R.string.tips_publish_empty_content);
		}
		return hasContent;
	}

	private List<SelectedImageAdapter.IImage> convertToImages(List<String> data) {
		List<SelectedImageAdapter.IImage> ret = new ArrayList<>();
		if (data != null) {
			for (final String item : data) {
				ret.add(new SelectedImageAdapter.IImage() {

					@Override
					public String getImage() {
						return "file://" + item;
					}
				});
			}
		}
		return ret;
	}

	//清除视频产生的文件
	private void clearAllTempFiles() {
		clearTempFile();
		if (MomentService.CONTENT_TYPE_VIDEO.equals(contentType) && ListUtil.getSize(selFiles) > 0) {
			for (String filePath : selFiles) {
				if (!TextUtils.isEmpty(filePath)) {
					File f = new File(filePath);
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Compressed copy of the image being uploaded; written on the pool thread and replaced before
	 * each new compression.
	 */
	private File fTmp;

	private File getTempFile() {
		return ImagePickerUtil.getTempFile(getApplicationContext());
	}

	private void clearTempFile() {
		if (fTmp != null) {
			fTmp.delete();
			fTmp = null;
		}
	}

	/**
	 * Depends on contentType, so it runs after the extras are read in onCreate.
	 */
	private void initViews() {
		if (MomentService.CONTENT_TYPE_TEXT.equals(contentType)) {
			video.setVisibility(View.GONE);
			images.setVisibility(View.GONE);
		} else if (MomentService.CONTENT_TYPE_PICTURE.equals(contentType)) {
			video.setVisibility(View.GONE);
			images.setVisibility(View.VISIBLE);
		} else if (MomentService.CONTENT_TYPE_VIDEO.equals(contentType)) {
			video.setVisibility(View.VISIBLE);
			images.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel with nothing selected the screen closes, e.g. when the first picker or
		// recording is left without a result.
		if (RESULT_OK == resultCode) {
			if (REQUEST_CODE_GET_VIDEO == requestCode) {
				if (data != null) {
					Uri uri = data.getData();
					// The recorder's Uri path is kept as a plain local path, which is the form the
					// deletion in clearAllTempFiles and onResume use.
					String path = uri.getPath();
					selFiles.add(path);
					video.setVideoPath("file://" + path);
					video.start();
				} else {
					TipsUtils.showAlertDialog(this, R.string.tips_fail_get_video);
				}

			} else if (REQUEST_CODE_GET_PICTURE == requestCode) {
				// The picker was started with the old selection, so its result is the complete new
				// set.
				List<String> paths = data.getStringArrayListExtra("select_result");
				selFiles.clear();
				if (ListUtil.getSize(paths) > 0) {
					selFiles.addAll(paths);
				}
				updateSelectedImages();
			} else if (REQUEST_CODE_PREVIEW_PICTURES == requestCode) {
				List<String> retImages = data.getStringArrayListExtra("images");
				if (ListUtil.getSize(retImages) > 0) {
					// 移除预览中被删除的图片
					int size = ListUtil.getSize(selFiles);
					for (int i = 0; i < size; i++) {
						String path = selFiles.get(i);
						boolean remove = true;
						for (String s : retImages) {
							if (!TextUtils.isEmpty(s) && s.equals("file://" + path)) {
								remove = false;
								break;
							}
						}

						if (remove) {
							selFiles.remove(i);
							// Steps back so the element that moved into slot i is checked too, and
							// shrinks the bound to match the shorter list.
							i--;
							size--;
						}
					}
				} else {
					selFiles.clear();
				}
				updateSelectedImages();
			}
		} else {
			if (ListUtil.getSize(selFiles) == 0) {
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showLoading() {
		WaittingDialog.showDialog(this, null, false);
	}

	private void hideLoading() {
		WaittingDialog.dismiss();
	}

	/**
	 * Double-checked creation locked on the activity, so concurrent callers get the same executor.
	 */
	private Executor getThreadPool() {
		if (pool == null) {
			synchronized (this) {
				if (pool == null) {
					pool = Executors.newSingleThreadExecutor();
				}
			}
		}
		return pool;
	}

	//单独发送文本
	private void httpPublishMomentText() {
		// Text-only posts pass null for both the image list and the video JSON.
		showLoading();
		retryTime=0;
		String content = etContent.getText().toString();
		MomentModel.getIntsance().publishMoment(userId, classId, content, senderType, MomentService.CONTENT_TYPE_TEXT, null, null, type, privateModel, new BaseProtocolCallback2<String>() {

			@Override
			public void onSuccess(ProtocolResult2 result, String data) {
				onPublishSuccess();
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				onPublishError(result.message);
			}

			@Override
			public void onFinish() {
				hideLoading();
			}

			@Override
			public void onError(RetrofitError error) {
				if (MAX_RETRY_TIME > retryTime) {
					retryTime++;
					// Passes this same callback, so the retry's outcome is handled by the same
					// code and counts toward the same limit.
					MomentModel.getIntsance().publishMoment(userId, classId, content, senderType, MomentService.CONTENT_TYPE_TEXT, null, null, type, privateModel, this);
				} else {
					onPublishError(null);
				}
			}
		});
	}

	/**
	 * Starts the upload chain at index 0; the loading dialog stays until endUploadPicture or an
	 * error hides it.
	 */
	private void httpStartUploadPicture() {
		showLoading();
		httpUploadPicture(selFiles, 0);
		retryTime=0;
	}

	//发送图片
	private void httpUploadPicture(final List<String> images, final int index) {
		// Each step uploads one image and its success callback calls the next index, so uploads
		// run strictly in order; paths already in uploadedImages are skipped, and past the last
		// index the moment is published. An empty list goes straight to publishing.
		if (index < ListUtil.getSize(images)) {
			final String path = images.get(index);
			String url = uploadedImages.get(path);
			if (!TextUtils.isEmpty(url)) {
				httpUploadPicture(images, index + 1);
			} else {
				getThreadPool().execute(new Runnable() {

					@Override
					public void run() {
						// Removes the previous compressed file before a new one is made, so only
						// one exists at a time.
						clearTempFile();
						fTmp = getTempFile();
						File fSrc = new File(path);
						// Scales the image down to the MomentService size limits before upload.
						ImageUtils.compressImageFile(fSrc, fTmp, MomentService.UPLOAD_IMAGE_MAX_WIDTH, MomentService.UPLOAD_IMAGE_MAX_HEIGHT);
						MomentModel.getIntsance().uploadImage(userId, fTmp, new BaseProtocolCallback2<UploadedFile>() {

							@Override
							public void onSuccess(ProtocolResult2 result, UploadedFile data) {
								retryTime=0;
								// Stored before moving on, so a later publish attempt does not
								// send this image again.
								uploadedImages.put(path, data.url);
								httpUploadPicture(images, index + 1);
							}

							@Override
							public void onProtocolError(ProtocolResult2 result) {
								onPublishError(result.message);
							}

							@Override
							public void onFinish() {
							}

							@Override
							public void onError(RetrofitError error) {
								if (MAX_RETRY_TIME > retryTime) {
									retryTime++;
									// Retries the same index, which compresses the image anew.
									httpUploadPicture(images, index);
								} else {
									onPublishError(null);
								}
							}
						});
					}
				});
			}
		} else {
			endUploadPicture();
		}
	}

	/**
	 * Hides the upload dialog; httpPublishMomentPicture shows its own right after.
	 */
	private void endUploadPicture() {
		hideLoading();
		httpPublishMomentPicture();
	}

	//单独发送图片
	private void httpPublishMomentPicture() {
		showLoading();
		retryTime=0;
		String content = etContent.getText().toString();
		// Only images with an uploaded URL are sent, in selection order; null when there are none.
		List<String> imagePaths = generalUploadedPicturePaths();
		MomentModel.getIntsance().publishMoment(userId, classId, content, senderType, MomentService.CONTENT_TYPE_PICTURE, imagePaths, null, type, privateModel, new BaseProtocolCallback2<String>() {

			@Override
			public void onSuccess(ProtocolResult2 result, String data) {
				onPublishSuccess();
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				onPublishError(result.message);
			}

			@Override
			public void onFinish() {
				hideLoading();
			}

			@Override
			public void onError(RetrofitError error) {
				if (MAX_RETRY_TIME > retryTime) {
					retryTime++;
					MomentModel.getIntsance().publishMoment(userId, classId, content, senderType, MomentService.CONTENT_TYPE_PICTURE, imagePaths, null, type, privateModel, this);
				} else {
					onPublishError(null);
				}
			}
		});
	}

	private void httpStartUploadVideo() {
		showLoading();
		httpUploadVideo(selFiles, 0);
		retryTime=0;
	}

	//发送视频
	private void httpUploadVideo(final List<String> files, final int index) {
		if (index < ListUtil.getSize(files)) {
			final String f = files.get(index);
			VideoFile video = uploadedVideo.get(f);
			if (video != null) {
				httpUploadVideo(files, index + 1);
			} else {
				MomentModel.getIntsance().uploadVideo(userId, new File(f), new BaseProtocolCallback2<UploadedFile>() {

					@Override
					public void onSuccess(ProtocolResult2 result, UploadedFile data) {
						retryTime=0;
						VideoFile videoFile = new VideoFile();
						videoFile.videoUrl = data.url;
						videoFile.videoThumb = data.thumb;
						uploadedVideo.put(f, videoFile);
						httpUploadVideo(files, index + 1);
					}

					@Override
					public void onProtocolError(ProtocolResult2 result) {
						onPublishError(result.message);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onError(RetrofitError error) {
						if (MAX_RETRY_TIME > retryTime) {
							retryTime++;
							httpUploadVideo(files, index);
						} else {
							onPublishError(null);
						}
					}
				});
			}
		} else {
			endUploadVideos();
		}
	}

	/**
	 * Hides the upload dialog; httpPublishMomentVideo shows its own right after.
	 */
	private void endUploadVideos() {
		hideLoading();
		httpPublishMomentVideo();
	}

	//单独发送视频
	private void httpPublishMomentVideo() {
		showLoading();
		retryTime=0;
		String content = etContent.getText().toString();
		// Only the first selected file is published; Gson turns its uploaded URL and thumbnail
		// into the JSON sent as the video field.
		VideoFile video = uploadedVideo.get(selFiles.get(0));
		String videoJson = new Gson().toJson(video);
		MomentModel.getIntsance().publishMoment(userId, classId, content, senderType, MomentService.CONTENT_TYPE_VIDEO, null, videoJson, type, privateModel, new BaseProtocolCallback2<String>() {

			@Override
			public void onSuccess(ProtocolResult2 result, String data) {
				onPublishSuccess();
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				onPublishError(result.message);
			}

			@Override
			public void onFinish() {
				hideLoading();
			}

			@Override
			public void onError(RetrofitError error) {
				if (MAX_RETRY_TIME > retryTime) {
					retryTime++;
					MomentModel.getIntsance().publishMoment(userId, classId, content, senderType, MomentService.CONTENT_TYPE_VIDEO, null, videoJson, type, privateModel, this);
				} else {
					onPublishError(null);
				}
			}
		});
	}

	private ArrayList<String> generalPicturePaths() {
		int count = ListUtil.getSize(selFiles);
		if (count > 0) {
			ArrayList<String> list = new ArrayList<>(count);
			for (String path : selFiles) {
				if (path != null) {
					list.add("file://" + path);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Gives the uploaded URLs in selection order, skipping paths with no URL yet.
	 */
	private List<String> generalUploadedPicturePaths() {
		int count = ListUtil.getSize(selFiles);
		if (count > 0) {
			List<String> list = new ArrayList<>(count);
			for (String path : selFiles) {
				if (path != null) {
					String url = uploadedImages.get(path);
					if (!TextUtils.isEmpty(url)) {
						list.add(url);
					}
				}
			}
			if (ListUtil.getSize(list) > 0) {
				return list;
			}
		}
		return null;
	}

	/**
	 * A missing message falls back to the generic failure text; the dialog's button runs publish
	 * again, which resumes uploads and skips those already cached.
	 */
	private void onPublishError(String message) {
		hideLoading();
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.tips_publish_fail);
		}
		
		TipsUtils.showShortToast(this, message);
		
		TipsUtils.showAlertDialog(this, message,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				publish();
				dialog.dismiss();
			}
		});
	}

	/**
	 * The toast uses the application context, which outlives this activity as it finishes right
	 * after.
	 */
	private void onPublishSuccess() {
		TipsUtils.showShortToast(getApplicationContext(), R.string.tips_publish_success);

    	setResult(RESULT_OK);
    	
		finish();
	}
}
