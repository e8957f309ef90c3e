/*
 * Callback that BrightnessObserver runs each time the brightness setting changes.
 */
package net.galtevan.bluelight.pro.interfaces;

public interface BrightnessListener {
    void onBrightnessChanged();
}
