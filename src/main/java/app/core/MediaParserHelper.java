/*
 * Static helpers that reach newer platform APIs. They switch on MediaParser parameters through
 * their string keys, read an SDK extension version, create a route discovery preference builder,
 * and list historical process exit reasons.
 */
package app.core;

import android.app.ActivityManager;
import android.media.MediaParser;
import android.media.RouteDiscoveryPreference;
import android.os.ext.SdkExtensions;

import java.util.List;

public abstract class MediaParserHelper {
   
    public static void enableDummySeekMap(MediaParser parser) {
       
        // Each key must match the platform's parameter name exactly, including case.
        parser.setParameter("android.media.mediaparser.exposeDummySeekMap",
                Boolean.TRUE);
    }
   
    public static void enableChunkIndexFormat(MediaParser parser) {
        parser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", 
               Boolean.TRUE);
    }

    public static void enableInBandCaptionOverride(MediaParser parser) {
        parser.setParameter(
                "android.media.mediaParser.overrideInBandCaptionDeclarations", Boolean.TRUE);
    }
    
    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }
    
    public static RouteDiscoveryPreference.Builder createDiscoveryPreferenceBuilder(List<String> features) {
        // Discovery is passive because active scan is off.
        return new RouteDiscoveryPreference.Builder(features, /* activeScan= */ false);
    }

    public static List getProcessExitReasons(ActivityManager am) {
        // A null package, pid 0 and maximum 0 request every recorded exit reason for the caller's
        // own package.
        return am.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void noop() {
    }

    public static void disableCuesSeeking(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking",
                      Boolean.TRUE);
    }
    
}
