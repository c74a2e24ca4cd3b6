/*
 * Shows the saved conversion outputs in a list and a progress bar for the request that is running,
 * and keeps both current from broadcasts. onCreateView inflates the layout, creates the
 * MediaDatabase store and the RecyclerView, and loads the list. onResume reloads the list and
 * registers the receiver for "amr.request.broadcast", and onPause unregisters it. The receiver
 * turns each broadcast's status into a branch that updates the request bar, shows a toast,
 * refreshes the list or may open a rating dialog. The cancel button broadcasts the last execution
 * id it received, and one second later ShowRequestBar rechecks ffmpeg-kit's sessions to decide
 * whether the bar stays visible.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import app.adapter.OutputsAdapter;
import app.convert.EnumNames;
import app.database.MediaDatabase;
import app.filepicker.FileUtils;
import app.state.ActivityHolder;

import app.model.OutputItem;

import rater.AppRater;
import rater.DontAskClickListener;
import rater.NoThanksClickListener;
import rater.RateClickListener;
import rater.RateImageClickListener;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;

public class OutputFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Null until onCreateView inflates it. The receiver checks it before touching views, but
     * loadOutputs, refreshOutputs and updateRequestBar assume it is already set.
     */
    public View rootView;
    public Typeface typeface;
    /**
     * Null until the first loadOutputs. refreshOutputs only replaces this adapter's items, so the
     * receiver refreshes only when it is non-null.
     */
    public OutputsAdapter adapter = null;
    public MediaDatabase store = null;
    public RecyclerView recyclerView = null;
    /**
     * Raw rows from the database, before missing files are filtered out and duplicates removed;
     * the adapter holds the filtered copy.
     */
    public ArrayList<OutputItem> outputs = null;
    /**
     * Created once in the constructor, so onResume and onPause register and unregister the same
     * instance.
     */
    public BroadcastReceiver receiver;

    // cancel request execution id
    public long executionId = -1;

    public OutputFragment() {

        //broadcast receiver to refresh state of list items and process conversion callback data
        receiver = new BroadcastReceiver() {
            // The status is read once per broadcast, so only one of the independent state branches
            // below matches.
            @Override
            public void onReceive(Context localContext, Intent callerIntent) {

                //only handle request broadcasts
                if (callerIntent.getAction().equals("amr.request.broadcast")) {

                    //get conversion state
                    final int state = EnumNames.statusCode(callerIntent.getStringExtra("AMR_WORKING"));

                    //we are working on the file
                    if(state == 1){

                        //check if the view is available for us to update conversion information
                        if (rootView != null) {

                            //show request bar
                            ((LinearLayout) rootView.findViewById(R.id.request_bar)).setVisibility(View.VISIBLE);

                            //hide lead text
                            ((TextView) rootView.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);

                        }

                        //get broadcast parameters about the current conversion
                        final String fileName = callerIntent.getStringExtra("AMR_BROADCAST_FILE_NAME");
                        final String requestType = callerIntent.getStringExtra("AMR_BROADCAST_REQUEST_TYPE");
                        // Kept in a field so the cancel button can send it later; it falls back to
                        // -1 when the extra is missing.
                        executionId = callerIntent.getLongExtra("AMR_BROADCAST_EXECUTION_ID", -1);
                        callerIntent.getLongExtra("AMR_BROADCAST_DURATION", 0);
                        callerIntent.getLongExtra("AMR_BROADCAST_SIZE", 0);
                        // Defaults to 0 when the sender includes no progress extra.
                        int progress = callerIntent.getIntExtra("AMR_BROADCAST_PROGRESS", 0);

                        //sanity check
                        if(progress > 100){
                            progress = 100;
                        }
                        // With the cap above, this keeps progress within 0..100, so a reported 130
                        // shows as 100% and -5 shows as 0%.
                        if (progress < 0) {
                            progress = 0;
                        }

                        if (rootView != null) {

                            //parse command type
                            String commandType = "";
                            // commandType stays empty for a null or empty type, or for a code
                            // other than 1 to 3. For example, file "a.amr" at 42% with code 1
                            // shows "a.amr", a new line, then the converting prompt and " (42%)".
                            if(requestType != null && !requestType.isEmpty()){

                                switch (EnumNames.requestTypeCode(requestType)){

                                    case 1:
                                        // Strings come from the activity in the ActivityHolder
                                        // singleton, not from the fragment's own context.
                                        commandType = ActivityHolder.getInstance().activity.getString(R.string.prompt_converting);
                                        break;

                                    case 2:
                                        commandType = ActivityHolder.getInstance().activity.getString(R.string.prompt_join);
                                        break;

                                    case 3:
                                        commandType = ActivityHolder.getInstance().activity.getString(R.string.prompt_cut);
                                        break;

                                }

                            }

                            ((TextView) rootView.findViewById(R.id.request_info)).setText(fileName + "\n" + commandType + " (" + progress + "%)");

                            if (progress <= 100) {

                                //show progress amount
                                ((ProgressBar) rootView.findViewById(R.id.request_progress)).setProgress(progress);

                            }

                        }

                    }

                    //refresh the output list
                    if (state == 5) {

                        // State 5 only reloads the list and leaves the request bar as it is.
                        if (adapter != null) {
                            refreshOutputs();
                        }

                    }

                    if (state == 4) {

                        // Skips the toast when the held activity is already destroyed.
                        if (!ActivityHolder.getInstance().activity.isDestroyed()) {

                            //show a toast
                            Toast.makeText(ActivityHolder.getInstance().activity, ActivityHolder.getInstance().activity.getString(R.string.prompt_conversion_complete), Toast.LENGTH_SHORT).show();

                        }

                        //update file listing
                        if (adapter != null) {
                            refreshOutputs();
                        }

                        //update converted file count
                        if (rootView != null) {

                            //hide update information
                            ((TextView) rootView.findViewById(R.id.count_info)).setVisibility(View.GONE);
                            ((CardView) rootView.findViewById(R.id.batch_holder)).setVisibility(View.GONE);

                            //show how many files have been converted
                            final int position = callerIntent.getIntExtra("AMR_BROADCAST_POSITION", 0);
                            // The label is hidden above and shown again only when position is at
                            // least pending. For example, position 5 and pending 2 show "3/5",
                            // while position 2 and pending 5 leave it hidden.
                            final int pending = callerIntent.getIntExtra("AMR_BROADCAST_PENDING", 0);
                            if (position >= pending) {
                                    ((TextView) rootView.findViewById(R.id.count_info)).setVisibility(View.VISIBLE);
                                    ((TextView) rootView.findViewById(R.id.count_info)).setText((position - pending) + "/" + position);
                            }

                        }

                    }

                    //hide request bar, refresh the list and possibly ask for a rating
                    if (state == 6) {

                        // State 6 hides the bar, reloads the list and may prompt for a rating.
                        if (rootView != null) {
                            ((LinearLayout) rootView.findViewById(R.id.request_bar)).setVisibility(View.GONE);
                        }

                        if (adapter != null) {
                            refreshOutputs();
                        }

                        //ask for a rating once enough outputs exist
                        if (adapter.getItemCount() >= 5) {
                            // This runs once the list holds at least five items. A rater that is
                            // created is stored on the activity, so later broadcasts skip this
                            // block. When "dontshowagain" is set, null is stored instead and the
                            // check repeats on the next state-6 broadcast.
                            AmrActivity activity = ActivityHolder.getInstance().activity;
                            if (activity.appRater == null) {
                                AppRater rater = new AppRater(activity);
                                // The dialog appears only after at least two counted passes and
                                // one day since the first recorded pass.
                                rater.daysUntilPrompt = 1;
                                rater.launchesUntilPrompt = 2;
                                AppRater.appTitle = activity.getString(R.string.app_name).toLowerCase(Locale.getDefault());
                                // Reads the static AppRater.activity, not the local activity
                                // variable.
                                SharedPreferences prefs = AppRater.activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                                if (prefs.getBoolean("dontshowagain", false)) {
                                    rater = null;
                                } else {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The count goes up each time this block runs with a new
                                    // rater. The first pass stores 1, which is below the threshold
                                    // of 2; the second stores 2.
                                    long launchCount = prefs.getLong("launch_count", 0) + 1;
                                    editor.putLong("launch_count", launchCount);
                                    long firstLaunch = prefs.getLong("date_firstlaunch", 0);
                                    // The first pass records the current time, so the one-day wait
                                    // starts from the first time the prompt was considered.
                                    if (firstLaunch == 0) {
                                        firstLaunch = System.currentTimeMillis();
                                        editor.putLong("date_firstlaunch", firstLaunch);
                                    }
                                    // With daysUntilPrompt 1 the wait is 1*24*60*60*1000 =
                                    // 86,400,000 ms. A first pass at time T allows the dialog from
                                    // T + 86,400,000 onward, provided the count has reached 2.
                                    if (launchCount >= rater.launchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + rater.daysUntilPrompt * 24 * 60 * 60 * 1000) {
                                        Activity raterActivity = AppRater.activity;
                                        ImageView ratingImage = new ImageView(raterActivity);
                                        ratingImage.setImageResource(R.drawable.rating);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(raterActivity);
                                        builder.setView(ratingImage);
                                        // The message reads: a leading new line, message one, a
                                        // space, the lowercased app title, " , ", message two, two
                                        // new lines, then message three.
                                        builder.setMessage(new StringBuilder("\n")
                                                .append(raterActivity.getString(R.string.rate_message_one)).append(" ")
                                                .append(AppRater.appTitle).append(" , ")
                                                .append(raterActivity.getString(R.string.rate_message_two)).append("\n\n")
                                                .append(raterActivity.getString(R.string.rate_message_three)).toString());
                                        builder.setTitle(raterActivity.getResources().getString(R.string.rate_app));
                                        builder.setNegativeButton(raterActivity.getResources().getString(R.string.no_thanks), new NoThanksClickListener());
                                        builder.setNeutralButton(raterActivity.getResources().getString(R.string.dontask), new DontAskClickListener());
                                        // The rate listener receives the editor, so it can write
                                        // to the same "apprater" preferences.
                                        builder.setPositiveButton("          " + raterActivity.getResources().getString(R.string.rate), new RateClickListener(raterActivity, editor));
                                        rater.dialog = builder.create();
                                        // The dialog is built either way but shown only when the
                                        // rater's activity is still alive.
                                        if (!raterActivity.isDestroyed()) {
                                            rater.dialog.show();
                                        }
                                        // Tapping the rating image is handled as well, through a
                                        // listener that gets the rater and the editor.
                                        ratingImage.setOnClickListener(new RateImageClickListener(rater, raterActivity, editor));
                                    }
                                    // Writes the count and first-pass time synchronously, whether
                                    // or not the dialog was shown.
                                    editor.commit();
                                }
                                // Stored even when null, which happens when the user chose not to
                                // be asked again.
                                activity.appRater = rater;
                            }
                        }

                    }

                    //the conversion task was cancelled
                    if (state == 3) {

                        // State 3 gives a toast, hides the bar and reloads the list.
                        if (!ActivityHolder.getInstance().activity.isDestroyed()) {

                            //update user
                            Toast.makeText(ActivityHolder.getInstance().activity, ActivityHolder.getInstance().activity.getString(R.string.prompt_conversion_cancelled), Toast.LENGTH_SHORT).show();

                        }

                        //hide request bar
                        if (rootView != null) {
                            ((LinearLayout) rootView.findViewById(R.id.request_bar)).setVisibility(View.GONE);
                        }

                        //show files in our files tree and adapter
                        if (adapter != null) {
                            refreshOutputs();
                        }

                    }

                    //the conversion task failed
                    if (state == 2) {

                        // State 2 gives the same three steps as state 3 but with the failure
                        // message.
                        if (!ActivityHolder.getInstance().activity.isDestroyed()) {

                            //update user
                            Toast.makeText(ActivityHolder.getInstance().activity, ActivityHolder.getInstance().activity.getString(R.string.prompt_conversion_failed), Toast.LENGTH_SHORT).show();

                        }

                        //hide request bar
                        if (rootView != null) {
                            ((LinearLayout) rootView.findViewById(R.id.request_bar)).setVisibility(View.GONE);
                        }

                        //show files in our files tree and adapter
                        if (adapter != null) {
                            refreshOutputs();
                        }

                    }

                }

            }
        };


    }

    @Override
    public void onPause() {

        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it keeps onPause from crashing in that case, and the stack trace is
        // only printed.
        try {

            //unregister receiver, registered again in onResume
            requireActivity().unregisterReceiver(receiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs rootView to be set. It runs at the end of onCreateView and again from ShowRequestBar
     * after a cancel, when no progress broadcast may arrive to set the bar.
     */
    public void updateRequestBar() {
        // A session is treated as still running when the newest session ffmpeg-kit knows of is not
        // the last completed one, or none has completed yet. With no sessions at all, the bar is
        // hidden.
        if(FFmpegKitConfig.getLastSession() != null){
            if(FFmpegKitConfig.getLastCompletedSession() == null || FFmpegKitConfig.getLastSession().getSessionId() != FFmpegKitConfig.getLastCompletedSession().getSessionId()){

                //show request bar
                rootView.findViewById(R.id.request_bar).setVisibility(View.VISIBLE);

                //hide lead text
                ((TextView) rootView.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);

            }else {

                //hide request bar
                rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);

            }
        }else {

            //hide request bar
            rootView.findViewById(R.id.request_bar).setVisibility(View.GONE);

        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume runs after onCreateView, so the list is rebuilt here with a new adapter. This
        // picks up outputs saved while the fragment was paused.
        loadOutputs();

        // Registered on every resume and unregistered on every pause, both on the fragment's own
        // activity.
        requireActivity().registerReceiver(receiver, new IntentFilter("amr.request.broadcast"));

    }

    //remove duplicate items based on file path
    public static ArrayList<OutputItem> removeDuplicates(ArrayList<OutputItem> array){
        // Keeps the first item for each path and preserves order. Paths a, b, a give a, b. The
        // path check is a linear scan of a list, so the cost grows with the square of the item
        // count.
        ArrayList<OutputItem> newArray = new ArrayList<>();
        ArrayList<String> uniqueArray = new ArrayList<>();
        for (OutputItem obj : array) {
            if (!uniqueArray.contains(obj.path)) {
                newArray.add(obj);
                uniqueArray.add(obj.path);
            }
        }
        return newArray;
    }

    /**
     * Needs store, recyclerView and rootView, so it must run after onCreateView has set them.
     */
    public void loadOutputs() {

        //load items from the database
        outputs = store.listMedia();

        //filter out items that don't exist on storage and remove duplicate elements
        ArrayList list = removeDuplicates(FileUtils.filterExistingFiles(ActivityHolder.getInstance().activity, outputs));

        // Replaces any previous adapter; the fragment is passed so the adapter can call back into
        // it.
        adapter = new OutputsAdapter(this, list);
        recyclerView.setAdapter(adapter);
        ((TextView) rootView.findViewById(R.id.no_media_prompt)).setTypeface(typeface);
        // The "no media" prompt is shown only when no outputs remain after filtering.
        if (list.size() >= 1) {
            ((TextView) rootView.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.no_media_prompt)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs an adapter from loadOutputs, because it only swaps the list and does not attach an
     * adapter.
     */
    public void refreshOutputs() {

        //load items from the database
        outputs = store.listMedia();

        //filter out items that don't exist on storage and remove duplicate elements
        ArrayList list = removeDuplicates(FileUtils.filterExistingFiles(ActivityHolder.getInstance().activity, outputs));

        // notifyDataSetChanged redraws every row, since the new list is not compared with the old
        // one.
        adapter.items = list;
        adapter.notifyDataSetChanged();
        ((TextView) rootView.findViewById(R.id.no_media_prompt)).setTypeface(typeface);
        if (list.size() >= 1) {
            ((TextView) rootView.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.no_media_prompt)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_output, container, false);

        //our method of storing and accessing files
        store = new MediaDatabase(ActivityHolder.getInstance().activity);

        //set custom font to use
        typeface = Typeface.createFromAsset(ActivityHolder.getInstance().activity.getAssets(), "fonts/font.ttf");

        //set up recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityHolder.getInstance().activity);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not change with adapter content.
        recyclerView.setHasFixedSize(true);

        //update the list of items available
        loadOutputs();

        //hide visible elements
        ((CardView) rootView.findViewById(R.id.batch_holder)).setVisibility(View.GONE);

        //listen for request cancellations
        ((ImageView) rootView.findViewById(R.id.cancel_request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //make the button invisible and delay execution by sometime
                v.setVisibility(View.INVISIBLE);
                // The button is hidden for 50 ms and then shown again as the cancel request is
                // sent, so the tap gives a brief visual response.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //show the cancel button again
                        v.setVisibility(View.VISIBLE);

                        //send cancellation request
                        Intent intent = new Intent();
                        // The id is the last one taken from a state-1 broadcast, or -1 if none has
                        // arrived since this fragment was created.
                        intent.setAction("AMR_BROADCAST_CANCEL_CONVERSION");
                        intent.putExtra("AMR_BROADCAST_EXECUTION_ID", executionId);

                        //send broadcast to activity
                        ActivityHolder.getInstance().activity.sendBroadcast(intent);

                        //delay conversion bar update for sometime
                        new Handler().postDelayed(new ShowRequestBar(OutputFragment.this), 1000);

                    }
                }, 50);

            }
        });

        // Sets the bar from ffmpeg-kit's session history, because a conversion may already be
        // running before any broadcast reaches this view.
        updateRequestBar();

        return rootView;

    }

}
