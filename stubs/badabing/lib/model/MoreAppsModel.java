// Stand-in for the maker's library: one of the maker's other apps.
package badabing.lib.model;

public class MoreAppsModel {
    private final String title;
    private final String description;

    public MoreAppsModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
