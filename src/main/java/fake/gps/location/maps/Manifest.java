/*
 * Defines the app's custom permission name as a compile-time string constant.
 */
package fake.gps.location.maps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fake.gps.location.maps.permission.C2D_MESSAGE";
    }
}
