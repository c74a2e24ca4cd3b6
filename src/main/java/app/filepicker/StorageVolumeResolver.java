/*
 * Turns a one-based volume number into the starting document URI that the framework's
 * open-document-tree intent carries for that storage volume. The constructor reads the device's
 * volume list once. resolveInitialUri then picks a volume from that list, asks it for its tree
 * intent, and reads EXTRA_INITIAL_URI from the intent. It keeps the URI only when its authority is
 * the external storage documents provider. The three branches repeat the same steps for list
 * positions 0, 1 and 2.
 */
package app.filepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Resolves initial URIs for SAF picker depending on storage volume.
 */
public final class StorageVolumeResolver {

    /**
     * Stays null below API N; resolveInitialUri checks the API level before it reads the list.
     */
    public List<StorageVolume> volumes;

    public StorageVolumeResolver(AppCompatActivity activity) {
        // The system service is fetched on every API level, but its volume list is read only from
        // N upward, where getStorageVolumes exists.
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            volumes = storageManager.getStorageVolumes();
        }
    }

    /**
     * Resolves the initial URI for SAF based on storage volume index.
     * 1: first volume, 2: second volume, 3: third volume
     * @return Initial URI or null if not found.
     */
    public Uri resolveInitialUri(int index) {
        // Any other index, or an API level below Q, returns null.
        Uri uri = null;
        
        // The index is one-based, so 1 reads volumes.get(0); index 1 on a device with an empty
        // volume list fails the size check and returns null.
        if (index == 1) {   // first volume
        
            // createOpenDocumentTreeIntent needs API Q, and the size check keeps get(0) from
            // throwing on an empty list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && volumes.size() > 0) {
            
                StorageVolume volume = volumes.get(0);
                // Asks the framework for the volume's open-document-tree intent. Only its
                // EXTRA_INITIAL_URI is used.
                Intent intent = volume.createOpenDocumentTreeIntent();

                // Without EXTRA_INITIAL_URI on the intent, the branch ends here and null is
                // returned.
                if (intent != null && intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI)) {

                    Bundle extras = intent.getExtras();
                    
                    if (extras != null) {
                        // The extra is read as a plain Object and turned into text with toString,
                        // so it is re-parsed into a Uri below whether it was stored as a Uri or as
                        // a String.
                        Object obj = extras.get(DocumentsContract.EXTRA_INITIAL_URI);
                        
                        if (obj != null) {
                            String obj_str = obj.toString();
                            
                            if (obj_str != null) {
                            
                                Uri temp = Uri.parse(obj_str);
                                
                                // Only the authority is compared, not the whole URI, so any
                                // document or tree URI from that provider is accepted, while a URI
                                // with any other authority leaves uri null.
                                String authority = temp.getAuthority();
                                String authority_str = "com.android.externalstorage.documents";

                                // accept only the external storage documents provider
                                if (temp != null && authority_str.equals(authority)) {
                                    uri = temp;
                                }
                            }
                        }
                    }
                }
            }
        } else if (index == 2) {  // second volume

            // Repeats the first branch on list position 1, which needs at least two volumes; index
            // 2 on a device with one volume returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && volumes.size() > 1) {

                StorageVolume volume = volumes.get(1);
                Intent intent = volume.createOpenDocumentTreeIntent();

                if (intent != null && intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI)) {

                    Bundle extras = intent.getExtras();
                    
                    if (extras != null) {
                        Object obj = extras.get(DocumentsContract.EXTRA_INITIAL_URI);
                        
                        if (obj != null) {
                            String obj_str = obj.toString();
                            
                            if (obj_str != null) {
                                Uri temp = Uri.parse(obj.toString());
                                
                                String authority = temp.getAuthority();
                                String authority_str = "com.android.externalstorage.documents";

                                // accept only the external storage documents provider
                                if (temp != null && authority_str.equals(authority)) {
                                    uri = temp;
                                }
                            }
                        }
                    }
                }
            }
        } else if (index == 3) { // third volume
            // List position 2 needs at least three volumes; with one or two volumes, index 3
            // returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && volumes.size() > 2) {
            
                StorageVolume volume = volumes.get(2);
                Intent intent = volume.createOpenDocumentTreeIntent();

                if (intent != null && intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI)) {

                    Bundle extras = intent.getExtras();
                    
                    if (extras != null) {
                        Object obj = extras.get(DocumentsContract.EXTRA_INITIAL_URI);
                        
                        if (obj != null) {
                            String obj_str = obj.toString();
                            
                            if (obj_str != null) {
                            
                                Uri temp = Uri.parse(obj.toString());
                                
                                String authority = temp.getAuthority();
                                String authority_str = "com.android.externalstorage.documents";

                                // accept only the external storage documents provider
                                if (temp != null && authority_str.equals(authority)) {
                                    uri = temp;
                                }
                            }
                        }   
                    }
                }
            }
        }
        // The result is null when the index is outside 1 to 3, the API is below Q, the volume is
        // missing, or the extra is absent or comes from another provider.
        return uri;
    }
}
