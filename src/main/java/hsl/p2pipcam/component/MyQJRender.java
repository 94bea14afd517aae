package hsl.p2pipcam.component;

import android.os.Handler;

import com.jzfish.TextureSurfaceRenderer;

import hsl.p2pipcam.manager.listener.QJPlayListener;

/**
 * Hands each I420 frame of the 360-degree camera to the fisheye renderer as its Y, U and V planes,
 * and tells the screen through what 0 that the picture was refreshed.
 */
public class MyQJRender implements QJPlayListener {
    private TextureSurfaceRenderer renderer;
    private Handler fleshHandler;

    public MyQJRender(TextureSurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public void setFleshHandler(Handler fleshHandler) {
        this.fleshHandler = fleshHandler;
    }

    @Override
    public void play(long userid, byte[] data, int width, int height) {
        int ySize = width * height;
        byte[] y = new byte[ySize];
        byte[] u = new byte[ySize / 4];
        byte[] v = new byte[ySize / 4];
        System.arraycopy(data, 0, y, 0, ySize);
        System.arraycopy(data, ySize, u, 0, ySize / 4);
        System.arraycopy(data, ySize + ySize / 4, v, 0, ySize / 4);
        renderer.updateNewData(y, u, v, width, height);
        if (fleshHandler != null) {
            fleshHandler.sendEmptyMessage(0);
        }
    }
}
