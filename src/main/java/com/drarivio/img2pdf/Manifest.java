/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.drarivio.img2pdf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drarivio.img2pdf.permission.C2D_MESSAGE";
    }
}
