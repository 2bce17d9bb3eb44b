package com.selletor.music.down;

/**
 * These values are fixed at compile time, so changing any of them requires a rebuild.
 */
public class Constant {
    // Enable or disable custom download folder
    public static final Boolean CUSTOM_DOWNLOAD_FOLDER = false;

    // Put your Flurry ID
    public static final String FLURRYID = "YOUR_FLURRY_ID";

    public static final String SERVER_JSON = "http://203.0.113.10/mp3musicdownloader/mp3musicdownloader.json";
    // Folder to save files
    public static final String DOWNLOAD_FOLDER = "Download";


}
