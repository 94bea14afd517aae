/*
 * Background thread that records a device's video stream. callBackVideoData strips each frame's
 * 32-byte header and queues the rest; run opens the recording on its first pass and then writes
 * queued frames to the device in the order they arrived. listData is both the FIFO queue and the
 * lock: the producer notifies after each add, and stopRecorder notifies after clearing, so the
 * wait in run wakes. stopRecorder ends the loop, stops the recording and saves a message with the
 * file name that the device returned when run opened the recording.
 */
package hsl.p2pipcam.util;

import android.content.Context;

import hsl.p2pipcam.bean.VideoDataModel;
import hsl.p2pipcam.manager.Device;

import java.util.LinkedList;

public class VideoRecorder extends Thread {
    private Device device;
    /**
     * Volatile so that the loop condition in run sees the write made by stopRecorder.
     */
    private volatile boolean isRecording = true;
    private LinkedList<VideoDataModel> listData = new LinkedList<VideoDataModel>();
    private Context context;
    private int width;
    private int height;
    /**
     * Only run reads and sets this, so the recording is opened once per recorder.
     */
    private boolean isOpen = false;
    private String fileName = "";

    public VideoRecorder(Device device, Context context, int width, int height) {
        this.device = device;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void run() {
        while (isRecording) {
            synchronized (listData) {
                if (isOpen == false) {
                    fileName = device.startRecordVideo(context, width, height);
                    isOpen = true;
                }
                // Waits for the notify from callBackVideoData or stopRecorder; the checks below
                // cover waking with the queue still empty or the recording stopped.
                if (listData.isEmpty() && isRecording) {
                    try {
                        listData.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (isRecording && listData.size() > 0) {
                    VideoDataModel model = listData.poll();
                    // The write happens while listData is held, so callBackVideoData blocks until
                    // it is done.
                    device.writeVideoData(model.getData(), model.getSize(), model.getType());
                }
            }
        }
    }

    public void stopRecorder() {
        // Wakes the thread if it waits for a frame, so it ends; frames still queued are dropped.
        synchronized (listData) {
            isRecording = false;
            listData.clear();
            listData.notify();
        }
        // Runs on the caller's thread after the lock is released, using the fileName that run set
        // when it opened the recording.
        device.stopRecordVideo();
        device.saveVideoMessage(context, fileName);
    }

    public void callBackVideoData(byte[] data, int type, int size) {
        // Drops frames shorter than the header and frames that claim more bytes than the array
        // holds.
        if (data == null || size < 32 || size > data.length) {
            return;
        }
        synchronized (listData) {
            // skip the 32-byte frame header
            VideoDataModel dataModel = new VideoDataModel();
            // For size 1032, bytes 32 to 1031 are copied into a 1000-byte array, and 1000 is
            // stored as the size.
            byte[] temp = new byte[size - 32];
            System.arraycopy(data, 32, temp, 0, size - 32);
            dataModel.setData(temp);
            dataModel.setType(type);
            dataModel.setSize(size - 32);
            listData.add(dataModel);
            listData.notify();
        }
    }
}
