// Replacement for EasyPermissions (served only as an androidx build): a dialog whose button opens
// this app's page in the system settings, where a permission denied for good can be granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final Activity host;

    private AppSettingsDialog(Activity host) {
        this.host = host;
    }

    public void show() {
        new AlertDialog.Builder(host)
                .setTitle("Permissions required")
                .setMessage("Without the requested permissions this app may not work. Open the app settings to grant them.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity host;

        public Builder(Activity host) {
            this.host = host;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(host);
        }
    }
}
