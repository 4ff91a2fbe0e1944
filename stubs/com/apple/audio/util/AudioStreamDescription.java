// Stand-in for Apple's Core Audio for Java: the description of a stream's sample format.
package com.apple.audio.util;

/**
 * Keeps each stream format field as a plain value that its setter stores and its getter returns;
 * both constructors leave every field at zero.
 */
public class AudioStreamDescription {
    private double sampleRate;
    private int formatId;
    private int formatFlags;
    private int bytesPerPacket;
    private int framesPerPacket;
    private int bytesPerFrame;
    private int channelsPerFrame;
    private int bitsPerChannel;

    public AudioStreamDescription() {
    }

    public AudioStreamDescription(boolean clear) {
    }

    public double getSampleRate() { return sampleRate; }
    public void setSampleRate(double value) { sampleRate = value; }
    public int getFormatID() { return formatId; }
    public void setFormatID(int value) { formatId = value; }
    public int getFormatFlags() { return formatFlags; }
    public void setFormatFlags(int value) { formatFlags = value; }
    public int getBytesPerPacket() { return bytesPerPacket; }
    public void setBytesPerPacket(int value) { bytesPerPacket = value; }
    public int getFramesPerPacket() { return framesPerPacket; }
    public void setFramesPerPacket(int value) { framesPerPacket = value; }
    public int getBytesPerFrame() { return bytesPerFrame; }
    public void setBytesPerFrame(int value) { bytesPerFrame = value; }
    public int getChannelsPerFrame() { return channelsPerFrame; }
    public void setChannelsPerFrame(int value) { channelsPerFrame = value; }
    public int getBitsPerChannel() { return bitsPerChannel; }
    public void setBitsPerChannel(int value) { bitsPerChannel = value; }
}
