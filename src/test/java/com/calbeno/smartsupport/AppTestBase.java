package com.calbeno.smartsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import supportservice.SupportService;

/**
 * Runs the app under Robolectric against the support-service stand-in, started once on a free
 * port of 127.0.0.1 and reached through the smartsupport.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "Passw0rd!";
    protected static final String ACCEPTED_USER = "accepted@example.com";
    /** One reply that serves every step of a sign-in: token, user (no GDPR answer, no accepted EULA) and latest EULA. */
    protected static final String SIGNED_IN_REPLY = "{\"access_token\": \"token-9\", \"id\": \"u-9\", \"firstName\": \"Gia\","
            + " \"lastName\": \"Gdpr\", \"email\": \"gia@example.com\", \"phoneNumber\": \"555-0109\","
            + " \"companyName\": \"Adatum\", \"region\": \"Europe\", \"acceptedGDPR\": null,"
            + " \"latestEULA\": {\"eulaId\": \"2\", \"title\": \"Terms\", \"details\": \"Text\"},"
            + " \"userAcceptanceDate\": \"2024-02-01T10:00:00Z\"}";

    private static SupportService server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = SupportService.start(0);
            System.setProperty("smartsupport.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    @Before
    public void clearSession() {
        SmartSupport.getInstance().clearUserSession(RuntimeEnvironment.getApplication());
        SmartSupport.getInstance().setHasShownIncompleteProfilePopup(false);
    }

    protected static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Until closed, every request gets this status and body instead of the stand-in's answer:
     * for replies that the stand-in never gives.
     */
    protected static AutoCloseable answering(int status, String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        String standIn = System.getProperty("smartsupport.server");
        System.setProperty("smartsupport.server", "http://127.0.0.1:" + http.getAddress().getPort());
        return () -> {
            System.setProperty("smartsupport.server", standIn);
            http.stop(0);
        };
    }

    /** Runs the main looper, while the web calls run on their own threads, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app starts an activity, and returns its intent. */
    protected static Intent nextIntent() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class, and starts it as Android would. */
    protected static <T extends Activity> T next(Class<T> activityClass) {
        Intent intent = nextIntent();
        if (!intent.getComponent().getClassName().equals(activityClass.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + activityClass.getName());
        }
        return launch(activityClass, intent);
    }

    /** Logs in through the login screen, as a user does, and returns the screen it leads to. */
    protected static Activity logIn(String email) {
        Activity login = launch(com.calbeno.smartsupport.Views.Login.LoginActivity.class);
        type(login, R.id.login_email_text, email);
        type(login, R.id.login_password_text, PASSWORD);
        click(login, R.id.login_sign_in_button);
        Intent intent = nextIntent();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
