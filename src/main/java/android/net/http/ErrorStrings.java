package android.net.http;

import android.content.Context;
import android.util.Log;

/**
 * This class handles all the errors that the network subsystem can handle.
 */
public class ErrorStrings
{
    /**
     * Log tag used when an unknown error code falls back to the generic message.
     */
    private static final String LOGTAG = "Http";

    /**
     * Hide the constructor, static methods.
     */
    private ErrorStrings() {
    }

    /**
     * Takes an error code, returns user-visible String of the error
     *
     * @param errorCode the error to report
     * @param context the context to use to load the String.
     * @return The resource String of the error, not null, never empty.
     */
    public static String getString(int errorCode, Context context) {
        // Goes through getResource, so an unknown code still yields the generic message rather
        // than failing.
        return context.getText(getResource(errorCode)).toString();
    }

    /**
     * Converts an error code into the id of a descriptive String about the error.
     *
     * @param errorCode the error to describe
     * @return resource Id of the String to display, never 0.
     */
    public static int getResource(int errorCode) {
        int errId;

        // Codes run from 0 down to -15; anything else takes the default branch.
        switch (errorCode) {

            case -2:
                errId = 17039567;
                break;

            case -3:
                errId = 17039568;
                break;

            case -4:
                errId = 17039569;
                break;

            case -5:
                errId = 17039570;
                break;

            case -6:
                errId = 17039571;
                break;

            case -7:
                errId = 17039572;
                break;

            case -8:
                errId = 17039573;
                break;

            case -9:
                errId = 17039574;
                break;

            case -10:
                errId = android.R.string.httpErrorUnsupportedScheme;
                break;

            case -11:
                errId = 17039575;
                break;

            case -12:
                errId = android.R.string.httpErrorBadUrl;
                break;

            case -13:
                errId = 17039576;
                break;

            case -14:
                errId = 17039577;
                break;

            case -15:
                errId = 17039578;
                break;

            // -1 maps to the same resource as the default branch, but only the default branch logs
            // a warning.
            case -1:
                errId = 17039566;
                break;
            case 0:
                errId = 17039565;
                break;

            // Unknown codes get the generic message, and the code is logged so that the fallback
            // can be seen.
            default:
                errId = 17039566;
                Log.w(LOGTAG, "Using generic message for unknown error code: " + errorCode);
        }

        return errId;
    }

}
