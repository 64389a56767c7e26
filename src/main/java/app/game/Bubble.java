/*
 * A square block that bounces balls and plays a one-shot pop animation chosen by its type.
 * setPosition fixes the four edges from the size that the constructor read off the first frame, so
 * it must run before collideWith, contains, draw or getCenter give meaningful results. collideWith
 * reflects a ball off one face, or hands a corner hit to handleEndPointCollision, which moves and
 * rotates the ball in place. contains is a separate overlap test that leaves the ball unchanged.
 * pop records the colour in Prefs and starts the timer that update advances and isFinished
 * compares with the animation's length.
 */
package app.game;

import app.screens.MinigameScreen;
import com.badlogic.gdx.math.Vector2;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Square block whose edges and corners bounce balls; its pop animation runs once, started by pop()
 * or reset().
 */
public class Bubble implements Renderable {

    /**
     * Picks the frames in loadFrames, and in pop it is also used as an index into COLOR_NAMES.
     */
    int type;
    /**
     * The edges stay at 0 until setPosition runs; halfSize puts the drawn sprite and getCenter at
     * the middle of the square.
     */
    float left, bottom, right, top, size, halfSize;
    final float scale;
    /**
     * Seconds into the pop animation, and also the key-frame time that draw uses, so an idle block
     * shows the frame at time 0.
     */
    private float timer;
    /**
     * Assigned once by loadFrames from the constructor and never replaced.
     */
    private Animation<TextureRegion> animation;

    /**
     * loadFrames() must run first because size is read from the width of the first key frame. For
     * example, a 64-pixel frame at scale 0.5 gives size 32 and halfSize 16.
     */
    public Bubble(int type, float scale) {
        this.type = type;
        this.scale = scale;
        loadFrames();
        size = scale * animation.getKeyFrame(0).getRegionWidth();
        halfSize = 0.5f * size;
    }

    // Finds where the ball touches the corner point (x, y) and reflects it around that point.
    private void handleEndPointCollision(MovingBody ball, float x, float y) {
        // Finds where a line through the corner, parallel to the velocity, crosses the ball's
        // circle. The ball is then moved back along that offset and reflected around the corner.
        final double px = ball.position.x, py = ball.position.y, pr = ball.radius;
        // Receives the crossing point as {x', y'}.
        double[] xy = new double[2];
        double m, A, B, C;
        // Solves along the larger velocity component, so |m| <= 1. collideWith only calls this
        // when a component is nonzero, so the divisor is never zero.
        if (Math.abs(ball.velocity.y) >= Math.abs(ball.velocity.x)) {
            // Slope of the velocity line measured as x change per unit of y.
            m = ball.velocity.x / ball.velocity.y;
            // Chosen so that x' - px = m*y' - b along the line through the corner.
            double b = m * y - x + px;
            // Substituting x' = m(y' - y) + x into (x' - px)^2 + (y' - py)^2 = r^2 gives A y'^2 +
            // B y' + C = 0.
            A = m * m + 1;
            B = -2.0 * (m * b + py);
            C = b * b + py * py - pr * pr;
            double det = B * B - 4.0 * A * C;
            if (det > 0) {
                double sqDet = Math.sqrt(det);
                // The '+' root is tried first and kept only if it passes the side test below.
                xy[1] = (-B + sqDet) / 2.0 / A;
                xy[0] = m * (xy[1] - y) + x;
                // Keeps the root that lies on the velocity's side of the corner in both axes;
                // otherwise the other root is used.
                if (((ball.velocity.x >= 0 && xy[0] - x >= 0)
                        || (ball.velocity.x <= 0 && xy[0] - x <= 0))
                        && ((ball.velocity.y >= 0 && xy[1] - y >= 0)
                        || (ball.velocity.y <= 0 && xy[1] - y <= 0))) {
                } else {
                    // The other root of the same quadratic, with x' recomputed from the line.
                    xy[1] = (-B - sqDet) / 2.0 / A;
                    xy[0] = m * (xy[1] - y) + x;
                }
            } else if (det == 0) {
                // A zero discriminant means the line is tangent, so there is a single crossing
                // point.
                xy[1] = -B / 2.0 / A;
                xy[0] = m * (xy[1] - y) + x;
            } else {
                // The line misses the circle, so the ball is left unchanged.
                return;
            }
        } else {
            // Mirror of the branch above with the axes swapped: y' = m(x' - x) + y, solved for x'.
            m = ball.velocity.y / ball.velocity.x;
            // Chosen so that y' - py = m*x' - b.
            double b = m * x - y + py;
            A = m * m + 1;
            B = -2.0 * (m * b + px);
            C = b * b + px * px - pr * pr;
            double det = B * B - 4.0 * A * C;
            if (det > 0) {
                double sqDet = Math.sqrt(det);
                xy[0] = (-B + sqDet) / 2.0 / A;
                xy[1] = m * (xy[0] - x) + y;
                // Same side test as in the y branch, applied to the root solved for x'.
                if (((ball.velocity.x >= 0 && xy[0] - x >= 0)
                        || (ball.velocity.x <= 0 && xy[0] - x <= 0))
                        && ((ball.velocity.y >= 0 && xy[1] - y >= 0)
                        || (ball.velocity.y <= 0 && xy[1] - y <= 0))) {
                } else {
                    xy[0] = (-B - sqDet) / 2.0 / A;
                    xy[1] = m * (xy[0] - x) + y;
                }
            } else if (det == 0) {
                xy[0] = -B / 2.0 / A;
                xy[1] = m * (xy[0] - x) + y;
            } else {
                // The line misses the circle, so the ball is left as it was.
                return;
            }
        }
        // (dx, dy) runs from the corner to the crossing point. Shifting the centre back by it
        // gives (cx, cy), where the ball just touches the corner. d is the distance travelled past
        // that contact.
        double dx = xy[0] - x;
        double dy = xy[1] - y;
        // For example, a crossing point 3 right of and 4 above the corner gives d = 5.
        double d = Math.sqrt(dx * dx + dy * dy);
        double cx = ball.position.x - dx;
        double cy = ball.position.y - dy;
        // Direction from the contact centre to the corner. Adding 2*PI before % maps negative
        // atan2 results into [0, 2*PI).
        double thetaIncident = (Math.atan2(y - cy, x - cx) + 2 * Math.PI) % (2 * Math.PI);
        // Heading of the incoming velocity, normalised to [0, 2*PI) like thetaIncident so the two
        // can be compared.
        double alpha = (ball.velocity.angleRad() + 2 * Math.PI) % (2 * Math.PI);
        double deltaAlpha;
        // The reflected heading is 2*theta +/- PI - alpha; both signs give the same direction
        // modulo 2*PI. For example, theta = 0 and alpha = 0 give deltaAlpha = PI, which reverses
        // the ball.
        if (alpha < thetaIncident) {
            deltaAlpha = (2 * thetaIncident - Math.PI) - 2 * alpha;
        } else {
            deltaAlpha = (2 * thetaIncident + Math.PI) - 2 * alpha;
        }
        // alpha now holds the outgoing heading; it may lie outside [0, 2*PI), which cos and sin
        // accept.
        alpha += deltaAlpha;
        // Re-advances the ball by the overshoot d along the reflected heading. Rotating the
        // velocity by the same angle keeps its speed.
        ball.position.x = (float) (cx + d * Math.cos(alpha));
        ball.position.y = (float) (cy + d * Math.sin(alpha));
        // Vector2.rotateRad keeps the length, so only the direction changes and it ends up along
        // alpha modulo 2*PI.
        ball.velocity.rotateRad((float) deltaAlpha);
    }

