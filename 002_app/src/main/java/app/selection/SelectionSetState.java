/*
 * Serializable snapshot of a SelectionSet's selections and its next id, written by getState and
 * read by setState.
 */
package app.selection;

import java.io.Serializable;
import java.util.Set;

class SelectionSetState implements Serializable
{
    static final long serialVersionUID = -2603447446749632996L;

    public Set selections;

    public int nextSelectedIdNumber;

    SelectionSetState()
    {
    }
}
