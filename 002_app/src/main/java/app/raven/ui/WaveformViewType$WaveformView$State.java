/*
 * Waveform view state that adds nothing beyond its own serial version number.
 */
package app.raven.ui;

class WaveformViewType$WaveformView$State extends SignalViewState {
    static final long serialVersionUID = -186612683668309259L;
}
