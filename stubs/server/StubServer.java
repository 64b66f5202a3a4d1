// Stand-in back end (stub server) for every host name the app uses (stubs/hosts maps them all to
// 127.0.0.1). Plain JDK: com.sun.net.httpserver on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS,
// key target/stub-keys/server.p12 made by stubs/server.sh with keytool). Routes by path, whatever
// the host. Makes no outgoing connections.
//
// To add a group of endpoints: write a class implementing Router.Api (one class per group, e.g.
// ShopApi, ForumApi) whose register(Router) calls router.add("/path.html", this::handler) for each
// path, and add one line `new ShopApi(state).register(router);` below. Handlers run one at a time
// under the state's lock; keep the group's own state in fields of its class or in State.
//
// System properties: stub.http.port (80), stub.https.port (443), stub.bind (127.0.0.1),
// stub.keystore (target/stub-keys/server.p12), stub.keystore.password (changeit), and the files
// read by State (stub.devices, stub.accounts, stub.cloud, stub.media, stub.releases).

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private StubServer() {}

    public static void main(String[] args) throws Exception {
        State state = new State();
        state.load();

        Router router = new Router(state, state.mediaRoot);
        new AccountApi(state).register(router);   // §1.2
        new NotifyApi(state).register(router);    // §1.3 (+ cloud-notify rows of §1.2)
        new CloudApi(state).register(router);     // §1.4
        new DeviceApi(state).register(router);    // §1.5
        new PushApi(state).register(router);      // §1.6
        new PayApi(state).register(router);       // §1.10 (OrderApi calls)
        new ShopApi(state).register(router);      // §1.7 (catalogue stubs/shop.txt)
        new ForumApi(state).register(router);     // §1.8 posts, replies, likes, follows, uploads
        new FriendApi(state).register(router);    // §1.8 friends
        new EventApi(state).register(router);     // §1.12 (device events -> push, SMS, voice)
        new DpsApi(state).register(router);       // §2.8 private push (DPS) notices, TCP 32750
        new OtherApi(state).register(router);     // §1.9, outside parties of §1.14

        String bind = System.getProperty("stub.bind", "127.0.0.1");
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 64);
        http.createContext("/", router.handler(false));
        http.setExecutor(Executors.newFixedThreadPool(8));

        Path ks = Path.of(System.getProperty("stub.keystore", "target/stub-keys/server.p12"));
        char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            keys.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", router.handler(true));
        https.setExecutor(Executors.newFixedThreadPool(8));

        http.start();
        https.start();
        Log.line("START", "stub server on http://" + bind + ":" + httpPort + " and https://" + bind + ":" + httpsPort
                + ", " + router.paths().size() + " routes");
        for (String p : router.paths()) Log.line("ROUTE", p);
    }
}
