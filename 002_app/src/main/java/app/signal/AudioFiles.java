/*
 * Opens audio files for the signal code as an AudioFileFormat and an AudioInputStream.
 * getFileFormat and openAudioStream both try Java Sound first and then fall back to a Canary file
 * reader; getFileFormat also gives QuickTime a last chance. MPEG and FLAC results are rewritten to
 * the little-endian signed PCM that their decoded streams deliver, so a format and its stream
 * agree. openSequence chains these calls over several files: each later file must match the first,
 * and each file gets its starting frame in one continuous sequence. The remaining helpers derive
 * frame counts, frame sizes and sample ranges from a format.
 */
package app.signal;

import clo.brp.exception.AudioFileMismatchException;
import clo.brp.exception.FileFormatException;
import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileDataFormatException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import clo.brp.media.canary.CanaryFile;
import audio.media.javasound.FloatEncoding;
import audio.media.javasound.TimedAudioFileFormat;
import app.raven.Application;
import app.raven.ui.AudioFileSequence;
import app.util.TextFormat;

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

public class AudioFiles {

  /**
   * Matching is case-sensitive and by suffix only, so "LIST.TXT" is not taken as a list file, and
   * the file's content is not inspected.
   */
  public static boolean isTextListFile(File file) {
    return file.getName().endsWith(".txt");
  }

  /**
   * Reads a list file with one audio path per line, keeping line order. Empty or whitespace-only
   * lines are skipped; the other lines are used untrimmed, so surrounding spaces stay part of the
   * path. Relative paths are resolved against the list file's directory, so a list keeps working
   * when it is moved along with its audio files. Java I/O failures come back as the application's
   * FileNotFoundException or FileIoException, carrying the list file.
   */
  public static File[] readFileList(File file)
    throws FileNotFoundException, FileIoException {
    BufferedReader r= null;

    try {
      File dir= file.getParentFile();
      List fileList= new ArrayList();
      r= new BufferedReader(new FileReader(file));
      String line;
      while ((line= r.readLine()) != null) {
        if (line.trim().length() == 0)
          continue;
        File f= new File(line);
        if (f.isAbsolute())
          fileList.add(f);
        else
          fileList.add(new File(dir, line));
      }
      r.close();
      return (File[]) fileList.toArray(new File[0]);
    } catch (java.io.FileNotFoundException x) {
      throw new FileNotFoundException(x.getMessage(), file);
    } catch (IOException x) {
      throw new FileIoException(x.getMessage(), file);
    } finally {
      // The finally block also closes the reader on the error paths; a failure there is ignored so
      // that it cannot replace the exception already being thrown.
      if (r != null) {
        try {
          r.close();
        } catch (IOException x) {
          // Nothing more can be done with the list file here.
        }
      }
    }
  }

  /**
   * Falls through three readers in turn: Java Sound, then the Canary reader, then QuickTime when
   * the application reports it available. Only the Java Sound result is rewritten for MPEG or
   * FLAC, so its frame length and format describe decoded PCM, matching what openAudioStream
   * delivers for the same file.
   */
  public static AudioFileFormat getFileFormat(File file)
    throws FileNotFoundException, FileIoException,
      UnsupportedAudioFileTypeException {

    try {
      AudioFileFormat format= AudioSystem.getAudioFileFormat(file);
      // The MPEG rewrite turns the encoding into PCM_SIGNED, so the FLAC check below cannot also
      // fire on the same format.
      if (isMpeg(format.getFormat()))
        format= decodeMpegFileFormat(format);

      if (isFlac(format.getFormat()))
        format= decodeFlacFileFormat(format);

      return format;
    } catch (java.io.FileNotFoundException x) {
      throw new FileNotFoundException(x.getMessage(), file);

    } catch (IOException x) {
      throw new FileIoException(x.getMessage(), file);

    } catch (UnsupportedAudioFileException x) {
      // AudioSystem doesn't recognize this audio file format.
      // Try reading it as a Canary file, as openAudioStream does.
      try {
        CanaryFile canary= new CanaryFile(file);
        // The type is named "Canary" with extension "cnry"; checkCompatible compares types by this
        // name, so two Canary files in a sequence count as the same type.
        return new AudioFileFormat(new AudioFileFormat.Type("Canary", "cnry"),
          canary.getAudioFormat(), canary.getFrames());
      } catch (FileFormatException y) {
        // Not a Canary file either.
      }

      // If QuickTime is available, give it an opportunity to
      // process the file.

      try {
        // A null result and any exception from QuickTime both end as
        // UnsupportedAudioFileTypeException carrying the Java Sound message; the exception thrown
        // for null is itself caught by the handler below and rethrown in the same form.
        if (Application.isQuickTimeAvailable()) {
          AudioFileFormat p=
            QuickTimeSupport.getFileFormat(file.getAbsolutePath());
          if (p == null)
            throw new UnsupportedAudioFileTypeException(
              x.getMessage(), file);
          else
            return p;
        }
      } catch (Exception y) {
        throw new UnsupportedAudioFileTypeException(
          x.getMessage(), file);
      }

      // Reaching this point means QuickTime is not available.

      throw new UnsupportedAudioFileTypeException(
        "Unsupported File Type", file);
    }

  }

