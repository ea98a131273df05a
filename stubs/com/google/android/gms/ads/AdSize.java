/*
 * Stand-in for the ad service's ad size (width and height in dp); as no ad is served, it keeps
 * neither.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
