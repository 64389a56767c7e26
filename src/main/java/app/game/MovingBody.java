package app.game;

import c0.Point2F;

/**
 * Round body with a position and a velocity; handles bouncing inside bounds
 * and collisions with other bodies.
 */
public abstract class MovingBody implements Renderable {

    float radius;
    Counter counter;
    Point2F position = new Point2F();
    Point2F velocity = new Point2F();
    int type;
    /**
     * Scratch points shared by every instance, so collide must not run concurrently.
     */
    private static final Point2F tmpA = new Point2F(), tmpB = new Point2F();

    protected MovingBody(int type) {
        this.type = type;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    public void reset() {
    }

    /**
     * Equal-mass elastic response: velocities are rotated so x lies along the centre line, the
     * normal components are swapped, and the tangential ones are kept.
     */
    public boolean collide(MovingBody ball) {
        double dx = ball.position.x - position.x, dy = ball.position.y - position.y;
        double sd = Math.sqrt(dx * dx + dy * dy);
        // Touching counts as a collision.
        if (sd <= radius + ball.radius) {
            double angle = Math.atan2(dy, dx);
            tmpA.set(velocity);
            tmpA.rotate((float) -angle);
            double u1x = tmpA.x;
            tmpB.set(ball.velocity);
            tmpB.rotate((float) -angle);
            double u2x = tmpB.x;
            tmpA.x = (float) u2x;
            tmpA.rotate((float) angle);
            tmpB.x = (float) u1x;
            tmpB.rotate((float) angle);
            velocity.set(tmpA);
            ball.velocity.set(tmpB);

            // Overlap depth, to be shared in proportion to each body's normal speed.
            double dist = (radius + ball.radius) - sd;
            double denom;
            if ((u1x < 0 && u2x < 0) || (u1x > 0 && u2x > 0)) {
                denom = Math.abs(u1x - u2x);
            } else {
                denom = Math.abs(u1x) + Math.abs(u2x);
            }
            double ratio = dist / denom;
            double a1 = u1x * ratio;
            double a2 = u2x * ratio;

            tmpA.translate((float) a1, 0);
            tmpB.translate((float) a2, 0);
            tmpA.rotate((float) angle);
            tmpB.rotate((float) angle);
            position.copy(tmpA);
            ball.position.add(tmpA);
            position.add(tmpB);
            ball.position.copy(tmpB);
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

        // Mirrors the overshoot back inside: minX = 0, r = 10 and x = 7 give x = 13. The checks
        // are independent, so a corner flips both axes.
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

    public Point2F getPosition() {
        return position;
    }

    public float getRadius() {
        return radius;
    }

    public Counter getCounter() {
        return counter;
    }

    public Point2F getVelocity() {
        return velocity;
    }

    public void setState(float x, float y, float vx, float vy) {
        position.x = x;
        position.y = y;
        velocity.x = vx;
        velocity.y = vy;
    }

    /**
     * Same distance test as collide, without changing either body.
     */
    public boolean overlaps(MovingBody ball) {
        double dx = ball.position.x - position.x;
        double dy = ball.position.y - position.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance <= radius + ball.radius;
    }

    public void onSpawn() {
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
