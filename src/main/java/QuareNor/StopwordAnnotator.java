package QuareNor;

import edu.stanford.nlp.ling.CoreAnnotation;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.Annotator;
import edu.stanford.nlp.util.ErasureUtils;
import edu.stanford.nlp.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.lucene.analysis.CharArraySet;

/**
 * A CoreNLP annotator, loaded by class name through "customAnnotatorClass.stopword". It marks
 * every token with a pair of flags: whether its word and whether its lemma is in the stop-word
 * list given by the "stopword-list" property (comma separated, case ignored). The class is also
 * the key under which the pair is stored on each token.
 */
public class StopwordAnnotator implements Annotator, CoreAnnotation<Pair<Boolean, Boolean>> {

    private final CharArraySet stopwords;

    public StopwordAnnotator(String name, Properties props) {
        stopwords = getStopWordList(props.getProperty("stopword-list"), true);
    }

    public static CharArraySet getStopWordList(String stopwordList, boolean ignoreCase) {
        return new CharArraySet(Arrays.asList(stopwordList.split(",")), ignoreCase);
    }

    @Override
    public void annotate(Annotation annotation) {
        for (CoreLabel token : annotation.get(CoreAnnotations.TokensAnnotation.class)) {
            token.set(StopwordAnnotator.class, new Pair<>(stopwords.contains(token.word()), stopwords.contains(token.lemma())));
        }
    }

    @Override
    public Set<Class<? extends CoreAnnotation>> requirementsSatisfied() {
        return Collections.singleton(StopwordAnnotator.class);
    }

    @Override
    public Set<Class<? extends CoreAnnotation>> requires() {
        return new HashSet<>(Arrays.asList(CoreAnnotations.TokensAnnotation.class, CoreAnnotations.LemmaAnnotation.class));
    }

    @Override
    public Class<Pair<Boolean, Boolean>> getType() {
        return ErasureUtils.uncheckedCast(Pair.class);
    }
}
