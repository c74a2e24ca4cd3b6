package app.state;

import model.FileEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one shared set of file lists: names, entries, paths, selected paths and a map from folder
 * name to its paths, plus a position. The instance is created on first access.
 */
public final class FileListState {
    public static FileListState instance;

    public int position = 0;
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<FileEntry> entries = new ArrayList<>();
    public HashMap<String, ArrayList<String>> index = new HashMap<>();
    public ArrayList<String> paths = new ArrayList<>();
    public ArrayList<String> selectedPaths = new ArrayList<>();

    public static FileListState getInstance() {
        if (instance == null) {
            instance = new FileListState();
        }
        return instance;
    }
}
