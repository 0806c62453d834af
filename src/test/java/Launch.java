/*
 * Drives the real app like a device in a single Robolectric test. It launches MainMenuScreen and
 * replays the steps from the steps property. After the start and after each step, report prints
 * the new Popup and Billing log lines, toasts, music changes and sound plays, then draws the front
 * activity into a PNG. Time moves only through idle, which steps the main looper in 33 ms slices;
 * after each slice follow brings up any activity the app started, so current always holds the
 * activity in front. logIndex, toasts, music and played hold what was already printed, so each
 * report shows only changes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.SoundManager;
import com.raldador.race_ct.R;
import com.raldador.race_ct.app.MainMenuScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: starts the launcher activity as Android would, then runs the steps given in -Dsteps
 * (tap:x,y  back  wait:ms  start:Screen[:key=value,...]), printing what the app does and writing
 * a PNG of the screen after each step to -Dout (target/launch by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Replaced in open whenever the app starts another activity; every step acts on the activity
     * held here.
     */
    private ActivityController<? extends Activity> current;
    private int logIndex;
    private int toasts;
    private boolean music;
    /**
     * Maps each raw sound resource id to its playback count at the last report, so only new plays
     * are printed.
     */
    private final Map<Integer, Integer> played = new HashMap<>();
    private File out;

    @Test
    public void run() throws Exception {
        out = new File(System.getProperty("out", "target/launch"));
        out.mkdirs();
        // Pictures from an earlier run are deleted, so the folder holds only this run's steps.
        for (File old : out.listFiles((dir, name) -> name.endsWith(".png"))) {
            old.delete();
        }
        // the host's media stand-ins: the sound files play as a minute of audio, tasks run in turn
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.out.println("start");
        open(new Intent(RuntimeEnvironment.getApplication(), MainMenuScreen.class));
        report("start");
        // A missing or empty property splits to one empty string, which the loop skips, so only
        // the start report is made.
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        int n = 0;
        for (String step : steps) {
            if (step.isEmpty()) {
                continue;
            }
            // Only non-empty steps are numbered, giving titles such as "step 03 back". The title
            // is printed and also becomes the PNG name.
            String title = String.format("step %02d %s", ++n, step);
            System.out.println(title);
            Activity a = current.get();
            if (step.startsWith("tap:")) {
                // "tap:120,340" gives x=120 and y=340. Down and up are 50 ms apart with the looper
                // idled in between, so the app sees a press of that length.
                String[] xy = step.substring(4).split(",");
                float x = Float.parseFloat(xy[0]);
                float y = Float.parseFloat(xy[1]);
                long t = SystemClock.uptimeMillis();
                a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                idle(50);
                a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle(100);
            } else if (step.equals("back")) {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                idle(100);
            } else if (step.startsWith("wait:")) {
                idle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("start:")) {
                // "start:GameScreen:game_mode=1" splits into the class name and "game_mode=1".
                // Each key=value becomes a string extra, and the limit of 2 keeps any later ':' or
                // '=' inside the value.
                String[] parts = step.substring(6).split(":", 2);
                Intent intent = new Intent();
                intent.setClassName(a, "com.raldador.race_ct.app." + parts[0]);
                if (parts.length > 1) {
                    for (String kv : parts[1].split(",")) {
                        String[] p = kv.split("=", 2);
                        intent.putExtra(p[0], p[1]);
                    }
                }
                // The new activity is not opened here; the follow calls inside idle pick it up
                // from the started-activity queue.
                a.startActivity(intent);
                idle(100);
            }
            report(title);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (current != null) {
            // The previous activity is paused and stopped, but destroyed only if it is finishing.
            // One the app left in the back stack keeps its state.
            current.pause().stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        // setup runs create, start and resume with this intent, so the activity comes up as a
        // launched one would.
        current = Robolectric.buildActivity(cls, intent).setup();
        System.out.println("  screen: " + cls.getSimpleName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        idle(33);
    }

    private void idle(long ms) throws Exception {
        // For ms=100 the slices are 33, 33, 33 and 1. follow runs after each slice, so a started
        // screen appears within 33 ms of looper time.
        for (long left = ms; left > 0; left -= 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(33, left)));
            follow();
        }
    }

    /** Brings up the activities the app starts, and notes the browser and a closed app. */
    private void follow() throws Exception {
        Intent next;
        // Drains every queued start. ACTION_VIEW intents are only printed as the browser, and any
        // other intent is opened as the new front activity.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                System.out.println("  browser: " + next.getData());
            } else {
                open(next);
            }
        }
        // A front activity that is finishing without a successor means the app closed itself. It
        // is torn down, and report then draws no picture.
        if (current.get().isFinishing() && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
            System.out.println("  app closed");
        }
    }

    private void report(String title) throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logIndex moves past every log line, but only the Popup and Billing tags are printed.
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            if (item.tag.equals("Popup") || item.tag.equals("Billing")) {
                System.out.println("  " + item.tag.toLowerCase() + ": " + item.msg);
            }
        }
        // When several toasts appear between reports, only the latest text is printed, though the
        // count catches up with all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // music tracks the last printed state, so only a change prints a line.
        if (BgmController.isPlaying() != music) {
            music = !music;
            System.out.println("  music: " + (music ? "playing" : "stopped"));
        }
        // The private soundPool is read by reflection. It is null until SoundManager creates it,
        // and the sound check is skipped until then.
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(SoundManager.getInstance());
        if (pool != null) {
            // Each static int in R.raw is a sound id. A sound played three times since the last
            // report prints with " x3".
            for (Field raw : R.raw.class.getFields()) {
                if (!Modifier.isStatic(raw.getModifiers())) {
                    continue;
                }
                int id = raw.getInt(null);
                int count = shadowOf(pool).getResourcePlaybacks(id).size();
                int before = played.getOrDefault(id, 0);
                if (count > before) {
                    System.out.println("  sound: " + raw.getName() + (count - before > 1 ? " x" + (count - before) : ""));
                }
                played.put(id, count);
            }
        }
        if (!current.get().isDestroyed()) {
            // The decor view is drawn into a fixed 800x480 bitmap, the size the tap coordinates
            // are given in.
            Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            current.get().getWindow().getDecorView().draw(new Canvas(shot));
            // "step 03 tap:120,340" becomes "step_03_tap_120_340.png".
            File file = new File(out, title.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  picture of " + current.get().getClass().getSimpleName() + ": " + file);
        }
    }
}
