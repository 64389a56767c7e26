/*
 * Tracks a minigame goal of freeing a set number of one kind of animal: countHit counts the bodies
 * whose name matches, draw shows that count as a bar, and isDone reports completion.
 */
package app.game;

import com.badlogic.gdx.utils.I18NBundle;

/**
 * Задание в мини-игре - освободить заданное количество животных.
 */
public class AnimalTask extends Indicator {
	/** название животного, в которое нужно попасть */
	private String animal;

	/** количество, которое нужно набрать */
	private int target;
	
	/** количество, которое уже набрано */
	private int progress;
	
	public AnimalTask(String animal, int target) {
		// The bar icon path contains the animal name, so "fox" gives minigame/line_fox.png.
		super("minigame/line_" + animal + ".png");
		this.animal = animal;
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
		return -1;
	}

	@Override
	public String describe(I18NBundle texts) {
		return texts.get("task_str_free") + " " + target + " " + texts.get("task_animal_" + animal) + ". ";
	}

	@Override
	public int countHit(MovingBody e) {
		// Progress stops at target, so further matching hits return 0 and never overshoot.
		if (animal.compareTo(e.getName()) == 0 && progress < target) {
			progress++;
			return 1;
		}
		return 0;
	}
}
