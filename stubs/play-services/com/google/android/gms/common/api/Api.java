// Stands in for Google Play services (which can't run here): identifies an API added to a client.
package com.google.android.gms.common.api;

public class Api {
}
