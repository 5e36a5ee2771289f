package bralatra.com.pdffilerecovery;

import java.util.HashSet;

/**
 * The storage roots that the document and contact scans walk.
 */
public class Utils1 {

    public static HashSet<String> a() {
        return Utils.getExternalMounts();
    }
}
