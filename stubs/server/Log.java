// Stand-in back end (stub server): log lines on stdout (server.sh sends them to
// target/stub-server.log). Verification codes, SMS and voice calls that a real back end would send
// out are written here instead, as lines tagged [VFCODE], [SMS], [VOICE], [PUSH].

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {
    private Log() {}

    public static synchronized void line(String tag, String text) {
        String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        System.out.println(ts + " [" + tag + "] " + text);
        System.out.flush();
    }
}
