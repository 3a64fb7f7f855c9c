/*
 * Holds one shared set of three flags reached through getsInstance. Each flag starts true and
 * changes only through its setter, and nothing here locks against other threads.
 */
package com.calderio.colorful.data;

/**
 * On/off state of the three kinds of channel (RGB, W and CCT) as the colour tab last sent it.
 */
public class RGBWControl {
    /**
     * Created eagerly when the class loads, so getsInstance never returns null.
     */
    private static final RGBWControl sInstance = new RGBWControl();

    private boolean rgbOn = true;
    private boolean wOn = true;
    private boolean cctOn = true;

    public static RGBWControl getsInstance() {
        return sInstance;
    }

    public boolean isRGBOn() {
        return rgbOn;
    }

    public void setRGBOn(boolean on) {
        rgbOn = on;
    }

    public boolean isWOn() {
        return wOn;
    }

    public void setWOn(boolean on) {
        wOn = on;
    }

    public boolean isCCTOn() {
        return cctOn;
    }

    public void setCCTOn(boolean on) {
        cctOn = on;
    }
}
