/*
 * Turns a ConvertRequest into an FFmpeg argument array. Each source in sourcePaths becomes an -i
 * input (on SAF levels, only sources that still exist); the output name and location are worked
 * out; encoder options are chosen from the quality code and the output format code; and all inputs
 * are joined by an audio-only concat filter placed before the output target. On legacy API levels
 * inputs and output are plain paths. Otherwise they are SAF URIs wrapped by FFmpegKitConfig, and
 * the output document is created here. The results stay readable in public fields after buildArgs
 * returns, and buildArgs returns null when the SAF output cannot be created.
 */
package app.convert;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FileUtils;
import app.io.ApiLevelCheck;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class FfmpegArgsBuilder {
    public Context context = null;
    public ConvertRequest settings = null;

    /**
     * Cleared at the start of each buildArgs so one builder can be reused; the returned array is
     * built from this list.
     */
    public ArrayList<String> args = new ArrayList<String>();

    public String inputPaths = "";
    /**
     * Starts as the destination folder and ends as the full output path on legacy levels, or as an
     * FFmpegKit SAF write parameter otherwise.
     */
    public String outputPath = "";
    public String outputName = "";
    public String extension = "";

    /**
     * Set only on non-legacy levels; it stays null when the directory or the document cannot be
     * made.
     */
    public DocumentFile outputFile = null;

    public FfmpegArgsBuilder(Context context, ConvertRequest settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Arguments are appended in a fixed order: -y, inputs, encoding options, the concat filter, a
     * codec for AMR outputs, and finally the output target.
     */
    public final String[] buildArgs() {
        // Clear previous arguments
        args.clear();

        // Overwrite if exist
        args.add("-y");

        // Inputs
        List<String> inputPathList = Arrays.asList(settings.sourcePaths.split("##@@##"));
        // Without a custom name the output is named after the first input.
        inputPaths = inputPathList.get(0);
        // Inputs are joined with "##@@##". On non-legacy levels, URIs whose documents no longer
        // exist are skipped, and inputCount further down counts only the inputs added.
        if (ApiLevelCheck.isLegacyApi()) {
            // Legacy levels pass each path unchanged, in the order it appears in sourcePaths,
            // which is also the concat order.
            for (int i = 0; i < inputPathList.size(); i++) {
                args.add("-i");
                args.add(inputPathList.get(i));
            }
        } else {
            for (int i = 0; i < inputPathList.size(); i++) {
                DocumentFile actualInputFile = DocumentFile.fromSingleUri(context, Uri.parse(inputPathList.get(i)));
                if (actualInputFile.exists()) {
                    args.add("-i");
                    // Content URIs are turned into FFmpegKit's SAF read parameter so that FFmpeg
                    // can open them.
                    args.add(FFmpegKitConfig.getSafParameterForRead(context, actualInputFile.getUri()));
                }
            }
        }


        // Output
        // Name
        extension = "." + EnumNames.formatName(settings.extensions).toLowerCase(Locale.getDefault());
        // Formats 7 and 8 both write .amr and format 18 writes .3gp, overriding the name EnumNames
        // gives.
        if (settings.extensions == 7 || settings.extensions == 8) {
            extension = ".amr";
        }
        if (settings.extensions == 18) {
            extension = ".3gp";
        }

        outputPath = settings.destinationPaths;
        // On legacy levels destinationPaths is a folder. The base name is the custom fileName or
        // the first input's base name, and uniqueFileName picks a free name before it is appended.
        // For example, folder /sdcard/Music with no custom name and first input /rec/a.amr gives
        // the base name a.
        if (ApiLevelCheck.isLegacyApi()) {
            outputPath += "/";
            if (settings.fileName.isEmpty()) {
                outputName = FilenameUtils.getBaseName("" + inputPaths);
            } else {
                outputName = settings.fileName + "";
            }

            outputName = FileUtils.uniqueFileName(outputPath, outputName, extension);

            outputPath += outputName;
        } else {
            // SAF naming uses the first input document's display name, because the URI text need
            // not contain the file name.
            DocumentFile actualInputFile = DocumentFile.fromSingleUri(context, Uri.parse(inputPaths));

            if (settings.fileName.isEmpty()) {
                outputName = FilenameUtils.getBaseName("" + actualInputFile.getName());
            } else {
                outputName = settings.fileName + "";
            }

            try {
                DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(outputPath));

                // Ensure unique output name in the SAF directory
                outputName = FileUtils.uniqueDocumentName(directory, outputName, extension);

                // The empty document is created now, before FFmpeg runs, and FFmpeg writes into it
                // through the write parameter.
                outputFile = directory.createFile("application/octet-stream", outputName);
                if (outputFile != null)
                    outputPath = FFmpegKitConfig.getSafParameterForWrite(context, outputFile.getUri());

            } catch (Exception e) {
                // Any failure, such as a null directory from a bad tree URI, is only logged;
                // outputFile then stays null and the check below returns null.
                e.printStackTrace();
            }
        }


        // Callers must treat null as meaning that no output document could be created; no
        // arguments are returned in that case.
        if (!ApiLevelCheck.isLegacyApi() && outputFile == null) {
            return null;
        }


        // Parameters
        if (settings.quality == 1) {

            // Same Q

            if (settings.extensions == 7) {
                // Quality codes are 1 same, 2 high, 3 average, 4 low and 5 custom; any other value
                // adds no encoding options. In each of the four presets, AMR formats 7, 8 and 18
                // get an explicit rate, sample rate and mono.
                args.add("-b:a");
                args.add("12.2k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");

            } else if (settings.extensions == 8) {
                args.add("-b:a");
                args.add("23.05k");

                args.add("-ar");
                args.add("16000");

                args.add("-ac");
                args.add("1");

            } else if (settings.extensions == 18) {
                // Format 18 uses the same values as format 7 in every preset.
                args.add("-b:a");
                args.add("12.2k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");

            } else if (settings.extensions == 5) {
                // At same quality, format 5 is only forced to mono; bitrate and sample rate are
                // left to FFmpeg's defaults.
                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 14) {

                // Format 14 gets a fixed 64k with -vbr on.
                args.add("-b:a");
                args.add("64k");

                args.add("-vbr");
                args.add("on");

            } else {
                // Every other format uses -qscale:a 2 instead of a fixed bitrate.
                args.add("-qscale:a");
                args.add("2");
            }

        } else if (settings.quality == 4) {
            // Low Q

            if (settings.extensions == 7) {
                // Low quality uses the lowest AMR rates of the presets: 7.40k for formats 7 and
                // 18, and 8.85k for format 8.
                args.add("-b:a");
                args.add("7.40k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 8) {
                args.add("-b:a");
                args.add("8.85k");

                args.add("-ar");
                args.add("16000");

                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 18) {
                args.add("-b:a");
                args.add("7.40k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");
            } else {
                // Non-AMR formats at low quality get 32k at 16000 Hz, mono for format 5 and stereo
                // otherwise.
                args.add("-b:a");
                args.add("32k");

                args.add("-ar");
                args.add("16000");

                if (settings.extensions == 5) {
                    args.add("-ac");
                    args.add("1");
                } else {
                    args.add("-ac");
                    args.add("2");
                }
            }
        } else if (settings.quality == 3) {
            // Avg Q

            if (settings.extensions == 7) {
                args.add("-b:a");
                args.add("10.20k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 8) {
                args.add("-b:a");
                args.add("18.25k");

                args.add("-ar");
                args.add("16000");

                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 18) {
                args.add("-b:a");
                args.add("10.20k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");
            } else {
                // Average quality keeps the low-quality shape with 96k at 24000 Hz.
                args.add("-b:a");
                args.add("96k");

                args.add("-ar");
                args.add("24000");

                if (settings.extensions == 5) {
                    args.add("-ac");
                    args.add("1");
                } else {
                    args.add("-ac");
                    args.add("2");
                }
            }
        } else if (settings.quality == 2) {
            // High Q

            if (settings.extensions == 7) {
                args.add("-b:a");
                args.add("12.2k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 8) {
                args.add("-b:a");
                args.add("23.85k");

                args.add("-ar");
                args.add("16000");

                args.add("-ac");
                args.add("1");
            } else if (settings.extensions == 18) {
                args.add("-b:a");
                args.add("12.2k");

                args.add("-ar");
                args.add("8000");

                args.add("-ac");
                args.add("1");
            } else {
                // High quality keeps the same shape with 128k at 48000 Hz.
                args.add("-b:a");
                args.add("128k");

                args.add("-ar");
                args.add("48000");

                if (settings.extensions == 5) {
                    args.add("-ac");
                    args.add("1");
                } else {
                    args.add("-ac");
                    args.add("2");
                }
            }
        } else if (settings.quality == 5) {
            // Customization

            if (settings.bitrates.contains("CBR")) {
                // Custom entries carry their mode in the text, and the suffix is cut down to an
                // FFmpeg rate: "128 kb/s CBR" becomes "128k". Text without that exact suffix is
                // passed through unchanged.
                args.add("-b:a");
                args.add(settings.bitrates.replace(" kb/s CBR", "k"));

                // Format 14 also gets -vbr off.
                if (settings.extensions == 14) {
                    args.add("-vbr");
                    args.add("off");
                }
            }

            if (settings.bitrates.contains("ABR")) {
                // ABR flags differ per format: format 1 adds -abr 1, format 14 uses constrained
                // VBR, and formats 13 and 19 take only the bitrate. Other formats add nothing for
                // an ABR entry.
                if (settings.extensions == 1) {
                    args.add("-b:a");
                    args.add(settings.bitrates.replace(" kb/s ABR", "k"));

                    args.add("-abr");
                    args.add("1");
                } else if (settings.extensions == 14) {
                    args.add("-b:a");
                    args.add(settings.bitrates.replace(" kb/s ABR", "k"));

                    args.add("-vbr");
                    args.add("constrained");
                } else if (settings.extensions == 13 || settings.extensions == 19) {
                    args.add("-b:a");
                    args.add(settings.bitrates.replace(" kb/s ABR", "k"));
                }
            }

            if (settings.bitrates.contains("VBR")) {
                // Formats 10, 3 and 4 send both the rate and a -vbr level from findVbrIndex; for
                // example, the first of 5 VBR entries gives level 5.
                if (settings.extensions == 10) {
                    args.add("-b:a");
                    args.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    // VBR
                    args.add("-vbr");
                    args.add(findVbrIndex(settings.bitrates, 10));
                } else if (settings.extensions == 3) {
                    args.add("-b:a");
                    args.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    // VBR
                    args.add("-vbr");
                    args.add(findVbrIndex(settings.bitrates, 3));
                } else if (settings.extensions == 4) {
                    args.add("-b:a");
                    args.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    // VBR
                    args.add("-vbr");
                    args.add(findVbrIndex(settings.bitrates, 4));
                } else if (settings.extensions == 1) {
                    // For format 1, the value is the plain position of the choice among the "VBR"
                    // entries. A choice not in the list gives -1.
                    args.add("-q:a");
                    // Position of the selected entry among the VBR options
                    ArrayList<String> vbrRates = new ArrayList<String>();
                    for (String val : new EncodingOptions(context).getOptions(1).bitrates) {
                        if (val.contains("VBR")) vbrRates.add(val);
                    }
                    args.add("" + vbrRates.indexOf(settings.bitrates));
                } else if (settings.extensions != 13 && settings.extensions != 19) {
                    // Only formats other than 1, 3, 4, 10, 13 and 19 reach this branch. Of these,
                    // only format 14 adds options; the rest add nothing for a VBR entry.
                    if (settings.extensions == 14) {
                        args.add("-b:a");
                        args.add(settings.bitrates.replace(" kb/s VBR", "k"));
                        // VBR
                        args.add("-vbr");
                        args.add("on");
                    }
                } else {
                    args.add("-q:a");
                    // Inverted position of the selected entry among the VBR options
                    ArrayList<String> vbrRates = new ArrayList<String>();
                    for (String val : new EncodingOptions(context).getOptions(13).bitrates) {
                        if (val.contains("VBR")) vbrRates.add(val);
                    }
                    // Index 0 gives "10.0" and index 3 gives "7.0"; an entry missing from the list
                    // gives "11.0".
                    args.add("" + (float) (10 - vbrRates.indexOf(settings.bitrates)));
                }

            }


            // BIT DEPTH

            if (settings.bitrates.contains("Bit")) {
                // Format 9 picks a big-endian PCM codec by depth; any other depth text adds no
                // codec.
                if (settings.extensions == 9) {
                    if (settings.bitrates.equalsIgnoreCase("32 Bit")) {
                        args.add("-c:a");
                        args.add("pcm_s32be");
                    } else if (settings.bitrates.equalsIgnoreCase("24 Bit")) {
                        args.add("-c:a");
                        args.add("pcm_s24be");
                    } else if (settings.bitrates.equalsIgnoreCase("16 Bit")) {
                        args.add("-c:a");
                        args.add("pcm_s16be");
                    }
                }

                // Format 12 sets a sample-format filter instead of a codec, and 24 Bit maps to
                // s32.
                if (settings.extensions == 12) {
                    if (settings.bitrates.equalsIgnoreCase("24 Bit")) {
                        args.add("-af");
                        args.add("aformat=s32");
                    } else if (settings.bitrates.equalsIgnoreCase("16 Bit")) {
                        args.add("-af");
                        args.add("aformat=s16");
                    }
                }

                // Format 2 uses the little-endian PCM codecs.
                if (settings.extensions == 2) {
                    if (settings.bitrates.equalsIgnoreCase("32 Bit")) {
                        args.add("-c:a");
                        args.add("pcm_s32le");
                    } else if (settings.bitrates.equalsIgnoreCase("24 Bit")) {
                        args.add("-c:a");
                        args.add("pcm_s24le");
                    } else if (settings.bitrates.equalsIgnoreCase("16 Bit")) {
                        args.add("-c:a");
                        args.add("pcm_s16le");
                    }
                }
            }


            // FREQUENCY
            args.add("-ar");
            // The sample-rate entry loses its unit, so "44100 Hz" becomes "44100".
            args.add(settings.sampleRates.replace(" Hz", ""));


            // CHANNEL
            if (settings.extensions != 10 &&
                    settings.extensions != 3 &&
                    settings.extensions != 4 &&
                    settings.extensions != 13 &&
                    settings.extensions != 19 &&
                    settings.extensions != 14 &&
                    settings.extensions != 2) {

                // channels holds a zero-based choice as text, so the channel count is the choice
                // plus one: "0" gives 1 and "1" gives 2. Non-numeric text throws
                // NumberFormatException.
                args.add("-ac");
                args.add("" + (Integer.valueOf(settings.channels) + 1));

            } else {

                // For these formats, choice "2" means 6 channels, not 3.
                if (settings.channels.equalsIgnoreCase("2")) {
                    args.add("-ac");
                    args.add("" + (6));
                } else {
                    args.add("-ac");
                    args.add("" + (Integer.valueOf(settings.channels) + 1));
                }

            }
        }

        // Concatenate all requested inputPaths files
        int inputCount = Collections.frequency(args, "-i");
        // inputCount counts the -i flags actually added; three inputs give concat=n=3:v=0:a=1, an
        // audio-only join in input order.
        args.add("-filter_complex");
        args.add("concat=n=" + inputCount + ":v=0:a=1");

        // The encoder is named for the chosen AMR output; the .amr muxer alone picks AMR-NB, so
        // AMR-WB would fail.
        if (settings.extensions == 7) {
            args.add("-c:a");
            args.add("libopencore_amrnb");
        } else if (settings.extensions == 8) {
            args.add("-c:a");
            args.add("libvo_amrwbenc");
        }

        // Finally
        args.add(outputPath);

        // The target goes last because FFmpeg reads the final bare argument as the output.
        return args.toArray(new String[args.size()]);
    }

    /**
     * Returns the VBR level counted from the end of the format's "VBR" entries. With 5 entries,
     * index 0 gives "5" and index 4 gives "1". A missing entry gives size+1.
     */
    public final String findVbrIndex(String selectedQuality, int formatId) {
        // A new EncodingOptions is built on each call to get the format's option list.
        EncodingOptions optionsProvider = new EncodingOptions(context);
        EncodingOptions.OptionSet opts = optionsProvider.getOptions(formatId);

        ArrayList<String> vbrRates = new ArrayList<String>();
        for (String val : opts.bitrates) {
            if (val.contains("VBR")) vbrRates.add(val);
        }
        return "" + (vbrRates.size() - vbrRates.indexOf(selectedQuality));
    }

}
