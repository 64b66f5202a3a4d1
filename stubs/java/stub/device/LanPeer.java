// Stand-in for the camera/doorbell devices: their side of the local network.
//  - LAN search (UDP port 18523): for each request `59 48 01 01` the devices FakeDevices.lanSearch()
//    finds answer with one 52-byte packet each, sent back to the requester: start code `59 48` @0,
//    `02 01` @2, IP text 16 @4, did 20 @20, MAC as 12 hex characters @40 (distinct per device).
//  - Sound-wave Wi-Fi set-up: when the app encodes a "ssid\npassword" tone (EchoCancel.voiceEncode),
//    the first online, not yet set-up type-03 device takes that Wi-Fi and announces itself on UDP
//    port 8899 with 41 bytes: "iotcare_lan" @0, did 17 @12, "iotcare_lan" @30. It repeats the
//    announcement every 500 ms until the app answers (any datagram back) or 60 s have passed.
// The address used is the system property lan.broadcast when it names one host (tests set
// 127.0.0.1), else 127.0.0.1 for the search responder and the broadcast address for the
// announcement. The responder socket uses SO_REUSEADDR, as the app's own socket on 18523 does.
package stub.device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class LanPeer {

    static final int SEARCH_PORT = 18523;
    static final int SETUP_PORT = 8899;
    static final int SEARCH_REPLY_SIZE = 52;
    static final int SETUP_SIZE = 41;
    private static final String SETUP_FLAG = "iotcare_lan";

    private static final Object RESPONDER_LOCK = new Object();
    private static DatagramSocket responder;
    private static Thread announcer;

    private LanPeer() {
    }

    /** Starts the search responder once per process; later calls do nothing. */
    static void startResponder() {
        synchronized (RESPONDER_LOCK) {
            if (responder != null) {
                return;
            }
            try {
                DatagramSocket s = new DatagramSocket(null);
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName(hostAddress("127.0.0.1")), SEARCH_PORT));
                responder = s;
            } catch (Exception e) {
                System.err.println("stub.device: LAN search responder not started: " + e);
                return;
            }
        }
        Thread t = new Thread(LanPeer::serveSearch, "stub.device-lan-search");
        t.setDaemon(true);
        t.start();
    }

    private static void serveSearch() {
        byte[] buf = new byte[64];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                responder.receive(in);
                if (in.getLength() < 4 || buf[0] != 0x59 || buf[1] != 0x48 || buf[2] != 1 || buf[3] != 1) {
                    continue;
                }
                List<FakeDevice> all = FakeDevices.all();
                for (FakeDevice d : FakeDevices.lanSearch()) {
                    byte[] out = searchReply(d, all.indexOf(d));
                    responder.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception e) {
                if (responder.isClosed()) {
                    return;
                }
                System.err.println("stub.device: LAN search: " + e);
            }
        }
    }

    static byte[] searchReply(FakeDevice d, int index) {
        byte[] out = new byte[SEARCH_REPLY_SIZE];
        out[0] = 0x59;
        out[1] = 0x48;
        out[2] = 2;
        out[3] = 1;
        // The reported IP is made up from the device's place in FakeDevices.all(), so the first
        // device gets 192.168.1.50. The MAC is made from that place and the did's hash code. A
        // real device reports the address and MAC of its own network interface. Here every reply
        // is sent from the responder's one bound host, whatever IP it names.
        Le.putText(out, 4, "192.168.1." + (50 + index), 16);
        Le.putText(out, 20, d.did, 20);
        Le.putText(out, 40, String.format("02%02X%08X", index & 0xff, d.did.hashCode()), 12);
        return out;
    }

    /**
     * The app plays a sound-wave tone carrying text ("ssid\npassword"). The first online type-03
     * device that no account binds and that has not been connected yet joins that Wi-Fi and
     * announces itself. Nothing happens when no such device exists or an announcement is running.
     */
    public static synchronized void soundWaveHeard(String text) {
        if (announcer != null && announcer.isAlive()) {
            return;
        }
        FakeDevice device = null;
        for (FakeDevice d : FakeDevices.lanSearch()) {
            if ("03".equals(d.typeCode)) {
                device = d;
                break;
            }
        }
        if (device == null || text == null) {
            return;
        }
        int nl = text.indexOf('\n');
        String ssid = nl >= 0 ? text.substring(0, nl) : text;
        String password = nl >= 0 ? text.substring(nl + 1) : "";
        device.blobs.put("wifi", Le.field(ssid.getBytes(StandardCharsets.UTF_8), 0, 32));
        device.blobs.put("wifiPassword", Le.field(password.getBytes(StandardCharsets.UTF_8), 0, 64));
        if (!device.wifiNetworks.contains(ssid)) {
            device.wifiNetworks.add(0, ssid);
        }
        final FakeDevice d = device;
        announcer = new Thread(() -> announce(d), "stub.device-sound-wave");
        announcer.setDaemon(true);
        announcer.start();
    }

    private static void announce(FakeDevice d) {
        byte[] out = new byte[SETUP_SIZE];
        Le.putText(out, 0, SETUP_FLAG, 11);
        Le.putText(out, 12, d.did, 17);
        Le.putText(out, 30, SETUP_FLAG, 11);
        long until = System.currentTimeMillis() + 60000;
        try (DatagramSocket s = new DatagramSocket()) {
            s.setBroadcast(true);
            s.setSoTimeout(500);
            InetAddress to = InetAddress.getByName(hostAddress("255.255.255.255"));
            // The device first has to hear the tone and join the network.
            Thread.sleep(1000);
            while (System.currentTimeMillis() < until && d.isOnline()) {
                s.send(new DatagramPacket(out, out.length, to, SETUP_PORT));
                try {
                    s.receive(new DatagramPacket(new byte[16], 16));
                    d.settings.put("soundWaveSetups", setupCount(d) + 1);
                    return;
                } catch (SocketTimeoutException e) {
                    // no answer yet: announce again
                }
            }
        } catch (Exception e) {
            System.err.println("stub.device: sound-wave announcement: " + e);
        }
    }

    private static int setupCount(FakeDevice d) {
        Integer n = d.settings.get("soundWaveSetups");
        return n == null ? 0 : n;
    }

    private static String hostAddress(String fallback) {
        String p = System.getProperty("lan.broadcast");
        return p == null || p.isEmpty() || p.equals("255.255.255.255") ? fallback : p;
    }
}
