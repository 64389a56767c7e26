/*
 * Gives round bodies a shared physics step: an elastic exchange of velocity along the line of
 * centers, pushing overlapping bodies apart, and reflecting off the edges of a rectangle.
 * Subclasses provide the name, updating and drawing, and may carry a type and a Counter.
 */
package app.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Round body with a position and a velocity; handles bouncing inside bounds
 * and collisions with other bodies.
 */
public abstract class MovingBody implements Renderable {

    float radius;
    Counter counter;
    Vector2 position = new Vector2();
    Vector2 velocity = new Vector2();
    int type;
    /**
     * Scratch vectors are shared by all instances so that collide allocates nothing. Each use in
     * collide overwrites them completely.
     */
    private static final Vector2 tmpA = new Vector2(), tmpB = new Vector2();

    protected MovingBody(int type) {
        this.type = type;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    public void reset() {
    }

    public boolean collide(MovingBody ball) {
        // Bodies touch when the distance between centers is no more than the sum of the radii, the
        // same test that overlaps uses.
        double dx = ball.position.x - position.x, dy = ball.position.y - position.y;
        double sd = Math.sqrt(dx * dx + dy * dy);
        if (sd <= radius + ball.radius) {
            double angle = Math.atan2(dy, dx);
            tmpA.set(velocity);
            // Rotating by minus the contact angle lays the line of centers on the x axis. The x
            // component is then the normal velocity and y the tangential one.
            tmpA.rotateRad((float) -angle);
            double u1x = tmpA.x;
            tmpB.set(ball.velocity);
            tmpB.rotateRad((float) -angle);
            double u2x = tmpB.x;
            // Only the normal components are swapped, as in an equal-mass elastic collision, and
            // the tangential parts are kept. Both vectors are rotated back before either velocity
            // is overwritten.
            tmpA.x = (float) u2x;
            tmpA.rotateRad((float) angle);
            tmpB.x = (float) u1x;
            tmpB.rotateRad((float) angle);
            velocity.set(tmpA);
            ball.velocity.set(tmpB);

            // dist is the overlap depth and denom the closing speed along the normal. For example,
            // with u1x 3, u2x -1 and overlap 2, denom is 4 and ratio 0.5, giving a1 1.5 and a2
            // -0.5.
            double dist = (radius + ball.radius) - sd;
            double denom;
            if ((u1x < 0 && u2x < 0) || (u1x > 0 && u2x > 0)) {
                denom = Math.abs(u1x - u2x);
            } else {
                denom = Math.abs(u1x) + Math.abs(u2x);
            }
            // A zero closing speed yields ratio 0, so the bodies are not moved.
            double ratio = denom == 0 ? 0 : dist / denom;
            double a1 = u1x * ratio;
            double a2 = u2x * ratio;

            tmpA.set((float) a1, 0);
            tmpB.set((float) a2, 0);
            tmpA.rotateRad((float) angle);
            tmpB.rotateRad((float) angle);
            // Taken together these four steps shift this body by (a2 minus a1) along the normal
            // and the other body by (a1 minus a2). In the example above that is -2 and +2.
            position.sub(tmpA);
            ball.position.add(tmpA);
            position.add(tmpB);
            ball.position.sub(tmpB);
            return true;
        }
        return false;
    }

    /**
     * Forces body to move inside specified bounds.
     *
     * @param minX left bound
     * @param minY bottom bound
     * @param maxX right bound
     * @param maxY top bound
     * @return true when bounced
     */
    public boolean bounceInside(float minX, float minY, float maxX, float maxY) {
        boolean collision = false;

        // Each edge is checked on its own, and an overshoot is mirrored back inside. With minX 0,
        // radius 10 and x 7, the overshoot is 3, so x becomes 13 and velocity.x flips.
        if (position.x - radius <= minX) {
            velocity.x *= -1;
            position.x = minX + radius + (minX - (position.x - radius));
            collision = true;
        }
        if (position.x + radius >= maxX) {
            velocity.x *= -1;
            position.x = maxX - radius + (maxX - (position.x + radius));
            collision = true;
        }
        if (position.y - radius <= minY) {
            velocity.y *= -1;
            position.y = minY + radius + (minY - (position.y - radius));
            collision = true;
        }
        if (position.y + radius >= maxY) {
            velocity.y *= -1;
            position.y = maxY - radius + (maxY - (position.y + radius));
            collision = true;
        }

        return collision;
    }

    public int getType() {
        return type;
    }

    public abstract String getName();

    public Vector2 getPosition() {
        return position;
    }

    public float getRadius() {
        return radius;
    }

    public Counter getCounter() {
        return counter;
    }

    public Vector2 getVelocity() {
        return velocity;
    }

    /**
     * Sets position and velocity at once without touching radius, type or counter.
     */
    public void setState(float x, float y, float vx, float vy) {
        position.x = x;
        position.y = y;
        velocity.x = vx;
        velocity.y = vy;
    }

    public boolean overlaps(MovingBody ball) {
        double dx = ball.position.x - position.x;
        double dy = ball.position.y - position.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance <= radius + ball.radius;
    }

    public void pop() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCounter(Counter counter) {
        this.counter = counter;
    }

    public void stopMoving() {
        velocity.x = velocity.y = 0;
    }
}
