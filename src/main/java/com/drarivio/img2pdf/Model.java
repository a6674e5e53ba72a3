/*
 * Snapshot of one file's path, name, modification time and size, read once in the constructor. For
 * a path that does not exist, the name stays empty and the numbers stay zero.
 */
package com.drarivio.img2pdf;

import java.io.File;
import java.text.SimpleDateFormat;

class Model {
    private String full_filename = "";
    private String filename = "";
    private long modifed;
    private long size;
    private boolean file_exist = false;

    Model(String full_filename){
        this.full_filename = full_filename;
        File f = new File(full_filename);
        if (f.exists()) {
            file_exist = true;
            filename = f.getName();
            modifed = f.lastModified();
            size = f.length();
        }
    }

    public String getStringTime() {
        // Formats day/month/two-digit year with 24-hour time in the default time zone. A file
        // missing at construction shows the epoch, because modifed is 0.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        return sdf.format(this.modifed);
    }

    public String getFull_filename() {
        return full_filename;
    }

    public String getFilename() {
        return filename;
    }

    public long getModifed() {
        return modifed;
    }

    public long getSize() {
        return size;
    }

    public boolean isFile_exist() {
        return file_exist;
    }
}
