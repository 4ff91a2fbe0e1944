/*
 * Reads a sequence of audio files, or files handed out by a directory watcher when a loop path is
 * set, and writes their decoded samples to a single output named "Output". The constructor opens
 * the sequence and builds a one-channel descriptor with time and amplitude axes and per-file
 * segments. onInitialize sizes the output from that descriptor, and onStart resets the writer and
 * counters. schedule then decodes file after file in chunks of about a tenth of a second, checking
 * the checkpoint between chunks and deactivating the output accessor however it ends.
 */
package app.signal;

import clo.brp.exception.AudioFileMismatchException;
import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileDataFormatException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import audio.media.DecoderFactory;
import audio.media.PcmCodec;
import app.raven.ui.AudioFileSequence;
import app.thread.Checkpoint;
import app.util.DirectoryWatcher;
import app.util.Extent;
import app.util.FileProvider;
import app.util.TextFormat;
import app.util.UnitType;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;

/**
   AudioFileReader is a signal generator (SignalWorker) that reads samples
   from a sequence of audio files.
*/
public class AudioFileReader extends ThreadedSignal {
    /**
     * Opened file sequence; it supplies the shared format, the total frame count and each file's
     * start frame and length.
     */
    private AudioFileSequence fileList;
    /**
     * When non-null, onStart replaces the fixed file list with a DirectoryWatcher on this path.
     */
    private String loopPath;
    private double loopSeconds;
    /**
     * Source of files in watcher mode; while it is null, schedule walks fileList instead.
     */
    private FileProvider fileIterator;
    private AudioFileFormat format;
    private SignalDescriptor signalInfo;
    private long signalLength;
    /**
     * Frames handed to the output since the last onStart; it grows by each chunk's real size, not
     * the buffer size.
     */
    private long samplesWritten;
    private ProcessorHandle writer;
    /**
     * Channel setting passed to the decoder factory for every file; the decoder's reported channel
     * count then sizes the read buffer.
     */
    private int channelCount;

    /**
       Constructor.
       @param name Name for this signal generator.
       @param paths Audio files to be read in sequence.
       @param channelCount Channel setting passed to the decoder.
    */
    public AudioFileReader (
        String name,
        File[] paths,
        int channelCount
    )
    throws FileNotFoundException,
           FileIoException,
           UnsupportedAudioFileTypeException,
           UnsupportedAudioFileDataFormatException,
           AudioFileMismatchException
    {
        // No inputs and exactly one output, so the output handle can later be fetched by the name
        // "Output".
        super (name, new String[0], new String[] { "Output" });
        this.channelCount = channelCount;
        this.fileList = AudioFiles.openSequence (paths);
        // Runs after fileList is set because the private initialize reads its format, frame count
        // and file infos.
        this.initialize (paths);
    }

    private void initialize (File[] fileNames)
    {
        this.format = this.fileList.format;
        this.signalLength = this.fileList.frameCount;

        LinearScale timeAxis = this.createTimeAxis ();
        LinearScale amplitudeAxis =
            this.createAmplitudeAxis (this.format);

        // Empty sample-array dimensions make each frame a single scalar sample, and the channel
        // count is fixed at one here.
        this.signalInfo =
            new SignalDescriptor (
                "",
                1,
                new int[0],
                this.signalLength,
                timeAxis,
                new SignalAxis[0],
                amplitudeAxis,
                this.buildFileInfos ()
            );

        // A single file gives the signal its file name; two or more files fall back to a generic
        // title.
        String title = "concatenated audio files";
        if ( fileNames.length == 1 ) {
            title = fileNames[0].getName ();
        }
        this.signalInfo.setName (title);

        this.writer = (ProcessorHandle)this.lookupTable ("Output");
    }

    private FileSegment[] buildFileInfos ()
    {
        // Each segment records where its file's frames sit in the concatenated signal, as an
        // extent of start frame and frame count.
        AudioFileInfo[] audioFilesInfos = this.fileList.fileInfos;
        FileSegment[] fileSegments = new FileSegment[audioFilesInfos.length];
        for ( int i = 0 ; i != audioFilesInfos.length ; ++i )
        {
            AudioFileInfo audioFileInfo = audioFilesInfos[i];
            fileSegments[i] =
                new FileSegment(audioFileInfo.file, new Extent(audioFileInfo.startFrame, audioFileInfo.frameCount));
        }
        return fileSegments;
    }

    private LinearScale createTimeAxis ()
    {
        LinearScale axis = new LinearScale ("Time");
        axis.setUnits (UnitType.SECOND);
        axis.setSampleCount (this.signalLength);
        // Seconds per frame: at 44100 frames per second the scale is about 22.7 microseconds, and
        // getSignalFrameRate inverts it back to 44100.
        axis.setScale (1.0 / this.format.getFormat ().getFrameRate ());
        axis.setOffset (0.0);
        return axis;
    }

    private LinearScale createAmplitudeAxis (AudioFileFormat format)
    {
        LinearScale axis = new LinearScale ("Amplitude");
        axis.setLowerBound (AudioFiles.getMinSampleValue (format));
        axis.setUpperBound (AudioFiles.getMaxSampleValue (format));
        return axis;
    }

