/*
 * Tracks a goal of bursting balls, either of one color or of any color, up to a fixed target. It
 * draws its progress through the inherited bar and builds a localized sentence describing the
 * goal.
 */
package app.game;

import app.screens.MinigameScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.I18NBundle;

public class ColorTask extends Indicator {

    private int hits;
    private final String colorName;
    private final int colorIndex;
    private final int target;

    public ColorTask(String colorName, int target) {
        // A null color name picks the generic icon and, through colorIndex -1 on the next lines,
        // accepts balls of any color.
        super(colorName == null ? "minigame/line_ball.png" : "minigame/line_ball_" + colorName + ".png");
        this.colorName = colorName;
        this.colorIndex = colorName == null ? -1 : MinigameScreen.colorIndex(colorName);
        this.target = target;
    }

    @Override
    public int countHit(MovingBody ball) {
        // A hit counts only for a body whose name is "ball" and whose type matches the color, or
        // any type when the index is -1. It stops counting at the target, so with target 3 a
        // fourth matching hit returns 0.
        if ((colorIndex == -1 || colorIndex == ball.getType())
                && "ball".compareTo(ball.getName()) == 0 && hits < target) {
            ++hits;
            return 1;
        }
        return 0;
    }

    @Override
    public void draw(SpriteBatch spriteBatch, float deltaX) {
        super.drawBar(spriteBatch, deltaX, hits, target);
    }

    @Override
    public int getColorIndex() {
        return colorIndex;
    }

    @Override
    public String describe(I18NBundle m) {
        StringBuilder sb = new StringBuilder();
        // A target of 1 uses the singular keys "task_color1_" and "task_str_ball". Larger targets
        // use the plural keys.
        if (target == 1) {
            sb.append(m.get("task_str_burst")).append(" ");
            sb.append(target).append(" ");
            sb.append(m.get(colorIndex != -1 ? "task_color1_" + colorName : "task_str_any")).append(" ");
            sb.append(m.get("task_str_ball")).append(". ");
        } else {
            sb.append(m.get("task_str_burst")).append(" ");
            sb.append(target).append(" ");
            sb.append(m.get(colorIndex != -1 ? "task_color_" + colorName : "task_str_any")).append(" ");
            sb.append(m.get("task_str_balls")).append(". ");
        }
        return sb.toString();
    }

    @Override
    public boolean isDone() {
        return hits >= target;
    }

    @Override
    public void reset() {
    }
}
