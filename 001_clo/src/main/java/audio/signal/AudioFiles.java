/*
 * Turns audio files and text playlists into JavaSound format descriptions and readable sample
 * streams. When the application enables MPEG or FLAC, those sources are re-described and converted
 * to signed little-endian PCM. readPlaylist yields a File array for readAudioFiles, which calls
 * getAudioFileFormat on each file, checks the first file's encoding and each later file's type and
 * format against the first, then calls countFrames. countFrames opens the stream through
 * openAudioStream so that frame counts agree with what a later reader sees. The sample-range
 * helpers give numeric bounds per encoding, and a RangedAudioFileFormat supplies its own bounds.
 */
package audio.signal;

import clo.brp.exception.AudioFileMismatchException;
import clo.brp.exception.FileFormatException;
import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileDataFormatException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import clo.brp.media.canary.CanaryDecoder;
import clo.brp.media.javasound.JavaSoundEncodings;
import clo.brp.media.javasound.RangedAudioFileFormat;
import app.raven.Application;
import audio.util.TextFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Holds only static members; the private constructor near the end keeps it from being
 * instantiated.
 */
public class AudioFiles {
    
    /**
     * Filled by readAudioFiles, which takes format from the first entry, so format is null when no
     * files were given.
     */
    public static class AudioFileSet {
    	// Format and total length of a set of audio files:
    	public AudioFileFormat format;
    	public long frameLength;
    	/**
    	 * One entry per input file, in the order of the array passed to readAudioFiles.
    	 */
    	public AudioFileEntry entries[];
    }

    public static class AudioFileEntry {
    	// One file of a set, with its frame count and its offset in the set:
    	public File file;
    	public AudioFileFormat format;
    	public long frameCount;
    	/**
    	 * Sum of the frame counts of all earlier entries, so counts 100, 50 and 20 give offsets 0,
    	 * 100 and 150, and a set-wide frame index f belongs to the entry with frameOffset <= f <
    	 * frameOffset + frameCount.
    	 */
    	public long frameOffset;
    }

    /**
     * Decides by the name suffix alone and case-sensitively, so a name ending in ".TXT" is not
     * treated as a playlist.
     */
    public static boolean isPlaylistFile(File file) {
        return file.getName().endsWith(".txt");
    }

    /**
     * Reads one path per line and returns them in file order; lines are used untrimmed, so
     * surrounding spaces stay in the name. The JDK's FileNotFoundException and other IOExceptions
     * are rewrapped in the application's exception types, carrying the playlist file.
     */
    public static File[] readPlaylist(File file) throws FileNotFoundException, FileIoException {
        try {
          File dir = file.getParentFile();
    	  List results = new ArrayList();
    	  BufferedReader reader = new BufferedReader(new FileReader(file));
    	  String line;
    	  while ((line = reader.readLine()) != null) {
    	    // N.B. Blank lines are ignored:
    	    if (line.trim().length() == 0) continue;
    	    // Create a file instance. If the line represents a
    	    // relative file name, base it on the playlist file's
    	    // directory. Otherwise, the absolute directory name is
    	    // used to create the file.
    	    File f = new File(line);
    	    if (f.isAbsolute()) {
    	      results.add(f);
    	    } else {
    	      // When the playlist path has no parent, dir is null and new File(null, line) behaves
    	      // like new File(line), so the entry stays relative to the working directory.
    	      results.add(new File(dir, line));
    	    }
    	  }
    	  reader.close();
    	  // Passing a zero-length File array gives a correctly typed array of exactly the list's
    	  // size; a playlist of only blank lines gives an empty array.
    	  return (File[]) results.toArray(new File[0]);
        } catch (java.io.FileNotFoundException exception) {
    	  throw new FileNotFoundException(exception.getMessage(), file);
        } catch (IOException exception) {
          throw new FileIoException(exception.getMessage(), file);
        }
    }
    
