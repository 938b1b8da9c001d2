package com.obnenex.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records voice notes from the microphone as AMR files in the app's voice folder
 * (Info.PATH + Info.GSBVOICE). ready() names a new file and prepares the recorder, start() starts
 * recording, stop() ends it; getPath() and getName() then tell the recorded file.
 */
public class AudioRecorder implements AudioRecordImp {
	private static final String TAG = "AudioRecorder";
	private MediaRecorder mRecorder;
	private String mName;
	private String mPath;
	private boolean isRecording;

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public String getName() {
		return mName;
	}

	/**
	 * Deletes the file of the last recording (e.g. one too short to keep).
	 */
	@Override
	public void deleteOldFile() {
		if (mPath != null) {
			new File(mPath).delete();
		}
	}

	/**
	 * The loudest level (0 to 32767) since the last call while recording, else 0.
	 */
	@Override
	public double getAmplitude() {
		if (mRecorder != null && isRecording) {
			try {
				return mRecorder.getMaxAmplitude();
			} catch (IllegalStateException e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public void ready() {
		File dir = new File(Info.PATH + Info.GSBVOICE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mName = "voice_" + System.currentTimeMillis() + ".amr";
		mPath = new File(dir, mName).getAbsolutePath();
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e(TAG, "prepare " + mPath, e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	public void start() {
		if (mRecorder == null) {
			ready();
			if (mRecorder == null) {
				return;
			}
		}
		try {
			mRecorder.start();
			isRecording = true;
		} catch (IllegalStateException e) {
			Log.e(TAG, "start " + mPath, e);
		}
	}

	@Override
	public void stop() {
		if (mRecorder != null) {
			try {
				if (isRecording) {
					mRecorder.stop();
				}
			} catch (RuntimeException e) {
				// stop() right after start() has no data to write.
				Log.e(TAG, "stop " + mPath, e);
			}
			mRecorder.release();
			mRecorder = null;
		}
		isRecording = false;
	}
}
