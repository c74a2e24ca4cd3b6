/*
 * Supplies fixed per-format lists of bitrate (or bit-depth) labels, sample-rate labels and channel
 * labels, and hands them out bundled as an OptionSet for an integer ext code. The bitrate and
 * sample-rate arrays are initialized inline, but the channel arrays need a Context because their
 * mono and stereo entries come from string resources, so they exist only once the constructor has
 * run. getOptions chooses arrays by ext in an if-else chain and wraps this instance's own arrays,
 * so every OptionSet built for the same instance and ext shares them with this object and with
 * each other.
 */
package app.convert;

import android.content.Context;

import grant.amr.to.mp3.R;

/**
 * This class represents a group of encoder options available for each extension. The options for
 * each extension are defined during instantiation.
 */

public final class EncodingOptions {

    /**
     * Groups the three label arrays for one ext; the constructor stores the references it receives
     * without copying, so writing into an element through an OptionSet from getOptions also
     * changes the array held by the EncodingOptions that built it.
     */
    public static final class OptionSet {
        public String[] bitrates;
        public String[] sampleRates;
        public String[] channels;

        public OptionSet(String[] bitrates, String[] sampleRates, String[] channels) {
            this.bitrates=bitrates;
            this.sampleRates=sampleRates;
            this.channels=channels;
        }
    }

