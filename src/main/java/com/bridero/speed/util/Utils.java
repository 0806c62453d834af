/*
 * Static helpers shared across the app: random numbers, clamping and interpolation, bit masks,
 * rectangle scaling, raw resource and bitmap loading, line reading, and a delayed toast.
 * setActivity and setAppContext store the context objects that the resource, vibration, toast and
 * bitmap helpers read, so they must be called before those helpers. The screen size is captured
 * once, from the first non-null activity. showToast and DismissHandler share the toaster field and
 * message code 999 to show the latest message after a short delay.
 */
package com.bridero.speed.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;

import com.bridero.speed.game.Rect;
import com.bridero.speed.ui.Toaster;
import com.threed.jpct.SimpleVector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class Utils {

	private static Context appContext = null;
	private static Activity activity = null;
	/**
	 * Stays -1 until setActivity receives its first non-null activity.
	 */
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	private static String cachePath;

	/**
	 * Package-visible so DismissHandler can display it when the delayed message arrives.
	 */
	static Toaster toaster = null;

	private static Handler handler = new com.bridero.speed.util.DismissHandler();

	/**
	 * Math.random is in [0,1), so min 2 and max 4 with a draw of 0.5 gives 3; the clamps only
	 * guard float rounding at the ends.
	 */
	public static float randomFloat(float minVal, float maxVal) {

		float val = (float) (minVal + (maxVal - minVal) * Math.random());

		if (val > maxVal) {

			val = maxVal;

		} else if (val < minVal) {

			val = minVal;

		}

		return val;

	}

	/**
	 * Masks bits 8 to 15 without shifting them down, so value 0x0305 is compared as 0x0300 (768),
	 * not 3.
	 */
	public static boolean highByteAtLeast(int value, int minHighByte) {

		return (value & 0xff00) >= minHighByte;

	}

	/**
	 * Argument order is min, max, value; a NaN value fails both comparisons and is returned
	 * unchanged.
	 */
	public static float clampFloat(float minVal, float maxVal, float value) {

		return !(value > maxVal) ? (value < minVal ? minVal : value) : maxVal;

	}

	/**
	 * Vibrates for 200 ms through the stored activity, which must already be set.
	 */
	public static void vibrate() {

		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);

	}

	/**
	 * Builds running sums, e.g. weights {0.2, 0.5, 0.3} give {0, 0.2, 0.7, 1.0}, then returns the
	 * first slot containing the roll: 0.45 gives 1. A roll on a boundary picks the lower index;
	 * weights summing below the roll, or an empty array, give 0.
	 */
	public static int pickWeightedIndex(float[] weights) {

		float[] weightSums = new float[weights.length + 1];
		weightSums[0] = 0.0F;

		for (int i = 0; i < weightSums.length - 1; ++i) {

			weightSums[i + 1] = weightSums[i] + weights[i];

		}

		float roll = randomFloat(0.0F, 1.0F);

		for (int i = 0; i < weightSums.length - 1; ++i) {

			if (weightSums[i] <= roll && weightSums[i + 1] >= roll) {

				return i;

			}

		}

		return 0;

	}

	public static float lerpClamped(float min, float max, float t) {

		if (t > 1.0F) {

			t = 1.0F;

		} else if (t < 0.0F) {

			t = 0.0F;

		}

		return (max - min) * t + min;

	}

	/**
	 * Returns a value from minVal to maxVal - 1, e.g. 0 and 5 give 0 to 4; when maxVal <= minVal
	 * the first clamp wins and maxVal - 1 is returned.
	 */
	public static int randomInt(int minVal, int maxVal) {

		int n = (int) Math.floor(minVal + (maxVal - minVal) * Math.random());
		n = n > maxVal - 1 ? maxVal - 1 : (n >= minVal ? n : minVal);

		return n;

	}

	/**
	 * Only the low 8 bits of mask take part, so bits set above them never count.
	 */
	public static boolean anyBitSet(int mask, int flags) {

		return (mask & 255 & flags) != 0;

	}

	/**
	 * No clamping: t outside 0 to 1 extrapolates past a or b.
	 */
	public static float lerp(float a, float b, float t) {

		return a + (b - a) * t;

	}

	public static Context getAppContext() {

		return appContext;

	}

	/**
	 * Scales around the rectangle's centre; axis -1 scales both sides, 0 only width, 1 only
	 * height, others none. Example x 10, w 20, scale 2, axis -1: centre 20, new width 40, left 0.
	 */
	public static Rect scaledRect(int x, int y, int w, int h, float scale,
			int axis) {

		float scaleX = 1.0F;
		float scaleY = 1.0F;

		if (axis == -1 || axis == 0) {
			scaleX = scale;
		}

		if (axis == -1 || axis == 1) {
			scaleY = scale;
		}

		float centerX = x + Math.round(w * 0.5F);
		float centerY = y + Math.round(h * 0.5F);
		float newW = Math.round(w * scaleX);
		float newH = Math.round(h * scaleY);
		float left = centerX - newW * 0.5F;
		float top = centerY - newH * 0.5F;
		return new Rect(Math.round(left), Math.round(top),
				Math.round(newW), Math.round(newH));

	}

	// Replaces the bits selected by mask with the given bits
	public static int applyBits(int value, int bits, int mask) {

		// Bits outside the mask are still ORed in; value 0b1010, mask 0b0011, bits 0b0001 gives
		// 0b1001.
		return (~mask & value) | bits;

	}

	/**
	 * Limits value to the range 0 to max.
	 */
	public static int clampInt(int max, int value) {

		return value <= max ? (value < 0 ? 0 : value) : max;

	}

	public static int getScreenWidth() {

		return screenWidth;

	}

	/**
	 * Cuts the name at its first dot unless the dot leads the name, so "a.b.png" looks up "a". An
	 * unknown name gives id 0, for which openRawResource throws Resources.NotFoundException.
	 */
	public static InputStream openRawByName(String name) {

		int baseIndex = name.indexOf(".");

		if (baseIndex > 0) {

			name = name.substring(0, baseIndex);

		}

		int resId = activity.getResources().getIdentifier(name, "raw",
				activity.getPackageName());
		return activity.getResources().openRawResource(resId);

	}

	/**
	 * "car.png" with 3 gives "car_3.png"; a name without a dot makes substring(0, -1) throw.
	 */
	public static String suffixedName(String originalName, int suffix) {

		int dotIndex = originalName.lastIndexOf('.');
		String baseName = originalName.substring(0, dotIndex);
		String ext = originalName.substring(dotIndex);
		return String.format("%s_%d%s", baseName, suffix, ext);

	}

	/**
	 * The size is read only while screenWidth is still -1, so later activities or rotations do not
	 * update it.
	 */
	public static void setActivity(Activity activity) {

		com.bridero.speed.util.Utils.activity = activity;

		if (activity != null && screenWidth < 0) {

			Display display = activity.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

	}

	public static void setAppContext(Context appContext) {

		com.bridero.speed.util.Utils.appContext = appContext;

	}

	/**
	 * Returns false whenever expected has bits outside mask, since the masked value cannot contain
	 * them.
	 */
	public static boolean maskEquals(int value, int expected, int mask) {

		return (value & mask) == expected;

	}

	/**
	 * Left and top edges are inside, right and bottom edges are outside.
	 */
	public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {

		return px >= rx && px < rx + rw && py >= ry && py < ry + rh;

	}

	/**
	 * Draws without replacement, so the result is a permutation of 0 to size - 1.
	 */
	public static int[] shuffledIndices(int size) {

		ArrayList list = new ArrayList(size);

		int[] indexes;

		for (int i = 0; i < size; ++i) {

			list.add(i);

		}

		indexes = new int[size];

		for (int i = 0; i < size; ++i) {

			int idx = randomInt(0, list.size());
			indexes[i] = (Integer) list.get(idx);
			// With an int argument this is remove by index, not removal of the boxed value.
			list.remove(idx);

		}

		return indexes;

	}

	/**
	 * XOR with the same constant undoes itself, so xorSeedB(xorSeedA(s)) returns s.
	 */
	public static int xorSeedA(int seed) {

		return 0x12f5b13 ^ seed;

	}

	public static int xorSeedB(int seed) {

		return 0x12f5b13 ^ seed;

	}

	/**
	 * Returns null rather than an empty array when nothing is read, and reading stops at the first
	 * empty line because readLine returns null for it.
	 */
	public static String[] readLines(InputStream is) throws IOException {

		ArrayList list = new ArrayList();

		String line;

		for (line = readLine(is); line != null; line = readLine(is)) {

			list.add(line);

		}

		String[] strArray = null;

		if (list.size() > 0) {

			strArray = new String[list.size()];

			for (int i = 0; i < list.size(); ++i) {

				strArray[i] = (String) list.get(i);

			}

		}

		return strArray;

	}

	/**
	 * Reads bytes up to byte 10 or end of stream and decodes them with the platform charset; empty
	 * lines and end of stream both yield null.
	 */
	private static String readLine(InputStream is) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		while (true) {

			int b = is.read();

			if (b == -1 || b == 10) {

				String ret = new String(out.toByteArray());

				// Cuts at the last carriage return anywhere in the line, so "a\rb" becomes "a".
				if (ret.length() > 0 && ret.lastIndexOf('\r') != -1) {

					ret = ret.substring(0, ret.lastIndexOf('\r'));

				}

				if (ret.length() > 0) {

					return ret;

				}

				ret = null;

				return ret;

			}

			out.write(b);

		}

	}

	public static int clearBits(int value, int bits) {

		return ~bits & value;

	}

	/**
	 * Clears only when the same instance is passed, so tearing down an older activity does not
	 * drop a newer one already registered.
	 */
	public static void clearActivity(Activity activity) {

		if (com.bridero.speed.util.Utils.activity != null
				&& com.bridero.speed.util.Utils.activity == activity) {

			com.bridero.speed.util.Utils.activity = null;

		}

	}

	public static Activity getActivity() {

		return activity;

	}

	public static void showMessage(String message) {

		showToast(message);

	}

	/**
	 * RGB_565 stores 2 bytes per pixel with no alpha; decodeStream returns null if the data cannot
	 * be decoded, and appContext must already be set.
	 */
	public static Bitmap loadBitmap(int resId) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = appContext.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			// The bitmap is already decoded; a failed close leaves nothing to undo.
		}

		return bitmap;

	}

	/**
	 * Gives false for a null context or when no active network is reported.
	 */
	public static boolean isNetworkAvailable(Context context) {

		if (context != null) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			if (networkInfo != null) {

				return networkInfo.isAvailable();

			}

		}

		return false;

	}

	/**
	 * Applies the same 0 to 1 clamp for each axis and writes into a new vector, so both inputs are
	 * left unchanged.
	 */
	public static SimpleVector interpolateVector(SimpleVector v1,
			SimpleVector v2, float ratio) {

		SimpleVector v = new SimpleVector();

		float ratio1 = ratio;

		if (ratio > 1.0F) {

			ratio1 = 1.0F;

		} else if (ratio < 0.0F) {

			ratio1 = 0.0F;

		}

		v.x = (v2.x - v1.x) * ratio1 + v1.x;

		ratio1 = ratio;

		if (ratio > 1.0F) {

			ratio1 = 1.0F;

		} else if (ratio < 0.0F) {

			ratio1 = 0.0F;

		}

		v.y = (v2.y - v1.y) * ratio1 + v1.y;

		ratio1 = ratio;

		if (ratio > 1.0F) {

			ratio1 = 1.0F;

		} else if (ratio < 0.0F) {

			ratio1 = 0.0F;

		}

		v.z = (v2.z - v1.z) * ratio1 + v1.z;

		return v;

	}

	/**
	 * Removing pending 999 messages and cancelling the old toaster means several calls within 100
	 * ms show only the last message; appContext must be set.
	 */
	public static void showToast(String message) {

		handler.removeMessages(999);

		if (toaster != null) {

			toaster.cancel();

		}

		toaster = new Toaster(appContext);
		toaster.setMessage(message);

		// The toast is displayed by the handler after a short delay
		Message m = handler.obtainMessage(999);
		handler.sendMessageDelayed(m, 100L);

	}

	public static boolean isLegacyAndroid() {

		int sdkVersion = Build.VERSION.SDK_INT;
		Log.v("Android Version", Integer.toString(sdkVersion));

		// True below API level 14.
		return sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	}

	/**
	 * Ratios at or below 0 give 0 and at or above 1 give 1; easeType 0 is linear and unlisted
	 * types give 0.
	 */
	public static float easeValue(float ratio, float easeType, float amount) {

		float ret = 0.0F;

		if (ratio <= 0.0F) {

			ret = 0.0F;

		} else if (ratio >= 1.0F) {

			ret = 1.0F;

		} else if (easeType != 0.0F) {

			if (easeType == 1.0F) {

				// Decrements ratio first, giving (r - 1)^3 + 1, so 0.5 maps to 0.875.
				ret = --ratio * (ratio * ratio) + 1.0F;

			} else if (easeType == 7.0F) {

				// Rises to 1 at 0.5 and falls back, so 0.75 maps to 0.5.
				ret = ratio <= 0.5F ? ratio * 2.0F : 1.0F - (ratio - 0.5F)
						* 2.0F;

			} else if (easeType == 5.0F) {

				if (ratio <= 0.0F) {

					ret = 0.0F;

				} else if (ratio >= 1.0F) {

					ret = 1.0F;

				} else {

					if (amount <= 0.0) {

						// A non-positive amount is replaced by this default; the curve can pass
						// above 1 before settling at 1.
						amount = 1.70158F;

					}

					float shifted = ratio - 1.0F;
					ret = (shifted * (amount + 1.0F) + amount)
							* (shifted * shifted) + 1.0F;

				}

			} else if (easeType == 3.0F) {

				if (ratio <= 0.0) {

					ret = 0.0F;

				} else if (ratio >= 1.0) {

					ret = 1.0F;

				} else {

					// A sine with period 0.5 whose amplitude shrinks to 0 as ratio nears 1, e.g.
					// 0.5 gives about 1 - 0.134 = 0.866.
					ret = (float) ((1.0 - Math.sqrt(1.0F
							- (ratio - 1.0F) * (ratio - 1.0F)))
							* 1.0
							* Math.sin((ratio - 0.125F) * 2.0 * Math.PI
									/ 0.5F) + 1.0);

				}

			}

		} else {

			ret = ratio;

		}

		return ret;

	}

	public static int getScreenHeight() {

		return screenHeight;

	}

	public static String getStoragePath() {

		// The first result is cached even when it is the empty fallback, so media mounted later is
		// not seen.
		if (cachePath == null) {

			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				cachePath = new StringBuilder(String.valueOf(Environment
						.getExternalStorageDirectory().getAbsolutePath()))
						.append("/speed/").toString();

			} else {

				cachePath = "";

			}

		}

		return cachePath;

	}

}