    private double getSignalFrameRate ()
    {
        return this.signalInfo.getFrameRate ();
    }

    /**
       Prepare signal generator to start running.
    */
    public void onInitialize ()
    {
        // The block size is derived from the finished descriptor, which the constructor has
        // already built.
        int blockSize = BlockSizes.getLongFrameCount(this.signalInfo);
        this.writer.setOutput (this.signalInfo, blockSize);
    }

    /**
       Start generating signal when possible.
    */
    public void onStart ()
    {
        this.writer.reset ();
        this.samplesWritten = 0;
        // Watcher mode is chosen again on each start; when loopPath is null, fileIterator keeps
        // whatever value it had.
        if ( this.loopPath != null ) {
            this.fileIterator = new DirectoryWatcher(
                this.loopPath, this.loopSeconds
            );
        }
    }

    /**
       Reads the files and writes their samples to the output.
    */
    public void schedule (Checkpoint checkpoint)
    {
        SampleReader accessor =
            (SampleReader)
            this.writer.getOutput ().getAccessor (SampleReader.class);
        // A chunk is a tenth of a second of frames: 4410 at 44100 Hz or 800 at 8000 Hz; below 100,
        // as 500 Hz giving 50, it is raised to 100.
        int maxChunkSize =
            (int)Math.round (
                0.1 * this.getSignalFrameRate ()
            );
        if ( maxChunkSize < 100 ) {
            maxChunkSize = 100;
        }
        try
        {
            // Watcher mode runs until getFile returns null; otherwise each listed file is read
            // once, in order.
            if ( this.fileIterator != null )
            {
                while ( true )
                {
                    // A check before each file lets the loop end between files as well as inside
                    // readFile.
                    checkpoint.check ();
                    File file = this.fileIterator.getFile ();
                    if ( file == null )
                    {
                        break;
                    } else {
                        this.readFile (
                            file,
                            accessor,
                            maxChunkSize,
                            checkpoint
                        );
                    }
                }
            } else {
                for (
                    int i = 0, n = this.fileList.fileInfos.length ;
                    i != n ;
                    ++i
                )
                {
                    checkpoint.check ();
                    this.readFile (
                        this.fileList.fileInfos[i].file,
                        accessor,
                        maxChunkSize,
                        checkpoint
                    );
                }
            }
        }
        catch ( InterruptedException e ) {
            // This interruption is not considered to be an error.
        }
        catch ( Exception e )
        {
            // Any other failure, such as a file that can't be opened or decoded, is printed to
            // standard error and ends reading of all remaining files.
            System.err.println (
                "AudioFileReader exception: " +
                e.getMessage ()
            );
            e.printStackTrace ();
        }
        finally
        {
            try
            {
                // Deactivation runs on every exit path: normal completion, an exception or an
                // interruption.
                accessor.deactivate ();
            }
            catch ( InterruptedException e )
            {
                System.err.println (
                    "AudioFileReader "
                    + TextFormat.quote (this.getName ())
                    + " interrupted while deactivating its output writer."
                );
                e.printStackTrace ();
            }
        }
    }

    private void readFile (
        File file,
        SampleReader accessor,
        int maxChunkSize,
        Checkpoint checkpoint
    )
    throws FileNotFoundException,
           FileIoException,
           UnsupportedAudioFileTypeException,
           InterruptedException
    {
        try
        {
            AudioInputStream input = AudioFiles.openAudioStream (file);
            try {
            PcmCodec decoder =
                DecoderFactory.create (
                    input.getFormat (),
                    this.channelCount
                );
            // One row per decoder channel, each long enough for the largest chunk, reused for
            // every chunk of this file.
            float[][] data =
                new float[decoder.getChannels ()][maxChunkSize];
            // The frame count comes from the file's own format, not from the decoder, and decides
            // when the loop stops.
            long numFramesLeft =
                AudioFiles.frameCount (
                    file,
                    AudioFiles.getFileFormat (file)
                );
            // The loop ends only at exactly zero; taking the minimum below keeps the count from
            // going negative, e.g. 10000 frames at 4410 per chunk run as 4410, 4410 and 1180.
            for ( ; numFramesLeft != 0 ; )
            {
                checkpoint.check ();
                int chunkSize = (int)Math.min (numFramesLeft, maxChunkSize);
                decoder.readSamples (
                    input,
                    maxChunkSize,
                    data,
                    0
                );
                // Only chunkSize frames are written to the output, so a short final chunk passes
                // on just its own frames.
                accessor.readSamples2 (
                    chunkSize,
                    data,
                    0
                );
                this.samplesWritten += chunkSize;
                numFramesLeft -= chunkSize;
            }
            } finally {
                // Closing in finally releases the stream even when decoding or writing throws or
                // the checkpoint interrupts.
                input.close ();
            }
        }
        catch ( java.io.FileNotFoundException e ) {
            // The java.io subclass is caught before IOException so a missing file keeps its own
            // exception type, now carrying the file.
            throw new FileNotFoundException (e.getMessage (), file);
        }
        catch ( IOException e ) {
            throw new FileIoException (e.getMessage (), file);
        }
    }

    /**
       Stop generating signal when possible.
    */
    public void onStop ()
    {
    }
}
