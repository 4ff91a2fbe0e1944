/*
 * Loads the native WindowsAudio library when the class initializes. It then offers static native
 * calls that count devices and copy bytes between Java arrays and native buffers named by long
 * handles. Device objects come from the two create methods, each of which wraps a device ID in a
 * new input or output object. The constant fields hold values read once from the native library
 * during class initialization, so every use of them depends on that library having loaded first.
 */
package clo.brp.media.windows;

/**
 * Gateway class which provides a JNI interface to the Windows Audio system
 * library. All methods of this class are static; access to Windows Audio
 * functionality is achieved through WindowsAudioInputDevice and
 * WindowsAudioOutputDevice.
 */
public class WindowsAudioSystem {
    private static final String cNativeLibraryName = "WindowsAudio";
    static {
        // The name goes through System.mapLibraryName, so on Windows the loader looks for
        // WindowsAudio.dll on java.library.path. If the file is not there, UnsatisfiedLinkError is
        // thrown and the class cannot initialize.
        System.loadLibrary(cNativeLibraryName);
    }
    
    /**
     * Retrieves the number of input devices available on the audio system.
     */
    public static native int getNumInputDevices();
    
    /**
     * Retrieves an interface to an input device with the specified device ID.
     */
    public static WindowsAudioInputDevice createInputDevice(int deviceId) {
        // Each call builds a new device object and passes the ID on without checking it against
        // getNumInputDevices().
        return new WindowsAudioInputDevice(deviceId);
    }
    
    /**
     * Retrieves the number of output devices available on the audio system.
     */
    public static native int getNumOutputDevices();
    
    /**
     * Retrieves an interface to an output device with the specified device ID.
     */
    public static WindowsAudioOutputDevice createOutputDevice(int deviceId) {
        // Like createInputDevice, this returns a new object on every call and does not check the
        // ID.
        return new WindowsAudioOutputDevice(deviceId);
    }
    
    /**
     * Allocates a native buffer of the given size and returns its handle.
     */
    private static native long createNativeBuffer(int size);
    /**
     * The separate size argument lets a caller copy only the filled front part of a larger array.
     */
    protected static native void copyToNativeBuffer(byte[] data, int size,
                                                    long buffer);
    /**
     * Copies in the other direction, filling data from the buffer with the given handle, and
     * returns an int produced by native code.
     */
    protected static native int copyFromNativeBuffer(long buffer, byte[] data);

    /**
     * These are blank finals assigned in the static block below, not compile-time constants. The
     * compiler cannot inline them, and they cannot be switch case labels, so code must compare
     * against them with if tests.
     */
    protected final static int CALLBACK_EVENT;
    protected final static int CALLBACK_FUNCTION;
    protected final static int CALLBACK_NULL;
    protected final static int CALLBACK_THREAD;
    protected final static int CALLBACK_WINDOW;
    /**
     * In the Windows multimedia API these are function result codes, and MMSYSERR_NOERROR marks
     * success.
     */
    protected final static int MMSYSERR_ALLOCATED;
    protected final static int MMSYSERR_BADDEVICEID;
    protected final static int MMSYSERR_NODRIVER;
    protected final static int MMSYSERR_NOERROR;
    protected final static int MMSYSERR_NOMEM;
    protected final static int WAVE_FORMAT_DIRECT;
    protected final static int WAVE_FORMAT_PCM;
    protected final static int WAVE_FORMAT_QUERY;
    /**
     * In the Windows waveIn/waveOut API, a capability record reports supported formats as an OR of
     * bits like these, so a single format is tested with a bitwise AND.
     */
    protected final static int WAVE_FORMAT_1M08;
    protected final static int WAVE_FORMAT_1M16;
    protected final static int WAVE_FORMAT_1S08;
    protected final static int WAVE_FORMAT_1S16;
    protected final static int WAVE_FORMAT_2M08;
    protected final static int WAVE_FORMAT_2M16;
    protected final static int WAVE_FORMAT_2S08;
    protected final static int WAVE_FORMAT_2S16;
    protected final static int WAVE_FORMAT_4M08;
    protected final static int WAVE_FORMAT_4M16;
    protected final static int WAVE_FORMAT_4S08;
    protected final static int WAVE_FORMAT_4S16;
    /**
     * In that API these are feature bits of an output device's supported-functions mask, and they
     * are tested the same way.
     */
    protected final static int WAVECAPS_LRVOLUME;
    protected final static int WAVECAPS_PITCH;
    protected final static int WAVECAPS_PLAYBACKRATE;
    protected final static int WAVECAPS_SYNC;
    protected final static int WAVECAPS_VOLUME;
    protected final static int WAVECAPS_SAMPLEACCURATE;
    protected final static int WAVE_MAPPED;
    /**
     * In the Windows API, WAVE_MAPPER is a device ID that lets the system pick a device, so it can
     * stand in place of a device index.
     */
    protected final static int WAVE_MAPPER;
    protected final static int WAVERR_BADFORMAT;

