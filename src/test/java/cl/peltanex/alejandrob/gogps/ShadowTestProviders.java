package cl.peltanex.alejandrob.gogps;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Test providers as a phone has them (Robolectric's LocationManager drops those calls): one starts
 * disabled, its locations become its last known one, removing it restores the real provider's
 * state without them.
 */
@Implements(LocationManager.class)
public class ShadowTestProviders extends ShadowLocationManager {

    /** The test providers, each with whether the real provider was enabled. */
    private final Map<String, Boolean> realEnabled = new HashMap<>();

    /** Named in full: ShadowLocationManager has a ProviderProperties of its own. */
    @Implementation
    protected synchronized void addTestProvider(String provider,
            android.location.provider.ProviderProperties properties,
            Set<String> extraAttributionTags) {
        if (!realEnabled.containsKey(provider)) {
            realEnabled.put(provider, getAllProviders().contains(provider) && isProviderEnabled(provider));
        }
        setProviderEnabled(provider, false);
    }

    @Implementation
    protected synchronized void removeTestProvider(String provider) {
        Boolean enabled = realEnabled.remove(provider);
        if (enabled != null) {
            setLastKnownLocation(provider, null);
            setProviderEnabled(provider, enabled);
        }
    }

    @Implementation
    protected synchronized void setTestProviderEnabled(String provider, boolean enabled) {
        testProvider(provider);
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected synchronized void setTestProviderLocation(String provider, Location location) {
        testProvider(provider);
        simulateLocation(provider, new Location(location));
    }

    private void testProvider(String provider) {
        if (!realEnabled.containsKey(provider)) {
            throw new IllegalArgumentException(provider + " provider is not a test provider");
        }
    }
}
