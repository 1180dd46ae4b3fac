/*
 * Static helpers shared across the app, all resting on App.getContext(): unit and date
 * conversions, resource lookups by name, hashing, notifications, toasts, store links, screenshots
 * and reflective mobile-data switches. The one stateful part is the lazily created singleton from
 * shared(). It owns the running notification counter used by postNotification and the settings
 * file name used by the local settings helpers. String persistence goes through private
 * SharedPreferences, one per file name, with an empty default for absent keys.
 */
package com.dornemex.beatapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.logic.FlowLogic;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Base {

	private static Base instance = null;
	/**
	 * Counter of posted content notifications. postNotification raises it by one before each post,
	 * so the first notification gets id 1.
	 */
	public int notificationID = 0;

	/**
	 * Name of the SharedPreferences file behind readLocalSetting and saveLocalSetting: the app
	 * name plus "_settings".
	 */
	private String LSSettingsFile = WLSConfig.APP_NAME + "_settings";

	private Base() {

	}

	public static void bluetoothAlert() {
		showAlert(localizedString("BLUETOOTH_PROMPT"), localizedString("PROMPT_OK"));
	}

	@SuppressWarnings("deprecation")
	public static void clearAllNotifications() {

		NotificationManager notificationManager = (NotificationManager) App
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancelAll();

	}

	/**
	 * A NullPointerException from a missing activity or window manager is swallowed, and the
	 * caller then gets a DisplayMetrics with its default zero fields.
	 */
	public static DisplayMetrics displayMetrics(Activity act) {
		DisplayMetrics display = new DisplayMetrics();
		try {
			act.getWindowManager().getDefaultDisplay().getMetrics(display);
		} catch (NullPointerException e) {
			// catch that null pointer exception
		}
		return display;
	}

	/**
	 * The platform returns a float and the cast truncates. For example, at density 1.5, 3 dp gives
	 * 4.5 and returns 4.
	 */
	public static int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources()
				.getDisplayMetrics());
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1. The stream is not closed here,
	 * so the caller keeps ownership of it.
	 */
	public static byte[] getBytesFromStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		while (-1 != (n = inputStream.read(buffer, 0, buffer.length))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name. The package name comes from the main
	 * activity delegate, so the cast needs that delegate to be an Activity.
	 */
	public static int getDrawableId(String resString) {

		return App.getContext().getResources()
				.getIdentifier(resString, "drawable", ((Activity) FlowLogic.shared().mainActivityDelegate).getPackageName());

	}

	/**
	 * A null date means the current time. With is24hour false the hour runs 0 to 11, so 15:20
	 * gives 3 and noon gives 0.
	 */
	public static int getHour(Date date, Boolean is24hour) {

		Calendar calendar = Calendar.getInstance();
		if (date != null) calendar.setTime(date);

		return calendar.get(is24hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);

	}

	/**
	 * Accepts "H", "H:M" or "H:M:S" and ignores parts past the third. For example, "01:30" gives 1
	 * hour and 30 minutes, which is 5400 seconds or 5400000 ms. A non-numeric part throws
	 * NumberFormatException.
	 */
	public static long getMilisecondsFromTimeString(String timeString) {

		String[] split = timeString.split(":");

		long hours = 0;
		long minutes = 0;
		long seconds = 0;

		if (split.length > 0) hours = Integer.valueOf(split[0]);
		if (split.length > 1) minutes = Integer.valueOf(split[1]);
		if (split.length > 2) seconds = Integer.valueOf(split[2]);

		long totalSeconds = seconds + minutes * 60 + hours * 60 * 60;

		return totalSeconds * 1000;

	}

	/**
	 * Calls the hidden ConnectivityManager getter through reflection. If the method is absent or
	 * the call fails, the trace is printed and the answer stays false.
	 */
	public static Boolean getMobileDataEnabled() {

		Boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) App.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method method;
		try {
			method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
		} catch (Exception e) {
			e.printStackTrace();
			method = null;
		}
		if (method != null) {
			method.setAccessible(true); // Make the method callable
			try {
				// get the setting for "mobile data"
				mobileDataEnabled = (Boolean) method.invoke(cm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mobileDataEnabled;

	}

	/**
	 * Remaps Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) to Monday 1 through Sunday
	 * 7. For example, Monday, value 2, becomes 1, and Sunday becomes 7. A null date means the
	 * current time.
	 */
	public static int getWeekDay(Date date) {

		Calendar calendar = Calendar.getInstance();
		if (date != null) calendar.setTime(date);

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (dayOfWeek != Calendar.SUNDAY) {
			dayOfWeek = dayOfWeek - 1;
		} else {
			dayOfWeek = 7;
		}

		return dayOfWeek;

	}

	public static int getYear(Date date) {

		// Locale.US keeps the year digits ASCII so Integer.valueOf can parse them.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
		return Integer.valueOf(sdf.format(date));

	}

	/**
	 * Draws the view as currently laid out into a new ARGB_8888 bitmap of the given size; anything
	 * outside that size is clipped.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	public static String localizedString(String id) { // get from strings.xml by id

		Resources resources = App.getContext().getResources();
		// The id is resolved by name at runtime. An unknown name yields identifier 0, and
		// getString then throws Resources.NotFoundException.
		return resources.getString(resources.getIdentifier(id, "string", App.getContext().getPackageName()));

	}

	public static String md5Hash(String s) {

		String theDigest = null;

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(s.getBytes());
			// Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
			// starting with byte 0x0a gives 31 hex digits and the loop pads it back to 32. If MD5
			// is unavailable the method returns null.
			BigInteger number = new BigInteger(1, messageDigest);
			theDigest = number.toString(16);

			while (theDigest.length() < 32) {
				theDigest = "0" + theDigest;
			}

		} catch (NoSuchAlgorithmException e) {

			Log.e("MD5", e.getLocalizedMessage());

		}

		return theDigest;

	}

	/*
	 * Height of the on-screen navigation bar, or 0 if the system does not define one.
	 */

	public static int navigationBarHeight(Context context) {

		int result = 0;
		if (context != null) {
			Resources resources = context.getResources();
			// Looks up the platform's own dimension by name in the "android" package; a
			// non-positive id leaves the result 0.
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = resources.getDimensionPixelSize(resourceId);
			}

		}
		return result;

	}

	public static void offlineAlert() {
		showAlert(localizedString("OFFLINE_PROMPT"), localizedString("PROMPT_OK"));
	}

	/**
	 * Formats to "HH:mm" and parses it back, which drops seconds, milliseconds and the calendar
	 * day. So 14:37:52 on any day becomes 14:37 on 1 January 1970 in the default time zone, and
	 * the result is null only if the parse fails.
	 */
	public static Date onlyTimeDate(Date date) {

		Date outputDate = null;
		try {

			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
			String simpleDate = format.format(date);
			outputDate = format.parse(simpleDate);

		} catch (ParseException e) {
			// keeping this quiet for now
		}

		return outputDate;

	}

	public static void openGooglePlayLink(Activity a, String appBundle) {

		String link = "https://play.google.com/store/apps/details?id=";

		// Try Google play
		try {

			a.getPackageManager().getPackageInfo("com.android.vending", 0);
			link = "market://details?id=";

		} catch (Exception e) {}

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link + appBundle));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
		a.startActivity(marketIntent);

	}

	public static void postAppUpdateNotification(String message, String appBundle) { // used for updating version

		Notification.Builder mBuilder = new Notification.Builder(App.getContext())

		.setSmallIcon(com.bleesk.likit.R.drawable.ic_launcher).setContentTitle(WLSConfig.APP_NAME).setContentText(message);

		String link = "https://play.google.com/store/apps/details?id=";

		// Try Google play
		try {

			App.getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
			link = "market://details?id=";

		} catch (Exception e) {}

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link + appBundle));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);

		// The fixed request code and notification id 999999 mean each new update notice replaces
		// the previous one, and FLAG_UPDATE_CURRENT refreshes its pending intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(App.getContext(), 999999, marketIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setLights(Color.BLUE, 500, 500);
		long[] pattern = { 500, 500 };
		mBuilder.setVibrate(pattern);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationManager mNotifyMgr = (NotificationManager) App.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);

		mNotifyMgr.notify(999999, mBuilder.build());

	}

	/**
	 * Builds a notification that reopens MainActivity with the content id and trigger flags as
	 * extras, and returns the id it was posted under.
	 */
	public static int postNotification(String message, Boolean isLoyalty, long contentID, Boolean isBeacon,
			Boolean isGeofence) {

		Notification.Builder mBuilder = new Notification.Builder(App.getContext())

		.setSmallIcon(com.bleesk.likit.R.drawable.ic_launcher).setContentTitle(WLSConfig.APP_NAME).setContentText(message);

		Intent resultIntent = new Intent(App.getContext(), MainActivity.class);
		// SINGLE_TOP hands the intent to an existing MainActivity at the top of the stack through
		// onNewIntent instead of creating another one.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.putExtra("contentID", contentID);
		resultIntent.putExtra("isLoyalty", isLoyalty);
		resultIntent.putExtra("isBeaconTriggered", isBeacon);
		resultIntent.putExtra("isGeofenceTriggered", isGeofence);

		// Creates an explicit intent for an Activity in your app
		PendingIntent resultPendingIntent = PendingIntent.getActivity(App.getContext(), shared().notificationID,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setLights(Color.BLUE, 500, 500);
		long[] pattern = { 500, 500 };
		mBuilder.setVibrate(pattern);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationManager mNotifyMgr = (NotificationManager) App.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);

		// The PendingIntent above used the counter before this increment, so each call gets its
		// own request code and keeps its own extras. For example, the first call uses request code
		// 0, notification id 1 and returns 1.
		shared().notificationID++;
		mNotifyMgr.notify(shared().notificationID, mBuilder.build());

		return shared().notificationID;

	}

	public static int pxToDp(int px) {
		// The division result is truncated; at density 3.0, 10 px gives 3 dp.
		return (int) (px / App.getContext().getResources().getDisplayMetrics().density);
	}

	public static void runOnMainThread(Runnable runnable) {
		// The runnable is queued on the main looper and runs later, even when this is called from
		// the main thread.
		new Handler(App.getContext().getMainLooper()).post(runnable);
	}

	/**
	 * Overwrites any file at path. Failures are only printed, so the caller gets no signal that
	 * the write failed.
	 */
	public static void saveBytesToFile(byte[] bytes, String path) {

		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes);

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Writes the view, at its current width and height, as a quality-100 JPEG to external storage
	 * under a name from string resources. Returns that path, or an empty string on any exception.
	 */
	public static String saveScreenshot(View screen) {

		String path;

		try {

			path = Environment.getExternalStorageDirectory().toString() + "/"
					+ screen.getResources().getString(com.bleesk.likit.R.string.CONTENT_SHARE_FILENAME) + ".jpg";

			Bitmap bitmap = Base.loadBitmapFromView(screen, screen.getWidth(), screen.getHeight());

			File file = new File(path);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}

			DebugLog.i("saveScreenshot success");

			return path;

		} catch (Exception e) {

			DebugLog.i("saveScreenshot error " + e.getMessage());

			return "";

		}

	}

	/**
	 * Synchronized so concurrent first calls still create one instance, which keeps notificationID
	 * shared by every caller.
	 */
	public static synchronized Base shared() {
		if (instance == null) {
			instance = new Base();
		}

		return instance;
	}

	public static void showAlert(String message,
			String okButton

	) {

		// The message is shown as a short toast.
		toastMessage(message);

	}

	public static void startActivityByName(Context context, String activityName) {

		Class<?> cls = null;

		if (activityName != null) {

			try {
				cls = Class.forName(activityName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

		Intent intent = new Intent(context, cls);
		context.startActivity(intent);

	}

	public static void toastMessage(String message) {

		Toast toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT);
		toast.show();

	}

	public static void wifiAlert() {
		showAlert(localizedString("WIFI_PROMPT"), localizedString("PROMPT_OK"));
	}

	public static void wifiAndBTAlert() {
		showAlert(localizedString("WIFI_BLUETOOTH_PROMPT"), localizedString("PROMPT_OK"));
	}

	// ========================================================= ImageView helpers

	public static void setImageDrawableForID(View v, int imageID, int drawable) {

		((ImageView) v.findViewById(imageID)).setImageResource(drawable);
	}

	public static Boolean setImageFileForID(View v, int imageID, File file) {

		// Returns false when the file is missing or BitmapFactory cannot decode it, leaving the
		// ImageView unchanged; returns true once the bitmap is set.
		if (!file.exists()) return false;

		Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());

		if (image == null) return false;

		((ImageView) v.findViewById(imageID)).setImageBitmap(image);

		return true;
	}

	/**
	 * Calls the hidden ConnectivityManager setter through reflection with the requested value;
	 * each failure is printed and swallowed.
	 */
	public static void setMobileDataEnabled(Boolean enabled) {

		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		Method method;

		try {

			method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);

		} catch (Exception e) {

			e.printStackTrace();
			method = null;

		}

		if (method != null) {

			method.setAccessible(false);

			if (enabled) {

				try {
					method.invoke(cm, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			}

			else {

				try {
					method.invoke(cm, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	public String readLocalFile(String fileName, String key) {

		Context context = App.getContext();
		// Each fileName is its own private preferences file, and a missing key returns the empty
		// default.
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return prefs.getString(key, "");

	}

	public String readLocalSetting(String key) {

		return readLocalFile(LSSettingsFile, key);

	}

	public void saveLocalFile(String fileName, String key, String value) {

		Context context = App.getContext();
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a read right after this returns the new value.
		editor.commit();

	}

	public void saveLocalSetting(String key, String value) {

		saveLocalFile(LSSettingsFile, key, value);

	}

}
