package app.filepicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import app.io.ApiLevelCheck;
import app.model.OutputItem;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class FileUtils {

    public static final String musicDirectory;

    static {
        // Only the music path is kept. The documents and movies lookups are evaluated and then
        // discarded.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    }
        
    public static boolean copyFileToUri(AmrActivity activity, File originalFile, Uri destinationUri) {
    
        ContentResolver resolver = activity.getContentResolver();
        // Opened for writing with mode "w". Any failure, including a null descriptor, is caught
        // and reported as false; the streams and the descriptor are closed either way.
        try (ParcelFileDescriptor destination = resolver.openFileDescriptor(destinationUri, "w");
             FileOutputStream fileOut = new FileOutputStream(destination.getFileDescriptor());
             InputStream fileIn = new BufferedInputStream(new FileInputStream(originalFile))) {
            
            int available = 0;
            
            byte[] buffer = new byte[1024];
            
            // read returns -1 at end of stream, which ends the loop.
            while ((available = fileIn.read(buffer)) > 0) {
            
                fileOut.write(buffer, 0, available);
                // Flushing after every 1 KB chunk keeps partial output in the destination if a
                // later write throws.
                fileOut.flush();
            
            }
        
        } catch (Exception e) {
        
            e.printStackTrace();
            return false;
        
        }
        
        return true;
    
    }
    
    /**
     * Formats an integer duration (in seconds) into a "HH:mm:ss" string.
     *
     * @param duration the duration in seconds
     * @return the formatted string
     */
    public static String formatDuration(int duration) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so the result is
        // "01:02:05". Hours are not capped at 24.
        int hour   = (duration / 3600);
        int minute = ((duration % 3600) / 60);
        int second = (duration % 60);

        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }
    
    
    /**
     * Returns a unique display name (filename with extension) for a document,
     * using SAF DocumentFile APIs consistently.
     *
     * @param parentDir  the target folder (from SAF)
     * @param name       base name without extension
     * @param extension  file extension (e.g. ".mp3")
     * @return a unique filename (with extension) not already in parentDir
     */
    public static String uniqueDocumentName(DocumentFile parentDir, String name, String extension) {
        String newName = name + extension;
        // The children are listed once, so a name created in the folder after this call is not
        // seen by the loop.
        DocumentFile[] children = parentDir.listFiles();

        int count = 1;
        boolean nameExists = true;

        while (nameExists) {
            // Check if any existing file matches the newName
            DocumentFile match = null;
            for (DocumentFile child : children) {
                if (newName.equals(child.getName())) {
                    match = child;
                    break;
                }
            }

            if (match == null) {
                nameExists = false;
            } else {
                // Suffixes start at (1) and go up until a name is free. For example, "a.mp3" and
                // "a(1).mp3" are taken, so the result is "a(2).mp3".
                newName = name + "(" + count + ")" + extension;
                count++;
            }
        }

        return newName;
    }

    /**
     * Generates a unique file name to avoid overwriting existing files.
     *
     * @param directory the target directory
     * @param name      base file name (without extension)
     * @param extension file extension (e.g., ".mp3")
     * @return          unique file name (with extension)
     */
    public static String uniqueFileName(String directory, String name, String extension) {
        String newName = name + extension;
        // Checks the real filesystem path but returns only the name. For example, with "x.mp3"
        // taken, the result is "x(1).mp3".
        String path = directory + "/" + name + extension;

        int count = 1;
        boolean hasConflict = true;

        while (hasConflict) {
            File file = new File(path);
            if (file.exists()) {
                path = directory + "/" + name + "(" + count + ")" + extension;
                newName = name + "(" + count + ")" + extension;
                count++;
            } else {
                hasConflict = false;
            }
        }

        return newName;
    }

    /**
     * Retrieves the last modified date of a file from its URI.
     *
     * @param activity the FragmentActivity instance
     * @param uri      the file URI
     * @return         formatted date string
     */
    public static String getUriModifiedDate(FragmentActivity activity, Uri uri) {

        long dateModified = -1;
        Cursor cursor = null;

        // A null uri, a null cursor and any query error all produce an empty string.
        if (uri == null) {
            return "";
        }

        try {

            String[] projection = {MediaStore.MediaColumns.DATE_MODIFIED};
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);

            if (cursor == null) {
                return "";
            }

            // The result of moveToFirst is ignored. An empty cursor makes getLong throw, and the
            // catch then returns "".
            cursor.moveToFirst();

            dateModified = cursor.getLong(0);
            // The date_modified column holds seconds. Multiplying by 1000 converts it to the
            // milliseconds that Calendar expects.
            dateModified = (dateModified * 1000); // convert to milliseconds

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            FileInfoReader.closeQuietly(cursor);
        }

        return formatModifiedDate(activity, dateModified);

    }
    
    /**
     * Retrieves the last modified date of a file given its path.
     *
     * @param activity the AppCompatActivity instance
     * @param filePath the file path
     * @return          formatted date string
     */
    public static String getFileModifiedDate(AppCompatActivity activity, String filePath) {

        long dateModified;

        File file = new File(filePath);
        if (file.exists()) {
            dateModified = file.lastModified();
        } else {
            return "";
        }

        return formatModifiedDate(activity, dateModified);

    }
    
    /**
     * Gets the file size of a DocumentFile as a formatted string.
     *
     * @param documentFile the DocumentFile
     * @return              formatted size string (KB / MB)
     */
    public static String getDocumentSizeString(DocumentFile documentFile) {

        String size = "";

        if (!(documentFile.exists())) {
            return size;
        }

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        // The size is truncated to whole KB before formatting. For example, 1,572,864 bytes is
        // 1536 KB, which is 1536 / 1024 = 1.5, shown as "1.5MB". Files under 1 KB show "0KB".
        long sizeKb = documentFile.length() / 1024;
        double value;

        if (sizeKb >= 1024) {

            value = sizeKb;
            value /= 1024;
            size = decimalFormat.format(value) + "MB";

        } else {

            value = sizeKb;
            size = decimalFormat.format(value) + "KB";

        }

        return size;

    }
    
    /**
     * Gets the file size from a file path as a formatted string.
     *
     * @param filePath file path
     * @return          formatted size string (KB / MB)
     */
    public static String getFileSizeString(String filePath) {

        String size = "";

        File file = new File(filePath);
        if (!(file.exists())) {
            return size;
        }

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        // Uses the same KB truncation and 1024 KB threshold as getDocumentSizeString.
        long sizeKb = new File(filePath).length() / 1024;
        double value;

        if (sizeKb >= 1024) {

            value = sizeKb;
            value /= 1024;
            size = decimalFormat.format(value) + "MB";

        } else {

            value = sizeKb;
            size = decimalFormat.format(value) + "KB";

        }

        return size;

    }
    
    /**
     * Formats a timestamp into a human-readable date string.
     *
     * @param activity     the FragmentActivity instance
     * @param modifiedTime timestamp in milliseconds
     * @return             formatted date string
     */
    public static String formatModifiedDate(FragmentActivity activity, long modifiedTime) {

        String modifiedDate = "";

        Calendar modifiedDateCalendar = Calendar.getInstance();
        modifiedDateCalendar.setTimeInMillis(modifiedTime);

        Calendar currentDate = Calendar.getInstance();

        int todayDate = currentDate.get(Calendar.DAY_OF_MONTH);
        int todayMonth = currentDate.get(Calendar.MONTH);
        int todayYear = currentDate.get(Calendar.YEAR);

        int dateModified = modifiedDateCalendar.get(Calendar.DAY_OF_MONTH);
        int monthModified = modifiedDateCalendar.get(Calendar.MONTH);
        int yearModified = modifiedDateCalendar.get(Calendar.YEAR);

        // "Today" and "yesterday" compare calendar fields, not elapsed time. The yesterday check
        // needs the same month, so the 1st of a month never shows the last day of the previous
        // month as yesterday.
        if (todayDate == dateModified && todayMonth == monthModified && todayYear == yearModified) {

            modifiedDate = activity.getString(R.string.today);

        } else if ((todayDate - dateModified) == 1 && todayMonth == monthModified && todayYear == yearModified) {

            modifiedDate = activity.getString(R.string.yesterday);

        } else if (todayYear == yearModified) {

            modifiedDate = String.valueOf(DateFormat.format("EEE, MMM d", modifiedDateCalendar));

        } else {

            modifiedDate = String.valueOf(DateFormat.format("MMM dd yyyy", modifiedDateCalendar));

        }

        return modifiedDate;

    }
    
    /**
     * Pads a number with a leading zero if it is single-digit.
     *
     * @param val the integer value
     * @return     formatted string
     */
    public static String padTwoDigits(int val) {
        // Negative values and values of 10 or more are left as they are. For example, 7 becomes
        // "07" and 100 stays "100".
        if ((val < 0) || (val > 9)) {
            return String.valueOf(val);
        } else {
            return "0" + val;
        }
    }
    

    /**
     * Filters out non-existing files from a list of recorded items.
     *
     * @param activity the AmrActivity instance
     * @param files    list of OutputItem
     * @return         filtered ArrayList of existing OutputItem
     */
    public static ArrayList filterExistingFiles(AmrActivity activity, ArrayList files) {

        ArrayList filtered = new ArrayList();

        // Walks the list from the end, so the result is in reverse order to the input.
        for (int index = (files.size() - 1), count = 0; count < files.size(); count++, index--) {

            OutputItem item = (OutputItem) files.get(index);
            String filePath = item.path;
            boolean isValid = false;

            // Legacy API items store plain file paths, and newer ones store SAF URI strings, so
            // each uses a different existence check.
            if (ApiLevelCheck.isLegacyApi()) {

                isValid = new File(filePath).exists();

            } else {

                DocumentFile documentFile = DocumentFile.fromSingleUri(activity, Uri.parse(filePath));
                if (documentFile != null && documentFile.exists()) {
                    isValid = true;
                }

            }

            if (isValid) {
                filtered.add(item);
            }

        }

        return filtered;

    }

    public FileUtils() {}
}
