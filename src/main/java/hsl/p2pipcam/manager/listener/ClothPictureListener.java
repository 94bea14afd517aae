/*
 * Callback interface delivering a Bitmap, a JSON string from a get call and an int result from a
 * set call.
 */
package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;

public interface ClothPictureListener {
    void clothGetImage(Bitmap bitmap);

    void clothGetParamsResult(long nUserDate, long nHadle, String JsonStr);

    void clothSetParamsResult(long nUserDate, long nHadle, int nRet);
}
