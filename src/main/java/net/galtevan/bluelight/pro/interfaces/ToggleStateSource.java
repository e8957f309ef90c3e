package net.galtevan.bluelight.pro.interfaces;

/**
 * Reports whether the feature is on and whether it is paused.
 */
public interface ToggleStateSource {

    boolean isEnabled();
    boolean isSuspended();

}