    @Override
    public boolean isFinished() {
        // Idle blocks, with timer 0, count as finished only if the animation lasts no time at all.
        return timer >= animation.getAnimationDuration();
    }

    @Override
    public void update(float dt) {
        // A timer of 0 means idle. reset() and pop() start it at one frame duration, so a started
        // animation can be told apart from an idle one.
        if (timer > 0) {
            timer += dt;
        }
    }

    /**
     * Draws the current key frame centred on the square and scaled by scale; the cast needs every
     * frame to be an Assets.OffsetRegion.
     */
    @Override
    public void draw(SpriteBatch spriteBatch) {
        ((Assets.OffsetRegion) animation.getKeyFrame(timer)).drawScaled(spriteBatch, left + halfSize, bottom + halfSize, 0, scale);
    }

    public void reset() {
        // Starting at one frame duration instead of 0 is what lets update advance the timer.
        timer = animation.getFrameDuration();
    }

    /**
     * Tests only the faces the ball moves toward and returns after the first response, so at most
     * one bounce happens per call. A side hit mirrors the overlap: with left = 100, r = 10 and px
     * = 95, px becomes 85.
     */
    public boolean collideWith(MovingBody ball) {
        // Read once up front, so every test below uses the position from before any response.
        final float px = ball.position.x, py = ball.position.y, r = ball.radius;
        // Only the face the ball moves toward is tested; a zero x velocity skips both vertical
        // faces.
        if (ball.velocity.x > 0) {
            // The centre is left of the face but within one radius of it.
            if (px < left && px + r >= left) {
                if (py >= bottom && py <= top) {
                    ball.position.x += 2.0f * (left - r - px);
                    // Only the x component flips, so the speed is kept.
                    ball.velocity.x *= -1;
                    return true;
                }
                // The centre is beyond the face's span, so the nearest corner must lie within the
                // radius.
                if ((px - left) * (px - left) + (py - bottom) * (py - bottom) <= r * r) {
                    handleEndPointCollision(ball, left, bottom);
                    return true;
                }
                // The top-left corner is tried only if the bottom-left one did not match, so
                // bottom wins when both are in range.
                if ((px - left) * (px - left) + (py - top) * (py - top) <= r * r) {
                    handleEndPointCollision(ball, left, top);
                    return true;
                }
            }
        } else if (ball.velocity.x < 0) {
            // Right face, mirrored: the centre is right of it but within one radius.
            if (px > right && px - r <= right) {
                if (py >= bottom && py <= top) {
                    // For example, right = 200, r = 10 and px = 205 moves px to 215.
                    ball.position.x += 2.0f * (right + r - px);
                    ball.velocity.x *= -1;
                    return true;
                }
                if ((px - right) * (px - right) + (py - bottom) * (py - bottom) <= r * r) {
                    handleEndPointCollision(ball, right, bottom);
                    return true;
                }
                if ((px - right) * (px - right) + (py - top) * (py - top) <= r * r) {
                    handleEndPointCollision(ball, right, top);
                    return true;
                }
            }
        }
        // Horizontal faces are reached only when no vertical face or its corners responded.
        if (ball.velocity.y > 0) {
            // Bottom face, for a ball below it that is moving up.
            if (py < bottom && py + r >= bottom) {
                if (px >= left && px <= right) {
                    // For example, bottom = 100, r = 10 and py = 95 moves py to 85.
                    ball.position.y += 2.0f * (bottom - r - py);
                    ball.velocity.y *= -1;
                    return true;
                }
                if ((px - left) * (px - left) + (py - bottom) * (py - bottom) <= r * r) {
                    handleEndPointCollision(ball, left, bottom);
                    return true;
                }
                if ((px - right) * (px - right) + (py - bottom) * (py - bottom) <= r * r) {
                    handleEndPointCollision(ball, right, bottom);
                    return true;
                }
            }
        } else if (ball.velocity.y < 0) {
            // Top face, for a ball above it that is moving down.
            if (py > top && py - r <= top) {
                if (px >= left && px <= right) {
                    // For example, top = 50, r = 10 and py = 55 moves py to 65.
                    ball.position.y += 2.0f * (top - py + r);
                    ball.velocity.y *= -1;
                    return true;
                }
                if ((px - left) * (px - left) + (py - top) * (py - top) <= r * r) {
                    handleEndPointCollision(ball, left, top);
                    return true;
                }
                if ((px - right) * (px - right) + (py - top) * (py - top) <= r * r) {
                    handleEndPointCollision(ball, right, top);
                    return true;
                }
            }
        }
        // No face in the direction of motion was touched, so the ball is untouched.
        return false;
    }