    /**
     * Asks JavaSound for the format, then swaps in a decoded PCM description for MPEG or FLAC, so
     * callers see the same layout the stream from openAudioStream delivers.
     */
    public static AudioFileFormat getAudioFileFormat(File audioFile)
                throws FileNotFoundException, FileIoException, UnsupportedAudioFileTypeException 
        {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(audioFile);
            AudioFormat formatInfo = format.getFormat();
            if (isMpeg(formatInfo))
                format = decodeMpegFileFormat(format);
            
            // Tests the possibly replaced format, not formatInfo; an MPEG file is already
            // described as PCM_SIGNED here and cannot also pass the FLAC name test.
            if (isFlac(format.getFormat()))
                format = decodeFlacFileFormat(format);
    	
            return format;
            
        } catch (java.io.FileNotFoundException exception) {
            throw new FileNotFoundException(exception.getMessage(), audioFile);
        } catch (IOException exception) {
            throw new FileIoException(exception.getMessage(), audioFile);
        } catch (UnsupportedAudioFileException exception) {
            // JavaSound does not support this format. Try using Quicktime.
            try {
                // Reached only when JavaSound rejects the file. Without Quicktime, control falls
                // through to the generic message at the end. With it, a null result becomes an
                // unsupported-type error carrying JavaSound's message, and any exception from the
                // reader is printed and turned into the same error.
                if (Application.isQuicktimeAvailable()) {
                    AudioFileFormat format = QuicktimeAudioFileFormatReader.getFileFormat(audioFile.getAbsolutePath());
                    if (format == null) {
                        throw new UnsupportedAudioFileTypeException(exception.getMessage(), audioFile);
                    } else {
                        return format;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Throw the original exception's message:
                throw new UnsupportedAudioFileTypeException(exception.getMessage(), audioFile);
            }
            throw new UnsupportedAudioFileTypeException("Unsupported File Type", audioFile);
    	}
    }
    
    /**
     * Returns signed 16-bit little-endian PCM for MPEG, signed PCM of the source sample size for
     * FLAC, and JavaSound's stream unchanged otherwise. When JavaSound rejects the file,
     * CanaryDecoder is tried, and its FileFormatException becomes an unsupported-type error with
     * JavaSound's original message. The caller must close the returned stream, as countFrames
     * does.
     */
    public static AudioInputStream openAudioStream(File audioFile)
                throws FileNotFoundException, FileIoException, UnsupportedAudioFileTypeException 
        {
        try {
            AudioInputStream stream = AudioSystem.getAudioInputStream(audioFile);
            AudioFormat streamFormat = stream.getFormat();
    	    
            if (isMpeg(streamFormat))
                return decodeMpegStream(streamFormat, stream);
            
            if (isFlac(streamFormat))
                return decodeFlacStream(streamFormat, stream);
            
            return stream;
            
        } catch (java.io.FileNotFoundException exception) {
            throw new FileNotFoundException(exception.getMessage(), audioFile);
        } catch (IOException exception) {
            exception.printStackTrace();
            throw new FileIoException(exception.getMessage(), audioFile);
        } catch (UnsupportedAudioFileException exception) {                         // JavaSound does not support this format. Try using Canary.
            try {
                return new CanaryDecoder(audioFile).decode();
            } catch (FileFormatException e) {
                throw new UnsupportedAudioFileTypeException(exception.getMessage(), audioFile);     // Throw the original exception's message
            }
        }
    }
    
    /**
     * The first file sets the reference: its encoding must pass checkEncodingSupported, and every
     * later file must match its type and format, so one mismatch aborts the whole call. Example:
     * files of 1000, 500 and 200 frames get offsets 0, 1000 and 1500 and a set length of 1700. An
     * empty array gives no entries, a null format and length 0.
     */
    public static AudioFileSet readAudioFiles(File audioFiles[]) throws FileNotFoundException, FileIoException,
                UnsupportedAudioFileTypeException, UnsupportedAudioFileDataFormatException, AudioFileMismatchException
    {
        int fileCount = audioFiles.length;
        AudioFileEntry entries[] = new AudioFileEntry[fileCount];
        long totalFrames = 0;
        
        for (int i = 0; i != fileCount; ++i) {
            AudioFileFormat format = getAudioFileFormat(audioFiles[i]);
            if (i == 0) {
                checkEncodingSupported(format, audioFiles[0]);
            } else {
                // entries[0] is always filled on the first pass before any later index runs, so
                // the reference format exists here.
                checkFormatMatches(format, audioFiles[i], entries[0].format, audioFiles[0]);
            }
            entries[i] = new AudioFileEntry();
            entries[i].file = audioFiles[i];
            entries[i].format = format;
            entries[i].frameCount = countFrames(audioFiles[i], format);
            entries[i].frameOffset = totalFrames;
            totalFrames += entries[i].frameCount;
        }
        
        AudioFileSet result = new AudioFileSet();
        result.format = fileCount == 0 ? null : entries[0].format;
        result.frameLength = totalFrames;
        result.entries = entries;
    
        return result;
    }
    
    /**
     * Accepts signed and unsigned PCM plus the two encodings from JavaSoundEncodings. These four
     * are exactly the encodings for which getMinSampleValue and getMaxSampleValue return a number
     * rather than NaN.
     */
    public static void checkEncodingSupported(AudioFileFormat format, File audioFile) 
            throws UnsupportedAudioFileDataFormatException 
            {
        AudioFormat.Encoding encoding = format.getFormat().getEncoding();
        if (!(encoding.equals(AudioFormat.Encoding.PCM_SIGNED) || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)
                || encoding.equals(JavaSoundEncodings.primaryEncoding) || encoding.equals(JavaSoundEncodings.secondaryEncoding))) 
            {
            throw new UnsupportedAudioFileDataFormatException("Audio encoding " + encoding + " not supported.", audioFile);
            }
    }
    
