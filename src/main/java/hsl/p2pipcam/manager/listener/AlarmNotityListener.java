/*
 * Receives one snapshot picture, handed over as an Android Bitmap.
 */
package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;

public interface AlarmNotityListener {
    void callBack_SnapShot(Bitmap bitmap);
}
