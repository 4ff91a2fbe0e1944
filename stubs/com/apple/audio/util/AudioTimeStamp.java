// Stand-in for Apple's Core Audio for Java, a host library of Mac OS X that this machine lacks.
package com.apple.audio.util;

public class AudioTimeStamp {
}
