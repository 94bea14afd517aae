package hsl.p2pipcam.manager;

/**
 * A camera mounted on one channel of a WVR recorder.
 */
public class MountDevice {
    private String name;

    public MountDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The channel's camera holds no handle of its own in the WVR stand-in, so there is nothing to
     * release.
     */
    public void destoryWvrMountDevice() {
    }
}
