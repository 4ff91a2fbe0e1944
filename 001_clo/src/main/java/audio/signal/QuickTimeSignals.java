package audio.signal;

import clo.brp.exception.QuickTimeException;
import audio.util.FrameRange;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.sound.SndHandle;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.qtcomponents.MovieExporter;

/**
 * Static helpers for reading audio files through QuickTime.
 */
public class QuickTimeSignals {
    /**
     * Every AudioFileFormat built by getFileFormat carries this as its type.
     */
    public static QuickTimeFileType2 fileType =
        new QuickTimeFileType2();

    /**
     * Get the file format of an audio file.
     *
     * @param path  The relative or absolute path to the audio file.
     *
     * @return Format of the audio file.
     *
     * @throws QuickTimeException If QuickTime can't read the file.
     */
    public static AudioFileFormat getFileFormat(String path)
            throws QuickTimeException
    {
        try {
            // Open movie file.
            OpenMovieFile movieFile = OpenMovieFile.asRead(new QTFile(path));
            Movie movie = Movie.fromFile(movieFile);
            movieFile.close();
            // Get media of the audio track.
            Media audioMedia = getAudioTrack(movie).getMedia();
            // QuickTime sample description indices start at 1, so this is the first description.
            float channels =
                ((SoundDescription) audioMedia.getSampleDescription(1)).
                    getNumChannels();
            // Estimate the sample rate from sample count and duration.
            float frames = audioMedia.getSampleCount();
            // With a time scale of 1000, the duration is in milliseconds. Example: 441000 samples
            // over 10000 gives 441000 / 10 = 44100 Hz.
            movie.setTimeScale(1000);
            float rate = frames / (movie.getDuration() / 1000f);
            // Implausibly low rates fall back to 44.1 kHz.
            if (rate < 200) {
                rate = 44100;
                // The frame count is rebuilt from the duration at the fallback rate: 10000 / 1000
                // * 44100 = 441000.
                frames = movie.getDuration() / 1000f * rate;
            }
            // Create format and return it.
            AudioFormat format =
                new AudioFormat((int) rate, 32, (int) channels, false, false);
            return new AudioFileFormat
                    (fileType, format, (int) frames);
        } catch (QTException e) {
            e.printStackTrace();
            throw new QuickTimeException("File format unsupported by QuickTime");
        }
    }

    /**
     * Open the audio track of a file once through the QuickTime signal
     * class, ignoring any failure.
     */
    public static void openKludge(String path) {
        // Any failure is swallowed and the descriptor is discarded, so callers cannot tell whether
        // the open worked.
        System.out.println("Doing QTFileOpenKludge");

        try {
            // Open movie file.
            Movie movie =
                Movie.fromFile(OpenMovieFile.asRead(new QTFile(path)));
            QuickTimeSignal.createDescriptor
                    ("Kludge", getAudioTrack(movie), movie);
        }
        catch (Exception e) {
            // Failures are ignored.
        }
    }

    private static Track getAudioTrack (Movie movie) throws QuickTimeException {
        try {
            // First track of media type 'soun'.
            return movie.getIndTrackType(1, 1936684398, 1);
        }
        catch (QTException e) {
            // Any QuickTime error while looking up the track surfaces with this message.
            throw new QuickTimeException("File contains no audio track");
        }
    }

    /**
     * Open an audio file for paged block signal access.
     *
     * @param path          Relative or absolute path to the audio file.
     * @param segmentFrames Number of sample frames per segment.
     *
     * @return Paged sample data signal for the file.
     *
     * @throws QuickTimeException If the file couldn't be opened.
     */
    public static Signal openSignal(String path, int segmentFrames)
            throws QuickTimeException
    {
        try {
            // Open movie file.
            QTFile file = new QTFile(path);
            Movie movie = Movie.fromFile(OpenMovieFile.asRead(file));
            // Track durations and times read after this point are in milliseconds.
            movie.setTimeScale(1000);
            AudioFormat format = null;
            // Get audio track.
            Track audioTrack = getAudioTrack(movie);
            // Create signal, return it.
			System.out.println
                    ("Paging, track duration=" + audioTrack.getDuration());
            return new QuickTimeSignal
                    (file.getName(), audioTrack, movie, segmentFrames);
        }
        catch (QTException e) {
            throw new QuickTimeException("Unable to open file.");
        }
    }

    /**
     * Open an audio file into an audio signal buffer.
     *
     * @param path          Relative or absolute path to the audio file.
     * @param bufferFrames  Frame count passed to the audio stream reader.
	 *
     * @return An audio signal buffer for the specified file.
     *
     * @throws QuickTimeException If the file couldn't be opened.
     */
    public static SignalBuffer openBuffer(String path, int bufferFrames)
    		throws QuickTimeException
    {
        try {
            // Open movie file.
            QTFile file = new QTFile(path);
            OpenMovieFile movieFile = OpenMovieFile.asRead(file);
            Movie movie = Movie.fromFile(movieFile);
            movieFile.close();
            // Get audio track.
            Track audioTrack = getAudioTrack(movie);
            SoundDescription desc = (SoundDescription)
                audioTrack.getMedia().getSampleDescription(1);
            // Create a movie exporter of type 'WAVE'.
            MovieExporter exporter = new MovieExporter(1463899717);
            // Create sound handle in 'twos' format to receive the
            // exported data.
            SndHandle sndHandle = new SndHandle(
                desc.getNumberOfChannels(),
                    desc.getSampleRate(),
                        desc.getSampleSize(),
                            1953984371);
            // Data reference wrapping the sound handle.
            DataRef sndDataRef = new DataRef(sndHandle);
            // Export to the new handle.
			System.out.println
                    ("MovieExporter.toDataRef called with startTime=0 "+
                     "and duration="+audioTrack.getDuration());
            // Exports the whole track, from time 0 through its full duration, into the sound
            // handle.
            exporter.toDataRef(sndDataRef, movie, audioTrack,
                0, audioTrack.getDuration());
            // Get the audio data.
            byte[] data = sndHandle.getSoundData().getBytes();
            
            // Create a stream to read the audio data.
            AudioInputStream is = AudioSystem.getAudioInputStream(
                new ByteArrayInputStream(data)
            );
            // Pipe the stream into a signal buffer through a process
            // network, and return the buffer.
            SignalBuffer sb = new SignalBuffer("SignalBuffer");
            AudioStreamSignal audioStream = new AudioStreamSignal(
                "AudioStreamReader", is, bufferFrames
            );
            ProcessNetwork proc = new ProcessNetwork("ProcessNetwork");
            proc.addProcess(audioStream);
            proc.addProcess(sb);
            proc.connect(audioStream, "Output", sb, "Input");
            // Prepare, start, then wait, so the buffer has received the whole stream before its
            // segments are set and it is returned.
            proc.prepare();
            proc.start();
            proc.awaitCompletion();
            long frames = is.getFrameLength();
            // The buffer is given a single segment, named after the file, starting at frame 0.
            sb.setSegments(new SignalSegment[] {
                new SignalSegment(file.getName(), new FrameRange(0, frames))
            });
            return sb;
        }
        catch (Exception e) {
            // Every failure, including one raised by the process network, is reported with this
            // message only; the cause is not attached.
            throw new QuickTimeException("Unable to open file.");
        }
    }
}
