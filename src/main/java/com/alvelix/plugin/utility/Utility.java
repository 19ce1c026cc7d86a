/*
 * Static helpers for the plugin layer. They cover screen and density metrics, the clipboard,
 * package and version lookups, and opening links that try an app scheme before a web address. They
 * also build share, rating and email intents, read local IP addresses, drive vibration and run a
 * timed check reported through EventSystem. Helpers reach the app either through a Context
 * argument or through the PluginMgr and DexApplication singletons, so those must exist before such
 * calls. Shared static state includes the clipboard manager set by init, cached total memory and
 * debug status, a lazily fetched Vibrator and the three cooldown fields that startCdCount fills
 * and stopCdCount consumes.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.tool.Tool;
import com.alvelix.plugin.system.EventSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Utility {
	/**
	 * Folder on shared external storage where twShare copies an asset image as share.png before
	 * sharing it; the path is computed once when the class loads.
	 */
	private static String sdcardSharePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/share/";

	/**
	 * Full physical display height in pixels, system bars included, via getRealMetrics; any
	 * failure, such as a null context or window service, is printed and yields 0.
	 */
	public static int getScreenHeight(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getRealMetrics(dm);
			return dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Adding 0.5 before the int cast rounds non-negative results: 10 dp at density 2.75 is
	 * 27.5 + 0.5, giving 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 0 means not yet worked out; isDebug fills it on first use and then answers from it, and
	 * because it is public a caller can preset it to force the answer.
	 */
	public static int m_DebugStatus = 0;//1是Debug 2是非Debug
	/**
	 * Cached total RAM in MiB; 0 means not read yet, so getTotalMemory keeps querying the system
	 * until a positive value is stored.
	 */
	private static double totalMemory = 0;
	/**
	 * Stays null until init runs, and until then setClipboardText does nothing and
	 * getClipboardText returns an empty string.
	 */
	private static ClipboardManager currentCM;
	/**
	 * Fetched lazily by initVibrate; it can stay null when the service is unavailable, which each
	 * vibration helper checks before use.
	 */
	public static Vibrator mVibrator;
	public static void init(Context context) {
		currentCM = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	public static void setClipboardText(String content) {
		if (currentCM != null) {
			try {
				// The clip is stored as plain text under the label "text"; a NullPointerException
				// raised here is swallowed.
				currentCM.setPrimaryClip(ClipData.newPlainText("text", content));
			} catch (NullPointerException ignored) {

			}
		}
	}
	public static String getClipboardText() {
		if (currentCM != null) {
			try {
				// With no primary clip, or a first item without text, this chain throws
				// NullPointerException, which is caught so the method falls through to the empty
				// string.
				return currentCM.getPrimaryClip().getItemAt(0).getText().toString();
			} catch (NullPointerException ignored) {

			}
		}
		return "";
	}

	//获取真正的拼包名
	public static String getRealPackageName() {
		// Several packages can share one UID; the first one listed for this process's UID is
		// returned, and PluginMgr's own package name is the fallback when none are listed.
		int uid = android.os.Process.myUid();
		PackageManager pm = PluginMgr.getInstance().getPackageManager();
		String[] results = pm.getPackagesForUid(uid);
		if (results != null && results.length > 0) {
			return results[0];
		}
		return PluginMgr.getInstance().getPackageName();

	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getPackageName(Context context)
	{
		if (context == null)
			return "";
		return context.getPackageName();
	}

	public static String getVersionCode() {
		PackageManager pm = DexApplication.instance.getPackageManager();
		String version = "";
		try {
			// Appending the integer versionCode to an empty string turns, say, 42 into "42"; if
			// the lookup fails the string stays empty.
			version += pm.getPackageInfo(DexApplication.instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getGameVersion() {
		try {
			return DexApplication.instance.getPackageManager().getPackageInfo(DexApplication.instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Converts totalMem bytes to MiB and caches it for later calls; an exception returns 0, and a
	 * missing activity service leaves the cache at 0 so the next call tries again.
	 */
	public static double getTotalMemory(Context context) {
		try {
			if(totalMemory>0){
				return totalMemory;
			}
			ActivityManager ams = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			if (ams!=null){
				ams.getMemoryInfo(info);
				// Dividing by 1048576 (2^20) converts bytes to MiB: 4294967296 bytes gives 4096.0.
				totalMemory = (info.totalMem * 1.0) / 1048576;
			}
		} catch (Exception e) {
			return 0;
		}
		return totalMemory;
	}

	public static double getStatusBarHeight() {
		if (PluginMgr.getInstance() == null) {
			return 0;
		}
		// Multi-window mode exists only from API 24, so older versions report no extra offset, as
		// does full-screen use.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
			|| !PluginMgr.getInstance().isInMultiWindowMode()) {
			return 0;
		}
		// For density 2.75, 25 dp is 68.75 px, which Math.ceil rounds up to 69.0.
		float density = PluginMgr.getInstance().getResources().getDisplayMetrics().density;
		// In multi-window mode the status bar height is taken as 25 dp.
		return Math.ceil((25 * density));
	}

	//检测应用是否安装 如果安装返回true，如果没有安装返回false
	public static boolean checkAppInstalled(Context context, String pkgName) {
		// Null or empty names return false at once; otherwise the list from
		// getInstalledPackages(0) is scanned linearly for an exact package name match.
		if (pkgName == null || pkgName.isEmpty()) {
			return false;
		}

		PackageInfo pi = null;
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		if (pinfo == null || pinfo.isEmpty()) {
			return false;
		}
		for (int i = 0; i < pinfo.size(); i++) {
			pi = pinfo.get(i);
			if (pkgName.equals(pi.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The app URI is tried first; the web URL is tried only if appUrl was empty or starting it
	 * threw, for example ActivityNotFoundException when no app handles the scheme. Returns true
	 * once a start call returns without throwing.
	 */
	public static boolean openUrl(Context context, String url, String appUrl) {

		boolean ok = false;
		if (!TextUtils.isEmpty(appUrl)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
				// The context may not be an Activity, and starting an activity from a non-Activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityChecked(context, intent);
				ok = true;
			} catch (Exception e) {
			}
		}
		if (!ok) {
			if (!TextUtils.isEmpty(url)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityChecked(context, intent);
					ok = true;
				} catch (Exception e) {
				}
			}
		}
		return ok;
	}

	public static boolean fbLike(Context context) {
		// Page id and URL come from manifest meta-data; the _TC pair replaces them only when both
		// values are non-empty and Tool reports traditional Chinese.
		String pageId = getInfoString("PRODUCT_FB_PAGE_ID");
		String pageUrl = getInfoString("PRODUCT_FB_PAGE_URL");

		String tcPageId = getInfoString("PRODUCT_FB_PAGE_ID_TC");
		String tcPageUrl = getInfoString("PRODUCT_FB_PAGE_URL_TC");

		boolean isTraditional = Tool.getInstance().isTraditional();
		LogUtils.getInstance().Log_Facebook(" 打开FB主页 isTraditional = " + isTraditional);
		if (!TextUtils.isEmpty(tcPageId) && !TextUtils.isEmpty(tcPageUrl) && isTraditional) {// 表示有繁体
			LogUtils.getInstance().Log_Facebook(" 打开FB主页 =======>>> 选中繁中 ");
			pageId = tcPageId;
			pageUrl = tcPageUrl;
		}

		if (ParseUtils.isBlankString(pageId)) {
			pageId = "";
		} else {
			pageId = "fb://page/" + pageId;
		}
		return openUrl(context, pageUrl, pageId);
	}

	public static boolean twLike(Context context) {
		String id = getInfoString("PRODUCT_TW_PAGE_ID");
		if (ParseUtils.isBlankString(id)) {
			id = "";
		} else {
			id = "twitter://" + id;
		}
		String url = getInfoString("PRODUCT_TW_PAGE_URL");
		return openUrl(context, url, id);
	}


	/**
	 * Reads a string from the application's manifest meta-data bundle. Any exception, including a
	 * null metaData bundle, yields an empty string, while a key absent from an existing bundle
	 * yields null from Bundle.getString, so callers test with TextUtils.isEmpty or isBlankString.
	 */
	public static String getInfoString(String key) {
		try {
			PackageManager pm = DexApplication.instance.getPackageManager();
			String packageName = DexApplication.instance.getPackageName();
			if (pm != null && !ParseUtils.isBlankString(packageName)) {
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				if (info == null) {
					return "";
				}
				return info.metaData.getString(key);
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public static void shareInternal(Context context, String content, String capUrl, String url) {
		// Appends a space and either url or the PRODUCT_APPURL meta-data value, so content "Hi"
		// with url "x" becomes "Hi x".
		if (url == null) {
			content += " " + getInfoString("PRODUCT_APPURL");
		} else {
			content += " " + url;
		}

		// An empty capUrl is normalized to null before the hand-off to ShareFileUtils.shareImage.
		if (capUrl == null || capUrl.isEmpty()) {
			capUrl = null;
		}
		ShareFileUtils.shareImage(context, capUrl, content);
	}

	private static String urlEncode(String s) {
		try {
			// Null or empty input becomes ""; the checked encoding exception is rewrapped as
			// RuntimeException, since Java platforms must support UTF-8.
			return !TextUtils.isEmpty(s) ? URLEncoder.encode(s, "UTF8") : "";
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static Intent createWebIntent(String subject, Uri image, URL link) {
		String strLink = "";
		if (link != null) {
			strLink = link.toString();
		}

		// URLEncoder turns spaces into '+', so subject "a b" produces text=a+b in the tweet URL.
		String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
			urlEncode(subject),
			urlEncode(strLink));
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private static Intent createTwitterIntent(Context context, String subject, Uri image, URL link) {
		// Builds an ACTION_SEND intent whose text is the subject, a space, then the link, and
		// whose type switches from text/plain to image/jpeg when an image is attached.
		Intent intent = new Intent(Intent.ACTION_SEND);
		StringBuilder intentText = new StringBuilder();
		if (!TextUtils.isEmpty(subject)) {
			intentText.append(subject);
		}
		if (link != null) {
			if (intentText.length() > 0) {
				intentText.append(" ");
			}
			intentText.append(link.toString());
		}
		intent.putExtra(Intent.EXTRA_TEXT, intentText.toString());
		intent.setType("text/plain");
		if (image != null) {
			intent.putExtra(Intent.EXTRA_STREAM, image);
			intent.setType("image/jpeg");
		}

		PackageManager packManager = context.getPackageManager();
		List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// Pins the intent to the first resolved activity whose package starts with
		// com.twitter.android; returning null when none matches is the signal twShare uses to fall
		// back to the web intent.
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				return intent;
			}
		}

		return null;
	}

	public static void twShare(Context context, String content, String capUrl) {
		Uri uri = null;
		if (!TextUtils.isEmpty(capUrl)) {
			try {
				// A value starting with "assets" is read as an asset path after its 7-character
				// "assets/" prefix, so "assets/share/icon.png" opens "share/icon.png"; any other
				// value is parsed as a URI.
				if (capUrl.startsWith("assets")) {

					File file = new File(sdcardSharePath, "share.png");
					// Deleting the old file and creating the folder lets every share overwrite one
					// reused share.png.
					if (file.exists()) {
						file.delete();
					}
					new File(sdcardSharePath).mkdirs();
					try (InputStream in = context.getAssets().open(capUrl.substring(7, capUrl.length()));
						 OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}

						out.flush();
					}
					uri = Uri.parse("file://" + sdcardSharePath + "share.png");
				} else {
					uri = Uri.parse(capUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The installed Twitter app is preferred; if none resolves, the browser tweet page is
		// opened instead.
		Intent intent = createTwitterIntent(context, content, uri, null);
		startActivityChecked(context, intent != null ? intent : createWebIntent(content, uri, null));
	}

	/**
	 * Opens this package's Play Store details page. When com.android.vending is installed, the
	 * intent is aimed at the Play Store's launch component. Every failure, including a null launch
	 * intent, is swallowed.
	 */
	public static void rate(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (isGooglePlayEnable(context)) {
				ComponentName componentName = pm.getLaunchIntentForPackage("com.android.vending").getComponent();
				intent.setComponent(componentName);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityChecked(context, intent);
		} catch (Exception e) {
		}
	}
	/**
	 * One-shot timed check: _JUDGE_STATUS is the event id to report (0 means inactive),
	 * _JUDGE_TIME the required elapsed milliseconds and _LAST_TIME the start timestamp.
	 */
	private static int _JUDGE_STATUS = 0;
	private static int _JUDGE_TIME = 0;
	private static long _LAST_TIME = 0;
	/**
	 * Arms the check; calling it again before stopCdCount restarts the check with the new id and
	 * duration.
	 */
	public static void startCdCount(int _status, int _time) {
		_JUDGE_STATUS = _status;
		_JUDGE_TIME = _time;
		_LAST_TIME = System.currentTimeMillis();
	}
	/**
	 * Reports "true" under the armed id if at least _JUDGE_TIME ms have passed since startCdCount,
	 * else "false", then disarms. For example, startCdCount(7, 5000) and then a stop 6 s later
	 * sends (7, "true"); without an armed check nothing is sent.
	 */
	public static void stopCdCount() {
		if (_JUDGE_STATUS != 0) {
			long now = System.currentTimeMillis();
			if (now - _LAST_TIME >= _JUDGE_TIME)
				EventSystem.getInstance().onReceiveEvent(_JUDGE_STATUS, "true");
			else
				EventSystem.getInstance().onReceiveEvent(_JUDGE_STATUS, "false");
			_JUDGE_STATUS = 0;
		}
	}

	/**
	 * Runs the Play in-app review flow in two asynchronous steps: first it requests ReviewInfo,
	 * then it launches the flow with it. Event 518 gets "false" if the request fails, otherwise
	 * "true" or "false" according to whether the launch task succeeded.
	 */
	public static void rateInGame(Activity activity) {
		ReviewManager manager = ReviewManagerFactory.create(activity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flowTask = manager.launchReviewFlow(activity, reviewInfo);
				flowTask.addOnCompleteListener(task1 -> {
					if (task1.isSuccessful()) {
						EventSystem.getInstance().onReceiveEvent(518, "true");
					} else {
						EventSystem.getInstance().onReceiveEvent(518, "false");
					}
				});
			} else {
				EventSystem.getInstance().onReceiveEvent(518, "false");
			}
		});
	}

	public static boolean isGooglePlayEnable(Context context) {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// A missing Play Store package throws NameNotFoundException, which is printed and
			// leaves packageInfo null, so the result is false.
			packageInfo = packageManager.getPackageInfo("com.android.vending", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfo != null;
	}

	//类似于startActivity，不过加了intent为空的判断
	public static void startActivityChecked(Context context, Intent intent) {
		// The log line is written before the null check, so it appears even when nothing starts.
		// Exceptions from startActivity propagate to the caller, and openUrl and openDiscord rely
		// on that for their fallbacks.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;

		context.startActivity(intent);
	}
	//自带的发邮件功能调用其他APP
	public static void sendEmail(Context context, String addr, String cc, String subject, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The recipient defaults to PRODUCT_EMAIL meta-data unless addr is non-empty, and an empty
		// subject is replaced by getMailSubject; no NEW_TASK flag is added, so the context is
		// expected to be an Activity.
		String []mailto = new String[]{ Utility.getInfoString("PRODUCT_EMAIL") } ;
		if (!TextUtils.isEmpty(addr)) {
			mailto = new String[]{ addr } ;
		}

		intent.putExtra(Intent.EXTRA_EMAIL, mailto);

		if (!TextUtils.isEmpty(cc)) {
			intent.putExtra(Intent.EXTRA_CC, new String[]{ cc });
		}
		if (TextUtils.isEmpty(subject)) {
			subject = Utility.getMailSubject(context);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		Utility.startActivityChecked(context, intent);
	}
	//自带的发邮件功能调用其他APP,多带了一个日志
	public static void sendEmailByAccessory(Context context, String addr, String cc, String subject, String content, String logcat) {
		// Writes logcat to ErrorLog.txt in the app's external files folder and attaches it. If
		// writing fails, the log text becomes the plain-text body instead and content is not sent.
		String filename = context.getExternalFilesDir("").toString() + File.separator + "ErrorLog.txt";
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = Utility.writeTxt(filename, logcat);
		Uri uri = null;
		if (file == null) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, logcat);
		} else {
			// From API 24 the file goes out through a FileProvider content URI whose authority
			// comes from BSTRING_AUTHORITIES meta-data; older versions pass a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = getInfoString("BSTRING_AUTHORITIES");
				uri = FileProvider.getUriForFile(PluginMgr.getInstance(), authority, file);
			} else {
				uri = Uri.fromFile(file);
			}

			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("text/html");
			// This call replaces the type set on the line above, so the intent's final type is
			// message/rfc822.
			intent.setType("message/rfc822");
			Intent.createChooser(intent, "Choose Email Client");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		String []mailto = new String[]{ getInfoString("PRODUCT_EMAIL") } ;
		if (!TextUtils.isEmpty(addr)) {
			mailto = new String[]{ addr } ;
		}
		intent.putExtra(Intent.EXTRA_EMAIL, mailto);
		if (TextUtils.isEmpty(subject)) {
			subject = Utility.getMailSubject(context);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!TextUtils.isEmpty(cc)) {
			intent.putExtra(Intent.EXTRA_CC, new String[]{ cc });
		}
		Utility.startActivityChecked(context, intent);
	}

	/**
	 * Collects app label, version name, device model, Android release, the EASProMgr did and the
	 * Adjust id (empty when null) into JSON; any failure, such as a missing label resource, is
	 * printed and yields null.
	 */
	public static JSONObject getMailContent(Context context) {
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			String versionName = info.versionName;
			String appName = context.getResources().getString(info.applicationInfo.labelRes);
			String deviceModel = Build.MODEL;
			String version_release = Build.VERSION.RELEASE;
			String did = EASProMgr.getInstance().Get__did();
			String adjustId = AdjustMgr.getInstance().getAdid();
			if(adjustId == null) {
				adjustId = "";
			}
			JSONObject obj = new JSONObject();
			obj.put("appName", appName);
			obj.put("versionName", versionName);
			obj.put("device_model", deviceModel);
			obj.put("version_release", version_release);
			obj.put("did", did);
			obj.put("adjustID", adjustId);
			return obj;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getMailSubject(Context context) {
		String versionName = "";
		String appName = "";
		try {
			// Lookup failures leave app name and version empty while the rest is still filled,
			// e.g. "Game 1.2 - ModelX - Android 14 - DID abc".
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			versionName = info.versionName;
			appName = context.getResources().getString(info.applicationInfo.labelRes);
		} catch (Exception e) {
		}
		String deviceModel = Build.MODEL;
		String version_release = Build.VERSION.RELEASE;
		String did = EASProMgr.getInstance().Get__did();
		return appName + " " + versionName + " - " + deviceModel + " - Android " + version_release + " - DID " + did;
	}

	//写入日志文件
	public static File writeTxt(String filename, String txt)
	{
		// Deletes any existing file, recreates it empty, then writes txt encoded as GBK. Returns
		// null if creation or writing throws, and sendEmailByAccessory uses that null to fall back
		// to inline text.
		File file =  new File(filename);
		if (file.exists()){
			file.delete();
		}
		try {
			file.createNewFile();
			Log.i("文件创建","文件创建成功");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		try (OutputStreamWriter out = new OutputStreamWriter((new FileOutputStream(filename,false)),"gbk")) {
			out.write(txt);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}


	//获取本地IP地址
	public static String getClientIp(Context context) {
		// Dispatches on getNetworkType: Wi-Fi reads the Wi-Fi manager's address, mobile scans the
		// network interfaces, and "none" or an exception gives "".
		try {
			String networkType = getNetworkType(context);
			if ("wifi".equals(networkType)) {
				return getWIFILocalIpAddress(context);
			} else if ("gprs".equals(networkType)) {
				return getGPRSLocalIpAddress();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
		* 2G/3G用户获取IP
		*/
	public static String getGPRSLocalIpAddress() {
		// Returns the first non-loopback IPv4 address in interface enumeration order, without
		// filtering interfaces by type; gives "" when none exists or on SocketException.
		try {
			for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration.hasMoreElements(); ) {
				NetworkInterface networkInterface = mEnumeration.nextElement();
				for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
					InetAddress mInetAddress = enumIpAddress.nextElement();
					//如果不是回环地址
					if (!mInetAddress.isLoopbackAddress() && mInetAddress instanceof Inet4Address) {
						return mInetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	/**
		* 连接的网络类型：wifi、gprs 或 none
		*/
	private static String getNetworkType(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected network is required first; only then are the per-type states
		// compared.
		boolean isConnected = connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isConnected() : false;
		if (!isConnected) {
			return "none";
		}
		// A device without a Wi-Fi or mobile radio has no info for that type.
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprsInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo.State gprs = gprsInfo == null ? null : gprsInfo.getState();
		// Wi-Fi is tested before mobile, so when both are connected or connecting the result is
		// "wifi".
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return "wifi";
		}
		if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
			return "gprs";
		}
		return "none";
	}

	/**
		* 获得设备连接WIFI后分配到的IP
		*/
	public static String getWIFILocalIpAddress(Context context) {
		// A null manager or connection info throws and becomes ""; the packed int is decoded by
		// int2ip.
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			return int2ip(ipAddress);
		} catch (Exception ex) {
			return "";
		}
	}

	/**
		* 将IP数值转换为IP地址
		*/
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	//获取当前时间戳（秒为单位）
	public static long getNowTimeTimestamp() {
		// Milliseconds divided by 1000 give whole seconds, which pass through a String and
		// Integer.valueOf, so the value must fit in an int before it is widened to long.
		return Integer.valueOf(String.valueOf(new Date().getTime() / 1000));
	}

	public static double getStringNumber(String numberString) {
		// US formatting makes "1,234.5" parse as 1234.5, and parsing stops at the first unusable
		// character, so "12abc" gives 12.0; a ParseException leaves the -1.0 default.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("en", "US"));
		double number = -1.0;
		try {
			number = numberFormat.parse(numberString).doubleValue();
			System.out.println("Parsed number: " + number);
		} catch (ParseException e) {
			System.err.println("Parsing failed: " + e.getMessage());
		}
		return number;
	}

	public static boolean isFromGooglePlay(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// Only the Play Store or com.google.android.feedback as recorded installer counts; a
			// null installer or any exception gives false.
			String installedFrom = packageManager.getInstallerPackageName(context.getPackageName());
			if (installedFrom == null) {
				return false;
			}
			return "com.android.vending".equals(installedFrom)
				|| "com.google.android.feedback".equals(installedFrom);

		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDebug(Context context) {
		// Decides once from FLAG_DEBUGGABLE and caches the answer; an exception before caching
		// returns false without caching, so the next call tries again.
		if (m_DebugStatus != 0) {
			return m_DebugStatus == 1;
		}
		try {
			int flags = context.getApplicationInfo().flags;
			if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				//是debug模块
				m_DebugStatus = 1;
			} else {
				m_DebugStatus = 2;
			}
			if (m_DebugStatus == 1) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
	public static int getRandom(int min, int max) {
		// For min <= max with non-negative min, this is uniform over [min, max]: with min 3 and
		// max 5, Math.random()*3 + 3 lies in [3, 6), and the int cast truncates to 3, 4 or 5.
		return (int) (Math.random() * (max - min + 1) + min);
	}
	public static void vibrate(int level)
	{
		initVibrate();

		long time = 10;//超短震动(10)
		// Any level other than 2 or 3 falls back to the 10 ms buzz, and a missing vibrator makes
		// the call a no-op.
		if (level == 2) {
			time = 20;//短震动
		} else if (level == 3) {
			time = 30;//中震动
		}

		if (mVibrator != null) {
			mVibrator.vibrate(time);
		}
	}
	// level: 1 EFFECT_CLICK, 2 EFFECT_DOUBLE_CLICK, 3 EFFECT_HEAVY_CLICK, 4 EFFECT_TICK, 其他 -1
	public static void vibrateNew(int level)
	{
		initVibrate();

		int time = 0;
		if (level == 1){
			time = VibrationEffect.EFFECT_CLICK;
		}
		else if (level == 2){
			time = VibrationEffect.EFFECT_DOUBLE_CLICK;
		}
		else if (level == 3){
			time = VibrationEffect.EFFECT_HEAVY_CLICK;
		}
		else if (level == 4){
			time = VibrationEffect.EFFECT_TICK;
		}
		else
		{
			time = -1;
		}

		if (mVibrator != null) {
			// Predefined effects need API 29; on older versions, or for an unknown level (-1), the
			// value goes to vibrate(long) as a millisecond duration.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && time >= 0) {
				mVibrator.vibrate(VibrationEffect.createPredefined(time));
			} else {
				mVibrator.vibrate(time);
			}
		}
	}

	public static boolean isShowUMP(){
		return true;
	}

	public static boolean isShake()
	{
		// True only on API 26 or later, when the device has a vibrator that supports amplitude
		// control.
		initVibrate();
		if(mVibrator == null)
		{
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (mVibrator.hasVibrator() && mVibrator.hasAmplitudeControl()) {
				return true;
			}
		}
		return false;
	}


	public static void initVibrate()
	{
		// Fetches the Vibrator from PluginMgr the first time only, which requires
		// PluginMgr.getInstance() to be non-null at that point.
		if(mVibrator == null)
		{
			mVibrator = (Vibrator) PluginMgr.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public static boolean isPad(){
		if (PluginMgr.getInstance() == null) {
			return false;
		}
		final Context context = PluginMgr.getInstance();
		Configuration configuration = context.getResources().getConfiguration();
		int screenLayout = configuration.screenLayout;
		// Masking keeps only the size bits, and comparing with SCREENLAYOUT_SIZE_LARGE counts both
		// large and xlarge screens as pads.
		return (Configuration.SCREENLAYOUT_SIZE_MASK & screenLayout) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// 屏幕尺寸为 large 及以上视为平板
	public static boolean isTablet(Context context) {
		// Same test as isPad, but on the caller's context and without the PluginMgr null guard.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Subtracts the bottom of the visible window frame from the real display height: a 2400 px
	 * display whose visible frame ends at 2274 gives 126, and 0 when nothing covers the bottom.
	 */
	public static int getNavigationBarRealHeight(Activity activity) {
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		Rect outRect1 = new Rect();

		decorView.getWindowVisibleDisplayFrame(outRect1);

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);

		return realDisplayMetrics.heightPixels - outRect1.bottom;
	}

	public static boolean getMultiWindowStyle() {
		// isInMultiWindowMode exists only from API 24, so older versions and a missing PluginMgr
		// report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (PluginMgr.getInstance() == null) {
				return false;
			} else {
				return PluginMgr.getInstance().isInMultiWindowMode();
			}
		} else {
			return false;
		}
	}

	public static int getNavigationBarHeight(Activity activity){
		Resources resources = activity.getResources();
		// If the platform defines no such dimension, getIdentifier returns 0 and
		// getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	public static int getStatusBarHeight(Activity activity){
		// Unlike the no-argument overload, this returns the system status bar dimension whether or
		// not the window is in multi-window mode.
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	//获取显示区域的高度，全面屏手机应当是（总高度-底部导航栏高度-顶部状态栏目的高度）
	public static int getDisplayHeight(Activity activity){
		// The visible frame excludes areas covered by system bars, so the result is the usable
		// window height.
		Rect outRect1 = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
		return outRect1.height();
	}

	//获取屏幕高度(此高度可能会被侧边栏控件所挤压)
	public static int getScreenHeight(Activity activity){
		// Real metrics include the system bars; unlike the Context overload, this one does not
		// catch exceptions.
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
		return realDisplayMetrics.heightPixels;
	}

	public static void openDiscord(Context context, String channelId) {
		String appUrl = "discord://invite/" + channelId;
		String webUrl = "https://discord.gg/" + channelId;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityChecked(context, intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityChecked(context, intent);
		}
	}


}
