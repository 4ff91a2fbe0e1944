/*
 * An input device exposes its provider, an optional configuration with its UI, the resulting rate
 * and channel count, and a factory for its capture processor.
 */
package app.raven.config.plugin;

import app.signal.SignalProcessor;
import app.util.Described;

public interface AudioInputDevice extends Described
{
    public AudioInputDeviceProvider getDeviceType();
    public boolean supportsConfiguration();
    public AudioInputConfig getConfigUi();
    public Object getConfig();
    public void setConfig(Object config);
    public double getSampleRate();
    public int getChannelCount();
    public SignalProcessor createProcessor();
}