    /**
     * Type is checked first, so a file differing in both type and format reports the type. Formats
     * are compared with AudioFormat.matches, using the first file's format as the argument.
     */
    private static void checkFormatMatches(AudioFileFormat format, File audioFile, AudioFileFormat refFormat,
                File refAudioFile) throws AudioFileMismatchException 
        {
        if (format.getType() != refFormat.getType()) {
            throw new AudioFileMismatchException("Type of file " + TextFormat.quote(audioFile.getName())
                    + " differs from that of file " + TextFormat.quote(refAudioFile.getName()) + ".", audioFile, refAudioFile);
        }
        if (!format.getFormat().matches(refFormat.getFormat())) {
            throw new AudioFileMismatchException("Format of audio file " + TextFormat.quote(audioFile.getName())
                   + " differs from that of file " + TextFormat.quote(refAudioFile.getName()) + ".",
                   audioFile, refAudioFile);
        }
    }
    
    /**
     * Example: 441000 frames at a frame rate of 44100 give 10.0 seconds.
     */
    public static double getDurationSeconds(AudioFileFormat format) {
        return (double) format.getFrameLength() / format.getFormat().getFrameRate();
    }
    
    /**
     * Opens the file through openAudioStream, takes the stream's frame length, closes the stream
     * and passes the count through adjustFrameLength. For MPEG- or FLAC-typed files while decoding
     * is enabled, the frame length of f is used instead; when f comes from getAudioFileFormat,
     * that value has already been rescaled by decodeMpegFileFormat.
     */
    public static long countFrames(File file, AudioFileFormat f) throws FileNotFoundException, FileIoException, UnsupportedAudioFileTypeException {
	
	// Note: this is not the most efficient way to compute the
	// duration in sample frames, but it guarantees consistency with
	// the length used by the audio stream when it is read.
	AudioInputStream stream = openAudioStream(file);
	// May be -1 (AudioSystem.NOT_SPECIFIED) when the stream cannot tell its length;
	// adjustFrameLength returns -1 unchanged.
	long length = stream.getFrameLength();
	
	// For decoded MPEG and FLAC files the frame length of the
	// file format is used instead
	if ((Application.isMpegDecoderAvailable() &&
	    Application.isMpegEnabled() &&
	    (f.getType().toString().indexOf("MPEG") >= 0 || f.getType().toString().equals("MP3")))
	    ||
	    (Application.isFlacEnabled() &&
	    f.getType().toString().equals("FLAC"))) 
	    {
	    length = f.getFrameLength(); 
	}
	
	try {
	    // A failing close is reported as FileIoException instead of returning the count.
	    stream.close();
	} catch (IOException exception) {
	    throw new FileIoException(exception.getMessage(), file);
	}
	
	// Adjust frame length for case like 3 byte format. Both MP3 and
	// 16-bit formats have a consistent, even number of bytes per
	// frame, but 3-byte format has an odd number.
	return adjustFrameLength(length, f);
    }
    
