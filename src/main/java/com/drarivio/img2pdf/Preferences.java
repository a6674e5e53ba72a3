/*
 * Names the settings store "settings" and gives the keys for its file name, maximum width and
 * height, password, protection flag, resize switch and colour mode.
 */
package com.drarivio.img2pdf;

public class Preferences {

    public static final String APP_PREFERENCES = "settings";
    public static final String APP_PREFERENCES_NAME= "filename";
    public static final String APP_PREFERENCES_WIDTH = "width";
    public static final String APP_PREFERENCES_HEIGHT = "height";
    public static final String APP_PREFERENCES_PASSWORD = "password";
    public static final String APP_PREFERENCES_IS_PROTECTED = "is_protected";
    public static final String APP_PREFERENCES_ENABLE_RESIZE = "resize";
    public static final String APP_PREFERENCES_COLOR = "color";

}
