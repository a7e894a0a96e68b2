// Stand-in for the ESU Mobile Control II SDK: written from MainActivity's calls alone, not the
// real SDK. MainActivity only creates it, as (0, 255) and as (1, 15), (1, 29) or (1, 127) for
// the DCC step modes, and calls nothing on it, so it only keeps its range.
package eu.esu.mobilecontrol2.sdk;

public class ThrottleScale {

    private final int min;
    private final int max;

    public ThrottleScale(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
