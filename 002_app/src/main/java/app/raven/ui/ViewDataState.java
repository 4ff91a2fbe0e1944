/*
 * Mutable start index, end index and timestamp for a view's data, with a copy constructor.
 */
package app.raven.ui;

public class ViewDataState {
    public int  startIndex;
    public int  endIndex;
    public long timestamp;
    
    public ViewDataState() {
    }
    
    public ViewDataState(ViewDataState source) {
        startIndex = source.startIndex;
        endIndex = source.endIndex;
        timestamp = source.timestamp;
    }
}
