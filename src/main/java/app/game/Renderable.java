package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * An entity that is updated and drawn.
 */
public interface Renderable {

    /**
     * @return True, once the object has finished.
     */
    boolean isFinished();

    /**
     * Update the state of the object.
     * @param delta time step.
     */
    void update(float delta);

    /**
     * Draw the object into a batch of sprites.
     *
     * @param spriteBatch a batch to draw with.
     */
    void draw(SpriteBatch spriteBatch);
}
