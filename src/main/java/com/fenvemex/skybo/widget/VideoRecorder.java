/*
 * Records camera video with microphone audio into an MP4 file through MediaRecorder, previewing on
 * the given SurfaceView. start opens and unlocks camera 0, configures the recorder, picks the
 * output file and begins recording; stop ends recording and releases the camera, and release frees
 * the recorder. The isStop flag keeps start and stop from running twice, and recorder errors or
 * limits route back through stop. Static helpers pick a supported video size and frame rate.
 */
package com.fenvemex.skybo.widget;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoRecorder {
	private SurfaceView surfaceView;
	private MediaRecorder recorder;
	private File cacheFile;
	private OutputFileCreator cacheFileCreator;
	private Size fitSize;
	private int maxDuration;
	private int frameRate;

	private boolean isStop = true;

	/**
	 * videoSize sets both the encoded size and the surface's fixed size; maxDuration goes to
	 * setMaxDuration, which takes milliseconds.
	 */
	public VideoRecorder(SurfaceView surfaceView, Size videoSize, int maxDuration) {
		this.surfaceView = surfaceView;
		fitSize = videoSize;
		this.maxDuration = maxDuration;
		frameRate = 18;
	}
 
	private Camera camera;

	/**
	 * A recorder kept from an earlier start needs reset() before its setters can run again.
	 */
	private void init() {
		if (null == recorder) {
			recorder = new MediaRecorder();
		} else {
			recorder.reset();
		}

		camera = Camera.open(0);
		camera.setDisplayOrientation(90);

		// Supported rates are read once and cached across starts.
		if (null == supportFrameRates) {
			supportFrameRates = camera.getParameters().getSupportedPreviewFrameRates();
		}

		// Unlocking lets MediaRecorder take over the camera through setCamera.
		camera.unlock();

		recorder.setCamera(camera);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// MediaRecorder requires sources before the output format, and the format before encoders,
		// size and rate; other orders throw IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		
		recorder.setVideoSize(fitSize.width, fitSize.height);
		surfaceView.getHolder().setFixedSize(fitSize.width, fitSize.height);
		
		recorder.setVideoFrameRate(getFitFrameRate(supportFrameRates, frameRate));
		recorder.setVideoEncodingBitRate(720 * 1024);

		recorder.setOrientationHint(90);

		cacheFile = getOutputFile();

		recorder.setMaxDuration(maxDuration);
		recorder.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(MediaRecorder mediaRecorder, int what, int extra) {
				stop();
			}
		});
		recorder.setOnInfoListener(new OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
				// On either limit, stop() flips isStop and frees the camera, and reset() returns
				// the recorder to its initial state.
				if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what || MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
					stop();
					mediaRecorder.reset();
				}
			}
		});
	}

	/**
	 * Does nothing while already recording. Any failure in init, prepare or start, or a null
	 * output file, rolls back through stop().
	 */
	public void start() {
		if (!isStop) {
			return;
		} else {
			isStop = false;
		}

		try {
			init();
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.setOutputFile(cacheFile.getAbsolutePath());

			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			stop();
			e.printStackTrace();
		} catch (IOException e) {
			stop();
			e.printStackTrace();
		} catch (Exception e) {
			stop();
			e.printStackTrace();
		}
	}

	public void stop() {
		// The guard lets the error listener, the info listener and start's rollback all call stop
		// without releasing the camera twice.
		if (isStop) {
			return;
		} else {
			isStop = true;
		}
		if (null != recorder) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void release() {
		try{
			recorder.release();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOutputFileCreator(OutputFileCreator outPutFileCreator) {
		cacheFileCreator = outPutFileCreator;
	}
	
	private File getOutputFile() {
		File newFile = null;
		try {
			if (null != cacheFileCreator) {
				newFile = cacheFileCreator.getOutputFile();
			} else {
				newFile = File.createTempFile("/mov_", ".mp4");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return newFile;
	}

	public File getVideoFile() {
		return cacheFile;
	}

	public static interface OutputFileCreator {
		public File getOutputFile();
	}

	/**
	 * 得到可用的分辨率
	 */
	public static List<Size> getSupportSizes(Camera camera) {
		// 某些手机取出来的supportedVideoSizes为null，但PreviewSizes正常
		return camera.getParameters().getSupportedVideoSizes() != null ? camera.getParameters().getSupportedVideoSizes() : camera.getParameters().getSupportedPreviewSizes();
	}

	/**
	 * Sorts supported sizes ascending by width or height and returns the largest whose chosen side
	 * is at most size, else the smallest; null when none are listed. Example by width, with widths
	 * 320, 640 and 1280 and size 720: 640 is kept and 1280 breaks the loop.
	 */
	public static Size getFitSize(Camera camera, final int size, final boolean byWidth) {
		Size fitSize = null;
		List<Size> sizes = getSupportSizes(camera);
		if (null != sizes && 0 < sizes.size()) {
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				@Override
				public int compare(Size lhs, Size rhs) {
					int side1 = byWidth ? lhs.width : lhs.height;
					int side2 = byWidth ? rhs.width : rhs.height;
					if (side1 > side2) {
						return 1;
					} else if (side1 < side2) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			fitSize = sizes.get(0);
			for (int i = 1; i < sizes.size(); i++) {
				Size s = sizes.get(i);
				int side = byWidth ? s.width : s.height;
				if (side > size) {
					break;
				}
				fitSize = s;
			}
		}
		return fitSize;
	}

	private List<Integer> supportFrameRates;

	/**
	 * With a null list or no rate at or above the desired one, the result is 25. Example: rates
	 * 15, 20 and 30 with desired 18 give 20.
	 */
	public static int getFitFrameRate(List<Integer> frameRates, int desiredFrameRate) {
		int fitRate = 25;
		if (null != frameRates) {
			// first supported rate not below the desired one
			for (Integer rate : frameRates) {
				if (rate >= desiredFrameRate) {
					fitRate = rate;
					break;
				}
			}
		}
		return fitRate;
	}

}
