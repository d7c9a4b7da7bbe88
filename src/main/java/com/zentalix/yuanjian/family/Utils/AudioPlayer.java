/*
 * Plays PCM audio pushed by callers through one shared streaming AudioTrack. queueInputBuffer
 * stores each chunk in a 150-slot ring guarded by two semaphores and starts a worker thread on
 * demand, which drains the slots in order into the track. A HandlerThread starts the track after
 * construction and later stops and releases it. Format settings live in static fields that the
 * factory methods compare to decide when to rebuild the player.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AudioPlayer implements Runnable {
	/**
	 * Guarded by the class lock in getAudioPlayer and release.
	 */
	public static AudioPlayer instance = null ;
	private static int sampleRate;
	private static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static int channels = 2;
	private static int bitsPerSample = 16;
	private static int lowSampleRate = 8000;
	private static int defaultRate = 16000;
	/**
	 * Minimum buffer size for the current format, and also the largest chunk the worker writes per
	 * call.
	 */
	private static int bufferSize ;
	
	Handler handler;
	AudioTrack track;
	private Thread thread;
	private byte[][] buffers;
	private int[] lengths;
	private int capacity;
	private int readIndex;
	private int writeIndex;
	private Semaphore freeSlots;
	private Semaphore filledSlots;
	
	private AudioPlayer(){
		this(defaultRate, channels, bitsPerSample);
	}

	private AudioPlayer(int sampleRate, int channels, int bitsPerSample) {
		AudioPlayer.sampleRate = sampleRate;
		// Any channel count but 1 means stereo; any bit depth but 8 means 16-bit PCM.
		AudioPlayer.channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		AudioPlayer.audioFormat = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		AudioPlayer.channels = channels;
		AudioPlayer.bitsPerSample = bitsPerSample;
		
		this.capacity = 150;
		this.buffers = new byte[capacity][];
		resetBuffers();
		createTrack(AudioPlayer.sampleRate, channelConfig, audioFormat);
        if (this.track == null) {
        	createTrack(AudioPlayer.sampleRate, channelConfig, audioFormat);
        }
        
        if (this.handler == null) {
            HandlerThread ht = new HandlerThread("com.tg.yj.AudioThread");
            ht.start();
            this.handler = new Handler(ht.getLooper());
        }
        // play() runs later on the handler thread, not inside the constructor.
        this.handler.post(new AudioInitTask(this));
	}
	
	private void resetBuffers() {
        this.writeIndex = 0;
        this.readIndex = 0;
        // New lengths and semaphores mark the whole ring empty, with all capacity slots free.
        this.lengths = new int[capacity];
        this.freeSlots = new Semaphore(capacity, false);
        this.filledSlots = new Semaphore(0, false);
    }
	
	public static AudioPlayer getAudioPlayer(){
		synchronized (AudioPlayer.class) {
			if(instance == null){
				instance = new AudioPlayer();
			}
		}
		return instance;
	}
	
	public static AudioPlayer getAudioPlayer(int sampleRate, int channels, int bitsPerSample){
		synchronized (AudioPlayer.class){
			// Only a different sample rate or channel count rebuilds; a new bitsPerSample alone
			// keeps the current player and format.
			if(instance != null && (AudioPlayer.sampleRate != sampleRate || (AudioPlayer.channels != channels))){
				instance.release();
				instance = null ;
			}
			if(instance == null){
				instance = new AudioPlayer(sampleRate,channels,bitsPerSample);
			}
		}
		return instance ;
	}
	
	@SuppressWarnings("deprecation")
	private void createTrack(int sampleRate, int channelConfig, int audioFormat) {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        track = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
    }

	public void queueInputBuffer(byte[] inputBuffer, int inputSize){
		// tryAcquire never blocks: with all 150 slots full, the chunk is dropped. The array is
		// kept by reference, so callers must not refill it before it plays.
		if (freeSlots.tryAcquire()) {
			buffers[writeIndex] = inputBuffer;
			lengths[writeIndex] = inputSize;
            if (this.thread == null) {
                this.thread = new Thread(instance);
                this.thread.start();
            }
			writeIndex++;
			if (writeIndex >= capacity) {
				writeIndex = 0;
			}
			filledSlots.release();
		}
	}

	public void release() {
        if (track != null) {
            handler.post(new AudioReleaseTask(this));
        }
        // The next request builds a new player instead of getting this released one.
        synchronized (AudioPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
	
	@Override
	public void run() {
		try {
			// The worker ends after 4 seconds with nothing queued, clears thread and resets the
			// ring; the next queued chunk starts a new worker.
			while (filledSlots.tryAcquire(4, TimeUnit.SECONDS)) {
				if (track != null) {
					int length = lengths[readIndex];
					int writeOffset = 0;
					while (writeOffset < length) {
						// Example: a 10,000-byte chunk with bufferSize 4,096 goes out as 4,096,
						// 4,096 and 1,808, advancing by what write() returns.
						int maxToWrite = (length - writeOffset) > bufferSize ? bufferSize : (length - writeOffset);
						// toggleSpeaker releases and replaces the track under its lock.
						synchronized (track) {
							writeOffset += track.write(buffers[readIndex], writeOffset, maxToWrite);
							track.flush();
						}
					}
					readIndex++;
					if (readIndex >= capacity) {
						readIndex = 0;
					}
					// A slot is freed only once its chunk is fully written, so queueInputBuffer
					// cannot overwrite it mid-play.
					freeSlots.release();
				}
			}
		} catch (InterruptedException e) {

		}

		thread = null;
		resetBuffers();
	}

	public void stop() {

		// The interrupt ends the worker's semaphore wait; join waits up to 500 ms before the ring
		// is reset.
		if (thread != null && !thread.isInterrupted()) {
			thread.interrupt();
			try {
				if (thread != null)
					thread.join(500);
			} catch (InterruptedException e) {

			}
			resetBuffers();
			thread = null;
		}
	}

	int streamType = AudioManager.STREAM_MUSIC;
	
	@SuppressWarnings("deprecation")
	public void toggleSpeaker(Context context) {
		if (track == null) {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Each call flips between music and voice-call streams and inverts the speakerphone; the
		// track is rebuilt because an AudioTrack's stream type is fixed when it is created.
		if (streamType == AudioManager.STREAM_MUSIC) {
			streamType = AudioManager.STREAM_VOICE_CALL;
		} else {
			streamType = AudioManager.STREAM_MUSIC;
		}
		boolean wasSpeakerOn = audioManager.isSpeakerphoneOn();
		synchronized (track) {
			track.release();
			track = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
			// Mode follows the speaker state read before the toggle: in-call when the speaker is
			// being turned off, normal otherwise.
			if (wasSpeakerOn) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			audioManager.setSpeakerphoneOn(!wasSpeakerOn);

			track.play();
		}
	}
	
	/**
	 * Exceptions from play() are ignored, leaving the track unstarted.
	 */
	private class AudioInitTask implements Runnable {

        private AudioPlayer player;

        public AudioInitTask(AudioPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            try {
                if (player != null && player.track != null) {
                    player.track.play();
                }
            } catch (Exception e) {

            }

        }
    }
	
	/**
	 * Stops the worker before stopping and releasing the track, then quits and drops the handler.
	 */
	private class AudioReleaseTask implements Runnable {

        private AudioPlayer player;

        public AudioReleaseTask(AudioPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            try {
                player.stop();
                if (player.track != null) {
                    player.track.stop();
                    player.track.release();
                    player.track = null;
                }
                this.player.handler.getLooper().quit();
                this.player.handler = null;
            } catch (Exception e) {

            }

        }
    }

}
