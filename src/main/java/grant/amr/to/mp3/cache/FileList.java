/*
 * Keeps one process-wide list of path strings, reached through instance(), which builds the holder
 * on first use.
 */
package grant.amr.to.mp3.cache;

import java.util.ArrayList;

public class FileList {
    public ArrayList<String> file_list = new ArrayList<>();

    static FileList obj;

    private FileList() {
    }

    public static FileList instance() {
        if (obj == null) {
            obj = new FileList();
        }

        return obj;
    }
}
