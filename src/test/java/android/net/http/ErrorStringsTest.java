/*
 * Robolectric tests for ErrorStrings. Known codes must map to their resource ids and message
 * texts, and an unknown code must fall back to a generic resource and log a warning under the tag
 * "Http".
 */
package android.net.http;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** Error codes to their messages. */
@RunWith(RobolectricTestRunner.class)
public class ErrorStringsTest {

    /**
     * The application context lets getString resolve message texts through Robolectric's
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void codesGiveTheirMessages() {
        assertEquals(17039567, ErrorStrings.getResource(-2));
        assertEquals("The protocol isn't supported.", ErrorStrings.getString(-10, context));
        assertEquals("Couldn't open the page because the URL is invalid.", ErrorStrings.getString(-12, context));
    }

    @Test
    public void anUnknownCodeGetsTheGenericMessageAndIsLogged() {
        assertEquals(17039566, ErrorStrings.getResource(7));
        // ShadowLog keeps the Log calls made during the test; the warning must be the first entry
        // for "Http".
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Http").get(0);
        assertEquals(Log.WARN, logged.type);
        assertEquals("Using generic message for unknown error code: 7", logged.msg);
    }
}
