// Stand-in for the Facebook Audience Network SDK's AdError.
package com.facebook.ads;

/**
 * Has no error code or message, unlike the SDK's AdError.
 */
public final class AdError {
}
