// Stand-in for the Google Mobile Ads SDK's ad size holder (width and height in dp).
package com.google.android.gms.ads;

public final class d {
    private final int width;
    private final int height;

    public d(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in dp. */
    public int a() {
        return width;
    }

    /** Height in dp. */
    public int b() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof d)) return false;
        d other = (d) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
