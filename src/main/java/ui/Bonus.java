/*
 * An immutable pair of an icon texture and a whole-number percent, read through its two getters.
 */
package ui;

import com.badlogic.gdx.graphics.Texture;

/**
 * A percentage bonus shown with its icon.
 */
public class Bonus {
    private final Texture icon;
    private final int percent;

    public Bonus(Texture icon, int percent) {
        this.icon = icon;
        this.percent = percent;
    }

    public Texture getIcon() {
        return icon;
    }

    public int getPercent() {
        return percent;
    }
}
