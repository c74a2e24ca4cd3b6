package app.filepicker;

/**
 * Receives the answer to the record-audio permission prompt.
 */
public interface PermissionResultHandler {
    /**
     * Called with the answer: true opens the record dialog, false leaves it closed.
     */
    void showRecordDialog(boolean autoStart);
}
