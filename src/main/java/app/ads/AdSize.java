package app.ads;

/**
 * Deprecated wrapper around {@link com.google.android.gms.ads.AdSize}; size, equality, hash code
 * and string form are all delegated to the wrapped instance.
 */
@Deprecated
public final class AdSize {

  /**
   * Ad size built from the special width -1 and height -2.
   */
  public static final AdSize SMART_BANNER = new AdSize(-1, -2, "mb");

  /**
   * Banner ad sized 320x50.
   */
  public static final AdSize BANNER = new AdSize(320, 50, "mb");

  /**
   * Medium rectangle ad sized 300x250.
   */
  public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "as");

  /**
   * Full-size banner sized 468x60.
   */
  public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");

  /**
   * Leaderboard sized 728x90.
   */
  public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");

  /**
   * Wide skyscraper sized 160x600.
   */
  public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");

  /**
   * Width, height, equality, hash code and string form all come from this instance.
   */
  private final com.google.android.gms.ads.AdSize adSize;

  /**
   * Wraps the given ad size instance.
   */
  public AdSize(com.google.android.gms.ads.AdSize adSize) {
    // Stored as given; a null argument makes every accessor throw a NullPointerException.
    this.adSize = adSize;
  }

  /**
   * Returns the width of the represented ad.
   */
  public final int getWidth() {
    return adSize.getWidth();
  }

  /**
   * Returns the height of the represented ad.
   */
  public final int getHeight() {
    return adSize.getHeight();
  }

  /**
   * Returns true if this AdSize represents the same thing as the other AdSize.
   */
  @Override
  public final boolean equals(Object object) {
    // Anything that is not an AdSize, including null, is unequal.
    if (!(object instanceof AdSize)) {
      return false;
    }
    AdSize other = (AdSize) object;
    // Equality and hashCode both delegate to the wrapped instance, so they stay consistent.
    return this.adSize.equals(other.adSize);
  }

  /**
   * Returns a hashcode for this AdSize.
   */
  @Override
  public final int hashCode() {
    return adSize.hashCode();
  }

  /** Returns this AdSize represented in a String format. */
  @Override
  public final String toString() {
    return adSize.toString();
  }

  /**
   * The third argument is ignored; only width and height reach the wrapped instance.
   */
  private AdSize(int width, int height, String unused) {
    this(new com.google.android.gms.ads.AdSize(width, height));
  }

}
