package com.talnetec.zytec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talnetec.zytec.api.biz.Oauth2Biz;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.model.Auth;
import com.talnetec.zytec.model.Token;
import com.talnetec.zytec.model.User;

import java.net.Socket;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * Starts the stand-in server and the MQTT broker on the loopback ports that the system properties
 * zytec.server and zytec.broker name (set by the pom), once per JVM, and waits for background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server with its seed data, unless it already listens. */
    public static void server() throws Exception {
        // the notification sound finds a (short) media file, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        URI uri = URI.create(System.getProperty("zytec.server", "http://127.0.0.1:8080/"));
        // Probes the port first, so later tests in the same JVM reuse the running server instead
        // of failing to bind the port again.
        if (!listening(uri.getPort())) {
            StandInServer.start(uri.getPort());
        }
    }

    /** Starts an in-process moquette broker, unless one already listens. */
    public static void broker() throws Exception {
        URI uri = URI.create(System.getProperty("zytec.broker", "tcp://127.0.0.1:1883"));
        if (!listening(uri.getPort())) {
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(uri.getPort()));
            // Anonymous access lets the test publisher connect with no credentials.
            p.setProperty("allow_anonymous", "true");
            // Persistence off keeps no broker store on disk between runs.
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            new io.moquette.broker.Server().startServer(p);
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Logs in with the same calls that LoginActivity makes, and returns the cached user. */
    public static User login(String code, String password) throws Exception {
        // Starts the server itself, so a test may call login first.
        server();
        Token token = Oauth2Biz.accessToken(new User(code, password));
        User user = UserBiz.getUserInfo(token.getAccessToken());
        // Fills the same cache a real login leaves. AppStartTest relies on this to reach the main
        // screen.
        App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
        AppLocalCache.savePassword(password);
        AppLocalCache.setLogin();
        return user;
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s limit. The looper is idled before each check so
        // main-thread posts of background results run. A condition that already holds returns
        // without sleeping.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
