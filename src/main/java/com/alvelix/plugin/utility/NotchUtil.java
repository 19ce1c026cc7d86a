/*
 * Reports the screen cutout of an activity's window as a string, with "-1" meaning none found or
 * not handled. On Android 9 (API 28) and above it uses the platform DisplayCutout. Below that it
 * picks a vendor check by Build.MANUFACTURER (Xiaomi, Huawei/Honor, OPPO, vivo), each pairing a
 * has-notch test with a size lookup. Vendor lookups use reflection on vendor-only classes or
 * system properties, and a failure there is logged or swallowed and read as no notch. Callers get
 * two shapes: a four-part rectangle on newer systems and a single number on older ones.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

public class NotchUtil {

    /*
     * 通过反射调用系统提供的接口，判断是否存在刘海
     */
    private static final int VIVO_FILLET  = 0x00000008;// 是否有圆角
    private static final int VIVO_NOTCH    = 0x00000020; // 是否有刘海


    //返回-1为无刘海或受机型限制不做处理，返回其他为刘海尺寸
    public static String getNotchHeight(Activity activity){

        String notch = "-1";
        // Android P(9.0)及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // getRootWindowInsets returns null until the decor view is attached to a window, so a
            // call made before then yields "-1".
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rect = displayCutout.getBoundingRects();
                    if (rect != null && rect.size() > 0) {
                        // Only the first bounding rectangle is used, written as
                        // left-top-right-bottom. For example, a rect of (440, 0, 640, 80) gives
                        // "440-0-640-80".
                        notch = "" + rect.get(0).left + "-" + rect.get(0).top + "-" + rect.get(0).right + "-" + rect.get(0).bottom;
                    }
                }
            }
            return notch;
        }else {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.isEmpty()) {
                return notch;
            }
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                boolean hasNotch = hasNotchXiaoMi(activity);
                if (!hasNotch) {
                    return notch;
                }
                // The Xiaomi size is taken as the status bar height. If that resource is missing
                // (0), the code falls through to "-1".
                int statusBarHeight = getStatusBarHeight(activity);
                if (statusBarHeight > 0 ) {
                    return "" + statusBarHeight;
                }
            } else if (manufacturer.equalsIgnoreCase("Huawei") || manufacturer.equalsIgnoreCase("HUAWEI")  || manufacturer.equalsIgnoreCase("HONOR") ) {
                boolean hasNotch = hasNotchAtHuawei(activity);
                if (!hasNotch) {
                    return notch ;
                }
                int notchHeight = getNotchSizeAtHuawei(activity);
                return "" + notchHeight;

            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                boolean hasNotch = hasNotchAtOPPO(activity);
                if (hasNotch) {
                    // OPPO and vivo have no size query here: OPPO reports a fixed 80, and vivo
                    // reports 27 passed through Utility.dip2px.
                    return  "" + getNotchSizeAtOppo();
                }

            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                boolean hasNotch = hasNotchAtVivo(activity);
                if (hasNotch) {
                    return"" + getNotchSizeAtVivo(activity);
                }
            }
            return notch;
        }
    }
    private static int getNotchSizeAtHuawei(Context context) {
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = hwNotchSizeUtil.getMethod("getNotchSize");
                int[] ret = (int[]) get.invoke(hwNotchSizeUtil);
                //int[0]为刘海宽度，int[1]值为刘海高度
                if (ret.length >= 2) {
                    int notchHeight = ret[1];
                }
                return -1; //机型受限，不做处理
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "getNotchSizeAtHuawei Exception");
            }
        } catch (Throwable throwable) {

        }
        return -1; //机型受限，不做处理
    }
    private static int getNotchSizeAtOppo() {
        return  80;
    }
    private static int getNotchSizeAtVivo(Context context) {
        return Utility.dip2px(context, 27.0f);
    }
    private static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name, and returns 0 when the
        // resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
    private static boolean hasNotchAtHuawei(Context context) {
        // The outer Throwable catch also absorbs Errors, such as linkage failures, that the inner
        // Exception handlers don't cover. So this method falls back to false instead of throwing.
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                return (boolean) get.invoke(hwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtHuawei Exception");
            }
        } catch (Throwable throwable) {

        }
        return false;
    }
    private static boolean hasNotchAtOPPO(Context context) {
        // Reads presence from an OPPO system feature flag, so no reflection is needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    private static boolean hasNotchAtVivo(Context context) {
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                // FtFeature is loaded through the context's class loader and queried with the
                // VIVO_NOTCH flag. Where the class is absent, this ends in false.
                return (boolean) get.invoke(ftFeature, VIVO_NOTCH);
            } catch (ClassNotFoundException e) {
                Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch", "hasNotchAtVivo Exception");
            }
        } catch (Throwable throwable) {

        }
        return false;
    }
    private static boolean hasNotchXiaoMi(Activity activity) {
        int result = 0;
        try {
            // android.os.SystemProperties is a hidden framework class, so it is reached by
            // reflection. The ro.miui.notch property defaults to 0, and only a value of exactly 1
            // counts as a notch.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            result = (int) get.invoke(c, "ro.miui.notch", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == 1;
    }
}
