/*
 * Runs queued audio conversion requests one at a time as a foreground service. It hands each
 * request to FFmpegKit and reports on it through a notification and a broadcast. onStartCommand
 * posts the foreground notification, opens the media database and calls startNextRequest. That
 * method takes the head of the stored queue, resets the shared per-request fields, builds the
 * ffmpeg arguments and starts an asynchronous session. broadcastState reads those same fields,
 * sends the "amr.request.broadcast" intent and, for statuses 2, 3 and 4, calls startNextRequest
 * again, so requests chain until the queue is empty and the service stops itself.
 */
package grant.amr.to.mp3.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;

import app.convert.OutputTarget;
import app.convert.ConvertRequest;
import app.convert.ConvertRequests;
import app.convert.FfmpegLogHandler;
import app.convert.FfmpegCallback;
import app.convert.ConversionCommand;
import app.convert.FfmpegArgsBuilder;
import app.convert.EncodingOptions;
import app.convert.EnumNames;

import app.model.OutputItem;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import app.state.FileListState;

import app.io.PrefsHelper;
import app.io.ApiLevelCheck;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.database.MediaDatabase;

import app.filepicker.ScanCompletedListener;
import app.filepicker.FileUtils;

/**
 * Per-request state lives in public fields rather than locals, because the log handler and the
 * statistics callback are constructed with this service, and the cancel receiver and
 * broadcastState read these fields after startNextRequest has set them.
 */
public class RequestService extends Service
{
   /**
    * Status code shared by every step: startNextRequest sets 1 while a request runs, 2 when no
    * arguments could be built and 6 when the queue is empty. broadcastState treats 2 and 3 alike
    * and records output on 4. It is broadcast as the name EnumNames.statusName gives.
    */
   public int status = 1;
   /**
    * On legacy storage this is a real file path, used for deletion, media scanning and the
    * database row. Otherwise it holds whatever the request builder produced, for example the
    * FFmpegKit SAF write parameter, so it is not a plain path there.
    */
   public String outputPath = "";
   public String fileName = "";
   public String requestType = "";
   
   /**
    * Session id of the running FFmpegKit call; -1 means no session has been started for the
    * current request, and the cancel receiver checks for it before cancelling.
    */
   public long executionId = -1;
   
   public String durationPrefix = "Duration:";
   /**
    * Holds the last log line that parseTime accepted, whether or not it could be parsed as a time.
    */
   public String progressTime = null;
   public boolean converting = false;
   /**
    * Running total built by parseTime; it adds each parsed time rather than replacing the previous
    * one, and startNextRequest zeroes it per request.
    */
   public long processedMillis = 0;
   public long duration = 0;
   public long size = 0;
   /**
    * Percentage shown as "N%" in the notification text and sent in the broadcast; zeroed for each
    * new request.
    */
   public int progress = 0;
   
   /**
    * Created in startNextRequest, so broadcastState with status 1 depends on a request having been
    * started first.
    */
   public NotificationManager notificationManager = null;
   public NotificationCompat.Builder notificationBuilder = null;
   
   /**
    * Opened in onStartCommand before the first request starts, since status 4 in broadcastState
    * writes through it.
    */
   public MediaDatabase mediaDatabase = null;
   
   /**
    * The SAF document for the current output; it stays null on legacy storage and when the output
    * document could not be created, and the failure cleanup checks for that.
    */
   public DocumentFile outputFile = null;
   
   /**
    * Registered in onCreate and unregistered in onDestroy, so it only acts while the service
    * exists.
    */
   public BroadcastReceiver cancelReceiver = new BroadcastReceiver()
   {
      @Override
      public final void onReceive(Context context, Intent intent)
      {
         if(intent.getAction().equals("AMR_BROADCAST_CANCEL_CONVERSION"))
         {
            // Skips the cancel when no session is running, e.g. between requests or when argument
            // building failed.
            if(executionId != -1)
            {
               // Only asks FFmpegKit to stop the session; the resulting status and cleanup come
               // from the session callback, not from here.
               FFmpegKit.cancel(executionId);
            }
         }
      }
   };
   
