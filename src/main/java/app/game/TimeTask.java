/*
 * Represents a minigame goal of lasting a number of minutes: tick counts the remaining seconds
 * down each frame, isDone turns true once the countdown reaches zero, and draw fills a bar and
 * prints the elapsed time. Hits and bursts never score for this task.
 */
package app.game;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import java.util.Locale;

/**
 * Задание в мини-игре - продержаться заданное время.
 */
public class TimeTask extends Indicator {
	
	/** время полной игры в секундах */
	private float totalSeconds;
	
	/** оставшееся время в секундах */ 
	private float remainingSeconds;

	/** изначальное время в минутах */
	private int minutes;
	
	public TimeTask(int minutes) {
		super("minigame/line_time.png");
		this.minutes = minutes;
		this.totalSeconds = minutes * 60;
		this.remainingSeconds = totalSeconds;
	}

	@Override
	public void tick(float deltaTime) {
		this.remainingSeconds -= deltaTime;
		// Clamping at zero keeps the elapsed time from going past the total, so the bar never
		// overfills.
		if (remainingSeconds < 0)
			remainingSeconds = 0;
	}
	
	@Override
	public boolean isDone() {
		return remainingSeconds <= 0;
	}

	@Override
	public void reset() {}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float startX) {
		float x = position.x + startX;
	    float y = position.y - barSize.y / 2.0F;
	    // This is the elapsed fraction: with 90 of 120 seconds gone it gives 0.75 of the bar
	    // width.
	    float percents = (totalSeconds - remainingSeconds) / totalSeconds;
	      
	    batch.draw(icon, x - (icon.getWidth() >> 1), y);
	      
	    y += 9;
	    if (totalSeconds - remainingSeconds > 0f)
	    	batch.draw(barFill, x - (barFill.getWidth() >> 1), y, barFill.getWidth() * percents, barFill.getHeight());
	      
	    float elapsed = totalSeconds - remainingSeconds;
	    // The elapsed time is split into minutes and seconds for display, so 75.4 seconds shows as
	    // 1:15.
	    int minutes = (int)(elapsed / 60), seconds = (int)(elapsed % 60);
	    String str = String.format(Locale.US, "%d:%02d", minutes, seconds);
	      
	    font.draw(batch, str, x, y + barFill.getHeight(), 0f, Align.center, false);
	}

	@Override
	public int getColorIndex() {
		return -1;
	}

	@Override
	public String describe(I18NBundle texts) {
		return String.format(Locale.US, texts.get("task_str_time"), minutes);
	}

	@Override
	public int countHit(MovingBody e) {
		return 0;
	}

	@Override
	public int bonusFor(Bubble item) {
		return 0;
	}
}
