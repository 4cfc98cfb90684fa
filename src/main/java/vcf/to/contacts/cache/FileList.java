package vcf.to.contacts.cache;

import java.util.ArrayList;

/**
 * Paths of the vcf files that the last finished scan found.
 */
public class FileList {

    private static FileList instance = null;

    public ArrayList<String> file_list = new ArrayList<>();

    public static FileList instance() {
        if (instance == null) {
            instance = new FileList();
        }
        return instance;
    }
}
