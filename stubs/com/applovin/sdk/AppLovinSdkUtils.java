// Stand-in for the AppLovin MAX SDK (not served here): dp to px with the device's real density, the
// tablet check from the screen configuration, and the Size that ad formats give.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A tablet is a screen at least 600 dp wide at its smallest. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A size in dp. */
    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Only the height can be read in this stub; the SDK's Size also has getWidth.
         */
        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }
}
