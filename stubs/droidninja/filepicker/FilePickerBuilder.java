// Replacement for the droidninja FilePicker (not served): collects the picker's settings and starts
// FilePickerActivity, which answers request code 233 with the paths under "SELECTED_PHOTOS".
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;

public class FilePickerBuilder {
    public static final int REQUEST_CODE_PHOTO = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String THEME = "theme";
    static final String CAMERA = "camera";
    static final String GIFS = "gifs";
    static final String FOLDERS = "folders";
    static final String SELECT_ALL = "select_all";
    static final String CAMERA_PLACEHOLDER = "camera_placeholder";
    static final String ORIENTATION = "orientation";

    /**
     * Settings travel on this builder's own intent, so nothing carries over from one pick to the
     * next. The library keeps them in a shared picker manager instead.
     */
    private final Intent intent = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> files) {
        intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, new ArrayList<>(files));
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        intent.putExtra(THEME, theme);
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        intent.putExtra(CAMERA, enable);
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        intent.putExtra(GIFS, show);
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        intent.putExtra(FOLDERS, show);
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        intent.putExtra(SELECT_ALL, enable);
        return this;
    }

    /** This picker only picks images, so there is nothing to switch. */
    public FilePickerBuilder enableImagePicker(boolean enable) {
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        intent.putExtra(CAMERA_PLACEHOLDER, drawable);
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        intent.putExtra(ORIENTATION, orientation);
        return this;
    }

    public void pickPhoto(Activity context) {
        intent.setClass(context, FilePickerActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
