/*
 * Turns one ConvertRequest into an FFmpeg argument array: overwrite flag and input, then quality
 * options picked by the request's quality mode and numeric format id, then a codec for some
 * formats, then trim bounds and the output. buildArguments also resolves the output. On legacy API
 * levels it joins the destination directory with a name from FileUtils. On newer ones it creates a
 * document in the destination SAF tree and passes FFmpegKit's write parameter for it. The chosen
 * name, path, extension and document stay in public fields for callers to read afterwards.
 */
package app.convert;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FileUtils;
import app.io.ApiLevelCheck;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.Locale;

/*
 * A class used for building the conversion arguments
 */
public final class ConversionCommand {

    /**
     * buildArguments needs this for the SAF parameters, the DocumentFile lookups and
     * EncodingOptions. Both it and settings come from the constructor and must be non-null before
     * a build.
     */
    public Context context = null;

    public ConvertRequest settings = null;

    /**
     * This list is reused between builds. buildArguments clears it first and returns it as a new
     * array, so the list reflects only the last build.
     */
    public ArrayList<String> arguments = new ArrayList<String>();

    /**
     * Holds the request's source string as given, which is a path or a content URI depending on
     * API level.
     */
    public String inputUri = "";

    /**
     * Starts as the destination directory and ends as what FFmpeg writes to. On legacy levels that
     * is a filesystem path. On newer ones it is an FFmpegKit SAF write parameter, once the
     * document was created.
     */
    public String outputPath = "";

    /**
     * Holds the name that FileUtils returned for the output, after the default or custom base name
     * was passed through it.
     */
    public String outputName = "";

    public String extension = "";

    /**
     * Assigned only on the non-legacy branch, from DocumentFile.createFile. Legacy builds never
     * assign it.
     */
    public DocumentFile outputFile = null;

    public ConversionCommand(final Context context, final ConvertRequest settings) {

        this.context = context;
        this.settings = settings;
    }

    @Nullable
    public final String[] buildArguments() {

        // Clearing keeps arguments from an earlier build out of this one.
        arguments.clear();

        // Without a custom name the output is named after the input.
        inputUri = settings.sourcePaths;

        arguments.add("-y");

        // Legacy API levels pass a plain file path. Newer ones pass an FFmpegKit SAF parameter
        // built from the content URI, so sourcePaths must parse as a URI there.
        if (ApiLevelCheck.isLegacyApi()) {
            arguments.add("-i");
            arguments.add(settings.sourcePaths);
        } else {
            arguments.add("-i");
            arguments.add(FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(settings.sourcePaths)));
        }

        // The extension is the format's name from EnumNames, lowercased with the default locale
        // and prefixed with a dot. Formats 7, 8 and 18 then override it with fixed values.
        extension = "." + EnumNames.formatName(settings.extensions).toLowerCase(Locale.getDefault());

        if (settings.extensions == 7 || settings.extensions == 8) {
            extension = ".amr";
        }

        if (settings.extensions == 18) {
            extension = ".3gp";
        }

        outputPath = settings.destinationPaths;

