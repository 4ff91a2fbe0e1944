/*
 * Pauses tracking playback while the mouse is pressed and resumes it from the axis position when
 * the mouse is released. This only happens when playbackState is 2, tracking is on, and the active
 * channel's horizontal axis is its playback axis.
 */
package clo.brp.raven.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SignalFrame$12 extends MouseAdapter
{
  private final SignalFrame frame;

  SignalFrame$12(final SignalFrame frame)
  {
    this.frame = frame;
  }

  public void mousePressed(MouseEvent e)
  {
    // Setting mouseDragging before stop lets other frame code tell that playback is halted by a
    // drag and not ended.
    if ((this.frame.playbackState == 2) && (this.frame.playbackTracking) &&
      (this.frame.activeChannel != null) && (this.frame.activeChannel.getHorizontalAxis() == this.frame.activeChannel.getPlaybackAxis()))
    {
      this.frame.mouseDragging = true;
      this.frame.player.stop();
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    if ((this.frame.playbackState == 2) && (this.frame.playbackTracking) &&
      (this.frame.activeChannel != null) && (this.frame.activeChannel.getHorizontalAxis() == this.frame.activeChannel.getPlaybackAxis()))
    {
      this.frame.mouseDragging = false;
      double t2 = this.frame.activeChannel.getPlaybackAxis().getPosition();
      // Playback resumes for the time left before playbackEnd. A position of 3.0 with an end of
      // 10.0 plays 7.0. Past the end, -1.0 is passed in place of a length.
      if (t2 > this.frame.playbackEnd)
        this.frame.player.play(this.frame.activeChannel.getPlaybackAxis().getPosition(), -1.0D, this.frame.playbackChannels);
      else
        this.frame.player.play(this.frame.activeChannel.getPlaybackAxis().getPosition(), this.frame.playbackEnd - t2, this.frame.playbackChannels);
    }
  }
}
