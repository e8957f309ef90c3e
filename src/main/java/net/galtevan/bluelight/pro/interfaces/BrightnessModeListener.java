/*
 * Callback that BrightnessModeObserver runs each time the brightness mode setting changes.
 */
package net.galtevan.bluelight.pro.interfaces;

public interface BrightnessModeListener {
    void onBrightnessModeChanged();
}