        // Legacy branch: destinationPaths is a filesystem directory, and the final path is directory +
        // "/" + unique name.
        if (ApiLevelCheck.isLegacyApi()) {

            // destinationPaths is treated as a directory, and the name FileUtils returns is
            // appended after this separator.
            outputPath += "/";

            if (settings.fileName.isEmpty()) {
                // FilenameUtils.getBaseName keeps the last path segment without its extension,
                // e.g. "/sdcard/rec/voice.amr" gives "voice".
                outputName = FilenameUtils.getBaseName(inputUri + "");
            } else {
                outputName = settings.fileName + "";
            }

            outputName = FileUtils.uniqueFileName(outputPath, outputName, extension);

            outputPath += outputName;
        } else {

            // fromSingleUri is given inputUri, the request's source. Its name feeds the output
            // name only when fileName is empty.
            DocumentFile inputFile = DocumentFile.fromSingleUri(context, Uri.parse(inputUri));

            if (settings.fileName.isEmpty()) {
                outputName = FilenameUtils.getBaseName(inputFile.getName() + "");
            } else {
                outputName = settings.fileName + "";
            }

            try {

                // outputPath still holds destinationPaths here, and it is parsed as a tree URI.
                DocumentFile pickedDir = DocumentFile.fromTreeUri(context, Uri.parse(outputPath));

                // FileUtils.uniqueDocumentName gets the directory, base name and extension. Its
                // result is the name createFile uses.
                outputName = FileUtils.uniqueDocumentName(pickedDir, outputName, extension);

                // DocumentFile.createFile returns null when the document can't be created.
                // outputPath is then left as the tree URI, and the null check below ends the
                // build.
                outputFile = pickedDir.createFile("application/octet-stream", outputName);

                if (outputFile != null) {
                    // The created document is handed to FFmpeg as FFmpegKit's SAF parameter for
                    // writing, which replaces the tree URI in outputPath.
                    outputPath = FFmpegKitConfig.getSafParameterForWrite(context, outputFile.getUri());
                }
            } catch (Exception e) {
                // Any failure in the tree lookup, naming or creation is only printed. Whether the
                // build goes on depends on outputFile in the check below.
                e.printStackTrace();
            }
        }

        // WHEN PATH IS NOT FOUND
        if (!ApiLevelCheck.isLegacyApi() && outputFile == null) {
            // On newer API levels callers get null when no output document exists, and there are
            // no arguments to run then. Legacy builds never return null here.
            return null;
        }