    /**
     * Changes only PCM counts whose sample size is not a whole number of bytes. Example: 20-bit
     * stereo AIFF with 1000 frames uses 3 bytes per sample, giving 1000*6 + 54 = 6054 bytes. If
     * the file's byte length is smaller, the count is scaled by 2/3 and rounded to 667.
     */
    private static long adjustFrameLength(long frameLength, AudioFileFormat f) {
	if (frameLength == -1) {
	    return -1;
	}
    
	AudioFormat.Encoding encoding = f.getFormat().getEncoding();
	if (!(encoding.equals(AudioFormat.Encoding.PCM_SIGNED) || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED))) {
	    return frameLength;
	}
	
	long adjustedFrameLength = frameLength;
	int sampleSizeBits = f.getFormat().getSampleSizeInBits();
	
	if (sampleSizeBits % 8 != 0) {
	    int channels = f.getFormat().getChannels();
	    // Rounds the sample size up to whole bytes, e.g. 12 bits give 2 and 20 bits give 3.
	    int actualBytesPerSample = (int) Math.ceil(sampleSizeBits / 8.0);
	    long computedFileSize = adjustedFrameLength * (channels * actualBytesPerSample);
	    
	    // AIFF files: add 54 bytes before comparing with the byte length
	    if (f.getType().equals(AudioFileFormat.Type.AIFF)) {
	        computedFileSize += 54;
	    }
	    if (computedFileSize > f.getByteLength()) {
	        // The 3-byte format contains an extra fill byte:
    	    adjustedFrameLength = Math.round(adjustedFrameLength * ((actualBytesPerSample - 1.0) / actualBytesPerSample));
	    }
	}
	
