/*
 * Turns worker state changes into recording start and stop events for a Recorder. It sets the
 * recorder's recording flag through static Recorder accessors and then fires that recorder's
 * listener group.
 */
package app.raven.ui;

import app.event.StateChangeEvent;
import app.event.StateChangeListener;

class PlaybackStateListener implements StateChangeListener
{
    private final Recorder recorder;

    private PlaybackStateListener(Recorder recorder)
    {
        this.recorder = recorder;
    }

    public void stateChanged( StateChangeEvent e )
    {
        int fromState = e.getFromState();
        int toState = e.getToState();

        // Only a change from 3 to 4 counts as a start, and only a change from 4 or 7 to 2 counts
        // as a stop; every other transition is ignored. The flag is set before observers are
        // notified, so they already see the new value.
        if ( fromState == 3 &&
             toState == 4 ) {
            Recorder.setRecording( recorder,
                                   true );
            Recorder.getListeners( recorder ).fireStarted();
        } else if ( ( fromState == 4 ||
                      fromState == 7 ) &&
                    toState == 2 ) {
            Recorder.setRecording( recorder,
                                   false );
            Recorder.getListeners( recorder ).fireStopped();
        }
    }

    PlaybackStateListener(Recorder recorder, AccessToken token)
    {
        this( recorder );
    }
}
