// Stand-in for the rating-prompt library's threshold (the library is not served here): the fewest
// stars that count as a good rating.
package com.suddenh4x.ratingdialog.preferences;

public enum RatingThreshold {
    /**
     * Only THREE exists here. The library has more levels.
     */
    THREE(3);

    public final int stars;

    RatingThreshold(int stars) {
        this.stars = stars;
    }
}