        // quality selects a preset (1 to 4) or the custom values (5). Any other value adds no
        // quality arguments, only codec, trim and output.
        if (settings.quality == 1) {

            // Preset 1 adds nothing for formats 7 and 8, which get only their codec option below.
            // Format 18 gets fixed 12.2k, 8000 Hz mono. Format 5 gets mono only, format 14 gets
            // 64k with VBR on, and any other format gets -qscale:a 2.
            if (settings.extensions != 7 &&
                    settings.extensions != 8) {
                if (settings.extensions == 18) {
                    arguments.add("-b:a");
                    arguments.add("12.2k");
                    arguments.add("-ar");
                    arguments.add("8000");
                    arguments.add("-ac");
                    arguments.add("1");
                } else if (settings.extensions == 5) {
                    arguments.add("-ac");
                    arguments.add("1");
                } else if (settings.extensions == 14) {
                    arguments.add("-b:a");
                    arguments.add("64k");
                    arguments.add("-vbr");
                    arguments.add("on");
                } else {
                    arguments.add("-qscale:a");
                    arguments.add("2");
                }
            }
        } else if (settings.quality == 4) {
            // Presets 4, 3 and 2 share one shape. Formats 7 and 18 get 8000 Hz mono and format 8
            // gets 16000 Hz mono. Every other format gets a rate that grows from preset 4 to 2
            // (32k/16000, 96k/24000, 128k/48000), mono for format 5 and stereo for the rest.
            if (settings.extensions == 7) {
                arguments.add("-b:a");
                arguments.add("7.40k");
                arguments.add("-ar");
                arguments.add("8000");
                arguments.add("-ac");
                arguments.add("1");
            } else if (settings.extensions == 8) {
                arguments.add("-b:a");
                arguments.add("8.85k");
                arguments.add("-ar");
                arguments.add("16000");
                arguments.add("-ac");
                arguments.add("1");
            } else if (settings.extensions == 18) {
                arguments.add("-b:a");
                arguments.add("7.40k");
                arguments.add("-ar");
                arguments.add("8000");
                arguments.add("-ac");
                arguments.add("1");
            } else {
                arguments.add("-b:a");
                arguments.add("32k");
                arguments.add("-ar");
                arguments.add("16000");
                if (settings.extensions == 5) {
                    arguments.add("-ac");
                    arguments.add("1");
                } else {
                    arguments.add("-ac");
                    arguments.add("2");
                }
            }
        } else if (settings.quality == 3) {
            if (settings.extensions == 7) {
                arguments.add("-b:a");
                arguments.add("10.20k");
                arguments.add("-ar");
                arguments.add("8000");
                arguments.add("-ac");
                arguments.add("1");
            } else if (settings.extensions == 8) {
                arguments.add("-b:a");
                arguments.add("18.25k");
                arguments.add("-ar");
                arguments.add("16000");
                arguments.add("-ac");
                arguments.add("1");
            } else if (settings.extensions == 18) {
                arguments.add("-b:a");
                arguments.add("10.20k");
                arguments.add("-ar");
                arguments.add("8000");
                arguments.add("-ac");
                arguments.add("1");
            } else {
                arguments.add("-b:a");
                arguments.add("96k");
                arguments.add("-ar");
                arguments.add("24000");
                if (settings.extensions == 5) {
                    arguments.add("-ac");
                    arguments.add("1");
                } else {
                    arguments.add("-ac");
                    arguments.add("2");
                }
            }
        } else if (settings.quality == 2) {
            if (settings.extensions == 7) {
                arguments.add("-b:a");
                arguments.add("12.2k");
                arguments.add("-ar");
                arguments.add("8000");
                arguments.add("-ac");
                arguments.add("1");
            } else if (settings.extensions == 8) {
                arguments.add("-b:a");
                arguments.add("23.85k");
                arguments.add("-ar");
                arguments.add("16000");
                arguments.add("-ac");
                arguments.add("1");
            } else if (settings.extensions == 18) {
                arguments.add("-b:a");
                arguments.add("12.2k");
                arguments.add("-ar");
                arguments.add("8000");
                arguments.add("-ac");
                arguments.add("1");
            } else {
                arguments.add("-b:a");
                arguments.add("128k");
                arguments.add("-ar");
                arguments.add("48000");
                if (settings.extensions == 5) {
                    arguments.add("-ac");
                    arguments.add("1");
                } else {
                    arguments.add("-ac");
                    arguments.add("2");
                }
            }
        } else if (settings.quality == 5) {
            // Custom mode: bitrates is a spinner label such as "128 kb/s CBR". The rate is made by
            // stripping the suffix, giving "128k". A label matching none of CBR/ABR/VBR/Bit adds
            // no rate option.
            String bitrateLabel = settings.bitrates;

            // The four label checks are separate ifs, so each one adds its options independently
            // of the others. For format 14, CBR also sets -vbr off for libopus, the codec chosen
            // below.
            if (bitrateLabel.contains("CBR")) {
                arguments.add("-b:a");
                arguments.add(settings.bitrates.replace(" kb/s CBR", "k"));
                if (settings.extensions == 14) {
                    arguments.add("-vbr");
                    arguments.add("off");
                }
            }
            if (bitrateLabel.contains("ABR")) {
                // ABR adds a rate only for formats 1, 14, 13 and 19, and any other format gets no
                // rate option from an ABR label. Format 1 adds -abr 1, and format 14 uses
                // constrained VBR.
                if (settings.extensions == 1) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s ABR", "k"));
                    arguments.add("-abr");
                    arguments.add("1");
                } else if (settings.extensions == 14) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s ABR", "k"));
                    arguments.add("-vbr");
                    arguments.add("constrained");
                } else if (settings.extensions == 13 || settings.extensions == 19) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s ABR", "k"));
                }
            }
            if (bitrateLabel.contains("VBR")) {
                // Formats 10, 3 and 4 pass both the stripped rate and a -vbr level from
                // vbrQuality, ranked within that format's own VBR labels.
                if (settings.extensions == 10) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    arguments.add("-vbr");
                    arguments.add(vbrQuality(settings.bitrates, 10));
                } else if (settings.extensions == 3) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    arguments.add("-vbr");
                    arguments.add(vbrQuality(settings.bitrates, 3));
                } else if (settings.extensions == 4) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    arguments.add("-vbr");
                    arguments.add(vbrQuality(settings.bitrates, 4));
                } else if (settings.extensions == 1) {
                    // Format 1 uses a -q:a scale instead of a rate. Example: the first VBR label
                    // gives "0" and the third gives "2".
                    arguments.add("-q:a");
                    ArrayList<String> vbrOptions = new ArrayList<String>();
                    for (String option : new EncodingOptions(context).getOptions(1).bitrates) {
                        if (option.contains("VBR")) {
                            vbrOptions.add(option);
                        }
                    }
                    // The -q:a value is the label's position among the "VBR" options of format 1.
                    // A label not in that list yields "-1".
                    arguments.add(vbrOptions.indexOf(settings.bitrates) + "");
                } else if (settings.extensions == 13 || settings.extensions == 19) {
                    arguments.add("-q:a");
                    ArrayList<String> vbrOptions = new ArrayList<String>();
                    // both formats share the option list of format 13
                    for (String option : new EncodingOptions(context).getOptions(13).bitrates) {
                        if (option.contains("VBR")) {
                            vbrOptions.add(option);
                        }
                    }
                    // Here the scale runs down from 10 and is printed as a float: the first VBR
                    // label gives "10.0" and the fourth gives "7.0".
                    arguments.add((float) (10 - vbrOptions.indexOf(settings.bitrates)) + "");
                } else if (settings.extensions == 14) {
                    arguments.add("-b:a");
                    arguments.add(settings.bitrates.replace(" kb/s VBR", "k"));
                    arguments.add("-vbr");
                    arguments.add("on");
                }
            }
            if (bitrateLabel.contains("Bit")) {
                // Bit labels pick a PCM codec for format 9 (big-endian) and format 2
                // (little-endian). Labels are compared ignoring case, and one matching none of 32,
                // 24 or 16 adds nothing.
                if (settings.extensions == 9) {
                    if (settings.bitrates.equalsIgnoreCase("32 Bit")) {
                        arguments.add("-c:a");
                        arguments.add("pcm_s32be");
                    } else if (settings.bitrates.equalsIgnoreCase("24 Bit")) {
                        arguments.add("-c:a");
                        arguments.add("pcm_s24be");
                    } else if (settings.bitrates.equalsIgnoreCase("16 Bit")) {
                        arguments.add("-c:a");
                        arguments.add("pcm_s16be");
                    }
                }
                if (settings.extensions == 12) {
                    // For format 12 the depth is set through an aformat filter instead, with 24
                    // Bit requesting s32 samples. A 32 Bit label adds nothing here.
                    if (settings.bitrates.equalsIgnoreCase("24 Bit")) {
                        arguments.add("-af");
                        arguments.add("aformat=s32");
                    } else if (settings.bitrates.equalsIgnoreCase("16 Bit")) {
                        arguments.add("-af");
                        arguments.add("aformat=s16");
                    }
                }
                if (settings.extensions == 2) {
                    if (settings.bitrates.equalsIgnoreCase("32 Bit")) {
                        arguments.add("-c:a");
                        arguments.add("pcm_s32le");
                    } else if (settings.bitrates.equalsIgnoreCase("24 Bit")) {
                        arguments.add("-c:a");
                        arguments.add("pcm_s24le");
                    } else if (settings.bitrates.equalsIgnoreCase("16 Bit")) {
                        arguments.add("-c:a");
                        arguments.add("pcm_s16le");
                    }
                }
            }

            // sampleRates must look like "44100 Hz", and the suffix is stripped to "44100".
            arguments.add("-ar");
            arguments.add(settings.sampleRates.replace(" Hz", ""));
            // Custom mode adds -ar and -ac for every format, whatever the bitrate label matched.
            // channels holds a spinner position as text (the save listener stores it that way),
            // and the count is position + 1: "0" gives 1 and "1" gives 2. For the formats listed
            // here, position "2" gives 6 instead of 3. Integer.valueOf throws
            // NumberFormatException on text that isn't a number.
            if (settings.extensions == 10 ||
                    settings.extensions == 4 ||
                    settings.extensions == 3 ||
                    settings.extensions == 13 ||
                    settings.extensions == 19 ||
                    settings.extensions == 14 ||
                    settings.extensions == 2) {
                if (settings.channels.equalsIgnoreCase("2")) {
                    arguments.add("-ac");
                    arguments.add(6 + "");
                } else {
                    arguments.add("-ac");
                    arguments.add(Integer.valueOf(settings.channels) + 1 + "");
                }
            } else {
                arguments.add("-ac");
                arguments.add(Integer.valueOf(settings.channels) + 1 + "");
            }
        }

        // The codec is chosen by format alone, after any quality options. Formats not listed here
        // add no -c:a in this block, though 2 and 9 may already have one from a Bit label.
        if (settings.extensions == 1) {
            arguments.add("-c:a");
            arguments.add("libmp3lame");
        } else if (settings.extensions == 3) {
            arguments.add("-c:a");
            arguments.add("aac");
        } else if (settings.extensions == 5) {
            // Format 5 forces the ipod muxer with AAC and caps the output at 30 seconds through
            // -t.
            arguments.add("-f");
            arguments.add("ipod");
            arguments.add("-c:a");
            arguments.add("aac");
            arguments.add("-t");
            arguments.add("30");
        } else if (settings.extensions == 10) {
            arguments.add("-c:a");
            arguments.add("aac");
        } else if (settings.extensions == 16) {
            arguments.add("-c:a");
            arguments.add("wavpack");
        } else if (settings.extensions == 17) {
            arguments.add("-c:a");
            arguments.add("mp2");
        } else if (settings.extensions == 7) {
            arguments.add("-c:a");
            arguments.add("libopencore_amrnb");
        } else if (settings.extensions == 8) {
            arguments.add("-c:a");
            arguments.add("libvo_amrwbenc");
        } else if (settings.extensions == 13 || settings.extensions == 19) {
            arguments.add("-c:a");
            arguments.add("libvorbis");
        } else if (settings.extensions == 12) {
            arguments.add("-c:a");
            arguments.add("flac");
        } else if (settings.extensions == 14) {
            arguments.add("-c:a");
            arguments.add("libopus");
        }

        // The trim bounds follow the input, so FFmpeg applies them to the output it writes.
        // cutStart and cutEnd are passed unchanged.
        arguments.add("-ss");
        arguments.add(settings.cutStart);
        arguments.add("-to");
        arguments.add(settings.cutEnd);

        // The output path must come last, because FFmpeg applies the options before it to this
        // output.
        arguments.add(outputPath);

        // Example for format 1 at preset 2: -y, -i, source, -b:a 128k, -ar 48000, -ac 2, -c:a
        // libmp3lame, -ss start, -to end, output.
        return arguments.toArray(new String[arguments.size()]);
    }

    /**
     * Ranks value among the labels in format's EncodingOptions bitrates that contain "VBR",
     * counting from the end. With five VBR labels, the first gives "5" and the last gives "1". The
     * list is rebuilt from EncodingOptions on each call.
     */
    @NonNull
    public final String vbrQuality(@NonNull final String value, final int format) {

        String quality = "";

        ArrayList<String> list = new ArrayList<String>();
        EncodingOptions encodingOptions = new EncodingOptions(context);

        for (String option : encodingOptions.getOptions(format).bitrates) {
            if (option.contains("VBR")) {
                list.add(option);
            }
        }
        quality = (list.size() - list.indexOf(value)) + "";

        return quality;
    }
}
