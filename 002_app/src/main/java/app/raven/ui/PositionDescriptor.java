/*
 * Named descriptor that also reports an integer direction.
 */
package app.raven.ui;

import app.util.Named;

    public interface PositionDescriptor extends Named {
        int getDirection();
    }
