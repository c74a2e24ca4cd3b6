/*
 * Runs the picker flow from start to finish. The main screen's file_picker button starts
 * AmrPickerActivity, and a source dialog opens the system's document picker. The picked URIs come
 * back as ClipData and only the AMR ones are listed. A row is removed after confirming, and a
 * volume entry opens the picker at that volume's root. Converting queues one ConvertRequest, which
 * runService turns into an MP3 in the output folder. The helpers startApp, tap, dialog,
 * chooseItem, pressButton, next, pickOutputFolder, runService and outputs are inherited from
 * FlowTestBase.
 */
package grant.amr.to.mp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.PickerAdapter;
import app.convert.ConvertRequest;
import app.convert.ConvertRequests;
import host.Host;
import host.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker from the system's multi-file picker to the queued conversions. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends FlowTestBase {

    @Before
    public void setUp() throws Exception {
        // Runs the inherited folders() setup before each test.
        folders();
    }

    static List<String> names(RecyclerView list) {
        // layout(list) makes the rows exist; each is read through its PickerViewHolder, and only
        // rows with a visible card are named.
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            PickerAdapter.PickerViewHolder row = (PickerAdapter.PickerViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.card.getVisibility() == android.view.View.VISIBLE) names.add(row.name.getText().toString());
        }
        return names;
    }

    @Test
    public void picksRemovesAndConverts() throws Exception {
        File one = Host.amr(media, "One.amr", 1, false);
        File two = Host.amr(media, "Two.amr", 1, true);
        File tune = new File(media, "Tune.mp3");
        // Tune.mp3 holds three arbitrary bytes and is not AMR, so the picker must drop it.
        Files.write(tune.toPath(), new byte[]{1, 2, 3});
        // Internal storage, an SD card and a USB drive.
        StorageManager volumes = app().getSystemService(StorageManager.class);
        // Each volume's id, folder name under media, description and fsUuid are all the same
        // string, so the picker's initial URI can be matched to a volume by its root id.
        for (String id : new String[]{"0000-0001", "0000-0002", "0000-0003"})
            shadowOf(volumes).addStorageVolume(new StorageVolumeBuilder(id, new File(media, id), id,
                    Process.myUserHandle(), "mounted").setFsUuid(id).build());
        AmrActivity main = startApp();
        tap(main.findViewById(R.id.file_picker));
        AmrPickerActivity picker = next(main, AmrPickerActivity.class);

        // The source dialog's first entry opens the system's picker for several files.
        chooseItem(dialog(), 0);
        // The request the picker sent is kept so the result can be delivered back to that same
        // request.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // The clip holds One, Tune and Two in that order; the list must end up as One.amr and
        // Two.amr only.
        ClipData picked = ClipData.newRawUri("", MediaStoreStandIn.uriOf(one));
        picked.addItem(new ClipData.Item(MediaStoreStandIn.uriOf(tune)));
        picked.addItem(new ClipData.Item(MediaStoreStandIn.uriOf(two)));
        Intent result = new Intent();
        result.setClipData(picked);
        // The result carries the read grant flag, as the system's picker sets it.
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, result);
        // Idling the main looper lets the picker process the result and refresh its list.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("One.amr", "Two.amr"), names(picker.recyclerView));

        // Remove asks first, then drops the row.
        PickerAdapter.PickerViewHolder row = (PickerAdapter.PickerViewHolder) picker.recyclerView.getChildViewHolder(picker.recyclerView.getChildAt(0));
        // Row 0 is One.amr; deleting it first opens a confirmation dialog.
        tap(row.deleteButton);
        pressButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Two.amr"), names(picker.recyclerView));

        // Add files from "USB storage": the system's picker opens on the third volume.
        shadowOf(picker).clickMenuItem(R.id.action_add_files);
        // Entry 3 is the third volume, so the picker's EXTRA_INITIAL_URI must have 0000-0003 as
        // its root id.
        chooseItem(dialog(), 3);
        Intent usb = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("0000-0003", DocumentsContract.getRootId(usb.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)));
        // Drops the added volumes once the volume check is done.
        shadowOf(volumes).resetStorageVolumeList();

        // Convert queues the rest and closes the picker.
        tap(picker.findViewById(R.id.convert_holder));
        Dialog options = dialog();
        tap(options.findViewById(R.id.select_path));
        // pickOutputFolder answers the output-folder request that select_path started.
        pickOutputFolder(picker);
        ((TextView) options.findViewById(R.id.file_name)).setText("Two converted");
        tap(options.findViewById(R.id.convert));
        List<ConvertRequest> queued = ConvertRequests.loadRequests(picker);
        assertEquals(1, queued.size());
        // Only Two.amr's URI is queued, because One.amr was removed from the list.
        assertEquals(MediaStoreStandIn.uriOf(two).toString(), queued.get(0).sourcePaths);
        assertTrue(picker.isFinishing());
        // runService runs the queued conversion, so outputs() can list its result.
        runService();
        assertEquals(Arrays.asList(new File(out, "Two converted.mp3")), outputs());
    }
}
