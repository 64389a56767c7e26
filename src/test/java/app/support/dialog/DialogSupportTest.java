/*
 * Checks the two dialog fragment wrappers and FeatureCreator under Robolectric. Each fragment is
 * shown through its activity's fragment manager and must hand back the very Dialog it was built
 * with, now showing. The parcel test writes two Feature objects one after another, rewinds, and
 * reads them back in order with a single creator.
 */
package app.support.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Parcel;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.Feature;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogSupportTest {
    @Test
    public void supportFragmentShowsItsDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        SupportDialogFragment fragment = SupportDialogFragment.newInstance(dialog, null);
        fragment.show(activity.getSupportFragmentManager(), "tag");
        // Without running the pending transactions the show stays queued and the dialog would not
        // be showing yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(dialog, fragment.getDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void frameworkFragmentShowsItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        WrappedDialogFragment fragment = WrappedDialogFragment.newInstance(dialog, null);
        fragment.show(activity.getFragmentManager(), "tag");
        activity.getFragmentManager().executePendingTransactions();
        assertSame(dialog, fragment.getDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void creatorReadsFeatureBack() {
        Parcel parcel = Parcel.obtain();
        // The first feature carries its version only in the int argument, with the long set to -1,
        // and the second only in the long; the asserts expect 3 and 9, so both forms survive the
        // round trip.
        new Feature("name", 3, -1L).writeToParcel(parcel, 0);
        new Feature("other", 0, 9L).writeToParcel(parcel, 0);
        // Rewinds so that reading starts at the first feature; each createFromParcel call consumes
        // one.
        parcel.setDataPosition(0);
        FeatureCreator creator = new FeatureCreator();
        Feature first = (Feature) creator.createFromParcel(parcel);
        Feature second = (Feature) creator.createFromParcel(parcel);
        assertEquals("name", first.getName());
        assertEquals(3L, first.getVersion());
        assertEquals("other", second.getName());
        assertEquals(9L, second.getVersion());
        parcel.recycle();
    }
}
