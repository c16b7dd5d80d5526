package com.rentatec.navigator_select.util.paths;

/**
 * Folders below the data root.
 */
public class DataPaths {

    /** Icons of the multi-modal transport modes. */
    public static final String MMR_ICONS_DIR = "mmr/";
}
