/*
 * Stands in for the phone's location service on the Robolectric host, whose LocationManager keeps
 * no test providers: a test provider, once added, can be enabled, given a location (then its last
 * known location, as on Android) and removed. One service for every context, as on the phone.
 * Registered for every run in robolectric.properties.
 */
package locationservice;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowTestProviderLocationManager extends ShadowLocationManager {

    private static final Set<String> testProviders = new HashSet<>();
    private static final Set<String> enabled = new HashSet<>();
    private static final Map<String, Location> locations = new HashMap<>();

    @Resetter
    public static void reset() {
        testProviders.clear();
        enabled.clear();
        locations.clear();
    }

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
            boolean supportsBearing, int powerRequirement, int accuracy) {
        // The capability arguments are ignored here, whereas Android records them as the
        // provider's properties.
        testProviders.add(provider);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        check(provider);
        testProviders.remove(provider);
        enabled.remove(provider);
        locations.remove(provider);
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean on) {
        check(provider);
        if (on) {
            enabled.add(provider);
        } else {
            enabled.remove(provider);
        }
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        check(provider);
        // No completeness check is made here, unlike Android, which throws
        // IllegalArgumentException for a location missing its time or accuracy.
        Location copy = new Location(location);
        copy.setProvider(provider);
        locations.put(provider, copy);
    }

    @Implementation
    @Override
    protected boolean isProviderEnabled(String provider) {
        return testProviders.contains(provider) ? enabled.contains(provider) : super.isProviderEnabled(provider);
    }

    @Implementation
    @Override
    protected Location getLastKnownLocation(String provider) {
        if (testProviders.contains(provider)) {
            return enabled.contains(provider) ? locations.get(provider) : null;
        }
        return super.getLastKnownLocation(provider);
    }

    private static void check(String provider) {
        if (!testProviders.contains(provider)) {
            throw new IllegalArgumentException("Provider \"" + provider + "\" is not a test provider");
        }
    }
}
