/*
 * Runs the stop-word annotator through the bot's sentiment pipeline, then checks how
 * getStopWordList parses its list.
 */
package QuareNor;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.util.Pair;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StopwordAnnotatorTest {

    @BeforeClass
    public static void startBot() throws Exception {
        TestBot.start();
    }

    @Test
    public void wordAndLemmaAreFlaggedApart() throws Exception {
        // Tokens: The, cats, were, sleeping.
        Annotation annotation = new Annotation("The cats were sleeping");
        TestBot.sentimentPipeline().annotate(annotation);
        List<CoreLabel> tokens = annotation.get(CoreAnnotations.TokensAnnotation.class);

        // Case is ignored, so "The" matches as word and as lemma.
        assertEquals(new Pair<>(true, true), tokens.get(0).get(StopwordAnnotator.class));
        // Neither "cats" nor its lemma "cat" is in the list.
        assertEquals(new Pair<>(false, false), tokens.get(1).get(StopwordAnnotator.class));
        // "were" is not in the list, its lemma "be" is.
        assertEquals(new Pair<>(false, true), tokens.get(2).get(StopwordAnnotator.class));
    }

    @Test
    public void stopWordListIsCommaSeparatedAndCaseFollowsTheFlag() {
        // With case ignored, "THE" matches "the".
        assertTrue(StopwordAnnotator.getStopWordList("start,the,period", true).contains("THE"));
        assertTrue(StopwordAnnotator.getStopWordList("start,the,period", false).contains("period"));
        // With case kept, "Start" does not match "start".
        assertFalse(StopwordAnnotator.getStopWordList("start,the,period", false).contains("Start"));
        // The split is on commas, so "the,period" is not one entry.
        assertFalse(StopwordAnnotator.getStopWordList("start,the,period", true).contains("the,period"));
    }
}
