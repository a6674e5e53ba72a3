// Replacement for the droidninja FilePicker (not served): the screen orientation of the picker.
package droidninja.filepicker.utils;

import android.content.pm.ActivityInfo;

public enum Orientation {
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    public final int screenOrientation;

    Orientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
