/*
 * Computes the edit distance with the usual dynamic-programming table, but keeps only two rows of
 * it, so memory grows with the length of str2 alone. Each cell is built from three neighbours
 * already known: the one to the left, the one above and the one diagonally above-left.
 */
package QuareNor;

/**
 * The edit distance between two strings: the fewest single-character insertions, deletions and
 * substitutions that turn one into the other.
 */
public class LevenshteinDistance {

    private final CharSequence str1;
    private final CharSequence str2;

    public LevenshteinDistance(CharSequence str1, CharSequence str2) {
        this.str1 = str1;
        this.str2 = str2;
    }

    public int computeLevenshteinDistance() {
        // Before row i is built, previous[j] holds the distance from the first i-1 characters of
        // str1 to the first j characters of str2.
        int[] previous = new int[str2.length() + 1];
        int[] current = new int[str2.length() + 1];
        for (int j = 0; j <= str2.length(); j++) {
            // Row zero: turning an empty prefix into j characters takes j insertions.
            previous[j] = j;
        }
        for (int i = 1; i <= str1.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= str2.length(); j++) {
                int substitution = previous[j - 1] + (str1.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1);
                // Diagonal is a match or substitution, above is a deletion from str1, left is an
                // insertion into str1; the cheapest of the three wins.
                current[j] = Math.min(substitution, Math.min(previous[j] + 1, current[j - 1] + 1));
            }
            // The arrays are swapped, not reallocated, so the row just finished always sits in
            // previous, which is where the result is read.
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // If str1 is empty the outer loop never runs and row zero gives str2.length(), e.g. 3 for
        // "" and "abc".
        return previous[str2.length()];
    }
}
