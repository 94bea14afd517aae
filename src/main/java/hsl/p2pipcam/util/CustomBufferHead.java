package hsl.p2pipcam.util;

/**
 * Head of one audio buffer handed to Device.addAudioData.
 */
public class CustomBufferHead {
    public int startcode;
    public int length;
}
