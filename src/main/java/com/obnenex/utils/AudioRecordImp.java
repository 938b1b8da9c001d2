/*
 * Audio recorder contract: prepare, start and stop recording, read amplitude, and locate or delete
 * its file.
 */
package com.obnenex.utils;

public interface AudioRecordImp {
    String getPath();

    String getName();

    void deleteOldFile();

    double getAmplitude();

    /**
     * 准备
     */
    void ready();

    /**
     * 开始
     */
    void start();

    /**
     * 停止
     */
    void stop();

}
