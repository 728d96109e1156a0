/*
 * Static native bindings that pass opaque long handles: handles from recognizerNew and
 * characterNew go into recognizerClassify, whose returned handle the result methods read.
 */
package vn.com.elnetec.cvedict.zinnia;

/**
 * Zinnia helper class.
 */
public class ZinniaHelper {

    static {
        // Loads the library once at class initialization, before any native call here can run; if
        // loading fails, an UnsatisfiedLinkError is raised.
        System.loadLibrary("zinniajni");
    }

    public static native long recognizerNew();
    public static native int  recognizerOpen(long recognizer, String modelFile);
    public static native long recognizerClassify(long recognizer, long character, long nbest);

    public static native void characterSetWidth(long character, long width);
    public static native void characterSetHeight(long character, long height);
    public static native void characterClear(long character);
    public static native long characterNew();
    public static native int  characterAdd(long character, long stroke, int x, int y);

    public static native long resultSize(long result);
    public static native float resultScore(long result, long index);
    public static native String resultValue(long result, long index);
}
