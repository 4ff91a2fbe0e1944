package app.signal;

import clo.brp.exception.QuickTimeException;
import app.raven.ui.QuickTimeFileType;
import app.util.Extent;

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
 * Provides facilities for accessing signals represented in a
 * QuickTime file.
 */
public class QuickTimeSupport
{
/** 
 * The file type that identifies the QuickTime file format. 
 */
    public static QuickTimeFileType fileType = new QuickTimeFileType("QuickTime",".mov");
    /**
     * Returns an AudioFileFormat object from the Java Sound API that
     * contains information about the audio stream in the QuickTime
     * file specified by the filename argument. 
     */
    public static AudioFileFormat getFileFormat(String filename) throws QuickTimeException {
	OpenMovieFile movieFile = null;
	try {
	    QTFile file = new QTFile(filename);
	    movieFile = OpenMovieFile.asRead(file);
	    Movie movie = Movie.fromFile(movieFile);

	    Track audioTrack = getAudioTrack(movie);
	    Media media = audioTrack.getMedia();
	    SoundDescription desc = (SoundDescription)media.getSampleDescription(1);
	
	    float channels = desc.getNumChannels();
	    float numFrames = media.getSampleCount();
	    // A time scale of 1000 makes getDuration() count milliseconds, so dividing by 1000 gives
	    // seconds.
	    movie.setTimeScale(1000);
	    float timeInSeconds = movie.getDuration()/1000.0f;

	    // Frames per second of duration: 441000 frames over 10 s gives 44100.
	    float samplingRate = numFrames/timeInSeconds;
	    // A rate below 200 is replaced by 44100, and the frame count is then recomputed from the
	    // duration at that rate.
	    if (samplingRate < 200) {
		samplingRate = 44100;
		numFrames = movie.getDuration()/1000.0f*samplingRate;
	    }
	    // The format always reports 32-bit unsigned little-endian samples, whatever the file
	    // holds; only the rate and channel count come from the file.
	    AudioFormat javaDesc = new AudioFormat((int)samplingRate,
						       32,
						       (int)channels,
						       false,
						       false);
	    return (new AudioFileFormat(fileType, javaDesc, (int)numFrames));
	} catch (QTException e) {
	    // Every QuickTime failure here, including a missing audio track, surfaces with this one
	    // message.
	    throw new QuickTimeException("File format unsupported by QuickTime");
	} finally {
	    if (movieFile != null) {
		try {
		    movieFile.close();
		} catch (Exception ignored) {
		}
	    }
	}
    }

    /**
     * Any exception is caught and ignored, so this returns normally whether or not the file
     * opened.
     */
    public static void openWithKludge(String filename) {
	System.out.println("Doing QTFileOpenKludge");
	QTFile file;
	try {
	    file = new QTFile(filename);
	    Movie movie = Movie.fromFile(OpenMovieFile.asRead(file));

	    QuickTimeSignal.createSignalInfo("Kludge",
					     getAudioTrack(movie),
					     movie);
	} catch (Exception e) {
	}
	return;
    }

    /**
     * Converts the QTException raised when no matching track exists into a QuickTimeException.
     */
    private static Track getAudioTrack(Movie movie) throws QuickTimeException {
	try {
	    // first track of media type 'soun'
	    return movie.getIndTrackType(1, 1936684398, 1);
	} catch (QTException e) {
	    throw new QuickTimeException("File contains no audio track");
	}
    }

/** 
 * Returns a QuickTimeSignal object representing the QuickTime file
 * specified by the filename argument.
 */
    public static Signal openSignal(String filename, int signalSize)
	throws QuickTimeException { 
	try {
	    QTFile file = new QTFile(filename);
	    Movie movie = Movie.fromFile(OpenMovieFile.asRead(file));

	    // Sets milliseconds as the time unit before the movie is handed to the signal.
	    movie.setTimeScale(1000);
	    return new QuickTimeSignal(file.getName(),
				       getAudioTrack(movie),
				       movie,
				       signalSize);
	} catch (QTException e) {
	    throw new QuickTimeException("Unable to open file.");
	}
    }

/** 
 * Returns a SignalBuffer containing the samples in the audio stream
 * of the given QuickTime file specified by the filename
 * argument. This method reads the entire audio track into memory,
 * reading an amount of data at a time specified by the bufferSize
 * argument.
 */
    public static SignalBuffer loadSignalBuffer(String filename,
						int bufferSize) 
	throws QuickTimeException {
	try {
	    QTFile file = new QTFile(filename);
	    OpenMovieFile movieFile = OpenMovieFile.asRead(file);
	    Movie movie = Movie.fromFile(movieFile);
	    movieFile.close();
	    Track audioTrack = getAudioTrack(movie);
	    SoundDescription desc = (SoundDescription)audioTrack.getMedia().getSampleDescription(1);
	    // exporter for file type 'WAVE'
	    MovieExporter exporter = new MovieExporter(1463899717);
	    // uncompressed 'twos' sound data
	    SndHandle destination = new SndHandle(desc.getNumberOfChannels(),
						  desc.getSampleRate(),
						  desc.getSampleSize(),
						  1953984371);
	    // Exports the audio track from time 0 through its full duration into the in-memory sound
	    // handle.
	    exporter.toDataRef(new DataRef(destination),movie,audioTrack,0,
			       audioTrack.getDuration());
	    byte[] dataArray = destination.getSoundData().getBytes();
	    ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(dataArray);

	    // The exported bytes must carry a header Java Sound can parse. Otherwise this throws, and
	    // the catch below reports it as an open failure.
	    AudioInputStream inputStream = AudioSystem.getAudioInputStream(byteArrayStream);
	    
	    SignalBuffer sbuffer = new SignalBuffer("SignalBuffer");

	    AudioSignalSource ass = 
		new AudioSignalSource("AudioStreamReader",
				      inputStream,
				      bufferSize);

	    ProcessNetwork network = new ProcessNetwork("ProcessNetwork");

	    network.add(ass);
	    network.add(sbuffer);
        network.connect(ass, "Output", sbuffer, "Input");
	    network.initialize();
	    network.start();
	    // The buffer is returned only after await() returns.
	    network.await();

	    Extent extent = new Extent(0,inputStream.getFrameLength());
	    FileSegment segments[] = {new FileSegment(file.getName(), 
						      extent)};
	    sbuffer.setSegments(segments);
	    return sbuffer;
	} catch (Exception e) {
	    throw new QuickTimeException("Unable to open file.");
	}
    }    
}
