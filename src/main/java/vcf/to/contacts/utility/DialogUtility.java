package vcf.to.contacts.utility;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import vcf.to.contacts.R;

public class DialogUtility {

    /**
     * A plain message with an okay button that closes it.
     */
    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.okay, null)
                .create()
                .show();
    }
}
