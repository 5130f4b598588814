/*
 * Holds shared static settings: storage folders under the external storage root, a store search
 * link, an ads endpoint that carries the package name, and a default limit of 50.
 */
package bike.livmage.photo_editor.util;

import android.os.Environment;

public class AppConstants {

    public static String appDirectory = Environment.getExternalStorageDirectory() + "/LIVMAGE/";
    public static String tempDirectory = Environment.getExternalStorageDirectory().toString()
            + "/.temp/";
    public static String marketLink = "market://search?q=pub:Example Apps";
    public static String appTempDirectory = appDirectory + "/.temp/";
    public static int defaultLimit = 50;
    public static String serverVideoDirectory = appDirectory + "/Server/video";

    //Ads
    public static String adsUrl = "http://ads.example/BadgeAd/Android/startadsnew.php?id="
            + "bike.livmage.photo_editor" ;
}
