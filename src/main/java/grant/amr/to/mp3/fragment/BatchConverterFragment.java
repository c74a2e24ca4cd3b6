/*
 * Lets the user build a list of AMR files, choose an output folder and queue all of them for MP3
 * conversion in the background. Files picked in the chooser collect in the files list, which
 * reloadItems shows in the RecyclerView, and the convert button requires at least two entries.
 * Conversion flows from startConversion through the storage permission check to
 * selectStorageDialog and, on save, to convertInBackground. That method reserves an output path in
 * MediaDB for each file, queues a Conversion in the shared ConversionsList and starts
 * ConversionService if it is not already running. One MediaPlayer serves previews; it is stopped
 * on pause and released on destroy.
 */
package grant.amr.to.mp3.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsez.android.lib.filechooser.ChooserDialog;

import grant.amr.to.mp3.R;
import grant.amr.to.mp3.adapter.BatchConverterAdapter;
import grant.amr.to.mp3.cache.ConversionsList;
import grant.amr.to.mp3.cache.HomeActivityContext;
import grant.amr.to.mp3.db.MediaDB;
import grant.amr.to.mp3.model.Conversion;
import grant.amr.to.mp3.model.Media;
import grant.amr.to.mp3.service.ConversionService;
import grant.amr.to.mp3.utility.FileManager;
import grant.amr.to.mp3.utility.ServiceUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class BatchConverterFragment extends Fragment{
    /**
     * Root view; reloadItems looks up the empty-list prompt in it.
     */
    View view;

    //Request codes for intents
    final static int ACTION_FILE_CODE = 3;
    /**
     * Matched in onRequestPermissionsResult against the storage permission request that
     * startConversion makes.
     */
    final static int REQUEST_CODE_PERMISSIONS = 19;

    //select audio request code
    final static int ACTION_SELECT_AUDIO = 1;

    //selected save folder
    final static int ACTION_SELECT_STORAGE_FOLDER = 5;

    //Extension, saved file extension
    protected final static String FILE_EXTENTION = "amr";
    /**
     * Appended after a dot to build output names in convertInBackground.
     */
    protected final static String SAVE_FILE_EXTENSION = "mp3";

    //custom font
    Typeface tf;

    //paths
    String SELECTED_STORAGE_FOLDER = FileManager.HOME;

    String audio_path = null;
    String file_name = "";
    String name = "";
    String display_name = "";
    String audio_name = null;

    //Files to convert
    private ArrayList<String> files = new ArrayList<>();

    //play and stop icons
    Bitmap play_icon = null;
    Bitmap stop_icon = null;

    //list, player and database
    private RecyclerView rv = null;
    /**
     * One player is shared by every preview; playAudio resets it before each use and onDestroy
     * releases it.
     */
    MediaPlayer mp = new MediaPlayer();
    MediaDB db = null;

    /**
     * The save dialog currently shown, kept so the folder chooser can write the chosen path into
     * it.
     */
    Dialog d = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the view from the resource
        view = inflater.inflate(R.layout.fragment_batch_converter, container, false);

        //Check for and create folders
        FileManager.createDefaultFolder();

        //Initialize database
        db = new MediaDB(getActivity());

        //Set custom font
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");

        //Get play and stop icon
        play_icon = BitmapFactory.decodeResource(getResources(), R.drawable.play);
        stop_icon = BitmapFactory.decodeResource(getResources(), R.drawable.stop);

        //Initialize recycler view
        rv = (RecyclerView)view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);

        //Set custom font for the buttons
        ((Button)view.findViewById(R.id.add_file)).setTypeface(tf);
        ((Button)view.findViewById(R.id.convert_file)).setTypeface(tf);

        //Select source file button
        ((Button)view.findViewById(R.id.add_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is hidden, then shown again 50 ms later just before the chooser
                // opens.
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        selectFileDialog();
                    }
                }, 50);
            }
        });

        //Convert files button
        ((Button)view.findViewById(R.id.convert_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        // A batch needs at least two files; with zero or one entry, the user is
                        // told to pick more instead.
                        if(files.size() <=1){
                            show(getString(R.string.prompt_select_batch_file));
                        }else{
                            startConversion();
                        }
                    }
                }, 50);
            }
        });

        return view;
    }

    /**
     * Opens a chooser that lists directories only. The chosen path becomes SELECTED_STORAGE_FOLDER
     * and, if the save dialog is open, its path label is updated.
     */
    public void selectStorageFolderDialog( ) {
        new ChooserDialog(getActivity())
                // Directories only
                .withFilter(true, false)
                // Set strings to different languages...
                .withStringResources(getString(R.string.select_output_folder), getString(R.string.okay), getString(R.string.cancel))
                // Set path to start at a different directory (full path!)
                .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        if(path.startsWith("file://"))
                            path = path.replace("file://", "");

                        SELECTED_STORAGE_FOLDER = path;

                        if(d != null){
                            ((TextView)d.findViewById(R.id.selected_picture_path)).setText(SELECTED_STORAGE_FOLDER);
                        }
                    }
                }).withOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        })
                .build()
                .show();
    }

    /**
     * Picks collect in a local list so a cancelled dialog adds nothing; they are appended to files
     * only on dismiss.
     */
    public void selectFileDialog() {
        final ArrayList<String> selected_files = new ArrayList<>();
        selected_files.clear();

        new ChooserDialog(getActivity(), R.style.FileChooserStyle)
                // Show all files, the extension is checked on selection
                .withFilter(false, false)
                // Set strings to different languages...
                .withStringResources(getString(R.string.add_files), getString(R.string.okay), getString(R.string.cancel))
                // Set path to start at a different directory (full path!)
                .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                .enableMultiple(true)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        if(path.startsWith("file://"))
                            path = path.replace("file://", "");

                        // Only paths ending in .amr, in any letter case, are kept, which lets
                        // convertInBackground rely on the name having a dot.
                        if(path.toLowerCase(Locale.getDefault()).endsWith(".amr")) {
                            // Choosing a path a second time removes it, so each choice toggles;
                            // only a new addition shows the toast.
                            if(!selected_files.remove(path)){
                                selected_files.add(path);

                                Toast.makeText(getActivity(), getString(R.string.selected), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .withOnBackPressedListener(dialog -> {
                    // Back and negative actions clear the picks before dismissing, so the dismiss
                    // listener then appends nothing.
                    selected_files.clear();
                    dialog.dismiss();
                })
                .withOnLastBackPressedListener(dialog -> {
                    selected_files.clear();
                    dialog.dismiss();
                })
                .withNegativeButtonListener((dialog, which) -> {
                    selected_files.clear();
                    dialog.dismiss();
                })
                .withOnDismissListener(dialog -> {
                    // Runs on every dismiss. addAll does not check for paths already in files, so
                    // picking the same file again in a later dialog lists it twice.
                    files.addAll(selected_files);

                    reloadItems();
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                })
                .build()
                .show();
    }

    protected void show(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Plays audio_path through the shared player and restores the play icon when the clip ends.
     * Any error is printed, and playback simply does not start.
     */
    public void playAudio(String audio_path, final FloatingActionButton play){
        FileInputStream fis3 = null;
        try {
            mp.reset();

            fis3=new FileInputStream(audio_path);
            FileDescriptor fds3=fis3.getFD();

            mp.reset();
            mp.setDataSource(fds3);
            // prepare is synchronous, so start below runs only once the source is ready.
            mp.prepare();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                /** Called when MediaPlayer has completed a clip */
                @Override
                public synchronized void onCompletion(MediaPlayer _mp) {
                    // Resetting on completion returns the player to its idle state so the next
                    // playAudio can set a new source.
                    _mp.reset();

                    play.setImageBitmap(play_icon);

                    reloadItems();
                }
            });

            //Start playing file
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The player keeps its own copy of the descriptor, so the stream is closed either way.
            if (fis3 != null) try { fis3.close(); } catch (IOException e) { }
        }
    }

    public void stopAudio(){
        // isPlaying is checked so stop is only called on a player that is actually playing.
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
    }

    /**
     * position indexes files; removing an entry shifts the later entries down before the list is
     * rebuilt.
     */
    public void removeSong(int position) {
        files.remove(position);

        reloadItems();
    }

    /**
     * Rebuilds the adapter from files each time and shows the empty prompt only when the list has
     * no entries.
     */
    public void reloadItems() {
        //Load data in recycler view
        rv.setAdapter(new BatchConverterAdapter(this, files, "audio_path", -1));

        ((TextView)view.findViewById(R.id.no_media_prompt)).setTypeface(tf);

        if(files.size()>=1) {
            ((TextView)view.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);
        }else{
            ((TextView)view.findViewById(R.id.no_media_prompt)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as reloadItems, but passes a path and a delete position through to the adapter instead
     * of the fixed values.
     */
    public void reloadItems(String file_path, int delete_pos) {
        //Load data in recycler view
        rv.setAdapter(new BatchConverterAdapter(this, files, file_path, delete_pos));

        ((TextView)view.findViewById(R.id.no_media_prompt)).setTypeface(tf);

        if(files.size()>=1) {
            ((TextView)view.findViewById(R.id.no_media_prompt)).setVisibility(View.GONE);
        }else{
            ((TextView)view.findViewById(R.id.no_media_prompt)).setVisibility(View.VISIBLE);
        }
    }

    public void refresh(){
        reloadItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on resume rebuilds the list from files, which keeps its entries across pause
        // and resume.
        reloadItems();
    }

    @Override
    public void onPause() {
        // Stopping here keeps a preview from playing on while the fragment is paused.
        stopAudio();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // After release the player cannot be used again, so this belongs only in onDestroy.
        mp.release();

        super.onDestroy();
    }

    private void showNeedPermissionsMessage(){
        show(getString(R.string.error_no_permissions));
    }

    public void startConversion(){
        // Runtime permission checks apply from API 23. Below that, the storage permission is
        // granted at install and the save dialog opens at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // When a rationale is due, the explanation is shown and the request is still
                    // made in the same step.
                    showNeedPermissionsMessage();
                    requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSIONS);

                } else {

                    // No explanation needed, we can request the permission.
                    // The result arrives in onRequestPermissionsResult.
                    requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSIONS);
                }
            }else{
                //select storage dialog
                selectStorageDialog();
            }
        }else{
            selectStorageDialog();
        }
    }

    /**
     * Returns a file name, not a full path, that is free both on disk and in MediaDB within
     * SELECTED_STORAGE_FOLDER. For example, if song.mp3 is on disk and song(1).mp3 is recorded in
     * the database, the loop tries song.mp3, then song(1).mp3, then song(2).mp3, and returns
     * song(2).mp3.
     */
    public String getFileName(String save_file_name, String save_file_extension){
        String name = save_file_name + save_file_extension;
        String full_name = SELECTED_STORAGE_FOLDER + "/" + save_file_name + save_file_extension;

        int copy_number = 1;
        boolean go_on = true;

        // Both disk and database are checked because paths reserved in MediaDB for pending
        // conversions may not exist as files yet.
        while(go_on){
            if(new File(full_name).exists()){
                //file exists
                full_name = SELECTED_STORAGE_FOLDER + "/" + save_file_name + "(" + copy_number + ")" + save_file_extension;
                name = save_file_name + "(" + copy_number + ")" + save_file_extension;

                copy_number = copy_number + 1;
            }else{
                /**
                 * file does not exist on disk
                 * check if it exists in database
                 */

                if(fileExistsInDatabase(full_name)){
                    //file exists in database
                    full_name = SELECTED_STORAGE_FOLDER + "/" + save_file_name + "(" + copy_number + ")" + save_file_extension;
                    name = save_file_name + "(" + copy_number + ")" + save_file_extension;

                    copy_number = copy_number + 1;
                }else{
                    //file does not exist in database
                    go_on = false;
                }
            }
        }

        return name;
    }

    /**
     * Reads every media row on each call and compares full paths exactly, so the cost grows with
     * the table size, and getFileName repeats it for each candidate name.
     */
    private boolean fileExistsInDatabase(String full_name){
        //check if file exists in database
        ArrayList<Media> medias = db.getMedias();

        for(int i=0; i<medias.size(); i++){
            if(medias.get(i).MEDIA_FILE_PATH.equals(full_name)){
                //File exists
                return true;
            }
        }

        return false;
    }

    /**
     * For each listed file, this picks a free output name, reserves it in MediaDB and queues a
     * Conversion, then empties the list; the service check runs once, after the loop.
     */
    public void convertInBackground(){
        /**
         * Create an instance of the Conversion object.
         * Add this conversion object to the array list of conversions.
         * The service is started if it is not already running.
         */
        for(int i=0; i<files.size(); i++){
            String audio_path = files.get(i);

            //Path to save the file
            int index_of_slash = audio_path.lastIndexOf("/");

            /**
             * lets change the filename based on its existence
             */
            String new_name = audio_path.substring(index_of_slash+1, audio_path.length());
            // The base name drops the last extension; for example, /sdcard/rec/call.amr gives
            // new_name call.amr and base_name call. The .amr filter applied on selection ensures a
            // dot is present.
            String base_name = new_name.substring(0, new_name.lastIndexOf("."));

            //If the file exists, add "(1)", "(2)", ... to it
            String save_name = getFileName(base_name, "." + SAVE_FILE_EXTENSION);

            /** insert into db early
             * with default path and name
             */
            Media media = new Media();
            media.MEDIA_FILE_PATH = SELECTED_STORAGE_FOLDER + "/" + save_name;

            // Inserting inside the loop matters. Two inputs with the same base name from different
            // folders would otherwise get the same output name, since neither output file exists
            // yet; getFileName now sees this path through its database check.
            long id = db.insertMedia(media);

            Conversion conversion = new Conversion();
            // The row id links the Conversion to its MediaDB entry; insert returns -1 on failure,
            // and the cast keeps it as -1.
            conversion.ID = (int)id;
            conversion.SELECTED_FILE_PATH = audio_path;
            conversion.SELECTED_FILE_NAME = base_name;
            // Holds the full output path, the same string stored in the media row.
            conversion.CONVERTED_FILE_NAME = SELECTED_STORAGE_FOLDER + "/" + save_name;

            /**
             * add to the static array list
             */

            ConversionsList.instance().conversion.add(conversion);

            ConversionService.setUpNotifications(getActivity().getApplicationContext());
        }

        // Checked once after everything is queued, so a running service is not started a second
        // time.
        if(!ServiceUtility.isServiceRunning(getActivity(), ConversionService.class)){
            ServiceUtility.startService(getActivity(), ConversionService.class);
        }

        Toast.makeText(HomeActivityContext.instance().activity, getString(R.string.prompt_converting), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity reference may be null when the 2000 ms delay ends, so it is checked
                // before opening the conversions screen.
                if(HomeActivityContext.instance().activity != null) {
                    HomeActivityContext.instance().activity.openConversions();
                }
            }
        }, 2000);

        rv.setVisibility(View.GONE);

        // Clearing files after queuing makes refresh show the empty prompt, and pressing convert
        // again cannot queue the same files twice.
        files.clear();
        refresh();

        rv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the save dialog. It cannot be closed by back or by outside taps, so only the cancel
     * or save icons close it.
     */
    public void selectStorageDialog(){
        d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        d.setContentView(R.layout.dialog_save);
        d.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        d.show();

        // Window attributes are applied after show, giving a full-width dialog as tall as its
        // content.
        d.getWindow().setAttributes(lp);

        (d.findViewById(R.id.name)).setVisibility(View.GONE);

        ((ImageView)d.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        d.dismiss();
                    }
                }, 100);
            }
        });

        ((TextView)d.findViewById(R.id.selected_picture_path)).setText(SELECTED_STORAGE_FOLDER);

        ((ImageView)d.findViewById(R.id.select_path)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        selectStorageFolderDialog();
                    }
                }, 100);
            }
        });

        ((ImageView)d.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        // Conversion uses SELECTED_STORAGE_FOLDER as it stands when save is
                        // pressed, including any folder picked from this dialog.
                        d.dismiss();

                        convertInBackground();
                    }
                }, 100);
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(final int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // Any denied entry counts as refusal.
            case REQUEST_CODE_PERMISSIONS:
                boolean denied = false;

                // Any entry that is not granted makes denied true. An empty grantResults, as when
                // the request is interrupted, leaves it false, so the save dialog opens.
                for(int permission : grantResults){
                    denied = denied || !(permission == PackageManager.PERMISSION_GRANTED);
                }

                if(!denied) {
                    selectStorageDialog();
                }else{
                    showNeedPermissionsMessage();
                }

                break;
        }
    }
}
