/*
 * Static helpers for an Android app that converts audio files to MP3 through an ffmpeg JNI
 * wrapper. Stored media paths are resolved against a home folder, media or conversion lists are
 * reversed, and media whose files are gone are dropped. Timestamps, file sizes and free storage
 * are formatted for display. Conversion reads three integer preferences saved under the key
 * constants, uses them as indices into the option arrays, runs ffmpeg, then registers the output
 * file with the MediaStore.
 */
package grant.amr.to.mp3.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.netcompss.loader.LoadJNI;

import grant.amr.to.mp3.R;
import grant.amr.to.mp3.model.Conversion;
import grant.amr.to.mp3.model.Media;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility
{
    public static String getMediaFilePath(Media media)
    {
        String file_path;
        // A path containing the SD card marker is used as is; any other path is taken as relative
        // to the home folder, so "a.mp3" becomes home + "/a.mp3".
        if (media.MEDIA_FILE_PATH.contains(FileManager.SD_CARD))
        {
            file_path = media.MEDIA_FILE_PATH;
        }
        else
        {
            file_path = FileManager.getHOME() + "/" + media.MEDIA_FILE_PATH;
        }
        return file_path;
    }

    public static long getTimeStampLong()
    {
        return  Calendar.getInstance().getTime().getTime();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTimeStamp()
    {
        Calendar cal = Calendar.getInstance();
        // Uses hyphens and underscores instead of slashes and colons, with a 12-hour clock and an
        // AM/PM marker, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yyyy___hh-mm-ss_a");
        return sdf.format(cal.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDate()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yyyy");
        return sdf.format(cal.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        return sdf.format(cal.getTime());
    }

    public static void clearUpLogFiles(String workfolder)
    {
        // workfolder is joined without a separator, so it must already end with one.
        String preLicPath = workfolder + "ffmpeglicense.lic";
        String preven_log_fileName = workfolder+"vk.log";
        FileManager.deleteFile(preLicPath);
        FileManager.deleteFile(preven_log_fileName);
    }

    public static String getFileSize(String path)
    {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        File file = new File(path);
        // Integer division truncates to whole kilobytes first. A 1,536,000-byte file gives 1500,
        // which reaches 1024 and is shown as 1.46MB. Files under 1024 bytes, or a missing file
        // whose length is 0, show "0KB".
        long fileS = (file.length() / 1024);
        String size = df.format(fileS) + "KB";
        if(fileS >= 1024)
        {
            size = (df.format((double)fileS / 1024.00)) + "MB";
        }
        return size;
    }

    public static ArrayList < Media > filterMedias(ArrayList<Media> medias)
    {
        ArrayList < Media > media_t = new ArrayList < > ();
        // Keeps only media whose resolved file exists, in their original order.
        for (int i = 0; i < medias.size(); i++)
        {
            String file_path = Utility.getMediaFilePath(medias.get(i));
            File file = new File(file_path);
            if (file.exists())
            {
                media_t.add(medias.get(i));
            }
        }
        return media_t;
    }

    public static ArrayList < Conversion > reverseConversions(ArrayList < Conversion> ms)
    {
        ArrayList < Conversion > ms_t = new ArrayList < > ();
        // j walks down from the last index while i counts up, so the copy comes out reversed. An
        // empty list yields an empty list.
        int j = ms.size() - 1;
        for (int i = 0; i < ms.size(); i++)
        {
            ms_t.add(ms.get(j));
            j = j - 1;
        }
        return ms_t;
    }

    public static ArrayList < Media > reverseMedia(ArrayList < Media > ms)
    {
        ArrayList < Media > ms_t = new ArrayList < Media > ();
        int j = ms.size() - 1;
        for (int i = 0; i < ms.size(); i++)
        {
            ms_t.add(ms.get(j));
            j = j - 1;
        }
        // Unlike reverseConversions, the reversed media list is also filtered against the file
        // system.
        return filterMedias(ms_t);
    }

    public static long getExternalAvailableSpace()
    {
        long size = -1;
        try
        {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both factors are cast to long before multiplying, so the byte count does not
            // overflow int on large volumes.
            size = (((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The result is whole megabytes. If StatFs fails, size stays -1, and -1 / 1048576 is 0 in
        // integer division, so callers see 0 rather than -1.
        return size / (1024 * 1024);
    }

    public static boolean isServiceRunning(Class < ? > serviceClass, Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name against every running service the system
        // reports.
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Preference keys shared by savePrefrence, getPrefrence and convertAudio.
     */
    public static String audio_bitrate = "audio_bitrate";
    public static String audio_sampling_rate = "audio_sampling_rate";
    public static String audio_number_channel = "audio_number_channel";

    public static void savePrefrence(Context context,String key,int value)
    {
        // Uses a private preferences file named after the package. apply() writes asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public static int getPrefrence(Context context,String key,int def_val)
    {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        return preferences.getInt(key,def_val);
    }

    /**
     * Order matters because stored preferences are positions in these arrays. The defaults 4, 2
     * and 1 in convertAudio select "128k", "48000" and "2".
     */
    static String[] audio_bitrates = {"320k", "256k", "192k", "160k", "128k", "96k", "64k", "32k", "16k", "12k", "8k", "6k" };

    static String[] audio_sampling_rates = {"192000", "96000", "48000", "44100", "32000", "24000", "22050", "16000", "11025", "8000" };

    static String[] audio_number_channels = {"1", "2" };

    public static boolean useAdMobAds(Activity activity)
    {
        return activity.getResources().getBoolean(R.bool.use_admob_ad);
    }

    public static boolean convertAudio(Context context, LoadJNI vkLoadJNI, String input, String out)
    {
        // Everything up to and including the last slash becomes the ffmpeg working folder. A path
        // without a slash gives an empty string.
        String out_folder = out.substring(0, out.lastIndexOf("/") + 1);
        try
        {
            // Both paths go to ffmpeg as single arguments below, so spaces and similar characters
            // don't split the command into extra tokens; the media DB entry receives the real path.

            // Stored preferences are indices into the option arrays above
            int prefrence_audio_bitrate = Utility.getPrefrence(context,Utility.audio_bitrate,4);
            int prefrence_audio_sampling_rate = Utility.getPrefrence(context,Utility.audio_sampling_rate,2);
            int prefrence_audio_number_channel = Utility.getPrefrence(context,Utility.audio_number_channel,1);

            // A stored index outside an array throws here, and the outer catch turns that into
            // false.
            String audio_bitrate = Utility.audio_bitrates[prefrence_audio_bitrate];
            String audio_sampling_rate = Utility.audio_sampling_rates[prefrence_audio_sampling_rate];
            String audio_number_channel = Utility.audio_number_channels[prefrence_audio_number_channel];

            // The output uses MP3 via libmp3lame; -y overwrites an existing output file.
            String[]commands = {"ffmpeg", "-y", "-i", input, "-acodec", "libmp3lame", "-ac", audio_number_channel, "-ab", audio_bitrate, "-ar", audio_sampling_rate, out};

            try
            {
                // Catching Throwable lets errors raised from native code be logged and reported as
                // false. The MediaStore entry is added only after run returns normally.
                vkLoadJNI.run(commands, out_folder, context);
                updateMediaDB(context, out);
                return true;
            }
            catch (Throwable e)
            {
                Log.e("ffmpeg", "vk run exeption.", e);
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static Uri updateMediaDB(Context context, String filePath)
    {
        Uri uri;
        ContentValues values = new ContentValues();
        File file = new File(filePath);
        long currentTimeMillis = System.currentTimeMillis();
        long lastModify = file.lastModified();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The title is the insertion time, not the file name.
        values.put("title", simpleDateFormat.format(date));
        values.put("_data", file.getAbsolutePath());
        // Seconds since the epoch are cast to int. If the file is missing, lastModified is 0, so
        // date_modified becomes 0. Duration is a fixed placeholder of 1.
        values.put("date_added", Integer.valueOf((int) (currentTimeMillis / 1000)));
        values.put("date_modified", Integer.valueOf((int) (lastModify / 1000)));
        values.put("duration", 1L);
        values.put("mime_type", "audio/*");
        ContentResolver contentResolver = context.getContentResolver();
        uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means the insert failed, so no scan broadcast is sent.
        if (uri == null)
        {
            return null;
        }
        // Asks the media scanner to process the new content Uri so the file appears in media apps.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        return uri;
    }
}
