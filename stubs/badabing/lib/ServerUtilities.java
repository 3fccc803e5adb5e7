// Stand-in for the maker's library: push registration with the maker's server, which is not
// rebuilt. It registers nothing.
package badabing.lib;

import android.content.Context;

public final class ServerUtilities {
    private ServerUtilities() {
    }

    public static void registerWithGCM(Context context) {
    }
}
