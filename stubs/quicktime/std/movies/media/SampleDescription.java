// Stand-in for QuickTime for Java (QTJava), a host library of Mac and Windows machines that this one lacks.
package quicktime.std.movies.media;

public class SampleDescription {
    SampleDescription() {
    }
}
