package app.game;

import com.badlogic.gdx.utils.I18NBundle;
import app.screens.MinigameScreen;

/**
 * Задание в мини-игре - взорвать заданное количество кубиков заданного цвета.
 */
public class CubeBurstTask extends Indicator {
	
	/** строковое значение используемого цвета (или null, если цвет не важен) */
	private final String color;
	
	/** индекс цвета (или -1, если цвет не важен) */
	private final int colorIndex;
	
	/** необходимое количество кубиков */
	private final int target;
	
	/** текущее количество кубиков (от 0 до {@link #target}) */
	private int progress;
		
	/**
	 * A null color means any color counts: the icon falls back to the generic cube image and
	 * colorIndex becomes -1.
	 */
	public CubeBurstTask(String color, int target) {		
		super(color == null ? "minigame/line_cube.png" : "minigame/line_cube_" + color + ".png");
		this.color = color;
		this.colorIndex = color == null ? -1 : MinigameScreen.colorIndex(color);
		this.target = target;
	}

	@Override
	public boolean isDone() {
		return progress >= target;
	}

	@Override
	public void reset() {}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float startX) {
		super.drawBar(batch, startX, progress, target);
	}

	@Override
	public int getColorIndex() {
		return colorIndex;
	}

	/**
	 * A target of 1 takes the singular keys (task_color1_, task_str_cube). Any other target takes
	 * the plural ones.
	 */
	@Override
	public String describe(I18NBundle texts) {
		return target == 1 ?
				texts.get("task_str_burst") + " " + target + " " + texts.get(colorIndex == -1 ? 
						"task_str_any" : "task_color1_" + color) + " " + texts.get("task_str_cube") + ". " :
				texts.get("task_str_burst") + " " + target + " " + texts.get(colorIndex == -1 ? 
						"task_str_any" : "task_color_" + color) + " " + texts.get("task_str_cubes") + ". ";
	}

	/**
	 * Cubes are counted only through bonusFor, so hits on moving bodies never change progress.
	 */
	@Override
	public int countHit(MovingBody e) {
		return 0;
	}

	@Override
	public int bonusFor(Bubble item) {
		// Progress stops at target, so surplus matching items return 0.
		if ((colorIndex == -1 || colorIndex == item.getType()) && progress < target) {
			progress++;
			return 1;
		}
		return 0;
	}
}
