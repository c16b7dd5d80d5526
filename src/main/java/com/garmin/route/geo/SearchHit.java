/*
 * Holds one search result's kind, rank and score, all fixed at construction, plus a label. Only
 * rank, score and label have getters here.
 */
package com.garmin.route.geo;

/**
 * Container for search result data.
 *
 */
public class SearchHit {
    public enum HitType {
        POI,
        ADDRESS,
        CITY,
        COORDINATE,
        TRAFFIC,
        AIRPORT,
        CONTACT,
        LOCAL_SEARCH,
        PROXIMITY_POINT,
        INTERSECTION,
        SUGGESTION,
        TRANSIT_CHANGE,
        TRANSIT_STOP,
        WIKIPEDIA,
        FOURSQUARE,
        FACEBOOK,
        UNKNOWN };

    /**
     * The only non-final field, and the constructor does not set it.
     */
    private String label;
    private final HitType type;
    private final int rank;
    private final int score;

    public SearchHit(HitType type, int rank, int score) {
        this.type = type;
        this.rank = rank;
        this.score = score;
    }
    
    /**
     * A null label comes back as an empty string, so callers can use the result without a null
     * check.
     */
    public String getLabel() {
        return (label == null) ? "" : label;
    }

    public String getDetail() {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }
}
