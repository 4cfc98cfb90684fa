package vcf.to.contacts.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds removable storage beside the primary one.
 */
public class SdCardUtility {

    /**
     * The root of each secondary storage volume, taken from the app's own folder on it
     * ("/storage/XXXX-XXXX/Android/data/..." gives "/storage/XXXX-XXXX"). Empty without a card.
     */
    public static ArrayList<String> getSdCardPaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int index = 1; index < dirs.length; index++) {
            if (dirs[index] != null) {
                String path = dirs[index].getAbsolutePath();
                int end = path.indexOf("/Android/");
                paths.add(end > 0 ? path.substring(0, end) : path);
            }
        }
        return paths;
    }
}