   /**
    * Acts on the current status. 1 refreshes the progress notification. 4 records the output in
    * the media table. 2 and 3 delete the partial output. The intent is then sent for every status,
    * and after it 2, 3 and 4 start the next request.
    */
   public final void broadcastState()
   {
      // Status 6 matches none of these branches, so for an empty queue only the broadcast below is
      // sent and no next request is started.
      if(status == 1)
      {
         notificationBuilder.setContentTitle(fileName);
         // A maximum of 0 with indeterminate false removes the progress bar, so progress shows
         // only as the "N%" text.
         notificationBuilder.setProgress(0, 0, false);
         notificationBuilder.setContentText(progress + "%");
         // Uses the same id as the foreground notification from onStartCommand, so this replaces
         // its content instead of adding a second notification.
         notificationManager.notify(1, notificationBuilder.build());
      }
      else if(status == 4)
      {
         // Only legacy storage has a plain file path to hand to the media scanner; SAF outputs are
         // skipped.
         if(outputPath != null && ApiLevelCheck.isLegacyApi())
         {
            MediaScannerConnection.scanFile(this, new String[]{ outputPath }, null, new ScanCompletedListener());
         }
         
         //add to media database
         OutputItem outputItem = new OutputItem();
         
         // The stored path follows the storage mode: the file path on legacy storage, otherwise
         // the output document's URI string, which assumes outputFile was set for this request.
         if(ApiLevelCheck.isLegacyApi())
         {
            outputItem.path = outputPath;
         }
         else
         {
            outputItem.path = outputFile.getUri().toString();
         }
         
         ContentValues values = new ContentValues();
         values.put("media_file_path", outputItem.path);
         
         // Opens a fresh writable handle for each finished request and closes it right after the
         // single insert, so no handle is held between requests.
         mediaDatabase.database = mediaDatabase.helper.getWritableDatabase();
         mediaDatabase.database.insert("media", null, values);
         
         if(mediaDatabase.database != null)
         {
            mediaDatabase.database.close();
         }
         
         //remove notification
         notificationManager.cancel(1);
      }
      else if(status == 3)
      {
         //delete failed output file
         if(ApiLevelCheck.isLegacyApi())
         {
            // Removes a partial output left by the failed or stopped session, so the output folder
            // keeps only finished files.
            File file = new File(outputPath);
            
            if(file.exists())
            {
               file.delete();
            }
         }
         else
         {
            if(outputFile != null)
            {
               // Re-resolves the stored document from its URI and deletes it only when it exists
               // and is both readable and writable; otherwise the file is left in place.
               DocumentFile outFile = DocumentFile.fromSingleUri(this, outputFile.getUri());
               
               if(outFile.exists() && outFile.canRead() && outFile.canWrite())
               {
                  outFile.delete();
               }
            }
         }
         
         //remove notification
         notificationManager.cancel(1);
      }
      else if(status == 2)
      {
         //delete failed output file
         if(ApiLevelCheck.isLegacyApi())
         {
            // Same cleanup as status 3: delete any partial output and remove the progress
            // notification.
            File file = new File(outputPath);
            
            if(file.exists())
            {
               file.delete();
            }
         }
         else
         {
            if(outputFile != null)
            {
               DocumentFile outFile = DocumentFile.fromSingleUri(this, outputFile.getUri());
               
               if(outFile.exists() && outFile.canRead() && outFile.canWrite())
               {
                  outFile.delete();
               }
            }
         }
         
         //remove notification
         notificationManager.cancel(1);
      }
      
      //broadcast request state
      Intent intent = new Intent();
      // The receiving side tells requests apart by the file name and execution id, since one
      // broadcast action carries every status.
      intent.setAction("amr.request.broadcast");
      // Sends the status as a name rather than the number.
      intent.putExtra("AMR_WORKING", EnumNames.statusName(status));
      intent.putExtra("AMR_BROADCAST_FILE_NAME", fileName);
      intent.putExtra("AMR_BROADCAST_DURATION", duration);
      intent.putExtra("AMR_BROADCAST_SIZE", size);
      intent.putExtra("AMR_BROADCAST_PROGRESS", progress);
      intent.putExtra("AMR_BROADCAST_REQUEST_TYPE", requestType);
      intent.putExtra("AMR_BROADCAST_EXECUTION_ID", executionId);
      if(status == 4)
      {
         // The count is read here, since the next request changes both values before the outputs tab gets the intent
         intent.putExtra("AMR_BROADCAST_POSITION", FileListState.getInstance().position);
         intent.putExtra("AMR_BROADCAST_PENDING", ConvertRequests.loadRequests(this).size());
      }
      // Sent for every status, including 6, after the branch above has finished its cleanup or
      // database write.
      sendBroadcast(intent);
      
      // The next request starts only after this status went out, since it resets the fields above
      if(status == 2 || status == 3 || status == 4)
      {
         startNextRequest();
      }
   }
   
