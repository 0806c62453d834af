package com.raldador.race_ct.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts each test as a new process would (the app's singletons are cleared), with the host's
 * media stand-ins, and runs frames.
 */
final class TestSupport {
    private static final String[] SINGLETONS = {
        "com.bridero.speed.data.GameData", "com.bridero.speed.data.ControlSettings",
        "com.bridero.speed.data.CareerCollection", "com.bridero.speed.data.EventManager",
        "com.bridero.speed.data.CarRules", "com.bridero.speed.data.PlayerProfile",
        "com.bridero.speed.util.SoundManager", "com.bridero.speed.util.BgmController",
        "com.bridero.speed.util.Utils", "engine.scene.ActionManager",
        "com.raldador.race_ct.app.MainMenuScreen", "com.raldador.race_ct.app.MainMenuTask",
    };

    static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (t == boolean.class) {
                        f.set(null, false);
                    } else if (t == int.class) {
                        f.set(null, -1);
                    } else if (!t.isPrimitive()) {
                        f.set(null, null);
                    }
                }
            }
        }
        Field handler = Class.forName("com.bridero.speed.util.Utils").getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, Class.forName("com.bridero.speed.util.DismissHandler").getDeclaredConstructor().newInstance());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void frames(long ms) {
        for (long left = ms; left > 0; left -= 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(33, left)));
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        frames(33);
        return controller;
    }

    /** The screen the app started last, taken off the list of started activities. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
