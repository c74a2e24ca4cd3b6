/*
 * Carries one conversion's state in public fields: a Context and ConvertRequest from the
 * constructor plus arguments, paths, name, extension and DocumentFile; getVbrRank turns a bitrate
 * label into a rank string.
 */
package app.convert;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

public final class OutputTarget {

    public Context context = null;
    public ConvertRequest settings = null;
    public ArrayList<String> args = new ArrayList<>();
    public String inputPath = "", outputPath = "", outputName = "", extension = "";
    public DocumentFile documentFile = null;

    public OutputTarget(Context context, ConvertRequest settings) {
        this.context = context;
        this.settings = settings;
    }

    // Rank of the bitrate among the codec's VBR options, counted from the end of the list
    public final String getVbrRank(String bitrate, int ext) {
        ArrayList<String> codecSupportedBitrates = new ArrayList<>();

        for (String option : new EncodingOptions(context).getOptions(ext).bitrates) {
            if (option.contains("VBR")) {
                codecSupportedBitrates.add(option);
            }
        }

        int index = codecSupportedBitrates.indexOf(bitrate);
        // A label absent from the VBR list gives index -1 and rank size plus one; an ext
        // getOptions does not handle makes the loop throw NullPointerException.
        int rank = (codecSupportedBitrates.size()) - index;
        return rank + "";
    }
}
