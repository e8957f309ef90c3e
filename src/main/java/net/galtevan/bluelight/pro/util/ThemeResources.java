/*
 * Resolves colours and drawables by API level and maps integer mode values to a colour and an
 * icon. Both mode lookups share one set of keys, 0 to 7 and 255, and route through getColor2 and
 * getDrawable2, so the version check lives in one place.
 */
package net.galtevan.bluelight.pro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import net.galtevan.bluelight.pro.R;

public class ThemeResources {

    /**
     * Read once when the class loads; the device's API level does not change at run time.
     */
    static final int sdkVersion = Build.VERSION.SDK_INT;

    public static int getColor2(Context c, int id) {
        // From Marshmallow on, ContextCompat is used; older levels call Resources without a theme
        // argument.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(c, id);
        } else {
            return c.getResources().getColor(id);
        }
    }

    public static Drawable getDrawable2(Context c, int id) {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            return ContextCompat.getDrawable(c, id);
        } else {
            return c.getResources().getDrawable(id);
        }
    }

    /**
     * Returns a resolved colour value, not a resource id; modes 0 to 7 and 255 map to colours.
     */
    public static int getModeColor(Context c, int value) {
        // An unlisted value leaves 0, which as an ARGB colour is fully transparent black.
        int color = 0;
        switch (value) {
            case 0:
                color = getColor2(c, R.color.color_mode_base);
                break;
            case 1:
                color = getColor2(c, R.color.color_mode_work);
                break;
            case 2:
                color = getColor2(c, R.color.color_mode_cure);
                break;
            case 3:
                color = getColor2(c, R.color.color_mode_angry);
                break;
            case 4:
                color = getColor2(c, R.color.color_mode_sleep);
                break;
            case 5:
                color = getColor2(c, R.color.color_mode_eat);
                break;
            case 6:
                color = getColor2(c, R.color.color_mode_toilet);
                break;
            case 7:
                color = getColor2(c, R.color.color_mode_sunshine);
                break;
            // 255 sits outside the 0 to 7 run but is handled like the others.
            case 255:
                color = getColor2(c, R.color.color_mode_brightness);
                break;
            default:
                break;
        }
        return color;
    }

    public static Drawable getModeIcon(Context c, int value) {
        // Unlisted values return null, so callers must check before drawing.
        Drawable drawable = null;
        switch (value) {
            case 0:
                // Icon numbering runs one ahead of the mode value: mode 0 shows icon 1, mode 7
                // shows icon 8.
                drawable = getDrawable2(c, R.drawable.icon_color_mode_1);
                break;
            case 1:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_2);
                break;
            case 2:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_3);
                break;
            case 3:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_4);
                break;
            case 4:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_5);
                break;
            case 5:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_6);
                break;
            case 6:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_7);
                break;
            case 7:
                drawable = getDrawable2(c, R.drawable.icon_color_mode_8);
                break;
            case 255:
                // For 255 the icon is the add-schedule drawable, not a numbered mode icon.
                drawable = getDrawable2(c, R.drawable.icon_add_schedule);
                break;
            default:
                break;
        }
        return drawable;
    }
}
