/*
 * Prompts for a new name for a result PDF and renames it inside its current folder. When the
 * rename succeeds, the hosting ResultViewActivity is told the new path.
 */
package com.drarivio.img2pdf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.io.File;

/**
 * Asks for a new name of a result file and renames it within its folder. An empty name renames
 * nothing.
 */
public class RenameFileDialog extends DialogFragment {

    public static RenameFileDialog newInstance(File file) {
        RenameFileDialog dialog = new RenameFileDialog();
        Bundle args = new Bundle();
        // The path goes into the arguments Bundle so that it is still there when the framework
        // recreates the fragment.
        args.putString("path", file.getAbsolutePath());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString("path"));
        final EditText name = new EditText(getActivity());
        // The field starts with the current name, so an unchanged OK tries to rename the file to
        // itself.
        name.setText(file.getName());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename)
                .setView(name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means a name of only spaces counts as empty.
                        String newName = name.getText().toString().trim();
                        File renamed = new File(file.getParentFile(), newName);
                        // The length check is evaluated first, so an empty name never reaches
                        // renameTo; if renameTo returns false, the activity keeps showing the old
                        // name.
                        if (newName.length() > 0 && file.renameTo(renamed)) {
                            ((ResultViewActivity) getActivity()).RenameFile(renamed.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