   /**
    * Turns an ffmpeg time string into milliseconds and adds it to processedMillis. Lines without a
    * colon are ignored entirely, and progressTime keeps the raw line even when parsing fails.
    */
   public final void parseTime(String logLine)
   {
      if(logLine.contains(":"))
      {
         progressTime = logLine;
         
         long parsedMillis = 0L;
         
         try
         {
            // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so a
            // shared instance would need care if log callbacks overlap.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SS");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // With the GMT zone, the epoch millis equal the elapsed time. For example
            // "00:01:02.50" gives 62050, because SimpleDateFormat reads the "SS" field as plain
            // milliseconds (50, not 500).
            parsedMillis = dateFormat.parse(logLine).getTime();
         }
         catch(Exception ignored){ }
         
         // If parsing throws, parsedMillis stays 0, so a malformed line adds nothing but still
         // replaces progressTime.
         processedMillis += parsedMillis;
      }
   }
   
   /**
    * Takes the head of the persisted queue and runs it, or ends the service when the queue is
    * empty. It is re-entered from broadcastState after each outcome. Each call removes one request
    * before running it, so a chain of failures still ends once the queue runs out.
    */
   public final void startNextRequest()
   {
      ConvertRequest request = null;
      
      // The queue is read from and written back to storage on every call, so requests added while
      // a conversion runs are picked up by the next call.
      ArrayList<ConvertRequest> requests = ConvertRequests.loadRequests(this);
      
      if(requests.size() > 0)
      {
         request = requests.get(0);
         
         requests.remove(0);
         
         // The remaining queue is saved before the request runs, so a request that fails or
         // crashes is not retried.
         ConvertRequests.saveRequests(this, requests);
      }
      
      if(request != null)
      {
         //set status to working
         status = 1;
         // Every per-request field is reset before the new request fills it, because
         // broadcastState and the callbacks read them and would otherwise report the previous
         // request.
         outputPath = "";
         fileName = "";
         requestType = "";
         outputFile = null;
         
         progressTime = null;
         converting = false;
         
         executionId = -1;
         
         processedMillis = 0;
         duration = 0;
         size = 0;
         progress = 0;
         
         //set notification
         notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         // The builder is rebuilt per request; its title is still the empty fileName here and is
         // only filled in when broadcastState runs with status 1.
         notificationBuilder = new NotificationCompat.Builder(this, "RequestServiceChannel");
         
         // FLAG_MUTABLE is used from Android 12 on, since those versions require the mutability to
         // be declared; older versions get FLAG_ONE_SHOT.
         int mutableFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT;
         
         // Request code 1 keeps this pending intent apart from the code 0 one made in
         // onStartCommand; NEW_TASK and CLEAR_TOP bring an existing activity forward instead of
         // stacking a new one.
         PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, AmrActivity.class).putExtra("RequestServiceChannel", "RequestServiceChannel").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), mutableFlag);
         
         notificationBuilder.setContentTitle(fileName).setContentText(progress + "%").setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(pendingIntent);
         
         // Channels exist only from Android 8.0 on; recreating one with the same id keeps its
         // existing user settings.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
         {
            NotificationChannel notificationChannel = new NotificationChannel("RequestServiceChannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
         }
         
         // Posts the reset notification under the foreground id 1, showing "0%" before the session
         // starts.
         notificationManager.notify(1, notificationBuilder.build());
         
         //set ffmpeg callbacks
         FFmpegKitConfig.enableLogCallback(new FfmpegLogHandler(this, request));
         // These are global FFmpegKit settings, so they are replaced for each request to bind the
         // handlers to the current request and service.
         FFmpegKitConfig.enableStatisticsCallback(new FfmpegCallback(this));
         
         //set command arguments
         String[] arguments = null;
         
         // Type 1 builds its arguments inline below; types 3 and 2 delegate to their own builders.
         // Any other type leaves arguments null and ends as status 2.
         if(request.requestType == 1)
         {
            OutputTarget outputTarget = new OutputTarget(this, request);
            // Arguments are built as: -y, -i, input, quality options, codec options, then the
            // output path last, since ffmpeg reads the final bare argument as the output.
            outputTarget.args.clear();
            
            outputTarget.args.add("-y");
            outputTarget.args.add("-i");
            // The stored source becomes the input, as a plain path on legacy storage or as a
            // document URI string otherwise.
            outputTarget.inputPath = outputTarget.settings.sourcePaths;
            
            if(ApiLevelCheck.isLegacyApi())
            {
               outputTarget.args.add(outputTarget.inputPath);
            }
            else
            {
               DocumentFile file = DocumentFile.fromSingleUri(outputTarget.context, Uri.parse(outputTarget.inputPath));
               
               if(file.exists())
               {
                  // An existing document is passed through FFmpegKit's SAF read parameter so
                  // ffmpeg can open it; if it does not exist, the raw string is passed and the
                  // session will fail on it.
                  outputTarget.args.add(FFmpegKitConfig.getSafParameterForRead(outputTarget.context, file.getUri()));
               }
               else
               {
                  outputTarget.args.add(outputTarget.inputPath);
               }
            }
            
            // The extension comes from the format name, lowercased with a dot prefix; formats 7
            // and 8 are then forced to ".amr" and 18 to ".3gp" instead.
            outputTarget.extension = "." + EnumNames.formatName(outputTarget.settings.extensions).toLowerCase(Locale.getDefault());
            
            if(outputTarget.settings.extensions == 7 || outputTarget.settings.extensions == 8)
            {
               outputTarget.extension = ".amr";
            }
            
            if(outputTarget.settings.extensions == 18)
            {
               outputTarget.extension = ".3gp";
            }
            
            outputTarget.outputPath = outputTarget.settings.destinationPaths;
            
            // On legacy storage the output is the directory plus "/" plus a unique name, e.g.
            // "dir/" and "song" give "dir/song" with the chosen extension. A blank custom name
            // falls back to the input's base name.
            if(ApiLevelCheck.isLegacyApi())
            {
               outputTarget.outputPath = outputTarget.outputPath + "/";
               
               if(outputTarget.settings.fileName.isEmpty())
               {
                  outputTarget.outputName = FilenameUtils.getBaseName("" + outputTarget.inputPath);
               }
               else
               {
                  outputTarget.outputName = outputTarget.settings.fileName;
               }
               
               // The unique name is taken inside the chosen directory so the -y flag will not
               // overwrite an existing file with the same name.
               outputTarget.outputName = FileUtils.uniqueFileName(outputTarget.outputPath, outputTarget.outputName, outputTarget.extension);
               
               outputTarget.outputPath = outputTarget.outputPath + outputTarget.outputName;
            }
            else
            {
               // On SAF storage the default base name comes from the input document's display
               // name, since the source string is a URI rather than a path.
               DocumentFile file = DocumentFile.fromSingleUri(outputTarget.context, Uri.parse(outputTarget.inputPath));
               
               if(outputTarget.settings.fileName.isEmpty())
               {
                  outputTarget.outputName = FilenameUtils.getBaseName("" + file.getName());
               }
               else
               {
                  outputTarget.outputName = outputTarget.settings.fileName;
               }
               
               try
               {
                  // The destination is treated as a tree URI; a new document is created in it, and
                  // FFmpegKit then gets a write parameter for that document instead of a path.
                  DocumentFile folder = DocumentFile.fromTreeUri(outputTarget.context, Uri.parse(outputTarget.outputPath));
                  
                  outputTarget.outputName = FileUtils.uniqueDocumentName(folder, outputTarget.outputName, outputTarget.extension);
                  
                  outputTarget.documentFile = folder.createFile("application/octet-stream", outputTarget.outputName);
                  
                  if(outputTarget.documentFile != null)
                  {
                     outputTarget.outputPath = FFmpegKitConfig.getSafParameterForWrite(outputTarget.context, outputTarget.documentFile.getUri());
                  }
               }
               catch(Exception e)
               {
                  // Any failure here leaves documentFile null, which makes the check below skip
                  // argument building, so the request ends with status 2.
                  e.printStackTrace();
               }
            }
            
            //without an output document the arguments stay null
            if(ApiLevelCheck.isLegacyApi() || outputTarget.documentFile != null)
            {
               // Qualities 1 to 4 are fixed presets chosen per format; quality 5 builds the
               // options from the user's bitrate, sample rate and channel labels.
               if(outputTarget.settings.quality == 1)
               {
                  if(outputTarget.settings.extensions == 7)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("12.2k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 8)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("23.05k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("16000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 18)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("12.2k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 5)
                  {
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 14)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("64k");
                     outputTarget.args.add("-vbr");
                     outputTarget.args.add("on");
                  }
                  else
                  {
                     // Formats with no case of their own at quality 1 get a fixed VBR scale of 2
                     // instead of a bitrate.
                     outputTarget.args.add("-qscale:a");
                     outputTarget.args.add("2");
                  }
               }
               else if(outputTarget.settings.quality == 4)
               {
                  // Lowest preset: the AMR-type formats (7, 8, 18) use their lowest fixed
                  // bitrates; all others get 32k at 16000 Hz, mono for format 5 and stereo
                  // otherwise.
                  if(outputTarget.settings.extensions == 7)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("7.40k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 8)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("8.85k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("16000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 18)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("7.40k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("32k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("16000");
                     
                     if(outputTarget.settings.extensions == 5)
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add("1");
                     }
                     else
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add("2");
                     }
                  }
               }
               else if(outputTarget.settings.quality == 3)
               {
                  // Middle preset: the AMR-type formats use middle rates; others get 96k at 24000
                  // Hz, again mono only for format 5.
                  if(outputTarget.settings.extensions == 7)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("10.20k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 8)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("18.25k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("16000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 18)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("10.20k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("96k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("24000");
                     
                     if(outputTarget.settings.extensions == 5) //m4a
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add("1");
                     }
                     else
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add("2");
                     }
                  }
               }
               else if(outputTarget.settings.quality == 2)
               {
                  // Higher preset: formats 7 and 18 reuse the 12.2k rate from quality 1, format 8
                  // goes to 23.85k, and the others get 128k at 48000 Hz.
                  if(outputTarget.settings.extensions == 7)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("12.2k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 8)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("23.85k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("16000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else if(outputTarget.settings.extensions == 18)
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("12.2k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("8000");
                     outputTarget.args.add("-ac");
                     outputTarget.args.add("1");
                  }
                  else
                  {
                     outputTarget.args.add("-b:a");
                     outputTarget.args.add("128k");
                     outputTarget.args.add("-ar");
                     outputTarget.args.add("48000");
                     
                     if(outputTarget.settings.extensions == 5) //m4a
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add("1");
                     }
                     else
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add("2");
                     }
                  }
               }
               else if(outputTarget.settings.quality == 5)
               {
                  // The rate-control blocks below are separate ifs, so a label is matched by each
                  // keyword it contains. A label that matches none adds no bitrate option.
                  if(outputTarget.settings.bitrates.contains("CBR"))
                  {
                     outputTarget.args.add("-b:a");
                     // The label's suffix is stripped to form the ffmpeg value, e.g. "192 kb/s
                     // CBR" becomes "192k".
                     outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s CBR", "") + "k");
                     
                     if(outputTarget.settings.extensions == 14) //opus
                     {
                        outputTarget.args.add("-vbr");
                        outputTarget.args.add("off");
                     }
                  }
                  
                  if(outputTarget.settings.bitrates.contains("ABR"))
                  {
                     if(outputTarget.settings.extensions == 1) //mp3
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s ABR", "") + "k");
                        // With mp3 ABR, the stripped bitrate is paired with -abr 1 for
                        // libmp3lame's average bitrate mode; opus instead uses constrained VBR.
                        outputTarget.args.add("-abr");
                        outputTarget.args.add("1");
                     }
                     else if(outputTarget.settings.extensions == 14) //opus
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s ABR", "") + "k");
                        outputTarget.args.add("-vbr");
                        outputTarget.args.add("constrained");
                     }
                     else if(outputTarget.settings.extensions == 13 || outputTarget.settings.extensions == 19) //ogg
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s ABR", "") + "k");
                     }
                  }
                  
                  if(outputTarget.settings.bitrates.contains("VBR"))
                  {
                     if(outputTarget.settings.extensions == 10) //aac
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s VBR", "") + "k");
                        outputTarget.args.add("-vbr");
                        // For formats 10, 3 and 4, the -vbr value comes from
                        // OutputTarget.getVbrRank using the label and the format number.
                        outputTarget.args.add(outputTarget.getVbrRank(outputTarget.settings.bitrates, 10));
                     }
                     else if(outputTarget.settings.extensions == 3)
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s VBR", "") + "k");
                        outputTarget.args.add("-vbr");
                        outputTarget.args.add(outputTarget.getVbrRank(outputTarget.settings.bitrates, 3));
                     }
                     else if(outputTarget.settings.extensions == 4)
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s VBR", "") + "k");
                        outputTarget.args.add("-vbr");
                        outputTarget.args.add(outputTarget.getVbrRank(outputTarget.settings.bitrates, 4));
                     }
                     else if(outputTarget.settings.extensions == 1) //mp3
                     {
                        // The mp3 VBR level is the label's position among the "VBR" options of
                        // format 1: the first option gives "0", the third gives "2".
                        outputTarget.args.add("-q:a");
                        
                        // Only VBR labels are kept, in the order EncodingOptions lists them for
                        // format 1, so each label's index is its quality level; a label not in
                        // that list gives -1.
                        List<String> vbrQualities = new ArrayList<>();
                        
                        for(String encodingQuality : new EncodingOptions(outputTarget.context).getOptions(1).bitrates)
                        {
                           if(encodingQuality.contains("VBR"))
                           {
                              vbrQualities.add(encodingQuality);
                           }
                        }
                        
                        outputTarget.args.add(vbrQualities.indexOf(outputTarget.settings.bitrates) + "");
                     }
                     else if(outputTarget.settings.extensions == 13) //ogg/vorbis
                     {
                        outputTarget.args.add("-q:a");
                        
                        List<String> vbrQualities = new ArrayList<>();
                        
                        // Builds the list of VBR labels offered for format 13, so the index of the
                        // chosen label can be turned into a quality value.
                        for(String encodingQuality : new EncodingOptions(outputTarget.context).getOptions(13).bitrates)
                        {
                           if(encodingQuality.contains("VBR"))
                           {
                              vbrQualities.add(encodingQuality);
                           }
                        }
                        
                        //first vbr option maps to quality 10
                        float vorbisQuality = 10 - vbrQualities.indexOf(outputTarget.settings.bitrates);
                        
                        // The value is a float, so the argument reads as "10.0" for the first
                        // option and "9.0" for the second.
                        outputTarget.args.add(vorbisQuality + "");
                     }
                     else if(outputTarget.settings.extensions == 19) //ogg
                     {
                        outputTarget.args.add("-q:a");
                        
                        List<String> vbrQualities = new ArrayList<>();
                        
                        // Format 19 ranks its label against the option list of format 13, exactly
                        // as the branch above does.
                        for(String encodingQuality : new EncodingOptions(outputTarget.context).getOptions(13).bitrates)
                        {
                           if(encodingQuality.contains("VBR"))
                           {
                              vbrQualities.add(encodingQuality);
                           }
                        }
                        
                        //first vbr option maps to quality 10
                        float vorbisQuality = 10 - vbrQualities.indexOf(outputTarget.settings.bitrates);
                        
                        outputTarget.args.add(vorbisQuality + "");
                     }
                     else if(outputTarget.settings.extensions == 14) //opus
                     {
                        outputTarget.args.add("-b:a");
                        outputTarget.args.add(outputTarget.settings.bitrates.replaceAll(" kb/s VBR", "") + "k");
                        outputTarget.args.add("-vbr");
                        outputTarget.args.add("on");
                     }
                  }
                  
                  // Bit-depth labels pick the sample format. Format 9 gets big-endian PCM and
                  // format 2 little-endian PCM codecs, and format 12 an aformat filter, which maps
                  // 24 Bit to s32. Labels are compared ignoring case, and an unmatched depth adds
                  // nothing.
                  if(outputTarget.settings.bitrates.contains("Bit"))
                  {
                     if(outputTarget.settings.extensions == 9)
                     {
                        if(outputTarget.settings.bitrates.equalsIgnoreCase("32 Bit"))
                        {
                           outputTarget.args.add("-c:a");
                           outputTarget.args.add("pcm_s32be");
                        }
                        else if(outputTarget.settings.bitrates.equalsIgnoreCase("24 Bit"))
                        {
                           outputTarget.args.add("-c:a");
                           outputTarget.args.add("pcm_s24be");
                        }
                        else if(outputTarget.settings.bitrates.equalsIgnoreCase("16 Bit"))
                        {
                           outputTarget.args.add("-c:a");
                           outputTarget.args.add("pcm_s16be");
                        }
                     }
                     
                     if(outputTarget.settings.extensions == 12)
                     {
                        if(outputTarget.settings.bitrates.equalsIgnoreCase("24 Bit"))
                        {
                           outputTarget.args.add("-af");
                           outputTarget.args.add("aformat=s32");
                        }
                        else if(outputTarget.settings.bitrates.equalsIgnoreCase("16 Bit"))
                        {
                           outputTarget.args.add("-af");
                           outputTarget.args.add("aformat=s16");
                        }
                     }
                     
                     if(outputTarget.settings.extensions == 2)
                     {
                        if(outputTarget.settings.bitrates.equalsIgnoreCase("32 Bit"))
                        {
                           outputTarget.args.add("-c:a");
                           outputTarget.args.add("pcm_s32le");
                        }
                        else if(outputTarget.settings.bitrates.equalsIgnoreCase("24 Bit"))
                        {
                           outputTarget.args.add("-c:a");
                           outputTarget.args.add("pcm_s24le");
                        }
                        else if(outputTarget.settings.bitrates.equalsIgnoreCase("16 Bit"))
                        {
                           outputTarget.args.add("-c:a");
                           outputTarget.args.add("pcm_s16le");
                        }
                     }
                  }
                  
                  //sample rate
                  outputTarget.args.add("-ar");
                  // The sample rate label has its " Hz" suffix removed, e.g. "44100 Hz" becomes
                  // "44100".
                  outputTarget.args.add(outputTarget.settings.sampleRates.replace(" Hz", ""));
                  
                  //channels
                  if(outputTarget.settings.extensions == 10 || outputTarget.settings.extensions == 3 || outputTarget.settings.extensions == 4 || outputTarget.settings.extensions == 13 || outputTarget.settings.extensions == 19 || outputTarget.settings.extensions == 14 || outputTarget.settings.extensions == 2)
                  {
                     // For the listed formats the channel label is an index: "2" selects 6
                     // channels, and other values are incremented, so "0" gives 1 and "1" gives 2.
                     // A non-numeric label makes Integer.valueOf throw.
                     if(outputTarget.settings.channels.equalsIgnoreCase("2"))
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add(6 + ""); //5.1
                     }
                     else //Mono (1) -> Stereo (2)
                     {
                        outputTarget.args.add("-ac");
                        outputTarget.args.add(Integer.valueOf(outputTarget.settings.channels) + 1 + "");
                     }
                  }
                  else //Mono (0) -> Stereo (1)
                  {
                     outputTarget.args.add("-ac");
                     // For every other format the channel label is always incremented by one, so
                     // "0" gives 1 and "1" gives 2.
                     outputTarget.args.add(Integer.valueOf(outputTarget.settings.channels) + 1 + "");
                  }
               }
               
               //audio codec
               if(outputTarget.settings.extensions == 1) //mp3
               {
                  // The codec options are added after the quality options for every quality level,
                  // just before the output path.
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("libmp3lame");
               }
               else if(outputTarget.settings.extensions == 3) //aac
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("aac");
               }
               else if(outputTarget.settings.extensions == 5) //m4a
               {
                  // Format 5 forces the ipod muxer with AAC; -t 30 makes ffmpeg stop the output
                  // after 30 seconds of audio.
                  outputTarget.args.add("-f");
                  outputTarget.args.add("ipod");
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("aac");
                  outputTarget.args.add("-t");
                  outputTarget.args.add("30");
               }
               else if(outputTarget.settings.extensions == 10) //aac (adts)
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("aac");
               }
               else if(outputTarget.settings.extensions == 16) //wv
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("wavpack");
               }
               else if(outputTarget.settings.extensions == 4)
               {
                  //no codec argument
               }
               else if(outputTarget.settings.extensions == 17) //mp2
               {
                  // Formats 4, 9 and 2 get no codec here; 9 and 2 only get one from the bit-depth
                  // block, which runs only at quality 5.
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("mp2");
               }
               else if(outputTarget.settings.extensions == 9) //aif
               {
                  //-c:a codec based on bit depth in pcm section
               }
               else if(outputTarget.settings.extensions == 7)
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("libopencore_amrnb");
               }
               else if(outputTarget.settings.extensions == 8)
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("libvo_amrwbenc");
               }
               else if(outputTarget.settings.extensions == 13) //ogg/vorbis
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("libvorbis");
               }
               else if(outputTarget.settings.extensions == 19) //ogg
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("libvorbis");
               }
               else if(outputTarget.settings.extensions == 2) //wav
               {
                  //-c:a codec based on bit depth in pcm section
               }
               else if(outputTarget.settings.extensions == 12) //flac
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("flac");
               }
               else if(outputTarget.settings.extensions == 14) //opus
               {
                  outputTarget.args.add("-c:a");
                  outputTarget.args.add("libopus");
               }
               
               //output file name
               outputTarget.args.add(outputTarget.outputPath);
               
               //command arguments
               arguments = outputTarget.args.toArray(new String[outputTarget.args.size()]);
            }
            
            // These copies are made even when arguments stayed null, so the status 2 cleanup and
            // broadcast see this request's output path, name and document.
            outputPath = outputTarget.outputPath;
            fileName = outputTarget.outputName;
            outputFile = outputTarget.documentFile;
            requestType = EnumNames.requestTypeName(request.requestType);
            status = 1;
         }
         else if(request.requestType == 3)
         {
            // Type 3 builds its arguments and output fields in ConversionCommand; this service
            // only copies the results into its shared fields.
            ConversionCommand conversionCommand = new ConversionCommand(this, request);
            arguments = conversionCommand.buildArguments();
            outputPath = conversionCommand.outputPath;
            fileName = conversionCommand.outputName;
            outputFile = conversionCommand.outputFile;
            requestType = EnumNames.requestTypeName(request.requestType);
            status = 1;
         }
         else if(request.requestType == 2)
         {
            // Type 2 likewise gets its arguments and output fields from FfmpegArgsBuilder.
            FfmpegArgsBuilder ffmpegArgsBuilder = new FfmpegArgsBuilder(this, request);
            arguments = ffmpegArgsBuilder.buildArgs();
            outputPath = ffmpegArgsBuilder.outputPath;
            fileName = ffmpegArgsBuilder.outputName;
            outputFile = ffmpegArgsBuilder.outputFile;
            requestType = EnumNames.requestTypeName(request.requestType);
            status = 1;
         }
         
         if(arguments == null)
         {
            // No session was started, so status 2 runs the failure cleanup directly.
            // broadcastState then calls back into this method for the next request.
            status = 2;
            broadcastState();
         }
         else
         {
            // Stores the session id for the cancel receiver. The session's outcome arrives later
            // through the FfmpegCallback passed here, which is handed this service.
            executionId = FFmpegKit.executeAsync(arguments, new FfmpegCallback(this)).getSessionId();
         }
      }
      else
      {
         status = 6;
         
         // The list position is reset and the stored queue and its size are cleared, so the next
         // run starts from an empty state.
         FileListState.getInstance().position = 0;
         
         PrefsHelper.putStringPref(this, "TAG_REQUESTS", null);
         PrefsHelper.putIntPref(this, "TAG_REQUESTS_SIZE", 0);
         
         // The status 6 broadcast is sent before the service stops, so listeners learn the queue
         // finished even though the service then ends.
         broadcastState();
         
         // Removes the foreground notification and then stops the service.
         stopForeground(true);
         stopSelf();
      }
   }
   
   /**
    * Returns null, so the service can only be started and never bound.
    */
   @Nullable
   @Override
   public final IBinder onBind(Intent intent)
   {
      return null;
   }
   
   @Override
   public final void onCreate()
   {
      // Registered once per service lifetime; onDestroy unregisters the same receiver object.
      registerReceiver(cancelReceiver, new IntentFilter("AMR_BROADCAST_CANCEL_CONVERSION"));
   }
   
   @Override
   public final int onStartCommand(Intent intent, int flags, int startId)
   {
      // The channel must exist on Android 8.0 and later before startForeground can post a
      // notification on it.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         NotificationChannel channel = new NotificationChannel("RequestServiceChannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
         NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         manager.createNotificationChannel(channel);
      }
      
      int mutableFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT;
      
      // Request code 0 and no extras, unlike the per-request pending intent with code 1.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AmrActivity.class), mutableFlag);
      
      Notification serviceNotification = new NotificationCompat.Builder(this, "RequestServiceChannel").setContentTitle(getString(R.string.app_name)).setContentText("").setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent).build();
      
      // Must run soon after the service is started in the foreground, which is why this happens on
      // every start command before any work.
      startForeground(1, serviceNotification);
      
      // A new database helper is made on each start command, before startNextRequest, because
      // status 4 writes through it.
      mediaDatabase = new MediaDatabase(this);
      
      // Each start command takes the next queued request, in addition to the chaining from
      // broadcastState.
      startNextRequest();
      
      // If the system kills the service, it is not restarted; the queue stays in storage until the
      // next explicit start.
      return START_NOT_STICKY;
   }
   
   @Override
   public final void onDestroy()
   {
      super.onDestroy();
      // Pairs with the registration in onCreate.
      unregisterReceiver(cancelReceiver);
   }
}
