package app.convert;

/**
 * One queued request, as ConvertRequests saves and loads it. requestType is 1 convert, 2 join or
 * 3 cut; quality is the mode (1 same, 2 high, 3 average, 4 low, 5 custom) and extensions the
 * output format code. The bitrate, sample rate and channel fields hold the chosen spinner labels
 * (channels holds the spinner position), used by custom mode. For a join, sourcePaths holds all
 * inputs separated by "##@@##".
 */
public final class ConvertRequest {
    /**
     * Text fields start empty rather than null. The int fields start at 0, which EnumNames names
     * "null".
     */
    public String fileName = "";
    public String cutStart = "";
    public String cutEnd = "";
    public String sourcePaths = "";
    public String destinationPaths = "";
    public String bitrates = "";
    public String sampleRates = "";
    public String channels = "";
    public int extensions;
    public int quality;
    public int requestType;
}
