// Stand-in for the afinal library's BitmapDisplayConfig: the display settings FinalBitmap hands to its
// Displayer along with a loaded bitmap (the app reads none of them).
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
