/*
 * Checks that CustomSpinner reports a selection to its listener even when the chosen position is
 * already selected, which a plain Spinner does not do. A VcfListActivity serves only as the host
 * and context for the spinner.
 */
package vcf.to.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vcf.to.contacts.view.CustomSpinner;

@RunWith(RobolectricTestRunner.class)
public class CustomSpinnerTest {

    int calls = 0;

    @Test
    public void selectingTheSelectedItemAgainCallsTheListener() {
        Activity activity = Robolectric.buildActivity(VcfListActivity.class).setup().get();
        CustomSpinner spinner = new CustomSpinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b"}));
        activity.setContentView(spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calls++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The count after the first selection is recorded, not asserted, since layout may also
        // report the initial position.
        spinner.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        int after_first = calls;

        // Picking position 1 again must bring exactly one more call.
        spinner.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(after_first + 1, calls);
        assertEquals(1, spinner.getSelectedItemPosition());
    }
}
