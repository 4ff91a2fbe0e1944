// Stand-in for Apple's Core Audio for Java (com.apple.audio), a host library of Mac OS X that this machine lacks.
package com.apple.audio;

public class CAException extends Exception {
    public CAException(String message) {
        super(message);
    }
}
