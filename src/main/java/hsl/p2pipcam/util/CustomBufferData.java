package hsl.p2pipcam.util;

/**
 * One audio buffer: its head and the PCM bytes.
 */
public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
