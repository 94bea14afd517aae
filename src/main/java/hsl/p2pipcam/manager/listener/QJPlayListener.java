/*
 * Receives one frame of bytes with its width and height.
 */
package hsl.p2pipcam.manager.listener;

public interface QJPlayListener {
    void play(long userid, byte[] data, int width, int height);
}
