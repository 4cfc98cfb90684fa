/*
 * Builds intents that leave the app: a share chooser with text and a store link, store and
 * developer pages, the privacy policy page, and viewing a file as a vCard. The links come from
 * string resources, combined with the package name or the encoded publisher name.
 */
package vcf.to.contacts.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import vcf.to.contacts.R;

/**
 * The menu's links to the outside: sharing, the store and the privacy policy, and viewing a file.
 */
public class MenuOptionsUtility {

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The store link prefix is followed by this app's package name, so the link points to the
        // app's own store page.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " "
                + activity.getString(R.string.store_app_link) + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void rateUs(Activity activity) {
        openLink(activity, activity.getString(R.string.store_app_link) + activity.getPackageName());
    }

    public static void moreApps(Activity activity) {
        // The publisher name is URI-encoded so that spaces and other special characters survive
        // inside the link.
        openLink(activity, activity.getString(R.string.store_developer_link) + Uri.encode(activity.getString(R.string.publisher_name)));
    }

    public static void showPrivacyPolicy(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_policy_link));
    }

    private static void openLink(Activity activity, String link) {
        // If no installed app handles the link, startActivity throws ActivityNotFoundException to
        // the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Opens the file in an app that views vCards.
     */
    public static void viewFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "text/x-vcard");
        // FLAG_ACTIVITY_NEW_TASK lets a plain Context, not only an Activity, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
