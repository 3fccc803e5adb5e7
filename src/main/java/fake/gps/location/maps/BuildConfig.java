package fake.gps.location.maps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
