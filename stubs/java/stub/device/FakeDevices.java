// Stand-in for the camera/doorbell devices the P2P SDKs reach: the table of fake devices.
// Read from stubs/devices.txt (or the file named by the system property stub.devices), one device
// a line: "did password typecode name" (name may contain spaces; '#' starts a comment).
// Loading the table also starts the devices' LAN search responder (LanPeer).
// Used by the IOTC stand-in (com.tutk.IOTC) and the PPCS stand-in (com.p2p.pppp_api), and by tests
// through the public static methods below.
package stub.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class FakeDevices {

    private static Map<String, FakeDevice> devices;
    private static final AtomicInteger nextLinkId = new AtomicInteger(0);

    private FakeDevices() {
    }

    /** The device with this did, or null when the table has none. */
    public static synchronized FakeDevice get(String did) {
        if (did == null) {
            return null;
        }
        return table().get(did.trim());
    }

    public static synchronized List<FakeDevice> all() {
        return new ArrayList<>(table().values());
    }

    /**
     * Test hook: forgets every device's state and session and reads the file again.
     */
    public static synchronized void reload() {
        if (devices != null) {
            for (FakeDevice d : devices.values()) {
                d.closeAllSessions();
            }
        }
        devices = null;
        table();
    }

    /**
     * What a LAN search finds: the P2P-family devices (dids not of three '-' parts) that no
     * account in stubs/accounts.txt (or stub.accounts) has bound yet, and that no session of this
     * process has been opened to.
     */
    public static synchronized List<FakeDevice> lanSearch() {
        Set<String> bound = boundDids();
        List<FakeDevice> found = new ArrayList<>();
        for (FakeDevice d : table().values()) {
            if (d.family == 0 && d.isOnline() && !bound.contains(d.did) && !d.everConnected()) {
                found.add(d);
            }
        }
        return found;
    }

    static int newLinkId() {
        return nextLinkId.getAndIncrement();
    }

    private static Map<String, FakeDevice> table() {
        if (devices == null) {
            devices = new LinkedHashMap<>();
            File f = file("stub.devices", "stubs/devices.txt");
            if (f != null) {
                for (String line : lines(f)) {
                    String[] p = line.split("\\s+", 4);
                    if (p.length < 3) {
                        continue;
                    }
                    String name = p.length > 3 ? p[3].trim() : p[0];
                    devices.put(p[0], new FakeDevice(p[0], p[1], p[2], name));
                }
            } else {
                System.err.println("stub.device: no devices file (stubs/devices.txt or -Dstub.devices)");
            }
            LanPeer.startResponder();
        }
        return devices;
    }

    private static Set<String> boundDids() {
        Set<String> bound = new HashSet<>();
        File f = file("stub.accounts", "stubs/accounts.txt");
        if (f != null) {
            for (String line : lines(f)) {
                String[] p = line.split("\\s+");
                if (p.length >= 4) {
                    for (String did : p[p.length - 1].split(",")) {
                        if (!did.trim().isEmpty()) {
                            bound.add(did.trim());
                        }
                    }
                }
            }
        }
        return bound;
    }

    private static File file(String property, String fallback) {
        String path = System.getProperty(property);
        File f = new File(path != null && !path.isEmpty() ? path : fallback);
        return f.isFile() ? f : null;
    }

    private static List<String> lines(File f) {
        List<String> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (!line.isEmpty()) {
                    out.add(line);
                }
            }
        } catch (IOException e) {
            System.err.println("stub.device: cannot read " + f + ": " + e);
        }
        return out;
    }
}