    /**
     * Bitrate lists put every VBR label first and then the CBR labels, each group ordered from
     * high to low; OutputTarget.getVbrRank keeps only labels containing "VBR" and counts positions
     * from the end, so reordering or inserting VBR labels here changes the rank it returns, e.g.
     * "64 kb/s VBR" is last of five here and ranks 1.
     */
    public String[] aacBitrates = {"192 kb/s VBR", "128 kb/s VBR", "96 kb/s VBR",  "80 kb/s VBR", "64 kb/s VBR", "320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    public String[] ac3Bitrates = {"640 kb/s CBR", "576 kb/s CBR", "512 kb/s CBR", "448 kb/s CBR", "384 kb/s CBR", "320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    /**
     * For aiff, flac and wav the bitrates slot of the OptionSet is filled with bit-depth labels;
     * none contains "VBR", so getVbrRank yields "1" for any label passed with those exts.
     */
    public String[] aiffBitDepths = {"32 Bit", "24 Bit", "16 Bit"};
    public String[] amrNbBitrates = {"12.20 kb/s CBR", "10.20 kb/s CBR", "7.95 kb/s CBR", "7.40 kb/s CBR"};
    public String[] amrWbBitrates = {"23.85 kb/s CBR", "23.05 kb/s CBR", "19.85 kb/s CBR", "18.25 kb/s CBR", "15.85 kb/s CBR", "14.25 kb/s CBR", "12.65 kb/s CBR", "8.85 kb/s CBR", "6.60 kb/s CBR"};
    public String[] flacBitDepths = {"24 Bit", "16 Bit"};
    public String[] m4aBitrates = {"192 kb/s VBR", "128 kb/s VBR", "96 kb/s VBR",  "80 kb/s VBR", "64 kb/s VBR", "320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    public String[] m4bBitrates = {"192 kb/s VBR", "128 kb/s VBR", "96 kb/s VBR",  "80 kb/s VBR", "64 kb/s VBR", "320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    /**
     * The m4r, mp2, wv, wma and ac3 lists hold CBR labels only, so a VBR rank lookup against them
     * also works on an empty list.
     */
    public String[] m4rBitrates = {"320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    public String[] mp2Bitrates = {"320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    /**
     * Three groups, VBR (ten labels), ABR and CBR; only the ten VBR labels count toward the rank,
     * so "254 kb/s VBR" ranks 10 and "65 kb/s VBR" ranks 1, while ABR and CBR labels are ignored.
     */
    public String[] mp3Bitrates = {"254 kb/s VBR", "225 kb/s VBR", "190 kb/s VBR", "175 kb/s VBR", "165 kb/s VBR", "130 kb/s VBR", "115 kb/s VBR", "100 kb/s VBR", "85 kb/s VBR", "65 kb/s VBR", "320 kb/s ABR", "256 kb/s ABR", "224 kb/s ABR", "192 kb/s ABR", "160 kb/s ABR", "128 kb/s ABR", "112 kb/s ABR", "96 kb/s ABR", "80 kb/s ABR", "64 kb/s ABR", "56 kb/s ABR", "48 kb/s ABR", "40 kb/s ABR", "32 kb/s ABR", "320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    /**
     * Its eleven VBR labels give ranks from 11 for "320 kb/s VBR" down to 1 for "45 kb/s VBR";
     * this one array serves both ext 13 and ext 19.
     */
    public String[] oggBitrates = {"320 kb/s VBR", "256 kb/s VBR", "224 kb/s VBR", "192 kb/s VBR", "160 kb/s VBR", "128 kb/s VBR", "112 kb/s VBR", "96 kb/s VBR", "80 kb/s VBR", "64 kb/s VBR", "45 kb/s VBR", "320 kb/s ABR", "256 kb/s ABR", "240 kb/s ABR", "224 kb/s ABR", "208 kb/s ABR", "192 kb/s ABR", "160 kb/s ABR", "128 kb/s ABR", "96 kb/s ABR", "64 kb/s ABR", "56 kb/s ABR", "48 kb/s ABR"};
    /**
     * Thirty labels per mode, VBR then ABR then CBR, with the same figures in each group; "256
     * kb/s VBR" ranks 30 and "8 kb/s VBR" ranks 1.
     */
    public String[] opusBitrates = {"256 kb/s VBR", "240 kb/s VBR", "224 kb/s VBR", "208 kb/s VBR", "192 kb/s VBR", "176 kb/s VBR", "160 kb/s VBR", "144 kb/s VBR", "128 kb/s VBR", "120 kb/s VBR", "112 kb/s VBR", "104 kb/s VBR", "96 kb/s VBR", "88 kb/s VBR", "80 kb/s VBR", "72 kb/s VBR", "64 kb/s VBR", "56 kb/s VBR", "48 kb/s VBR", "40 kb/s VBR", "32 kb/s VBR", "28 kb/s VBR", "24 kb/s VBR", "20 kb/s VBR", "16 kb/s VBR", "14 kb/s VBR", "12 kb/s VBR", "10 kb/s VBR", "9 kb/s VBR", "8 kb/s VBR", "256 kb/s ABR", "240 kb/s ABR", "224 kb/s ABR", "208 kb/s ABR", "192 kb/s ABR", "176 kb/s ABR", "160 kb/s ABR", "144 kb/s ABR", "128 kb/s ABR", "120 kb/s ABR", "112 kb/s ABR", "104 kb/s ABR", "96 kb/s ABR", "88 kb/s ABR", "80 kb/s ABR", "72 kb/s ABR", "64 kb/s ABR", "56 kb/s ABR", "48 kb/s ABR", "40 kb/s ABR", "32 kb/s ABR", "28 kb/s ABR", "24 kb/s ABR", "20 kb/s ABR", "16 kb/s ABR", "14 kb/s ABR", "12 kb/s ABR", "10 kb/s ABR", "9 kb/s ABR", "8 kb/s ABR", "256 kb/s CBR", "240 kb/s CBR", "224 kb/s CBR", "208 kb/s CBR", "192 kb/s CBR", "176 kb/s CBR", "160 kb/s CBR", "144 kb/s CBR", "128 kb/s CBR", "120 kb/s CBR", "112 kb/s CBR", "104 kb/s CBR", "96 kb/s CBR", "88 kb/s CBR", "80 kb/s CBR", "72 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "28 kb/s CBR", "24 kb/s CBR", "20 kb/s CBR", "16 kb/s CBR", "14 kb/s CBR", "12 kb/s CBR", "10 kb/s CBR", "9 kb/s CBR", "8 kb/s CBR"};
    public String[] wavBitDepths = {"32 Bit", "24 Bit", "16 Bit"};
    public String[] wmaBitrates = {"320 kb/s CBR", "256 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "96 kb/s CBR", "64 kb/s CBR"};
    public String[] wvBitrates = {"320 kb/s CBR", "256 kb/s CBR", "224 kb/s CBR", "192 kb/s CBR", "160 kb/s CBR", "128 kb/s CBR", "112 kb/s CBR", "96 kb/s CBR", "80 kb/s CBR", "64 kb/s CBR", "56 kb/s CBR", "48 kb/s CBR", "40 kb/s CBR", "32 kb/s CBR", "16 kb/s CBR", "12 kb/s CBR", "8 kb/s CBR", "6 kb/s CBR"};
    public String[] threeGpBitrates = {"12.20 kb/s CBR", "10.20 kb/s CBR", "7.95 kb/s CBR", "7.40 kb/s CBR"};

    /**
     * Sample-rate labels run from highest to lowest frequency, and the full text including the "
     * Hz" suffix is what an OptionSet carries.
     */
    public String[] aacSampleRates = {"96000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] ac3SampleRates = {"48000 Hz", "44100 Hz", "32000 Hz"};
    public String[] aiffSampleRates = {"192000 Hz", "176400 Hz", "96000 Hz", "88200 Hz", "64000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    /**
     * The amrNb, amrWb and threeGp lists hold a single rate each and are paired with mono-only
     * channel arrays in getOptions, so those exts offer exactly one choice for both.
     */
    public String[] amrNbSampleRates = {"8000 Hz"};
    public String[] amrWbSampleRates = {"16000 Hz"};
    public String[] flacSampleRates = {"192000 Hz", "176400 Hz", "96000 Hz", "88200 Hz", "64000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] m4aSampleRates = {"96000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] m4bSampleRates = {"96000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] m4rSampleRates = {"96000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] mp2SampleRates = {"48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] mp3SampleRates = {"48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] oggSampleRates = {"48000 Hz", "44100 Hz", "32000 Hz", "22050 Hz", "16000 Hz"};
    public String[] opusSampleRates = {"48000 Hz", "24000 Hz", "16000 Hz", "12000 Hz", "8000 Hz"};
    public String[] wavSampleRates = {"192000 Hz", "176400 Hz", "96000 Hz", "88200 Hz", "64000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] wmaSampleRates = {"48000 Hz", "44100 Hz", "32000 Hz", "22050 Hz",  "16000 Hz", "11025 Hz", "8000 Hz"};
    public String[] wvSampleRates = {"192000 Hz", "176400 Hz", "96000 Hz", "88200 Hz", "64000 Hz", "48000 Hz", "44100 Hz", "32000 Hz", "24000 Hz", "22050 Hz", "16000 Hz", "12000 Hz", "11025 Hz", "8000 Hz"};
    public String[] threeGpSampleRates = {"8000 Hz"};

    /**
     * Built in the constructor rather than inline because the mono and stereo labels need a
     * Context; arrays with equal content are still separate objects, and getOptions gives each ext
     * its own array except that ext 13 and 19 share channelsSurround5B.
     */
    public String[] channelsWithSurround, channelsSurround6, stereoChannels, monoOnlyA, monoOnlyB, channelsSurround8, channelsSurround5, channelsSurround5Alt, monoOnlyC, channelsStereoA, channelsStereoB, channelsSurround5B, channelsSurround5C, channelsSurround5D, channelsStereoC, channelsStereoD, monoOnlyD;

    public EncodingOptions(Context context) {

        // Index 0 is always the localized mono label and index 1, where present, the localized
        // stereo label; the surround labels after them are fixed strings that are not translated.
        channelsWithSurround = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "5.1"};
        channelsSurround6 = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "2.1", "4.0", "5.0", "5.1"};
        stereoChannels = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo)};
        monoOnlyA = new String[]{context.getString(R.string.mono)};
        monoOnlyB = new String[]{context.getString(R.string.mono)};
        // Longest layout list, eight labels up to "7.1", used only for ext 12 together with the
        // flac arrays.
        channelsSurround8 = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "2.1", "4.0", "5.0", "5.1", "6.1", "7.1"};
        channelsSurround5 = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "5.1"};
        channelsSurround5Alt = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "5.1"};
        monoOnlyC = new String[]{context.getString(R.string.mono)};
        channelsStereoA = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo)};
        channelsStereoB = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo)};
        channelsSurround5B = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "5.1"};
        channelsSurround5C = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "5.1"};
        channelsSurround5D = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo), "5.1"};
        channelsStereoC = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo)};
        channelsStereoD = new String[]{context.getString(R.string.mono), context.getString(R.string.stereo)};
        monoOnlyD = new String[]{context.getString(R.string.mono)};
    }

    /**
     * Maps an ext code to its arrays through an if-else chain, building a new OptionSet on every
     * call around the shared arrays; codes 1 to 5 and 7 to 19 are handled, and anything else, such
     * as 0 or 6, yields null, so callers must check the result or pass a handled code.
     */
    public final OptionSet getOptions(int ext) {
        if (ext == 10) {
            return (new OptionSet(aacBitrates, aacSampleRates, channelsWithSurround));
        } else if (ext == 11) {
            return (new OptionSet(ac3Bitrates, ac3SampleRates, channelsSurround6));
        } else if (ext == 9) {
            return (new OptionSet(aiffBitDepths, aiffSampleRates, stereoChannels));
        } else if (ext == 7) {
            return (new OptionSet(amrNbBitrates, amrNbSampleRates, monoOnlyA));
        } else if (ext == 8) {
            return (new OptionSet(amrWbBitrates, amrWbSampleRates, monoOnlyB));
        } else if (ext == 12) {
            return (new OptionSet(flacBitDepths, flacSampleRates, channelsSurround8));
        } else if (ext == 3) {
            return (new OptionSet(m4aBitrates, m4aSampleRates, channelsSurround5));
        } else if (ext == 4) {
            return (new OptionSet(m4bBitrates, m4bSampleRates, channelsSurround5Alt));
        } else if (ext == 5) {
            return (new OptionSet(m4rBitrates, m4rSampleRates, monoOnlyC));
        } else if (ext == 17) {
            return (new OptionSet(mp2Bitrates, mp2SampleRates, channelsStereoA));
        } else if (ext == 1) {
            return (new OptionSet(mp3Bitrates, mp3SampleRates, channelsStereoB));
        } else if (ext == 13) {
            return (new OptionSet(oggBitrates, oggSampleRates, channelsSurround5B));
        } else if (ext == 19) {
            // Ext 19 returns exactly the arrays of ext 13, so editing the ogg lists or
            // channelsSurround5B changes the options of both.
            return (new OptionSet(oggBitrates, oggSampleRates, channelsSurround5B));
        } else if (ext == 14) {
            return (new OptionSet(opusBitrates, opusSampleRates, channelsSurround5C));
        } else if (ext == 2) {
            // The wav bitrates slot carries bit depths like aiff, but wav pairs with a layout list
            // reaching 5.1 while aiff at ext 9 gets mono and stereo only.
            return (new OptionSet(wavBitDepths, wavSampleRates, channelsSurround5D));
        } else if (ext == 15) {
            return (new OptionSet(wmaBitrates, wmaSampleRates, channelsStereoC));
        } else if (ext == 16) {
            return (new OptionSet(wvBitrates, wvSampleRates, channelsStereoD));
        } else if (ext == 18) {
            return (new OptionSet(threeGpBitrates, threeGpSampleRates, monoOnlyD));
        } else return null;
    }
}