	return adjustedFrameLength;
    }
    
    /**
     * Example: 2 channels of 20-bit PCM give 6 bytes. Non-PCM encodings keep the format's own
     * frame size, which may be NOT_SPECIFIED.
     */
    public static int getFrameSizeBytes(AudioFormat format) {
	int frameSize = format.getFrameSize();
        
	// For PCM, the frame size is computed from the sample size
	// and the channel count.
	AudioFormat.Encoding encoding = format.getEncoding();
	if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED) || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
	    frameSize = format.getChannels() * (int) Math.ceil(format.getSampleSizeInBits() / 8.0);
	}
	
	return frameSize;
    }
    
    /**
     * A RangedAudioFileFormat reports its own minimum; any other format falls back to the rule for
     * its encoding.
     */
    public static double getMinSampleValue(AudioFileFormat format) {
        if ((Object) format instanceof RangedAudioFileFormat) {
            return ((RangedAudioFileFormat) (Object) format).minSampleValue();
        } else {
            return getMinSampleValue(format.getFormat());
        }
    }
    
    /**
     * Signed PCM of n bits starts at -2^(n-1), e.g. -32768 for 16 bits, and unsigned PCM at 0. The
     * two JavaSoundEncodings encodings use the 16-bit signed minimum, and any other encoding gives
     * NaN.
     */
    public static double getMinSampleValue(AudioFormat format) {
	AudioFormat.Encoding encoding = format.getEncoding();
	if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED)) {
	    return -(1 << (format.getSampleSizeInBits() - 1));
	} else if (encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
	    return 0.0;
	} else if (encoding.equals(JavaSoundEncodings.primaryEncoding)) {
	    return -32768.0;
	} else if (encoding.equals(JavaSoundEncodings.secondaryEncoding)) {
	    return -32768.0;
	} else {
	    return Double.NaN;
	}
    }
    
    /**
     * Same dispatch as getMinSampleValue, for the upper bound.
     */
    public static double getMaxSampleValue(AudioFileFormat format) {
	if ((Object) format instanceof RangedAudioFileFormat) {
	    return ((RangedAudioFileFormat) (Object) format).maxSampleValue();
	} else {
	    return getMaxSampleValue(format.getFormat());
	}
    }

    /**
     * Signed PCM tops out at 2^(n-1)-1, e.g. 32767 for 16 bits, and unsigned at 2^n-1, e.g. 255
     * for 8 bits.
     */
    public static double getMaxSampleValue(AudioFormat format) {
	AudioFormat.Encoding encoding = format.getEncoding();
        if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED)) {
	    return (1 << (format.getSampleSizeInBits() - 1)) - 1;
	} else if (encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
            return (1 << format.getSampleSizeInBits()) - 1;
	} else if (encoding.equals(JavaSoundEncodings.primaryEncoding)) {
	    return 32767.0;
	} else if (encoding.equals(JavaSoundEncodings.secondaryEncoding)) {
	    return 32767.0;
	} else {
	    return Double.NaN;
	}
    }

    private AudioFiles() {
    }

    //converts number of frames in mpeg track to number of frames in decompressed stream
    private static AudioFileFormat decodeMpegFileFormat(AudioFileFormat format) {
        // Describes the decoded stream as 16-bit signed little-endian PCM at the source's rate and
        // channel count, with 2 bytes per channel per frame. A known frame length is multiplied by
        // 1152, e.g. 1000 becomes 1152000; NOT_SPECIFIED stays as is.
        AudioFormat srcFormat = format.getFormat();
        AudioFormat dstFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
            srcFormat.getSampleRate(),
            16,
            srcFormat.getChannels(),
            srcFormat.getChannels()* 2,
            srcFormat.getSampleRate(),
            false);
        // The AudioFileFormat constructor that takes a byte length is protected, so an empty
        // anonymous subclass is created to call it and keep the source's byte length.
        AudioFileFormat returnFormat = new AudioFileFormat(
                format.getType(), format.getByteLength(), dstFormat,
                format.getFrameLength() == AudioSystem.NOT_SPECIFIED ? AudioSystem.NOT_SPECIFIED
                        : (int)(format.getFrameLength()*1152)) {
            
        };
        return returnFormat;
    }
    //tests format for "isFlac"-detection
    public static boolean isFlac(AudioFormat format) {
        // Compares the encoding's name rather than an encoding object, so any encoding named
        // exactly FLAC qualifies, but only while FLAC is enabled.
        return (Application.isFlacEnabled() && 
            format.getEncoding().toString().equals("FLAC"));
    }
    //tests format for "isMpeg"-detection
    public static boolean isMpeg(AudioFormat format) {
        // Matches encoding names containing MPEG or equal to MP3, and only when an MPEG decoder is
        // available and MPEG is enabled.
        return (Application.isMpegDecoderAvailable() && 
            Application.isMpegEnabled() &&
            (format.getEncoding().toString().indexOf("MPEG") >= 0 ||
             format.getEncoding().toString().equals("MP3")));
    }
    //converts audio file FORMAT for Flac decompression
    private static AudioFileFormat decodeFlacFileFormat(AudioFileFormat format) {
        // Frame size is channels times sample bits divided by 8 in integer arithmetic, e.g. 2
        // channels of 24 bits give 6 bytes. The frame length is carried over unchanged, through
        // the public constructor.
        AudioFormat srcFormat = format.getFormat();
        AudioFormat dstFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
            srcFormat.getSampleRate(),
            srcFormat.getSampleSizeInBits(),
            srcFormat.getChannels(),
            srcFormat.getChannels() * srcFormat.getSampleSizeInBits() / 8,
            srcFormat.getSampleRate(),
            false);
        AudioFileFormat returnFormat = new AudioFileFormat(
                format.getType(), dstFormat, format.getFrameLength());
        return returnFormat;
    }
    //converts audio file STREAM for Flac decompression
    private static AudioInputStream decodeFlacStream(AudioFormat baseFormat, AudioInputStream stream) {
        // Requests the same PCM layout that decodeFlacFileFormat describes, so format and stream
        // agree. AudioSystem throws IllegalArgumentException when no installed converter supports
        // the conversion.
        AudioFormat decodedFormat = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            baseFormat.getSampleRate(),
            baseFormat.getSampleSizeInBits(),
            baseFormat.getChannels(),
            baseFormat.getChannels() * baseFormat.getSampleSizeInBits() / 8,
            baseFormat.getSampleRate(),
            false);
        return AudioSystem.getAudioInputStream(decodedFormat, stream);
    }
    //converts audio file STREAM for Mpeg decompression
    private static AudioInputStream decodeMpegStream(AudioFormat baseFormat, AudioInputStream stream) {
        // Requests the same 16-bit signed little-endian layout that decodeMpegFileFormat
        // describes.
        AudioFormat decodedFormat = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            baseFormat.getSampleRate(),
            16,
            baseFormat.getChannels(),
            baseFormat.getChannels() * 2,
            baseFormat.getSampleRate(),
            false);
        return AudioSystem.getAudioInputStream(decodedFormat, stream);
    }
    
}
