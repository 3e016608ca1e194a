/*
 * Collects fixed lists of package names, class names, library-name substrings and TCP ports tied
 * to hooking tools, plus package names of traffic-capture apps. The object is pure data; matching
 * and any response are left to its users.
 */
package x

/** Hook frameworks and network sniffers looked for by AppSecurity. */
object ThreatSignatures {
    /**
     * Manager app package names; two entries differ only by a 64 suffix.
     */
    val hookPackages = listOf(
        "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager",
        "io.github.lsposed.manager", "com.saurik.substrate", "io.va.exposed", "io.va.exposed64",
        "top.canyie.dreamland.manager", "me.weishu.exp",
    )
    /**
     * Fully qualified class names, suited to a class-loading probe rather than a package lookup.
     */
    val hookClassNames = listOf(
        "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
        "com.saurik.substrate.MS", "org.lsposed.lspd.core.Main", "top.canyie.pine.Pine",
        "com.elderdrivers.riru.edxp.config.EdXpConfigGlobal",
    )
    /** Lowercase substrings of /proc/self/maps lines that show an injected hook library. */
    val hookLibraryMarkers = listOf(
        "frida", "gadget", "xposed", "substrate", "lsplant", "liblspd", "zygisk", "riru", "whale",
    )
    /** Frida server default ports. */
    val hookPorts = intArrayOf(27042, 27043)
    /**
     * Free, pro and premium editions appear as separate entries because each has its own package
     * name.
     */
    val snifferPackages = listOf(
        "com.guoshi.httpcanary", "com.guoshi.httpcanary.premium", "com.guoshi.httpcanary.pro",
        "com.crackerqi.charles", "net.portswigger.burp", "com.portswigger.android",
        "tech.httptoolkit.android", "tech.httptoolkit.android.v1", "app.greyshirts.sslcapture",
        "su.sniff.intercepter", "com.zimperium.zanti", "org.csploit.android",
        "com.emanuelef.remote_capture", "com.emanuelef.remote_capture.pro",
        "jp.co.taosoftware.android.packetcapture", "com.packetcapture",
        "com.minhui.networkcapture", "com.minhui.networkcapture.pro",
        "com.egorovandreyrm.pcapremote", "com.evbadroid.wicap", "com.evbadroid.wicapdemo",
        "com.reqable.android", "lv.n3o.shark", "com.henry.ppacketsniffer",
    )
}
