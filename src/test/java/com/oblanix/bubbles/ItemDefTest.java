/*
 * Tests ItemDef.loadConfig without a device by putting a proxy in Gdx.files whose every method
 * returns a class-path FileHandle for its first argument, so itemdef_test.txt and any file it
 * names come from the test resources. The registry is cleared before and after the test, and the
 * saved Gdx.files is restored in finally, so other tests see neither the test items nor the proxy.
 */
package com.oblanix.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/** Config parsing by loadConfig, on test configs read from the class path (no device needed). */
public class ItemDefTest {

    @Test
    public void loadConfigParsesTagsAndLoadsNamedFiles() {
        Files files = Gdx.files;
        // Whichever Files method is called, the answer is a class-path handle named by its first
        // argument.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
                (proxy, method, args) -> new FileHandle((String) args[0], Files.FileType.Classpath) {});
        ItemDef.clearRegistry();
        try {
            ItemDef.loadConfig("itemdef_test.txt");
            // a repeated key: the last value wins, except num and frame, which accumulate
            assertEquals("9", ((ItemDef.AnimalDef) ItemDef.findById(ItemDef.ANIMAL, "t_cat")).hp);
            // All three num entries, including the repeated last one, are kept in order.
            assertEquals("[5:1, 20:2, 20:2]", ((ItemDef.AchievementDef) ItemDef.findById(ItemDef.ACHIEVEMENT, "t_ach")).nums.toString());
            ItemDef.VideoDef video = (ItemDef.VideoDef) ItemDef.findById(ItemDef.VIDEO, "t_vid");
            assertEquals("info", video.vtype);
            assertEquals("[a.png, b.png]", video.frames.toString());
            // type=file loads the named file at once, before the tags after it
            assertEquals("gem.png", ((ItemDef.ResourceDef) ItemDef.itemsOfType(ItemDef.RESOURCE).get(0)).image);
            assertEquals("t_after", ItemDef.itemsOfType(ItemDef.RESOURCE).get(1).id);
            // an unknown type is kept untyped and never found
            assertNull(ItemDef.findById(-1L, "t_ghost"));
        } finally {
            ItemDef.clearRegistry();
            Gdx.files = files;
        }
    }
}
