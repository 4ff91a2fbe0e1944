/*
 * Spectrogram view state that also stores an interpolation type number.
 */
package app.raven.ui;

class SpectrogramImageViewType$SpectrogramImageView$State extends SignalViewState {
    static final long serialVersionUID = -6673792546132499945L;

    public int mInterpolationType;
}
