/*
 * Test helpers that drive the app under Robolectric in real time. The main looper is stepped in 50
 * ms slices while wall-clock time really passes, so background threads doing real HTTP can finish
 * and post their replies. runUntil is the loop the other waits are built on. settle watches thread
 * stacks for the app's HTTP helper, follow and started read the shadow's queue of started
 * activities, and threadsIn and newThreadIn find worker threads by the classes on their stacks.
 */
package com.lz.beauty.compare.shop.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lz.beauty.compare.shop.support.http.utils.HttpUrlUtils;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the phone would for the tests and the launcher: the device's location fix,
 * the main looper driven until the stand-in server's answers have arrived, and the activities
 * that the app itself starts.
 */
public class AppRunner {

    /** A fix near the seeded community (overridable with -Dlaunch.lat / -Dlaunch.lng). */
    public static final double LAT = Double.parseDouble(System.getProperty("launch.lat", "39.9087"));
    /**
     * Both coordinates are parsed once at class load, so the properties must be set before this
     * class is first used.
     */
    public static final double LNG = Double.parseDouble(System.getProperty("launch.lng", "116.3975"));

    /**
     * The app keeps the account, area and car in statics that outlive one test's application:
     * clears them through the app's own calls, as a fresh install would start.
     */
    public static void freshStart() {
        PrefController.clearAccount();
        PrefController.clearArea();
        PrefController.clearOrderCar();
    }

    /**
     * A signed-in customer, as LoginActivity leaves one: registers a new phone-number user on the
     * stand-in server, then stores the account with the customer id the server gave.
     */
    public static LoginUserModel signIn() throws Exception {
        // The random eight-digit suffix is zero-padded by %08d; e.g. 0.00123 × 1e8 = 123000 gives
        // 13900123000, so each run registers a new number.
        String phone = "139" + String.format("%08d", (long) (Math.random() * 1e8));
        String body = "user_name=" + phone + "&password=secret1";
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "https://www.shop-api.example/10013/api/1.4/auth/register").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // The body is written before the reply is read. A non-2xx reply makes getInputStream
        // throw, which ends signIn with an exception.
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
        LoginUserModel user = new LoginUserModel();
        // Only customer_id is taken from the reply; the other fields are fixed values.
        user.setCustomer_id(new JSONObject(reply).getString("customer_id"));
        user.setNickname(phone);
        user.setGender("");
        user.setType("Login");
        user.setHas_cell_phone_number(true);
        PrefController.storageAccount(user);
        return user;
    }

    /**
     * The default community, as the splash leaves it: the real splash runs with the device's fix,
     * and is ended once the community is stored, so that its timer starts no home screen later.
     */
    public static void splashArea() {
        // The fix is given before setup, so the splash finds it when it starts.
        giveLocation(LAT, LNG);
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        if (!runUntil(() -> PrefController.getArea() != null, 10000)) {
            throw new AssertionError("the splash stored no community");
        }
        // The full pause, stop and destroy run the splash's teardown, so its pending work cannot
        // start a screen during a later test.
        splash.get().finish();
        splash.pause().stop().destroy();
    }

    public static void giveLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and given the same fix, so the app gets a location from
        // whichever one it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Runs the main looper, clock included, until the condition holds or the time is up. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            try {
                // An exception from the condition counts as not yet true, so a condition may touch
                // views or data that are not ready.
                if (condition.call()) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            step(50);
        }
        // One last check runs after the deadline, so a condition that becomes true during the
        // final step is not missed.
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper until no request of the app's HTTP client is on its way and every reply
     * has been handled, as a person waits for a screen to finish loading.
     */
    public static void settle() {
        step(50); // a request thread started just now is in its run() by then
        // Settled means no thread has HttpUrlUtils on its stack and the main looper is idle. Both
        // are checked because a reply can be posted just as its thread ends.
        boolean settled = runUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(HttpUrlUtils.class.getName())))
                && shadowOf(Looper.getMainLooper()).isIdle(), 20000);
        if (!settled) {
            throw new AssertionError("the app's requests did not finish");
        }
    }

    /** Runs the main looper for the given time, in real time, so posted work and replies run. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step(50);
        }
    }

    private static void step(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idleFor advances the looper clock and runs whatever falls due, then the sleep gives real
        // threads the same time; e.g. a 10000 ms runUntil makes at most about 200 steps.
        looper.idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of swallowed.
            Thread.currentThread().interrupt();
        }
    }

    /** The activity that the given one started last, created and resumed as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each start is followed
        // once; null means nothing new was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent must name an explicit component. The same intent is passed to the built
            // activity, so its extras reach onCreate.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Intent that starts the given screen, once the app has started it; other starts are passed over. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        // The one-element array lets the lambda hand back the matching intent.
        final Intent[] found = new Intent[1];
        boolean started = runUntil(() -> {
            // The queue is drained on every round, and starts of other screens are discarded, so
            // later calls cannot see them.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (!started) {
            throw new AssertionError(screen.getSimpleName() + " was not started");
        }
        return found[0];
    }

    /** The live threads running code of the given class or of its inner classes. */
    public static Set<Thread> threadsIn(Class<?> type) {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            // startsWith matches inner and anonymous classes such as Foo$1 for Foo, and also any
            // class whose name begins with Foo.
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(type.getName()))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    /** The one thread in code of the given class that is not among those before, once it runs. */
    public static Thread newThreadIn(Class<?> type, Set<Thread> before) {
        Set<Thread> now = new HashSet<>();
        // now keeps growing across rounds, so a thread seen once stays counted after it ends; the
        // wait succeeds only when exactly one new thread has been seen.
        if (!runUntil(() -> {
            now.addAll(threadsIn(type));
            now.removeAll(before);
            return now.size() == 1;
        }, 5000)) {
            throw new AssertionError("no new thread in " + type.getSimpleName() + ": " + now);
        }
        return now.iterator().next();
    }

    public static long now() {
        // This is Robolectric's uptime, which idleFor advances, not wall-clock time.
        return SystemClock.uptimeMillis();
    }
}
