package clo.brp.signal.wincd;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The CDDB entry of a disc: its title and the names of its tracks.
 */
public class CDDrive$CDInfo {
    private String title;
    private List trackNames;

    public CDDrive$CDInfo(String title, String[] trackNames) {
        this.title = title;
        this.trackNames = Arrays.asList(trackNames);
    }

    public String getTitle() {
        return title;
    }

    public int getNumTracks() {
        return trackNames.size();
    }

    public Iterator getTrackNames() {
        return trackNames.iterator();
    }

    public String getTrackName(int track) {
        return (String) trackNames.get(track);
    }
}