  /**
   * Opens a stream along the same Java Sound then Canary path as getFileFormat, but without the
   * QuickTime fallback, so a file whose format comes only from QuickTime fails here. Encoded MPEG
   * and FLAC streams are wrapped in a converting stream so callers read PCM for them. The caller
   * owns the returned stream and must close it.
   */
  public static AudioInputStream openAudioStream(File file)
    throws FileNotFoundException, FileIoException,
      UnsupportedAudioFileTypeException {

    try {
      AudioInputStream stream= AudioSystem.getAudioInputStream(file);
      AudioFormat streamFormat= stream.getFormat();

      if (isMpeg(streamFormat))
        return decodeMpegStream(streamFormat, stream);

      if (isFlac(streamFormat))
        return decodeFlacStream(streamFormat, stream);

      return stream;

    } catch (java.io.FileNotFoundException x) {
      throw new FileNotFoundException(x.getMessage(), file);

    } catch (IOException x) {
      throw new FileIoException(x.getMessage(), file);

    } catch (UnsupportedAudioFileException x) {
      // AudioSystem can't open this audio file.
      // Try reading it as a Canary file.
      try {
        return new CanaryFile(file).getAudioInputStream();
      } catch (FileFormatException y) {
        throw new UnsupportedAudioFileTypeException(x.getMessage(), file);
      }
    }

  }

  /**
   * Builds one continuous sequence from the files in the given order. Each file's format is read
   * once, and its stream is opened again inside frameCount. Example: files of 100 and 250 frames
   * get start frames 0 and 100 and a total of 350.
   */
  public static AudioFileSequence openSequence(File[] files)
    throws FileNotFoundException, FileIoException,
      UnsupportedAudioFileTypeException,
      UnsupportedAudioFileDataFormatException,
      AudioFileMismatchException {

    int numFiles= files.length;

    AudioFileInfo[] infos= new AudioFileInfo[numFiles];
    long frameCount= 0;

    for (int i= 0; i != numFiles; i++) {
      AudioFileFormat format= getFileFormat(files[i]);

      // Only the first file is checked for encoding; later files pass by matching it, and infos[0]
      // is already filled in by the first pass.
      if (i == 0)
        checkEncoding(format, files[0]);
      else
        checkCompatible(format, files[i], infos[0].format, files[0]);

      infos[i]= new AudioFileInfo();
      infos[i].file= files[i];
      infos[i].format= format;
      infos[i].frameCount= frameCount(files[i], format);
      infos[i].startFrame= frameCount;

      frameCount += infos[i].frameCount;
    }

    AudioFileSequence sequenceInfo= new AudioFileSequence();
    // An empty array yields a null format and a frame count of zero.
    sequenceInfo.format= numFiles == 0 ? null : infos[0].format;
    sequenceInfo.frameCount= frameCount;
    sequenceInfo.fileInfos= infos;

    return sequenceInfo;
  }

