package com.gw.android.fhrm.utils;

/**
 * Addresses of the app's web server. The server's base address is the Java system property
 * "fhrm.server" (read once, when this class loads), by default a server on this machine.
 */
public class UrlConfig {
    /** The server's base address, ending with "/". */
    public static final String SERVER = withSlash(System.getProperty("fhrm.server", "http://127.0.0.1:18089/"));
    /** API methods and uploaded files (BASE_API_APP + an upload's relativeUrl) live under here. */
    public static final String BASE_API_APP = SERVER + "api/";
    /** BASE_IMAGE_URL + an image path is that image's address. */
    public static final String BASE_IMAGE_URL = SERVER + "images/";

    public static final String LOGIN = SERVER + "h5/login.html";
    public static final String HOME = SERVER + "h5/home.html";
    public static final String RECORD_LIST = SERVER + "h5/records.html";
    public static final String MINE = SERVER + "h5/mine.html";
    public static final String PRIVATE_RULE = SERVER + "h5/private.html";

    /** Multipart upload of one recording (part "file"). */
    public static final String UPLOAD_FILE = BASE_API_APP + "file/upload";
    /** Creates or updates the record being collected. */
    public static final String UPLOAD_RECORD_CURRENT = BASE_API_APP + "record/current";
    /** GET_RECORD + id is one record's address. */
    public static final String GET_RECORD = BASE_API_APP + "record/get/";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
