/*
 * Plays a video whose URL arrives in the intent, downloading remote files into a local cache
 * first. onCreate reads the URL, closes the screen if it is missing, and sets up looping playback
 * that resizes the view to the video's aspect ratio. It then calls play, which uses
 * downloadOkhttp2. A remote URL with no non-empty cached file is fetched through OkHttp into a
 * ".tmp" file while a label shows the percentage; the file is then renamed and handed to the
 * VideoView on the UI thread. stopDownload cancels the shared call field and deletes cacheFile,
 * both before each new download and in onDestroy.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.util.file.FileUtil;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.utils.MyFileUtils;
import com.fenvemex.skybo.utils.TastManager;
import com.fenvemex.skybo.utils.TipsUtils;
import com.fenvemex.skybo.utils.http.OkHttpHelper;
import com.fenvemex.skybo.utils.http.ProgressResponseListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoViewerActivity extends Activity implements ProgressResponseListener
{
	@InjectView(R.id.video)
	protected VideoView video;
	@InjectView(R.id.guide_bar)
	protected GuideBar guide;
	@InjectView(R.id.tv_progress)
	protected TextView tvProgress;
	private File cacheFile;

	/**
	 * generalIntent and onCreate must use the same extra key.
	 */
	private static final String VIDEO_URL = "url";

	public static Intent generalIntent(Context context, String url)
	{
		Intent it = new Intent(context, VideoViewerActivity.class);
		it.putExtra(VIDEO_URL, url);
		return it;
	}

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra gives null, which sends onCreate down the finish branch.
		url = getIntent().getStringExtra(VIDEO_URL);
		setContentView(R.layout.page_video_viewer);

		// Both registrations are undone in onDestroy.
		EventBus.getDefault().register(this);
		TastManager.getInstance().addTask(VideoViewerActivity.class);
		ButterKnife.inject(this);

		if (url == null)
		{
			// finish only schedules the close, so the toast below still shows.
			finish();
			TipsUtils.showShortToast(VideoViewerActivity.this, R.string.tips_bad_url);
		} else
		{
			guide.setOnLeftViewClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					// Playback starts as soon as a source is ready, whether it came from the cache
					// or from a finished download.
					mp.start();
					mp.setLooping(true);
					final int width = mp.getVideoWidth();
					final int height = mp.getVideoHeight();
					// Posting waits for layout so getWidth returns the measured width. For
					// example, a 1280x720 video in a 1080-wide view gives prop 0.5625 and a height
					// of 607.
					video.post(new Runnable()
					{
						@Override
						public void run()
						{
							ViewGroup.LayoutParams lp = video.getLayoutParams();
							double prop = (double) height / width;
							int widthLayout = video.getWidth();
							int heightLayout = (int) (widthLayout * prop);
							lp.width = widthLayout;
							lp.height = heightLayout;
							video.setLayoutParams(lp);
						}
					});
				}
			});

			play(url);
		}
	}

	/**
	 * EventBus calls this on the main thread; it reacts only to this screen's class name.
	 */
	public void onEventMainThread(String action)
	{
		if (!TextUtils.isEmpty(action) && action.equals(VideoViewerActivity.class.getSimpleName()))
		{
			TastManager.getInstance().showConflict(this, action);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The download is stopped before the views are released, and reset then nulls video and
		// tvProgress. Callbacks that are still pending check those fields and skip their view
		// updates.
		stopDownload();
		video.stopPlayback();
		ButterKnife.reset(this);
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		TastManager.getInstance().remveTask(VideoViewerActivity.class);
	}

	/**
	 * Holds the in-flight OkHttp download. It is set in downloadOkhttp2 and cleared by its
	 * callbacks or by stopDownload; null means there is nothing to cancel.
	 */
	private Call call;

	public void stopDownload()
	{
		// The download's callbacks clear call on OkHttp's thread, so it is read once.
		Call c = call;
		if (c != null)
		{
			c.cancel();
			call = null;
			// A non-null call implies downloadOkhttp2 has already set cacheFile, so the partly
			// written temp file is removed here.
			cacheFile.delete();
		}
	}

	public void play(String url)
	{
		// Only the OkHttp path is used for playback.
		downloadOkhttp2(url);
	}

	/**
	 * Last percentage shown. Repeats are dropped, so the label is posted at most once per percent.
	 */
	int oldProgress;

	@Override
	public void onResponseProgress(long bytesRead, long contentLength, boolean done)
	{
		// For example, 512 of 2048 bytes gives 25. An unknown (-1) or zero length gives none.
		if (contentLength <= 0)
		{
			return;
		}
		// Multiplying before dividing, in long, keeps whole-percent precision without overflow.
		int progress = (int) (bytesRead * 100 / contentLength);
		if (oldProgress != progress)
		{
			oldProgress = progress;
			onProgressUpdate(progress);
		}
	}
	/**
	 * This and the next two methods are called from download threads. post moves the work to the
	 * UI thread, and the second null check covers onDestroy running between the post and the run.
	 */
	public void showProgress()
	{
		if (tvProgress != null)
		{
			tvProgress.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (tvProgress != null)
					{
						tvProgress.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void hideProgress()
	{
		if (tvProgress != null)
		{
			tvProgress.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (tvProgress != null)
					{
						tvProgress.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void onProgressUpdate(final int progress)
	{
		if (tvProgress != null)
		{
			tvProgress.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (tvProgress != null)
					{
						tvProgress.setText(progress + "%");
					}
				}
			});
		}
	}

	long old;
	/**
	 * Same cache flow as downloadOkhttp2, but on a plain thread with HttpURLConnection. The cache
	 * path comes from the url field while the request uses file_url.
	 */
	public void download(final String file_url)
	{
		stopDownload();
		if (!url.startsWith("file://"))
		{
			final File videoFile = MyFileUtils.getVideoFile(VideoViewerActivity.this, url);
			cacheFile = new File(videoFile.getAbsolutePath() + ".tmp");
			cacheFile.delete();
			if (videoFile == null || 0 == videoFile.length())
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.d("progress", "start" + System.currentTimeMillis());
						URL url;
						FileOutputStream output = null;
						HttpURLConnection conn = null;
						long clen = 0;
						try
						{
							url = new URL(file_url);
							conn = (HttpURLConnection) url.openConnection();
							// A range starting at byte 0 asks for the whole file.
							conn.setRequestProperty("RANGE", "bytes=" + "0" + "-");
							// getContentLength is -1 when the length is unknown, and
							// onResponseProgress then reports nothing.
							clen = conn.getContentLength();

							InputStream input = conn.getInputStream();
							output = new FileOutputStream(cacheFile);
							byte buffer[] = new byte[4096];
							int len;
							long all = 0;
							while ((len = input.read(buffer)) != -1)
							{
								all += len;
								output.write(buffer, 0, len);

								onResponseProgress(all, clen, true);
							}
							Log.d("progress", "end" + System.currentTimeMillis());
							output.flush();
							// The final path only gets the file after the read loop ends.
							cacheFile.renameTo(videoFile);

							if (video != null)
							{

								video.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (video != null)
										{
											video.setVideoURI(Uri.fromFile(videoFile));
										}
									}
								});
							}

						} catch (MalformedURLException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						} finally
						{
							// Closes the input stream along with the connection.
							if (conn != null)
							{
								conn.disconnect();
							}
							if (output != null)
							{
								try
								{
									output.close();
									System.out.println("success");
								} catch (IOException e)
								{
									System.out.println("fail");
									e.printStackTrace();
								}
							}
						}

						Log.d("progress", "end");
						hideProgress();
					}
				}).start();
				// The return skips video.start, because onPrepared starts playback once the URI is
				// set.
				showProgress();
				return;
			} else
			{
				// 视频文件
				video.setVideoURI(Uri.fromFile(videoFile));
			}
		} else
		{
			// Local file URLs skip the cache entirely.
			video.setVideoPath(url);
		}
		video.start();
		

	}
	
	/**
	 * Hands the URL to the system DownloadManager over Wi-Fi or mobile. Nothing here sets a
	 * destination or waits for completion.
	 */
	public void download2(String url)
	{
		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);  
		Uri uri = Uri.parse(url);  
		DownloadManager.Request request = new DownloadManager.Request(uri);  
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);  
		  
		downloadManager.enqueue(request); 
	}
	
	public void downloadOkhttp2(final String url)
	{
		stopDownload();
		if (!url.startsWith("file://"))
		{
			final File videoFile = MyFileUtils.getVideoFile(VideoViewerActivity.this, url);
			// The temp file sits beside the final file. Deleting it first clears a leftover from
			// an earlier attempt.
			cacheFile = new File(videoFile.getAbsolutePath() + ".tmp");
			cacheFile.delete();
			// A cached file with nonzero length is played directly. A zero-length file is fetched
			// again.
			if (videoFile == null || 0 == videoFile.length())
			{
				// The wrapped client reports byte counts to onResponseProgress on OkHttp's thread.
				OkHttpClient client = OkHttpHelper.addProgressResponseListener(
						Protocol.getMomentsClient(), this);
				Request request = new Request.Builder().url(url).get().build();
				call = client.newCall(request);
				// enqueue returns at once and the callbacks run on an OkHttp worker thread, so
				// every view change below is posted.
				call.enqueue(new Callback()
				{

					@Override
					public void onResponse(Response response)
					{
						if (response.isSuccessful())
						{
							// From here on, stopDownload neither cancels the call nor deletes
							// cacheFile while it is being written.
							call = null;
							try
							{
								// A false result shows error text in the progress label instead of
								// playing.
								if (!FileUtil.writeToOutputFile(cacheFile, response.body().byteStream()))
								{
									if (tvProgress != null)
									{
										tvProgress.post(new Runnable()
										{

											@Override
											public void run()
											{
												if (tvProgress != null)
												{
													tvProgress.setText(R.string.tips_download_video_error);
												}
											}
										});
									}
									// The label stays up with the error.
									return;
								}
								else
								{
									if (video != null)
									{
										video.post(new Runnable()
										{
											@Override
											public void run()
											{
												// The rename and the URI change both run on the UI
												// thread. After onDestroy the view is null and only
												// the rename is done.
												cacheFile.renameTo(videoFile);
												if (video != null)
												{
													video.setVideoURI(Uri.fromFile(videoFile));
												}
											}
										});
									}
								}
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							// Closing the body gives the connection back.
							try
							{
								// A failed status plays nothing and only hides the label.
								response.body().close();
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						// Runs for both successful and failed responses, but not after a failed write.
						hideProgress();
					}

					@Override
					public void onFailure(Request request, IOException e)
					{
						call = null;
						hideProgress();
					}
				});
				// The return skips video.start, because onPrepared starts playback after the
				// download.
				showProgress();
				return;
			} else
			{
				// 视频文件
				video.setVideoURI(Uri.fromFile(videoFile));
			}
		} else
		{
			video.setVideoPath(url);
		}
		// Reached for cached and local files only.
		video.start();
	}
}
