/*
 * Decodes an audio file to 16-bit PCM with MediaExtractor and MediaCodec. It then cuts the samples
 * into 1024-sample frames and finds a peak value and an estimated byte size and offset for each
 * frame. decodeFile is the only entry point and leaves all results in public fields. It returns
 * null when the name has no extension or an extension outside its list. It throws if the file is
 * missing or has no audio track. Progress goes through the listener, which must be a
 * SplitListener. When that listener's activity stops loading, the decoder returns early, with only
 * the PCM decoded so far and no sample count or frame arrays.
 */
package app.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.player.ProgressUpdater;
import app.player.SplitListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public final class AudioDecoder {

    public static final class DecodeException extends Exception {
        public DecodeException(final String message) {
            super(message);
        }
    }

    public interface ProgressListener {
    }


    /**
     * Estimated kilobits per second, from file size and decoded duration.
     */
    public int bitrate;
    public int channelCount;
    public int frameCount;
    /**
     * Estimated byte offset of each frame in the source file, from bitrate and frame timing.
     */
    public int[] frameOffsets;
    /**
     * Each entry holds the same estimated byte length of one 1024-sample frame, not a time.
     */
    public int[] frameTimes;
    public File file = null;
    public String extension;
    public int fileSize;


    public ProgressListener progressListener = null;
    public int sampleCount;
    public int sampleRate;

    /**
     * Little-endian 16-bit view over pcmBuffer, interleaved by channel.
     */
    public ShortBuffer shortBuffer;
    /**
     * Per-frame square root of the loudest channel-averaged sample.
     */
    public int[] peaks;
    public ByteBuffer pcmBuffer;


    public static AudioDecoder decodeFile(final String path, final ProgressListener progressListener) throws FileNotFoundException, IOException, DecodeException {
        final File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        final String[] split = file.getName().toLowerCase().split("\\.");
        // A name with no dot has a single split part, so it is rejected here rather than erroring.
        if (split.length < 2) {
            return null;
        }
        if (!Arrays.asList("mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "m4b", "ogg", "m4r", "m4p").contains(split[split.length - 1])) {
            return null;
        }
        final AudioDecoder audioDecoder = new AudioDecoder();
        audioDecoder.progressListener = progressListener;
        final MediaExtractor mediaExtractor = new MediaExtractor();
        audioDecoder.file = file;
        final String[] split2 = audioDecoder.file.getPath().split("\\.");
        // Taken from the path with its original case, unlike the lowercased check above.
        audioDecoder.extension = split2[split2.length - 1];
        audioDecoder.fileSize = (int) audioDecoder.file.length();
        mediaExtractor.setDataSource(audioDecoder.file.getPath());
        final int trackCount = mediaExtractor.getTrackCount();
        int trackIndex = 0;
        MediaFormat trackFormat = null;
        // The first track whose MIME type starts with "audio/" is selected; if none does,
        // trackIndex ends equal to trackCount.
        while (trackIndex < trackCount) {
            trackFormat = mediaExtractor.getTrackFormat(trackIndex);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                mediaExtractor.selectTrack(trackIndex);
                break;
            }
            ++trackIndex;
        }
        if (trackIndex == trackCount) {
            mediaExtractor.release();
            throw new DecodeException("No audio track found in " + audioDecoder.file);
        }
        audioDecoder.channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        audioDecoder.sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Duration in microseconds converted to per-channel samples and rounded: 3,000,000 µs at
        // 8000 Hz gives 24000. The loop below stops once this many are decoded, even without
        // end-of-stream.
        final int expectedSamples = (int) (0.5f + trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000000.0f * audioDecoder.sampleRate);
        final MediaCodec decoderByType = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
        decoderByType.configure(trackFormat, null, null, 0);
        decoderByType.start();
        ByteBuffer[] inputBuffers = decoderByType.getInputBuffers();
        ByteBuffer[] outputBuffers = decoderByType.getOutputBuffers();
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Starts at 1 MiB and grows below when a decoded chunk does not fit.
        audioDecoder.pcmBuffer = ByteBuffer.allocate(1048576);
        boolean firstSample = true;
        int totalRead = 0;
        int inputDone = 0;
        byte[] array = null;
        do {
            final int dequeueInputBuffer = decoderByType.dequeueInputBuffer(100L);
            // firstSample stays true only until the first input buffer is handled, so the 2-byte
            // skip applies to the first sample only.
            if (inputDone == 0 && dequeueInputBuffer >= 0) {
                final int sampleSize = mediaExtractor.readSampleData(inputBuffers[dequeueInputBuffer], 0);
                if (firstSample && trackFormat.getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm") && sampleSize == 2) {
                    // A 2-byte first AAC sample is skipped instead of being queued
                    mediaExtractor.advance();
                    totalRead += sampleSize;
                } else if (sampleSize < 0) {
                    // The loop condition waits for this flag to come back on output.
                    decoderByType.queueInputBuffer(dequeueInputBuffer, 0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = 1;
                } else {
                    decoderByType.queueInputBuffer(dequeueInputBuffer, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                    mediaExtractor.advance();
                    totalRead += sampleSize;
                    final ProgressListener progressListener2 = audioDecoder.progressListener;
                    if (progressListener2 != null) {
                        final double progress = totalRead / (float) audioDecoder.fileSize;
                        // Casting means any other ProgressListener type throws ClassCastException
                        // here.
                        final SplitListener splitListener = (SplitListener) progressListener2;

                        final long currentTimeMillis = System.nanoTime() / 1_000_000L;

                        // Progress updates go to the UI thread at most about once per 100 ms.
                        if (currentTimeMillis - splitListener.activity.loadStartMillis > 100L) {
                            splitListener.activity.runOnUiThread(new ProgressUpdater(splitListener, progress));
                            splitListener.activity.loadStartMillis = currentTimeMillis;
                        }
                        // Cancellation returns the decoder as is: pcmBuffer is not rewound, and
                        // sampleCount and the frame arrays stay unset.
                        if (!splitListener.activity.loading) {
                            mediaExtractor.release();
                            decoderByType.stop();
                            decoderByType.release();
                            return audioDecoder;
                        }
                    }
                }
                firstSample = false;
            }
            final int dequeueOutputBuffer = decoderByType.dequeueOutputBuffer(bufferInfo, 100L);
            if (dequeueOutputBuffer >= 0) {
                final int size = bufferInfo.size;
                if (size > 0) {
                    byte[] chunk;
                    // The scratch array is reused unless this chunk is larger than it.
                    if (array == null || array.length < size) {
                        chunk = new byte[size];
                    } else {
                        chunk = array;
                    }
                    outputBuffers[dequeueOutputBuffer].get(chunk, 0, size);
                    ((Buffer) outputBuffers[dequeueOutputBuffer]).clear();
                    if (audioDecoder.pcmBuffer.remaining() < bufferInfo.size) {
                        // Grow the PCM buffer using an estimate of the total decoded size
                        final int position = audioDecoder.pcmBuffer.position();
                        // Extrapolates decoded bytes per compressed byte read to the whole file,
                        // plus 20%. For example, fileSize 2,000,000, totalRead 500,000 and
                        // position 1,048,000 give 5,030,400.
                        int limit = (int) (audioDecoder.fileSize * 1.0 / totalRead * position * 1.2);
                        // Guarantees at least 5 MiB of headroom past the current chunk. In the
                        // example, 3,982,400 of headroom is too small, so limit becomes position +
                        // size + 5,242,880.
                        if (limit - position < bufferInfo.size + 5242880) {
                            limit = bufferInfo.size + position + 5242880;
                        }
                        ByteBuffer newBuffer = null;
                        int attempts;
                        // Allocation is retried up to 10 times on OutOfMemoryError; a success
                        // leaves attempts above zero.
                        for (attempts = 10; attempts > 0; --attempts) {
                            try {
                                newBuffer = ByteBuffer.allocate(limit);
                            } catch (OutOfMemoryError ex) {
                                continue;
                            }
                            break;
                        }
                        if (attempts == 0) {
                            // If every allocation failed, decoding stops and keeps the PCM
                            // collected so far.
                            break;
                        }
                        ((Buffer) audioDecoder.pcmBuffer).rewind();
                        // The old buffer was never flipped, so this copies its full capacity; the
                        // position is then reset to where writing stopped.
                        newBuffer.put(audioDecoder.pcmBuffer);
                        audioDecoder.pcmBuffer = newBuffer;
                        ((Buffer) newBuffer).position(position);
                    }
                    audioDecoder.pcmBuffer.put(chunk, 0, bufferInfo.size);
                    decoderByType.releaseOutputBuffer(dequeueOutputBuffer, false);
                    array = chunk;
                }
            } else if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The old array must not be used after the output buffers change.
                outputBuffers = decoderByType.getOutputBuffers();
            }
        } while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && audioDecoder.pcmBuffer.position() / (audioDecoder.channelCount * 2) < expectedSamples);
        // Bytes divided by channels × 2 gives per-channel samples, assuming 16-bit output.
        audioDecoder.sampleCount = audioDecoder.pcmBuffer.position() / (audioDecoder.channelCount * 2);
        ((Buffer) audioDecoder.pcmBuffer).rewind();
        // Set before asShortBuffer, whose view takes the byte order current at creation.
        audioDecoder.pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
        audioDecoder.shortBuffer = audioDecoder.pcmBuffer.asShortBuffer();
        // Bytes to bits, divided by duration in seconds (sampleCount / sampleRate), in thousands.
        // 1,000,000 bytes over 2,205,000 samples at 44100 Hz gives 160.
        audioDecoder.bitrate = (int) (8 * audioDecoder.fileSize * (audioDecoder.sampleRate / (float) audioDecoder.sampleCount) / 1000.0f);
        mediaExtractor.release();
        decoderByType.stop();
        decoderByType.release();
        // One frame per 1024 samples
        audioDecoder.frameCount = audioDecoder.sampleCount / 1024;
        // Rounds up: 2500 samples give 2 full frames plus 1 partial, so 3.
        if (audioDecoder.sampleCount % 1024 != 0) {
            ++audioDecoder.frameCount;
        }
        audioDecoder.peaks = new int[audioDecoder.frameCount];
        audioDecoder.frameTimes = new int[audioDecoder.frameCount];
        audioDecoder.frameOffsets = new int[audioDecoder.frameCount];
        // kbps × 1000 / 8 is bytes per second, times the seconds in one frame. At 128 kbps and
        // 44100 Hz: 16000 × 0.02322 gives 371.
        final int frameLength = (int) (1000 * audioDecoder.bitrate / 8 * (1024 / (float) audioDecoder.sampleRate));
        for (int frame = 0; frame < audioDecoder.frameCount; ++frame) {
            int peak = 0;
            for (int sampleIndex = 0; sampleIndex < 1024; ++sampleIndex) {
                int sum = 0;
                for (int j = 0; j < audioDecoder.channelCount; ++j) {
                    // Past the last sample the partial final frame adds 0 for missing values.
                    if (audioDecoder.shortBuffer.remaining() > 0) {
                        sum += Math.abs(audioDecoder.shortBuffer.get());
                    }
                }
                // Stereo samples -400 and 200 sum to 600 and average to 300; a frame whose largest
                // average is 300 stores sqrt 17.
                final int average = sum / audioDecoder.channelCount;
                if (peak < average) {
                    peak = average;
                }
            }
            audioDecoder.peaks[frame] = (int) Math.sqrt(peak);
            audioDecoder.frameTimes[frame] = frameLength;
            audioDecoder.frameOffsets[frame] = (int) (1000L * audioDecoder.bitrate / 8 * frame * (1024 / (float) audioDecoder.sampleRate));
        }
        ((Buffer) audioDecoder.shortBuffer).rewind();
        return audioDecoder;
    }
}
