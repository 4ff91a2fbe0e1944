package dsp.signal.window;

import java.io.Serializable;

/**
 * A <code>KaiserBetaState</code> holds a beta value of the
 * Kaiser window.
 */

class KaiserBetaState implements Serializable {
  static final long serialVersionUID = 0;
  /**
   * A boxed Double, so mBeta may be null, unlike the primitive beta elsewhere.
   */
  protected Double  mBeta;
}
