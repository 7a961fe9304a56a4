/*
 * Checks the edit distance on pairs whose answers are known.
 */
package QuareNor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevenshteinDistanceTest {

    @Test
    public void countsInsertionsDeletionsAndSubstitutions() {
        // k→s, e→i, then insert g: 3.
        assertEquals(3, new LevenshteinDistance("kitten", "sitting").computeLevenshteinDistance());
        assertEquals(3, new LevenshteinDistance("", "abc").computeLevenshteinDistance());
        // Delete f, append n: 2.
        assertEquals(2, new LevenshteinDistance("flaw", "lawn").computeLevenshteinDistance());
        assertEquals(0, new LevenshteinDistance("same", "same").computeLevenshteinDistance());
    }
}
