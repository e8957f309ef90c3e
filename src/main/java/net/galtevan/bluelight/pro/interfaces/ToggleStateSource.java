package net.galtevan.bluelight.pro.interfaces;

/**
 * Reports whether writing system settings and using the camera are allowed.
 */
public interface ToggleStateSource {

    boolean canWriteSettings();
    boolean canUseCamera();

}
