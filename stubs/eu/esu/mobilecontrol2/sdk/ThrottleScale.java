// Stand-in for the ESU Mobile Control II SDK: written from MainActivity's calls alone, not the
// real SDK. MainActivity only creates it, as (0, 255) and as (1, 15), (1, 29) or (1, 127) for
// the DCC step modes, and calls nothing on it.
package eu.esu.mobilecontrol2.sdk;

public class ThrottleScale {

    public ThrottleScale(int min, int max) {
    }
}
