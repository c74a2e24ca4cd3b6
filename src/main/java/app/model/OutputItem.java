package app.model;

/**
 * One row of the media table: the row id and the path (file path or content Uri) of a converted
 * file.
 */
public final class OutputItem {
    /**
     * Row id in the media table.
     */
    public int id;
    /**
     * Either a file path or a content Uri string, so readers must handle both.
     */
    public String path;
}
