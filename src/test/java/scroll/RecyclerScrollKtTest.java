/*
 * Lays out a real RecyclerView in a Robolectric activity and checks RecyclerScrollKt's item count,
 * range, offset and per-direction targets before and after scrollToEnd. Ten 40 px items in a 100
 * px high view give 400 px of content, so the expected range of 300 is 400 minus the visible 100.
 */
package scroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerScrollKtTest {
    @Test
    public void measuresAndScrollsVerticalList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        // Runs the queued layout pass so items are measured before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, RecyclerScrollKt.itemCountOf(view));
        assertEquals(300, RecyclerScrollKt.getScrollRange(view));
        assertEquals(0, RecyclerScrollKt.getScrollTarget(view, ScrollDirection.PREVIOUS));
        assertEquals(0, RecyclerScrollKt.getScrollTarget(view, ScrollDirection.NEXT));

        RecyclerScrollKt.scrollToEnd(view, new DisplayMetrics());
        // Advances the main looper's clock two seconds so scrolling that scrollToEnd leaves queued
        // can finish before the offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(300, RecyclerScrollKt.getScrollOffset(view));
        // At the end the offset equals the whole 300 px range, and NEXT points at the last index,
        // 9.
        assertEquals(9, RecyclerScrollKt.getScrollTarget(view, ScrollDirection.NEXT));
    }
}
