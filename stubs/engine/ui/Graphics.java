/* Stand-in for the 2D engine's graphics helpers: images read by path from the class path. */
package engine.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class Graphics {
    private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static Bitmap loadBitmap(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            InputStream in = Graphics.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new IllegalArgumentException("no image " + path);
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    public static void fillRect(Canvas canvas, float x, float y, float w, float h, int color, float alpha) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(Math.round((color >>> 24) * alpha));
        canvas.drawRect(x, y, x + w, y + h, paint);
    }
}
