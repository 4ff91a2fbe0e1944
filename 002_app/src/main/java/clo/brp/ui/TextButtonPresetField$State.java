/*
 * Serializable holder for one public text value, with a package-private constructor.
 */
package clo.brp.ui;

import java.io.Serializable;

public class TextButtonPresetField$State implements Serializable {
    static final long serialVersionUID = 2664202050445505710L;

    public String text;

    TextButtonPresetField$State() {
    }
}
