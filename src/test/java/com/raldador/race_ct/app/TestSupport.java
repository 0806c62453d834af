/*
 * Resets the app's static singletons and fields by reflection so each test starts as a fresh
 * process would, then sets how Robolectric's media players and AsyncTasks behave for the test. The
 * other helpers build on that state: start launches an activity with string extras and runs one
 * frame, and frames advances the paused main looper in 33 ms steps. field, plays and nextStarted
 * read what the app did, through a private field, the sound pool's shadow and the queue of started
 * activities.
 */
package com.raldador.race_ct.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import com.bridero.speed.util.SoundManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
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
    /** The app's static state, as "class field value": what a new process starts with. */
    private static final String[] STATE = {
        "com.bridero.speed.data.GameData instance null", "com.bridero.speed.data.ControlSettings instance null",
        "com.bridero.speed.data.CareerCollection instance null", "com.bridero.speed.data.EventManager instance null",
        "com.bridero.speed.data.CarRules instance null", "com.bridero.speed.data.PlayerProfile instance null",
        "com.bridero.speed.util.SoundManager instance null", "com.bridero.speed.util.BgmController player null",
        "com.bridero.speed.util.Utils appContext null", "com.bridero.speed.util.Utils activity null",
        "com.bridero.speed.util.Utils screenWidth -1", "com.bridero.speed.util.Utils screenHeight -1",
        "com.bridero.speed.util.Utils toaster null", "com.bridero.speed.util.Utils handler new",
        "engine.scene.ActionManager instance null",
        "com.raldador.race_ct.app.MainMenuScreen shownBefore false", "com.raldador.race_ct.app.MainMenuTask loaded false",
    };

    static void newProcess() throws Exception {
        for (String entry : STATE) {
            // Each entry must be exactly three words split on single spaces, so class names, field
            // names and values cannot contain spaces.
            String[] p = entry.split(" ");
            // getDeclaredField sees only fields declared on that class itself; a renamed or
            // inherited field throws here and fails the test setup.
            Field f = Class.forName(p[0]).getDeclaredField(p[1]);
            f.setAccessible(true);
            // "new" puts a fresh DismissHandler, built through its no-argument constructor even if
            // private, in place of the old one.
            if (p[2].equals("new")) {
                Constructor<?> c = Class.forName("com.bridero.speed.util.DismissHandler").getDeclaredConstructor();
                c.setAccessible(true);
                f.set(null, c.newInstance());
            } else if (f.getType() == boolean.class) {
                f.set(null, Boolean.parseBoolean(p[2]));
            } else if (f.getType() == int.class) {
                f.set(null, Integer.parseInt(p[2]));
            } else {
                f.set(null, null);
            }
        }
        // Every data source reports a length of 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // AsyncTask background work runs at once on the calling thread; results posted back to the
        // main looper still need frames() to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void frames(long ms) {
        // Steps are 33 ms, about 30 frames a second, and the last step is shorter: frames(100)
        // idles 33, 33, 33 and 1 ms; zero or less runs nothing.
        for (long left = ms; left > 0; left -= 33) {
            // idleFor moves the looper's clock forward and runs what falls due, so code timed by
            // uptime sees the time pass frame by frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(33, left)));
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras are taken as key and value pairs; an odd last key is dropped, so ("a", "1", "b")
        // adds only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start, resume and visible before returning.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // One more frame lets work posted during setup run before the test looks at the activity.
        frames(33);
        return controller;
    }

    /** A field of one of the app's objects, as its own code reads it. */
    static Object field(Object o, String name) throws Exception {
        // Only fields declared on the object's runtime class are found, not those of its
        // superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** How often the app's sound pool has played this raw sound since it was loaded. */
    static int plays(int rawId) throws Exception {
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(SoundManager.getInstance())).getResourcePlaybacks(rawId).size();
    }

    /** The screen the app started last, taken off the list of started activities. */
    static Intent nextStarted() {
        // Each call takes the intent off the queue, so a second call gives the next one, or null
        // once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
