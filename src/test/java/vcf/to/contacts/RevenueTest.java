/*
 * Checks the banner ads on both screens, the dialog on leaving the contacts screen, and the
 * remove-ads flow. The purchase state is driven by a static purchased field on BillingClient that
 * the tests set by reflection.
 */
package vcf.to.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RevenueTest {

    /**
     * Writes the private static field directly; the target is null because the field is static.
     */
    static void setPurchased(boolean purchased) throws Exception {
        Field field = BillingClient.class.getDeclaredField("purchased");
        field.setAccessible(true);
        field.set(null, purchased);
    }

    @After
    public void tearDown() throws Exception {
        // Static state outlives a test, so it is reset to unpaid before the next one.
        setPurchased(false);
    }

    static LinearLayout ads(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.ad_layout);
    }

    static boolean removeAdsShown(VcfListActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.remove_ads).isVisible();
    }

    @Test
    public void bannerOnBothScreensAndInterstitialOnUp() {
        VcfListActivity list = Robolectric.buildActivity(VcfListActivity.class).setup().get();
        // A banner row whose first child reads "Ad" must appear on the list screen and on the
        // contacts screen; the path given to the contacts screen need not exist.
        assertEquals("Ad", ((TextView) ads(list).getChildAt(0)).getText().toString());

        ConvertedVcfActivity contacts = ConvertedVcfActivityTest.show(new Intent().putExtra(ConvertedVcfActivity.VCF_FILE, "/none.vcf"));
        assertEquals("Ad", ((TextView) ads(contacts).getChildAt(0)).getText().toString());

        // Pressing Up shows an alert dialog and finishes the activity.
        shadowOf(contacts).clickMenuItem(android.R.id.home);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void removeAdsTakesThemAwayOnlyWhenPaid() throws Exception {
        VcfListActivity activity = Robolectric.buildActivity(VcfListActivity.class).setup().get();

        // While unpaid, the remove-ads item leaves the one banner child in place and stays in the
        // menu. Once paid, the same item empties the ad layout and hides itself.
        shadowOf(activity).clickMenuItem(R.id.remove_ads);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads(activity).getChildCount());
        assertTrue(removeAdsShown(activity));

        setPurchased(true);
        shadowOf(activity).clickMenuItem(R.id.remove_ads);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ads(activity).getChildCount());
        assertFalse(removeAdsShown(activity));
    }
}
