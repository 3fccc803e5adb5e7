// Stand-in for the maker's library: the list of the maker's other apps. The maker's server cannot
// be had, so the list is read from more_apps.json in the app's files folder, a JSON array of
// objects with a "title" and a "description".
package badabing.lib;

import android.content.Context;

import badabing.lib.adapter.MoreAppsAdapter;
import badabing.lib.model.MoreAppsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class Utils {
    public static final String MORE_APPS_FILE = "more_apps.json";

    public interface MoreAppsListener {
        void onRefresh(ArrayList<MoreAppsModel> moreapps);

        void onMoreApps(boolean isFromCache, ArrayList<MoreAppsModel> moreapps);

        void onError();
    }

    private Utils() {
    }

    /** Hands the list to onRefresh; a missing file or one that does not parse calls onError. */
    public static void requestMoreApps(Context context, MoreAppsListener listener) {
        ArrayList<MoreAppsModel> moreapps = new ArrayList<MoreAppsModel>();
        try {
            File file = new File(context.getFilesDir(), MORE_APPS_FILE);
            JSONArray apps = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                moreapps.add(new MoreAppsModel(app.getString("title"), app.getString("description")));
            }
        } catch (IOException | JSONException e) {
            listener.onError();
            return;
        }
        listener.onRefresh(moreapps);
    }

    public static MoreAppsAdapter getDefaultAdapter(Context context, ArrayList<MoreAppsModel> moreapps, int defaultIcon) {
        return new MoreAppsAdapter(context, moreapps, defaultIcon);
    }
}
