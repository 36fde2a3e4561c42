/*
 * Stand-in for Vungle's AdConfig: the settings of a play.
 */
package com.vungle.publisher;

/**
 * Settings are only stored and read back by toString; nothing here applies them to playback as the
 * Vungle SDK does.
 */
public class AdConfig {
    private boolean soundEnabled;
    private Orientation orientation;
    private String placement;
    private boolean incentivized;

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    @Override
    public String toString() {
        return "placement=" + placement + " incentivized=" + incentivized + " sound=" + soundEnabled + " orientation=" + orientation;
    }
}
