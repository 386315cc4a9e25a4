// Small working replacement of the com.gallery photo-picker library (not served by any registry).
package com.gallery;

public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
}
