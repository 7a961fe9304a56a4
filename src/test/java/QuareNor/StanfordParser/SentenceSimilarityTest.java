/*
 * Builds each input the comparison needs for two sentences: JMWE annotations, pipeline and
 * sentiment annotations, and CoreDocuments. It runs SentimentAnalyzerTest on them and checks the
 * SimilarityMatrix it returns. One test checks the first sentence's cache after every stage and
 * that a near sentence scores above an unrelated one. The other test checks how multi-word
 * expressions are counted when inflected.
 */
package QuareNor.StanfordParser;

import QuareNor.Datahandler;
import QuareNor.PipelineJMWESingleton;
import QuareNor.SimilarityMatrix;
import QuareNor.TestBot;

import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.CoreDocument;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SentenceSimilarityTest {

    private static final String FIRST = "John will pick up the pizza and the ice cream tonight.";
    /**
     * Differs from FIRST only in its last word.
     */
    private static final String NEAR = "John will pick up the pizza and the ice cream today.";
    private static final String UNRELATED = "Quantum physics is hard.";

    @BeforeClass
    public static void startBot() throws Exception {
        TestBot.start();
    }

    /**
     * Annotates both strings the way Datahandler.getSingularAnnotation does, then compares them.
     */
    private static SimilarityMatrix compare(String str, String str1) throws Exception {
        // One batch call for both strings; each annotation is then fetched by its string.
        Map<String, Annotation> jmwe = PipelineJMWESingleton.INSTANCE.getJMWEAnnotation(Arrays.asList(str, str1));
        // Each pipeline annotates its own Annotation object, so every string gets one per
        // pipeline.
        Annotation[] pipeline = {new Annotation(str), new Annotation(str1)};
        Annotation[] sentiment = {new Annotation(str), new Annotation(str1)};
        CoreDocument[] documents = {new CoreDocument(str), new CoreDocument(str1)};
        for (int i = 0; i < 2; i++) {
            Datahandler.getPipeline().annotate(pipeline[i]);
            TestBot.sentimentPipeline().annotate(sentiment[i]);
            Datahandler.getPipeline().annotate(documents[i]);
        }
        // call() runs the comparison on this thread and returns the filled SimilarityMatrix.
        return new SentimentAnalyzerTest(str, str1, new SimilarityMatrix(str, str1), jmwe.get(str), jmwe.get(str1),
                pipeline[0], pipeline[1], sentiment[0], sentiment[1], documents[0], documents[1], null, null).call();
    }

    @Test
    public void everyStageFillsTheCacheAndNearSentencesScoreHigher() throws Exception {
        SimilarityMatrix near = compare(FIRST, NEAR);
        // The cache of the first sentence.
        SentimentValueCache cache = near.getCacheValue1();

        assertEquals(12, cache.getCounter());
        assertTrue(cache.getTgwlistIndex().containsValue("NNP"));
        assertFalse(cache.getSentenceConstituencyParseList().isEmpty());
        assertFalse(cache.getAllTypedDependencies().isEmpty());
        assertEquals(1, cache.getRnnPredictClassMap().size());
        assertEquals(1, cache.getSimpleSMXlist().size());
        assertFalse(cache.getClassifyRaw().isEmpty());
        // Multi-word expressions appear as their words joined by underscores.
        assertTrue(cache.getstrTokenForm().containsValue("pick_up"));
        assertTrue(cache.getstrTokenForm().containsValue("ice_cream"));
        // Two expressions: pick_up and ice_cream.
        assertEquals(2, cache.getTokensCounter());
        assertTrue(cache.getnerEntities1().containsValue("John"));
        // "John" is found as a named entity of type PERSON.
        assertTrue(cache.getnerEntities2().containsValue("PERSON"));
        assertTrue(cache.getStopwordTokens().containsValue("the"));
        assertTrue(cache.getPairCounter() > 0);

        SimilarityMatrix unrelated = compare(FIRST, UNRELATED);
        // The near pair must score above the unrelated one.
        assertTrue(near.getDistance() + " against " + unrelated.getDistance(), near.getDistance() > unrelated.getDistance());
    }

    @Test
    public void inflectedExpressionsCountEachTimeOthersOncePerExpression() throws Exception {
        // The first sentence has the inflected "picked up" twice, the second has the base form
        // twice.
        SimilarityMatrix smx = compare("She picked up the kids and picked up the dog.", "I pick up the kids and pick up the dog.");

        // Two inflected uses count twice.
        assertEquals(2, smx.getCacheValue1().getInflectedCounterPositive());
        assertEquals(0, smx.getCacheValue1().getInflectedCounterNegative());
        assertEquals(0, smx.getCacheValue2().getInflectedCounterPositive());
        // Two base-form uses of one expression count once.
        assertEquals(1, smx.getCacheValue2().getInflectedCounterNegative());
    }
}
