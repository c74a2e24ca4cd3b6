package model;

/**
 * One audio file found by the media store scan. uri is the content Uri as text, relativePath the
 * folder the store reports (e.g. "Music/Records/"), modified the last change in milliseconds.
 */
public final class FileEntry {
    /**
     * Fields are public and unchecked; nulls and zeros are kept as given.
     */
    public String uri;
    public String name;
    public String relativePath;
    public long size;
    public long modified;
}