  /**
   * Accepts signed or unsigned PCM and 32 or 64-bit float data.
   */
  public static void checkEncoding(
    AudioFileFormat format,
    File file)
    throws UnsupportedAudioFileDataFormatException {

    AudioFormat.Encoding encoding= format.getFormat().getEncoding();
    boolean supportedEncoding=
      encoding.equals(AudioFormat.Encoding.PCM_SIGNED)
        || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)
        || encoding.equals(FloatEncoding.FLOAT_32)
        || encoding.equals(FloatEncoding.FLOAT_64);
    // Any other encoding is rejected with a message naming it, including an MPEG or FLAC encoding
    // that was left unconverted because no decoder is available.
    if (!supportedEncoding) {
      throw new UnsupportedAudioFileDataFormatException(
        "Audio encoding " + encoding + " not supported.",
        file);
    }
  }

  /**
   * Compares types by name rather than by object, so separately created type objects with the same
   * name count as equal. The audio formats must then satisfy AudioFormat.matches. The type check
   * comes first, so a file that differs in both type and format reports the type.
   */
  private static void checkCompatible(
    AudioFileFormat format,
    File file,
    AudioFileFormat referenceFormat,
    File referenceFile)
    throws AudioFileMismatchException {

    if (!format.getType().toString().equals(referenceFormat.getType().toString())) {
      throw new AudioFileMismatchException(
        "Type of file "
          + TextFormat.quote(file.getName())
          + " differs from that of file "
          + TextFormat.quote(referenceFile.getName())
          + ".",
        file,
        referenceFile);
    }

    if (!format.getFormat().matches(referenceFormat.getFormat())) {
      throw new AudioFileMismatchException(
        "Format of audio file "
          + TextFormat.quote(file.getName())
          + " differs from that of file "
          + TextFormat.quote(referenceFile.getName())
          + ".",
        file,
        referenceFile);
    }

  }

  /**
   * Takes the frame length from a freshly opened stream and closes the stream before returning.
   * For MPEG and FLAC types the format's frame length replaces the stream's; for MPEG,
   * getFileFormat has already scaled that length to decoded frames. The result passes through
   * adjustFrameCount and may be NOT_SPECIFIED.
   */
  public static long frameCount(File file, AudioFileFormat format)
    throws FileNotFoundException, FileIoException,
      UnsupportedAudioFileTypeException {

    AudioInputStream stream= openAudioStream(file);

    long fl= stream.getFrameLength();

    // For decoded MPEG and FLAC files the frame length of the
    // file format is used instead
    if ((Application.isMp3Available()
          && (format.getType().toString().indexOf("MPEG") >= 0
            || format.getType().toString().equals("MP3")))
        || (Application.isFlacAvailable()
          && format.getType().toString().equals("FLAC")))
      fl= format.getFrameLength();

    try {
      stream.close();
    } catch (IOException x) {
      throw new FileIoException(x.getMessage(), file);
    }

    return adjustFrameCount(fl, format);
  }

  /**
   * Returns NOT_SPECIFIED unchanged and non-PCM counts as reported. Only PCM whose sample size is
   * not a multiple of 8 can have its count scaled down.
   */
  private static long adjustFrameCount(long rawFrameCount,
                                       AudioFileFormat format) {
    if (rawFrameCount == AudioSystem.NOT_SPECIFIED)
      return AudioSystem.NOT_SPECIFIED;

    // For PCM data whose sample size is not a whole number of
    // bytes, the reported frame count may be too high.  If the
    // data length implied by the reported frame count exceeds the
    // byte length of the file, correct the reported number of frames.

    AudioFormat.Encoding encoding= format.getFormat().getEncoding();
    boolean supportedEncoding=
      encoding.equals(AudioFormat.Encoding.PCM_SIGNED)
        || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED);

    if (!supportedEncoding)
      return rawFrameCount;

    long correctedFrameCount= rawFrameCount;

    int sampleSizeRemainderBits= format.getFormat().getSampleSizeInBits() % 8;
    if (sampleSizeRemainderBits != 0) {
      int numChannels= format.getFormat().getChannels();
      int sampleSizeBytes= (int) Math.ceil(format.getFormat().getSampleSizeInBits() / 8.0);
      long dataLengthByAudioInputStream= correctedFrameCount * (numChannels * sampleSizeBytes);
      if (format.getType().equals(AudioFileFormat.Type.AIFF))
        dataLengthByAudioInputStream += 54; // AIFF header bytes

      // Example: 12-bit mono stores 2 bytes per frame, so 1000 reported frames imply 2000 bytes;
      // if the byte length is only 1500, the count becomes round(1000 * 1/2) = 500.
      if (dataLengthByAudioInputStream > format.getByteLength()) {
        correctedFrameCount=
          Math.round(
            correctedFrameCount
              * ((sampleSizeBytes - 1.0) / sampleSizeBytes));
      }
    }

    return correctedFrameCount;
  }

  /**
   * Example: 2 channels of 20-bit PCM give 2 * ceil(2.5) = 6 bytes. Non-PCM encodings keep the
   * format's own frame size, which may be NOT_SPECIFIED.
   */
  public static int frameSizeBytes(AudioFormat format) {
    // NOTE: For PCM encodings, this method reports the frame size
    // as the total number of sample bytes of all channels of a
    // frame, NOT INCLUDING a pad byte if present.

    int frameSize= format.getFrameSize();

    AudioFormat.Encoding encoding= format.getEncoding();
    boolean supportedEncoding=
      encoding.equals(AudioFormat.Encoding.PCM_SIGNED)
        || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED);

    if (supportedEncoding) {
      frameSize=
        format.getChannels()
          * (int) Math.ceil(format.getSampleSizeInBits() / 8.0);
    }

    return frameSize;
  }

  /**
   * A TimedAudioFileFormat supplies its own range; any other format derives the range from its
   * encoding.
   */
  public static double getMinSampleValue(AudioFileFormat format) {
    if (format instanceof TimedAudioFileFormat) {
      return ((TimedAudioFileFormat) format).getMinSampleValue();
    } else {
      return getMinSampleValue(format.getFormat());
    }
  }

  /**
   * Signed PCM of n bits starts at -2^(n-1), for example -32768 for 16 bits, and unsigned PCM
   * starts at 0. Both float encodings report the 16-bit signed minimum, and unknown encodings give
   * NaN.
   */
  public static double getMinSampleValue(AudioFormat format) {
    AudioFormat.Encoding encoding= format.getEncoding();
    if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED)) {
      return -(1 << (format.getSampleSizeInBits() - 1));
    } else if (encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
      return 0;
    } else if (encoding.equals(FloatEncoding.FLOAT_32)) {
      return Short.MIN_VALUE;
    } else if (encoding.equals(FloatEncoding.FLOAT_64)) {
      return Short.MIN_VALUE;
    } else {
      return Double.NaN;
    }
  }

  public static double getMaxSampleValue(AudioFileFormat format) {
    if (format instanceof TimedAudioFileFormat) {
      return ((TimedAudioFileFormat) format).getMaxSampleValue();
    } else {
      return getMaxSampleValue(format.getFormat());
    }
  }

  /**
   * Mirrors getMinSampleValue on the upper end: 16-bit signed PCM tops out at 32767 and 8-bit
   * unsigned PCM at 255.
   */
  public static double getMaxSampleValue(AudioFormat format) {
    AudioFormat.Encoding encoding= format.getEncoding();
    if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED)) {
      return (1 << (format.getSampleSizeInBits() - 1)) - 1;
    } else if (encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
      return (1 << format.getSampleSizeInBits()) - 1;
    } else if (encoding.equals(FloatEncoding.FLOAT_32)) {
      return Short.MAX_VALUE;
    } else if (encoding.equals(FloatEncoding.FLOAT_64)) {
      return Short.MAX_VALUE;
    } else {
      return Double.NaN;
    }
  }

  //converts number of frames in mpeg track to number of frames in decompressed stream
  private static AudioFileFormat decodeMpegFileFormat(AudioFileFormat format) {
    AudioFormat srcFormat= format.getFormat();
    // The target is signed 16-bit little-endian PCM at the source rate with 2 bytes per channel,
    // the same format decodeMpegStream converts to.
    AudioFormat dstFormat= new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
      srcFormat.getSampleRate(),
      16,
      srcFormat.getChannels(),
      srcFormat.getChannels() * 2,
      srcFormat.getSampleRate(),
      false);
    // A Layer III frame holds 1152 samples in MPEG-1 and 576 in MPEG-2 and 2.5.
    String encoding= srcFormat.getEncoding().toString();
    // An encoding name starting with "MPEG2" and ending with "L3" counts 576 samples per frame;
    // any other MPEG encoding counts 1152.
    int frameSize= encoding.startsWith("MPEG2") && encoding.endsWith("L3") ? 576 : 1152;
    // The source frame length counts MPEG frames, so it is multiplied by the samples per MPEG
    // frame; for example, 1000 MPEG-1 frames give 1,152,000 decoded frames. The anonymous subclass
    // is needed because the AudioFileFormat constructor that takes a byte length is protected.
    return new AudioFileFormat(
      format.getType(), format.getByteLength(), dstFormat,
      format.getFrameLength() == AudioSystem.NOT_SPECIFIED ? AudioSystem.NOT_SPECIFIED
        : (int) (format.getFrameLength() * frameSize)) {
    };
  }

  //tests format for "isFlac"-detection
  public static boolean isFlac(AudioFormat format) {
    // Both detectors return false when the matching decoder is unavailable, so the format and
    // stream are then left in their encoded form.
    return (Application.isFlacAvailable()
      && format.getEncoding().toString().equals("FLAC"));
  }

  //tests format for "isMpeg"-detection
  public static boolean isMpeg(AudioFormat format) {
    // Matches only when the decoder is available, and the encoding name contains "MPEG" or is
    // "MP3".
    return (Application.isMp3Available()
      && (format.getEncoding().toString().indexOf("MPEG") >= 0
        || format.getEncoding().toString().equals("MP3")));
  }

  //converts audio file FORMAT for Flac decompression
  private static AudioFileFormat decodeFlacFileFormat(AudioFileFormat format) {
    AudioFormat srcFormat= format.getFormat();
    // Keeps the source sample size and builds little-endian signed PCM around it; the frame size
    // is channels * bits / 8, for example 6 bytes for stereo 24-bit.
    AudioFormat dstFormat= new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
      srcFormat.getSampleRate(),
      srcFormat.getSampleSizeInBits(),
      srcFormat.getChannels(),
      srcFormat.getChannels() * srcFormat.getSampleSizeInBits() / 8,
      srcFormat.getSampleRate(),
      false);
    // Unlike the MPEG path, the frame length is copied unchanged, and this constructor leaves the
    // byte length NOT_SPECIFIED.
    return new AudioFileFormat(format.getType(), dstFormat, format.getFrameLength());
  }

  //converts audio file STREAM for Flac decompression
  private static AudioInputStream decodeFlacStream(AudioFormat baseFormat, AudioInputStream stream) {
    AudioFormat decodedFormat= new AudioFormat(
      AudioFormat.Encoding.PCM_SIGNED,
      baseFormat.getSampleRate(),
      baseFormat.getSampleSizeInBits(),
      baseFormat.getChannels(),
      baseFormat.getChannels() * baseFormat.getSampleSizeInBits() / 8,
      baseFormat.getSampleRate(),
      false);
    // Uses the same target format that decodeFlacFileFormat reports, so the stream and the file
    // format agree.
    return AudioSystem.getAudioInputStream(decodedFormat, stream);
  }

  //converts audio file STREAM for Mpeg decompression
  private static AudioInputStream decodeMpegStream(AudioFormat baseFormat, AudioInputStream stream) {
    AudioFormat decodedFormat= new AudioFormat(
      AudioFormat.Encoding.PCM_SIGNED,
      baseFormat.getSampleRate(),
      16,
      baseFormat.getChannels(),
      baseFormat.getChannels() * 2,
      baseFormat.getSampleRate(),
      false);
    // Uses the same 16-bit target as decodeMpegFileFormat; Java Sound performs the conversion
    // through an installed MPEG provider.
    return AudioSystem.getAudioInputStream(decodedFormat, stream);
  }

  /**
   * Every member is static, so no instances are made.
   */
  private AudioFiles() {
  }

}
