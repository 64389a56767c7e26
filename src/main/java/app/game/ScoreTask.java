package app.game;

import com.badlogic.gdx.utils.I18NBundle;

/**
 * Задание в мини-игре - набрать сколько очков.
 */
public class ScoreTask extends Indicator {
	
	/** начальный размер бонуса за одно начисление */
	private int startValue;
	
	/** конечная сумма очков */
	private int goal;
	
	/** текущая сумма очков */
	private int progress;
	
	/** сколько раз начисляли очки с последнего сброса */
	private int calls;
	
	/**
	 * @param goal сколько нужно набрать очков
	 * @param startValue начальный размер бонуса: с ростом числа начислений бонус
	 * увеличивается на единицу при каждом удвоении их количества
	 */
	public ScoreTask(int goal, int startValue) {
		super("minigame/line_score.png");
		this.goal = goal;
		this.startValue = startValue;
	}

	@Override
	public boolean isDone() {
		return progress >= goal;
	}

	/**
	 * Clearing calls drops the next award back to startValue + 1. Progress is kept.
	 */
	@Override
	public void reset() {
		this.calls = 0;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float startX) {
		super.drawBar(batch, startX, progress, goal);
	}

	@Override
	public int getColorIndex() {
		return -1;
	}

	@Override
	public String describe(I18NBundle texts) {
		return texts.get("task_str_get") + " " + goal + " " + texts.get("task_str_scores") + ". ";
	}

	@Override
	public int countHit(MovingBody e) {
		calls++;
		return takeScoreChunk();
	}

	@Override
	public int bonusFor(Bubble item) {
		calls++;
		return takeScoreChunk();
	}
	
	/**
	 * Вычисляет размеры бонуса за попадание или уничтожение врага, прибавляет его к общей сумме.
	 * Бонус равен {@link #startValue} плюс число двоичных разрядов в {@link #calls},
	 * но не больше, чем осталось до {@link #goal}.
	 * @return размер бонуса
	 */
	private int takeScoreChunk() {
		// calls has already been incremented, so it is at least 1. With startValue 2, calls 1
		// gives 3, calls 2–3 give 4, and calls 4–7 give 5.
		int inc = startValue;
		
		for (int c = calls; c != 0; c = c >> 1, inc++);
		// Capping at the remaining amount keeps progress from passing goal. Once goal is reached,
		// every award is 0.
		inc = Math.min(inc, goal - progress);
		progress += inc;
		return inc;
	}

	/**
	 * @return количество набранных очков
	 */
	public int getProgress() {
		return progress;
	}
}