    /**
     * Type 0 and any value not listed fall back to blue.
     */
    protected void loadFrames() {
        // default is written first, but Java still matches cases 1 to 5 before it, so its position
        // changes nothing.
        switch (type) {
            default: {
                animation = Assets.blueCubeAnimation();
                break;
            }
            case 1: {
                animation = Assets.cyanCubeAnimation();
                break;
            }
            case 2: {
                animation = Assets.greenCubeAnimation();
                break;
            }
            case 3: {
                animation = Assets.magentaCubeAnimation();
                break;
            }
            case 4: {
                animation = Assets.orangeCubeAnimation();
                break;
            }
            case 5: {
                animation = Assets.redCubeAnimation();
                break;
            }
        }
    }

    public Vector2 getCenter() {
        // A new vector each call, so callers may change it freely.
        return new Vector2(left + halfSize, bottom + halfSize);
    }

    public int getType() {
        return type;
    }

    public float getSize() {
        return size;
    }

    /**
     * (x, y) is the lower-left corner. right and top depend on size, which is fixed in the
     * constructor.
     */
    public void setPosition(float x, float y) {
        // Sets all four edges at once; collideWith and contains read them together.
        left = x;
        bottom = y;
        right = x + size;
        top = y + size;
    }

    /**
     * Box test grown by r, then the four corner regions are trimmed to circles of radius r;
     * touching counts as contained.
     */
    public boolean contains(MovingBody ball) {
        final float r = ball.radius;
        final float lt = left, rt = right, bt = bottom, tp = top;
        final float x = ball.position.x, y = ball.position.y;
        // Quick reject: the centre is outside the square grown by r on every side.
        if (!(x >= lt - r && x <= rt + r && y >= bt - r && y <= tp + r)) {
            return false;
        } else {
            final float r2 = r * r;
            // The corner circles are checked only where the centre lies outside both the x and y
            // spans. For example, with left = bottom = 0 and r = 10, a centre at (-8, -8) gives
            // 128 > 100 and is rejected.
            if (x < lt) {
                float dx = x - lt;
                if (y < bt) {
                    float dy = y - bt;
                    if (dx * dx + dy * dy > r2) {
                        return false;
                    }
                }
                if (y > tp) {
                    float dy = y - tp;
                    if (dx * dx + dy * dy > r2) {
                        return false;
                    }
                }
            }
            if (x > rt) {
                float dx = x - rt;
                if (y < bt) {
                    float dy = y - bt;
                    if (dx * dx + dy * dy > r2) {
                        return false;
                    }
                }
                if (y > tp) {
                    float dy = y - tp;
                    if (dx * dx + dy * dy > r2) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * type indexes COLOR_NAMES here, so it must be in that array's range, unlike in loadFrames.
     */
    public void pop() {
        // The count is saved straight away, so it is kept even if the game stops before the
        // animation ends.
        Prefs.addCubesNum(MinigameScreen.COLOR_NAMES[type]);
        Prefs.flushPrefs();
        // Starts the same one-shot run as reset.
        timer = animation.getFrameDuration();
    }
}
