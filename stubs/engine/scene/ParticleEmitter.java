/*
 * Stand-in for the 2D engine's particle system: a burst sends copies of one image outward from
 * the emitter's position; they move, turn and fade over their life. A looping emitter that has
 * been started sends a burst every half second until it is stopped.
 */
package engine.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Random;

import engine.ui.Graphics;

public class ParticleEmitter extends Node {
    private static final Random RANDOM = new Random();
    private final Bitmap image;
    private final ArrayList<float[]> particles = new ArrayList<float[]>();
    private int count;
    private float speed;
    private float life;
    private boolean looping;
    private boolean running;
    private boolean randomRotation;
    private boolean fadeOut;
    private boolean additive;
    private long lastUpdate = -1;
    private float sinceBurst;

    public ParticleEmitter(String path, byte mode) {
        image = Graphics.loadBitmap(path);
        configure();
    }

    /** Sets the default burst: 12 particles, 120 px a second, 1.2 seconds of life. */
    public void configure() {
        count = 12;
        speed = 120;
        life = 1.2f;
    }

    public void setLooping() {
        looping = true;
    }

    public void setRandomRotation() {
        randomRotation = true;
    }

    public void setFadeOut() {
        fadeOut = true;
    }

    /** Particles brighten what is under them instead of covering it. */
    public void setBlend() {
        additive = true;
    }

    public void start() {
        running = true;
        burst();
    }

    public void stop() {
        running = false;
    }

    public void burst() {
        for (int i = 0; i < count; i++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2;
            float v = speed * (0.5f + RANDOM.nextFloat());
            // x, y, dx, dy, age, rotation, turn per second; positions are taken at the emitter
            particles.add(new float[] {x, y, (float) Math.cos(angle) * v, (float) Math.sin(angle) * v, 0,
                    randomRotation ? RANDOM.nextFloat() * 360 : 0, randomRotation ? RANDOM.nextFloat() * 360 - 180 : 0});
        }
    }

    public void update() {
        long now = SystemClock.uptimeMillis();
        float dt = lastUpdate < 0 ? 0 : (now - lastUpdate) / 1000.0f;
        lastUpdate = now;
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] p = particles.get(i);
            p[0] += p[2] * dt;
            p[1] += p[3] * dt;
            p[4] += dt;
            p[5] += p[6] * dt;
            if (p[4] >= life) {
                particles.remove(i);
            }
        }
        if (running && looping) {
            sinceBurst += dt;
            if (sinceBurst >= 0.5f) {
                sinceBurst = 0;
                burst();
            }
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        // particles keep the place they were sent from, so they are drawn in the parent's frame
        if (!visible || image == null) {
            return;
        }
        int oldAlpha = paint.getAlpha();
        if (additive) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
        for (float[] p : particles) {
            float fade = fadeOut ? 1 - p[4] / life : 1;
            paint.setAlpha(Math.round(oldAlpha * alpha * fade));
            canvas.save();
            canvas.translate(p[0], p[1]);
            canvas.rotate(p[5]);
            canvas.drawBitmap(image, -image.getWidth() / 2.0f, -image.getHeight() / 2.0f, paint);
            canvas.restore();
        }
        paint.setAlpha(oldAlpha);
        paint.setXfermode(null);
    }
}
