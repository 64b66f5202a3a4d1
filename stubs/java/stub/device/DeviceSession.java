// Stand-in for the camera/doorbell devices: one P2P connection to a fake device.
package stub.device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One connection from the app to a device. The IOTC stand-in opens one link per av channel (the
 * first is the main link that carries commands), the PPCS stand-in exactly one link.
 */
public final class DeviceSession {
    public final FakeDevice device;
    /** true for the PPCS family (StreamPlayer), false for IOTC (CameraStream). */
    public final boolean ppcs;
    final List<DeviceLink> links = new CopyOnWriteArrayList<>();
    private volatile boolean open = true;

    /** Playback of a recording on this connection, or null for live video. */
    volatile Playback playback;

    DeviceSession(FakeDevice device, boolean ppcs) {
        this.device = device;
        this.ppcs = ppcs;
    }

    public boolean isOpen() {
        return open && device.isOnline();
    }

    /**
     * Opens a link on av channel ch. A link other than the first is a video channel: it streams
     * (live or the current playback) from the start.
     */
    public synchronized DeviceLink openLink(int ch) {
        DeviceLink link = new DeviceLink(this, FakeDevices.newLinkId(), ch, links.isEmpty());
        links.add(link);
        if (!link.main) {
            link.startVideo(device.streamWidth(1), device.streamHeight(1), FakeDevice.LIVE_FPS);
        } else if (!ppcs) {
            // Talk codec notice the IOTC player waits for (0x032B): channel @0, codec @4 (G.711 A-law).
            link.queueReply(0x032B, Le.ints(0, FakeDevice.CODEC_G711A));
            // Then it announces its cameras (33111 and 1096), as a PPCS device does after login 16.
            link.queueReply(33111, Commands.camInfoList(device));
            if (!device.cameras.isEmpty()) {
                link.queueReply(1096, Commands.cameraItemList(device));
            }
        }
        return link;
    }

    /** Opens a link on which the app only talks (no video, no replies expected). */
    public synchronized DeviceLink openTalkLink(int ch) {
        DeviceLink link = new DeviceLink(this, FakeDevices.newLinkId(), ch, false);
        links.add(link);
        return link;
    }

    public void closeLink(DeviceLink link) {
        link.close();
        links.remove(link);
    }

    public DeviceLink link(int id) {
        for (DeviceLink l : links) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    public DeviceLink main() {
        return links.isEmpty() ? null : links.get(0);
    }

    public void close() {
        open = false;
        for (DeviceLink l : links) {
            l.close();
        }
        device.sessionClosed(this);
    }

    /** A recording being played back on this connection. */
    static final class Playback {
        final int channel;
        final int lengthSeconds;
        volatile boolean paused;
        /** Frames already sent; seeking sets it to seconds * fps. */
        volatile int frame;

        Playback(int channel, int lengthSeconds) {
            this.channel = channel;
            this.lengthSeconds = lengthSeconds;
        }

        int totalFrames() {
            return lengthSeconds * FakeDevice.PLAYBACK_FPS;
        }
    }
}
