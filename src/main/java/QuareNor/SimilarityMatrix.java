/*
 * Mutable holder that pairs two strings with a distance value and two SentimentValueCache
 * references, all read and written through final getters and setters.
 */
package QuareNor;

import QuareNor.StanfordParser.SentimentValueCache;

public class SimilarityMatrix {

    /**
     * Both strings are stored as given, with no null check.
     */
    private String PrimaryString;

    private String SecondaryString;

    /**
     * Stays 0.0 when the two-argument constructor is used, until setDistance is called.
     */
    private double distance;

    /**
     * Both cache references start null; no constructor sets them, only setCacheValue1 and
     * setCacheValue2.
     */
    private SentimentValueCache cacheValue1;

    private SentimentValueCache cacheValue2;

    public final double getDistance() {
        return distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public SimilarityMatrix(String primaryString, String secondaryString) {
        this.PrimaryString = primaryString;
        this.SecondaryString = secondaryString;
    }

    /**
     * Same as the two-argument form but also sets distance.
     */
    public SimilarityMatrix(String primaryString, String secondaryString, double distance) {
        this.PrimaryString = primaryString;
        this.SecondaryString = secondaryString;
        this.distance = distance;
    }

    public final String getPrimaryString() {
        return PrimaryString;
    }

    public final void setPrimaryString(String PrimaryString) {
        this.PrimaryString = PrimaryString;
    }

    public final String getSecondaryString() {
        return SecondaryString;
    }

    public final void setSecondaryString(String SecondaryString) {
        this.SecondaryString = SecondaryString;
    }

    public final SentimentValueCache getCacheValue1() {
        return cacheValue1;
    }

    public final void setCacheValue1(SentimentValueCache cacheValue1) {
        this.cacheValue1 = cacheValue1;
    }

    public final SentimentValueCache getCacheValue2() {
        return cacheValue2;
    }

    public final void setCacheValue2(SentimentValueCache cacheValue2) {
        this.cacheValue2 = cacheValue2;
    }
}
