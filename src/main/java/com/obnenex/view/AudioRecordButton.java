/*
 * Turns one press on the button into one recording session on the AudioRecordImp set with
 * setAudioRecord. A down event calls ready then start and notes the start time; an up or cancel
 * event calls stop and turns the elapsed time into mRecodeTime. The mRecording flag ties each stop
 * to an earlier start, and the button text shows which state it is in.
 */
package com.obnenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.obnenex.utils.AudioRecordImp;

/**
 * Press-to-record button: recording runs while it is held down through the given AudioRecordImp.
 * Releasing it ends the recording and calls RecordListener.recordEnd, unless it was shorter than
 * a second, in which case the file is deleted.
 */
public class AudioRecordButton extends Button {

  private static final String TEXT_NORMAL = "按住 说话";
  private static final String TEXT_RECORDING = "松开 结束";
  /**
   * In seconds, the same unit as mRecodeTime; a hold of 800 ms gives 0.8, which is too short.
   */
  private static final float MIN_TIME = 1f;

  public interface RecordListener {
    void recordEnd();
  }

  private AudioRecordImp mAudioRecord;
  private RecordListener mRecordListener;
  private long mStartTime;
  private float mRecodeTime;
  /**
   * True only between startRecord and stopRecord, so an up event with no recording in progress
   * never calls stop.
   */
  private boolean mRecording;

  public AudioRecordButton(Context context) {
    super(context);
    setText(TEXT_NORMAL);
  }

  public AudioRecordButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (getText().length() == 0) {
      setText(TEXT_NORMAL);
    }
  }

  public void setAudioRecord(AudioRecordImp audioRecord) {
    mAudioRecord = audioRecord;
  }

  public void setRecordListener(RecordListener listener) {
    mRecordListener = listener;
  }

  /**
   * Length of the last finished recording, in seconds.
   */
  public float getRecodeTime() {
    return mRecodeTime;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // With no recorder set, a press does nothing and mRecording stays false, so the matching
        // up event is ignored too.
        if (mAudioRecord != null) {
          startRecord();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (mRecording) {
          stopRecord(true);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        if (mRecording) {
          stopRecord(false);
        }
        break;
      default:
        break;
    }
    // The super call still sets the pressed state and handles clicks, and returning true keeps the
    // up or cancel event of this gesture coming here.
    super.onTouchEvent(event);
    return true;
  }

  private void startRecord() {
    mAudioRecord.ready();
    mAudioRecord.start();
    mStartTime = System.currentTimeMillis();
    mRecording = true;
    setText(TEXT_RECORDING);
  }

  private void stopRecord(boolean keep) {
    mAudioRecord.stop();
    mRecording = false;
    setText(TEXT_NORMAL);
    // Wall-clock milliseconds to seconds, e.g. a 2350 ms hold gives 2.35.
    mRecodeTime = (System.currentTimeMillis() - mStartTime) / 1000f;
    // A cancelled gesture throws the file away whatever its length.
    if (!keep) {
      mAudioRecord.deleteOldFile();
    } else if (mRecodeTime < MIN_TIME) {
      mAudioRecord.deleteOldFile();
      Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
    } else if (mRecordListener != null) {
      mRecordListener.recordEnd();
    }
  }
}
