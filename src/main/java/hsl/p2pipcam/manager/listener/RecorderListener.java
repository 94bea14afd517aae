/*
 * Receives PCM audio and the playback position of a recording.
 */
package hsl.p2pipcam.manager.listener;

public interface RecorderListener {
    void callBackAudioData(long userid, byte[] pcm, int len);
    void callBack_RecordPlayPos(long userid, int pos);
}
