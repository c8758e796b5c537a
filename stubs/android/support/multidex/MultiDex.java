// Stand-in for the support library's MultiDex: since API 21 the platform loads secondary dex files
// itself, which is all the real library does there, so install does nothing.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
