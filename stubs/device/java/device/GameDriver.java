package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.oblanix.bubbles.Fonts;

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;

/**
 * Starts the game in its host (Robolectric) and plays a script given as -Dscript="...":
 * commands separated by ';' — {@code wait S} (seconds of game time), {@code tap X Y} (screen
 * pixels of the 1280x720 display, y downwards), {@code press TEXT} (taps what shows the text or
 * image file), {@code level ID} (taps a level of the map), {@code drag X1 Y1 X2 Y2}, {@code back}, {@code dump}. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDriver {

    @Test
    public void play() {
        String script = System.getProperty("script", "wait 4; dump");
        // -DstoreDelay=MS: the store's products arrive this late (Android clock), as on a slow network
        ProductsUseCase.delayMillis = Long.getLong("storeDelay", 0);
        // -Dseed=N: the game's dice start from N, so that a script plays the same way each time
        if (Long.getLong("seed") != null) {
            Fonts.rng.setSeed(Long.getLong("seed"));
        }
        Host host = Host.start();
        System.out.println(host.dump());
        for (String command : script.split(";")) {
            String[] words = command.trim().split("\\s+", 2);
            System.out.println("> " + command.trim());
            switch (words[0]) {
            case "wait":
                // wait counts game time, which Host turns into fixed 0.1 s frames (wait 1 gives
                // ten), not wall-clock time as on a device.
                host.run(Float.parseFloat(words[1]));
                break;
            case "tap":
                String[] xy = words[1].split("\\s+");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            case "drag":
                String[] p = words[1].split("\\s+");
                host.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                break;
            case "level":
                host.tapLevel(words[1]);
                break;
            case "press":
                host.tap(words[1]);
                break;
            case "back":
                host.back();
                break;
            case "dump":
                System.out.println(host.dump());
                break;
            case "":
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
            }
        }
    }
}
