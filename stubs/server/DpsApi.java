// Stand-in back end (stub server), server-and-device.md §2.8: the private push (DPS) server. The
// app's DPS client (the native stand-in stubs/native/dps_api_ppcs.c, reached through
// com.torbemex.ppcs_api.DPS_API) connects here over TCP instead of the fixed address in the app.
//   TCP 127.0.0.1:32750 (stub.dps.port), one text line per item:
//     client -> server  "RECV <device id>" once after connecting; "ACK" for each notice taken
//     server -> client  "ALIVE" every stub.dps.alive seconds (20), or one notice as one JSON line
//   A notice not acknowledged when its connection closes goes to another client or waits.
//   POST /stub/dps/send.html  title, content, [dlinfo, filename -> "SPS":{"DLInfo","FileName"}],
//                             [id: only the client that announced this device id]
//     -> data {"delivered": n, "queued": 0|1}; a notice no connected client takes waits for the
//        next matching client.
// The notice is what DPS_Service.showNotification reads: {"title","content"[,"SPS":{…}]}; the
// picture URL it builds is http://<DLInfo after its first "P">/<FileName>.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DpsApi implements Router.Api {
    private static final class Client {
        final Socket socket;
        final String id;
        final List<String[]> unacked = new ArrayList<>();   // notices written, oldest first
        Client(Socket socket, String id) { this.socket = socket; this.id = id; }
    }

    private final List<Client> clients = new ArrayList<>();
    private final List<String[]> waiting = new ArrayList<>();   // {target id or "", notice}

    public DpsApi(State st) { }

    @Override
    public void register(Router r) {
        r.add("/stub/dps/send.html", this::send);
        try {
            ServerSocket server = new ServerSocket(Integer.getInteger("stub.dps.port", 32750), 16,
                    InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1")));
            daemon("dps-accept", () -> accept(server));
            daemon("dps-alive", this::keepAlive);
            Log.line("DPS", "listening on " + server.getLocalSocketAddress());
        } catch (IOException e) {
            Log.line("ERROR", "DPS listener: " + e);
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private Reply send(Req q) {
        Json.Obj notice = Json.obj().put("title", q.get("title")).put("content", q.get("content"));
        if (q.has("dlinfo") || q.has("filename")) {
            notice.put("SPS", Json.obj().put("DLInfo", q.get("dlinfo")).put("FileName", q.get("filename")));
        }
        String target = q.get("id").trim();
        String line = Json.write(notice);
        int delivered;
        synchronized (this) {
            delivered = deliver(target, line);
            if (delivered == 0) waiting.add(new String[] {target, line});
        }
        Log.line("DPS", "notice to " + (target.isEmpty() ? "all" : target) + ": " + line
                + (delivered == 0 ? " (waiting)" : " (delivered " + delivered + ")"));
        return Reply.ok(Json.obj().put("delivered", delivered).put("queued", delivered == 0 ? 1 : 0));
    }

    /**
     * Writes one line to every connected client the target matches. A failed write closes that
     * client's socket; its serving thread then drops it and requeues what it never acknowledged.
     */
    private int deliver(String target, String line) {
        int n = 0;
        for (Client c : clients) {
            if (!target.isEmpty() && !target.equals(c.id)) continue;
            if (write(c, line)) {
                c.unacked.add(new String[] {target, line});
                n++;
            }
        }
        return n;
    }

    /** Hands the notices a lost client never acknowledged to another client, or keeps them waiting. */
    private void requeue(Client c) {
        waiting.addAll(0, c.unacked);
        c.unacked.clear();
        for (Client other : clients) flush(other);
    }

    /** Hands the waiting notices meant for this client to it. */
    private void flush(Client c) {
        for (Iterator<String[]> it = waiting.iterator(); it.hasNext(); ) {
            String[] w = it.next();
            if (w[0].isEmpty() || w[0].equals(c.id)) {
                if (!write(c, w[1])) return;
                c.unacked.add(w);
                it.remove();
            }
        }
    }

    private static boolean write(Client c, String line) {
        try {
            OutputStream out = c.socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            close(c.socket);
            return false;
        }
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                daemon("dps-client", () -> serve(s));
            } catch (IOException e) {
                Log.line("ERROR", "DPS accept: " + e);
                return;
            }
        }
    }

    /** Reads the RECV line, hands over waiting notices, then holds the connection until it closes. */
    private void serve(Socket s) {
        Client c = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String hello = in.readLine();
            if (hello == null || !hello.startsWith("RECV")) { close(s); return; }
            c = new Client(s, hello.substring(4).trim());
            Log.line("DPS", "client " + s.getRemoteSocketAddress() + " id=" + c.id);
            synchronized (this) {
                clients.add(c);
                flush(c);
            }
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().equals("ACK")) {
                    synchronized (this) {
                        if (!c.unacked.isEmpty()) c.unacked.remove(0);
                    }
                }
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            synchronized (this) {
                if (c != null && clients.remove(c)) requeue(c);
            }
            close(s);
            if (c != null) Log.line("DPS", "client " + c.id + " gone");
        }
    }

    private void keepAlive() {
        long every = Math.max(1, Integer.getInteger("stub.dps.alive", 20)) * 1000L;
        while (true) {
            try {
                Thread.sleep(every);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                for (Client c : clients) write(c, "ALIVE");
            }
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
