/*
 * Tests the main screen's menu actions, the language switch and the rate prompt under Robolectric.
 * setUp gives fresh folders and storage, and start() builds AmrActivity, destroying any earlier
 * one so the new screen sees only what was persisted. next() pops the activity intents Robolectric
 * recorded. The rate tests fill the output folder and the media table through outputs(), send the
 * service's queue-done broadcast through batchDone(), and read the "apprater" preferences to
 * follow the launch count, the first-launch time and the don't-show flag.
 */
package grant.amr.to.mp3;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import app.convert.EnumNames;
import app.database.MediaDatabase;
import app.state.FileListState;
import host.DocumentsStandIn;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app menu's intents, the language list and the rate prompt after a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File out;
    /**
     * Kept so a later start() can take the earlier screen through pause, stop and destroy before
     * building a new one.
     */
    ActivityController<AmrActivity> controller;
    AmrActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        Host.mediaFolder(tmp.newFolder("media"));
        out = tmp.newFolder("out");
        Host.documentsFolder(out);
        Host.grantStorage();
    }

    AmrActivity start() throws Exception {
        // On the first call there is no earlier controller and nothing is torn down.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AmrActivity.class).setup();
        activity = controller.get();
        Host.settle();
        return activity;
    }

    Intent next() {
        // Returns the oldest started-activity intent not yet taken, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    String storeLink() {
        // Robolectric has no Play services, so the code's other store is linked.
        return activity.getString(R.string.rate_us_amazon) + activity.getPackageName();
    }

    @Test
    public void menuItemsSendTheirIntents() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes through a chooser wrapping a plain-text ACTION_SEND of the app name, a
        // newline and the store link.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("AMR to MP3\n" + storeLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storeLink(), rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        // More apps uses the store link with "&showAll=1" appended.
        assertEquals(storeLink() + "&showAll=1", next().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy), privacy.getDataString());

        // No mail app: a message instead of the chooser.
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        // With no activity registered for mailto, nothing is started and a dialog shows the
        // not-found message instead.
        assertNull(next());
        androidx.appcompat.app.AlertDialog message = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(activity.getString(R.string.prompt_email_client_not_found), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // With a mail app: the mailto chooser.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        Intent mailChooser = next();
        assertEquals(Intent.ACTION_CHOOSER, mailChooser.getAction());
        Intent mailto = mailChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mailto.getAction());
        assertEquals("mailto:", mailto.getDataString());
        // The mailto intent carries exactly one recipient address.
        assertEquals(1, mailto.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChoiceRestartsTheScreenInThatLocale() throws Exception {
        start();
        // A selected path is seeded so the test can show the language switch clears the selection.
        FileListState.getInstance().selectedPaths.add("content://media/external/file/1");
        shadowOf(activity).clickMenuItem(R.id.action_language);
        androidx.appcompat.app.AlertDialog list = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = list.getListView();
        // The list holds 48 languages, and German is entry 16.
        assertEquals(48, items.getAdapter().getCount());
        assertEquals("Deutsch (German)", items.getAdapter().getItem(16));
        items.performItemClick(items.getAdapter().getView(16, null, items), 16, 16);
        // Idling runs the click handling: dialog dismissal, locale change, finish and restart.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(list.isShowing());
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(FileListState.getInstance().selectedPaths.isEmpty());
        assertTrue(activity.isFinishing());
        Intent restart = next();
        assertEquals(AmrActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries "RESTART_APP" as both extra key and value.
        assertEquals("RESTART_APP", restart.getStringExtra("RESTART_APP"));
        // A new screen built from that intent must still use German, so the choice outlives the
        // old activity.
        AmrActivity restarted = Robolectric.buildActivity(AmrActivity.class, restart).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    /** n output files in the chosen folder, each with its `media` row, as a batch leaves them. */
    void outputs(int from, int to) throws Exception {
        MediaDatabase.DatabaseHelper helper = new MediaDatabase.DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        for (int i = from; i < to; i++) {
            Files.write(new File(out, "out" + i + ".mp3").toPath(), new byte[100]);
            ContentValues row = new ContentValues();
            row.put("media_file_path", new Uri.Builder().scheme("content").authority(DocumentsStandIn.AUTHORITY)
                    .appendPath("tree").appendPath("primary:").appendPath("document").appendPath("primary:out" + i + ".mp3").build().toString());
            helper.getWritableDatabase().insert("media", null, row);
        }
        helper.close();
    }

    /** The service's broadcast when the queue is done. */
    void batchDone() {
        // The same action and status extra the service sends when its queue is done, using the
        // name of status 6.
        activity.sendBroadcast(new Intent("amr.request.broadcast").putExtra("AMR_WORKING", EnumNames.statusName(6)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    SharedPreferences rater() {
        return activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    @Test
    public void ratePromptShowsWhenItsConditionsHoldAndNotAfterDontAsk() throws Exception {
        // Five outputs, one counted launch and a first launch two days back; this batch brings the
        // count to 2, as in the last test, with more than a day passed, so the prompt shows.
        outputs(0, 5);
        start();
        rater().edit().putLong("launch_count", 1).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS).commit();
        batchDone();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.rate_app), shadowOf(prompt).getTitle().toString());
        assertEquals(activity.getString(R.string.no_thanks), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.rate), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().trim());

        // The neutral button sets dontshowagain and closes the prompt.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(rater().getBoolean("dontshowagain", false));

        start();
        batchDone();
        // After a restart and another batch, the latest dialog is still the old prompt, so no new
        // one appeared.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratePromptWaitsForOutputsLaunchesAndADayThenRateOpensTheStore() throws Exception {
        // Two outputs are too few: no prompt, and launch_count stays 0.
        outputs(0, 2);
        start();
        batchDone();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, rater().getLong("launch_count", 0));

        // Enough outputs: the first counted batch starts the wait.
        outputs(2, 5);
        batchDone();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, rater().getLong("launch_count", 0));
        assertTrue(rater().getLong("date_firstlaunch", 0) > 0);

        // Second batch, on the next start, but the day has not passed.
        start();
        batchDone();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, rater().getLong("launch_count", 0));

        // Moves the first launch back one day and one second, so the day has passed.
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 1000).commit();
        start();
        batchDone();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Rate sets dontshowagain, closes the prompt and opens the store link.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(rater().getBoolean("dontshowagain", false));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storeLink(), store.getDataString());
    }
}
