package com.bralavio.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers of the start, login, home and settings tests (G1). */
final class G1Support {
    private G1Support() {
    }

    /** Grants what the screens ask for at start, so their permission requests don't stand in the queue of started screens. */
    static void grantAll() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
    }

    /** Runs the main looper, advancing its clock (delayed posts fire), until the condition holds. */
    static void runUntil(BooleanSupplier cond, long timeoutMs) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        main.idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            main.idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits until a screen of this class is started (other started intents are passed over) and returns its intent. */
    static Intent awaitScreen(Class<? extends Activity> cls, long timeoutMs) {
        final Intent[] found = new Intent[1];
        runUntil(() -> {
            Intent i;
            while ((i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    /** The next started screen, if any, without taking it. */
    static Intent peekScreen() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Forgets the screens started so far. */
    static void clearStarted() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The stand-in's user record for this token (a copy, in this class loader's Gson), or null. */
    static JsonObject userByToken(String token) {
        Object u = TestSupport.standin("userByToken", token);
        return u == null ? null : JsonParser.parseString(u.toString()).getAsJsonObject();
    }
}
