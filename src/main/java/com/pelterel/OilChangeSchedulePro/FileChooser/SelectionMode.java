package com.pelterel.OilChangeSchedulePro.FileChooser;

/**
 * Integer modes that tell the file chooser whether to create a new file or open an existing one.
 */
public class SelectionMode {

    /**
     * Indicates that the activity will be used to create a file.
     */
    public static final int MODE_CREATE = 0;

    /**
     * Indicates that the activity will be used to open an existing file.
     */
    public static final int MODE_OPEN = 1;
}
