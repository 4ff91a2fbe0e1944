/*
 * Saved state of a signal view, replayed onto a view in this order: preset cleared, base state,
 * shown flag, line count, channel visibility, then each axis state.
 */
package app.raven.ui;

import app.config.Configuration;
import app.config.preset.Preset;

public class SignalViewState extends ViewState {
    static final long serialVersionUID = 54060291773047829L;

    protected int mNumLines;
    protected Configuration mConfiguration;
    protected boolean mChannelVisible[];
    protected ViewAxisState mViewAxisStates[];

    public void applyTo(SignalView view) {
        if (view == null) {
            return;
        }
        view.applyPreset((Preset)null);
        super.applyTo(view);
        view.setShown(mVisible);
        if (!view.hasFixedLineCount()) {
            view.setLineCount(mNumLines);
        }
        // Only channels present both in the signal and in the saved array are set, e.g. 2 channels
        // and 4 saved flags set 2.
        int n = Math.min(view.getSignal().getNumChannels(), mChannelVisible.length);
        for (int i = 0; i != n; ++i) {
            view.setChannelVisible(i, mChannelVisible[i]);
        }
        for (int i = 0; i != mViewAxisStates.length; ++i) {
            mViewAxisStates[i].applyTo(view);
        }
    }
}
