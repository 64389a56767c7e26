/*
 * A LabeledImageButton whose label counts down from a given number of seconds, refreshed once per
 * whole second, and which calls a listener once when time runs out. startTimer sets the time and
 * listener and widens the button so the label text fits. act drives the countdown before the usual
 * button update.
 */
package ui;

import com.oblanix.bubbles.Assets;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.util.Locale;

public class TimedLabelButton extends LabeledImageButton {
  private float remainingTime;
  private TimerListener listener;
  private float minWidth;

  protected TimedLabelButton(TriStateButtonStyle style, float padding) {
    super(style, padding);
  }

  public static TimedLabelButton createTimed(String imageNotPressed, String imagePressed) {
    Texture texUp = Assets.loadTexture(imageNotPressed);
    texUp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    int splitUp = texUp.getWidth() / 3;
    NinePatchDrawable up = new NinePatchDrawable(new NinePatch(texUp, splitUp, splitUp, 0, 0));
    Texture texDown = Assets.loadTexture(imagePressed);
    texDown.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    int splitDown = texDown.getWidth() / 3;
    NinePatchDrawable down = new NinePatchDrawable(new NinePatch(texDown, splitDown, splitDown, 0, 0));

    return new TimedLabelButton(new TriStateButtonStyle(up, down, null), splitDown);
  }

  private void updateTimeLabel() {
    // At or below zero, the last label text stays as it was.
    if (remainingTime <= 0) {
      return;
    }

    // Example: 3725.4 seconds gives intTime 3725, min 62, hours 1, and the label "1:02.05".
    int intTime = (int) remainingTime;
    int min = intTime / 60;
    int hours = min / 60;
    applyLabel(
        String.format(
            Locale.US,
            "%d:%02d.%02d",
            hours, min % 60, intTime % 60));

  }

  public void startTimer(long seconds, TimerListener listener) {
    this.remainingTime = seconds;
    this.listener = listener;
    updateTimeLabel();
    // Read right after the label is set, so this floor is the current label's width plus 20.
    // Later, narrower labels do not shrink the button.
    minWidth = super.getPrefWidth() + 20;
    setSize(getPrefWidth(), getPrefHeight());
  }

  @Override
  public void act(float delta) {
    float previousTime = remainingTime;
    if (previousTime > 0) {
      remainingTime = previousTime - delta;
      // refresh the label only when the whole-second value changes
      if (((int) remainingTime) != ((int) previousTime)) {
        updateTimeLabel();
      }

      // The listener is dropped after it fires. Later act calls skip this block because
      // remainingTime is no longer positive.
      if (remainingTime <= 0) {
        listener.onTimeout();
        listener = null;
      }
    }

    super.act(delta);
  }

  @Override
  public float getPrefWidth() {
    return Math.max(minWidth, super.getPrefWidth());
  }

  public interface TimerListener {
    void onTimeout();
  }
}