    static {
        // This block runs after the loadLibrary block because static initializers execute in
        // textual order. If the two were swapped, each native getter would fail with
        // UnsatisfiedLinkError.
        CALLBACK_EVENT = get_CALLBACK_EVENT();
        CALLBACK_FUNCTION = get_CALLBACK_FUNCTION();
        CALLBACK_NULL = get_CALLBACK_NULL();
        CALLBACK_THREAD = get_CALLBACK_THREAD();
        CALLBACK_WINDOW = get_CALLBACK_WINDOW();
        MMSYSERR_ALLOCATED = get_MMSYSERR_ALLOCATED();
        MMSYSERR_BADDEVICEID = get_MMSYSERR_BADDEVICEID();
        MMSYSERR_NODRIVER = get_MMSYSERR_NODRIVER();
        MMSYSERR_NOERROR = get_MMSYSERR_NOERROR();
        MMSYSERR_NOMEM = get_MMSYSERR_NOMEM();
        WAVE_FORMAT_DIRECT = get_WAVE_FORMAT_DIRECT();
        WAVE_FORMAT_PCM = get_WAVE_FORMAT_PCM();
        WAVE_FORMAT_QUERY = get_WAVE_FORMAT_QUERY();
        WAVE_FORMAT_1M08 = get_WAVE_FORMAT_1M08();
        WAVE_FORMAT_1M16 = get_WAVE_FORMAT_1M16();
        WAVE_FORMAT_1S08 = get_WAVE_FORMAT_1S08();
        WAVE_FORMAT_1S16 = get_WAVE_FORMAT_1S16();
        WAVE_FORMAT_2M08 = get_WAVE_FORMAT_2M08();
        WAVE_FORMAT_2M16 = get_WAVE_FORMAT_2M16();
        WAVE_FORMAT_2S08 = get_WAVE_FORMAT_2S08();
        WAVE_FORMAT_2S16 = get_WAVE_FORMAT_2S16();
        WAVE_FORMAT_4M08 = get_WAVE_FORMAT_4M08();
        WAVE_FORMAT_4M16 = get_WAVE_FORMAT_4M16();
        WAVE_FORMAT_4S08 = get_WAVE_FORMAT_4S08();
        WAVE_FORMAT_4S16 = get_WAVE_FORMAT_4S16();
        WAVECAPS_LRVOLUME = get_WAVECAPS_LRVOLUME();
        WAVECAPS_PITCH = get_WAVECAPS_PITCH();
        WAVECAPS_PLAYBACKRATE = get_WAVECAPS_PLAYBACKRATE();
        WAVECAPS_SYNC = get_WAVECAPS_SYNC();
        WAVECAPS_VOLUME = get_WAVECAPS_VOLUME();
        WAVECAPS_SAMPLEACCURATE = get_WAVECAPS_SAMPLEACCURATE();
        WAVE_MAPPED = get_WAVE_MAPPED();
        WAVE_MAPPER = get_WAVE_MAPPER();
        WAVERR_BADFORMAT = get_WAVERR_BADFORMAT();
    }
    
    /**
     * Each getter is private and is called only once, from the static block above, to copy one
     * native value into its matching field.
     */
    private static native int get_CALLBACK_EVENT();
    private static native int get_CALLBACK_FUNCTION();
    private static native int get_CALLBACK_NULL();
    private static native int get_CALLBACK_THREAD();
    private static native int get_CALLBACK_WINDOW();
    private static native int get_MMSYSERR_ALLOCATED();
    private static native int get_MMSYSERR_BADDEVICEID();
    private static native int get_MMSYSERR_NODRIVER();
    private static native int get_MMSYSERR_NOERROR();
    private static native int get_MMSYSERR_NOMEM();
    private static native int get_WAVE_FORMAT_DIRECT();
    private static native int get_WAVE_FORMAT_PCM();
    private static native int get_WAVE_FORMAT_QUERY();
    private static native int get_WAVE_FORMAT_1M08();
    private static native int get_WAVE_FORMAT_1M16();
    private static native int get_WAVE_FORMAT_1S08();
    private static native int get_WAVE_FORMAT_1S16();
    private static native int get_WAVE_FORMAT_2M08();
    private static native int get_WAVE_FORMAT_2M16();
    private static native int get_WAVE_FORMAT_2S08();
    private static native int get_WAVE_FORMAT_2S16();
    private static native int get_WAVE_FORMAT_4M08();
    private static native int get_WAVE_FORMAT_4M16();
    private static native int get_WAVE_FORMAT_4S08();
    private static native int get_WAVE_FORMAT_4S16();
    private static native int get_WAVECAPS_LRVOLUME();
    private static native int get_WAVECAPS_PITCH();
    private static native int get_WAVECAPS_PLAYBACKRATE();
    private static native int get_WAVECAPS_SYNC();
    private static native int get_WAVECAPS_VOLUME();
    private static native int get_WAVECAPS_SAMPLEACCURATE();
    private static native int get_WAVE_MAPPED();
    private static native int get_WAVE_MAPPER();
    private static native int get_WAVERR_BADFORMAT();
}
