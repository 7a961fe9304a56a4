/*
 * Builds one shared CoreNLP pipeline the first time it is needed and annotates whole batches of
 * strings with it. The pipeline runs tokenize, ssplit, pos and lemma, then the custom jmwe
 * annotator, which reads its index file. The returned map lets callers fetch each input string's
 * annotation.
 */
package QuareNor;

import com.google.common.collect.MapMaker;

import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;

import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.ConcurrentMap;

/**
 * One shared pipeline that finds multi-word expressions. Each string is annotated as its own
 * document, whose sentences then carry a JMWEAnnotation.
 */
public enum PipelineJMWESingleton {

    INSTANCE;

    /**
     * Null until the first getJMWEAnnotation call builds it.
     */
    private StanfordCoreNLP pipelineJMWE;

    /**
     * Synchronized on INSTANCE, so concurrent first calls build the pipeline only once;
     * BotStartTest holds this same monitor to stall a learning pass.
     */
    private synchronized StanfordCoreNLP getPipelineJMWE() {
        if (pipelineJMWE == null) {
            Properties propsJMWE = new Properties();
            propsJMWE.setProperty("annotators", "tokenize,ssplit,pos,lemma,jmwe");
            propsJMWE.setProperty("customAnnotatorClass.jmwe", "edu.stanford.nlp.pipeline.JMWEAnnotator");
            // A relative path, resolved against the working directory.
            propsJMWE.setProperty("jmwe.indexData", "jmwe/mweindex.txt");
            propsJMWE.setProperty("threads", "25");
            propsJMWE.setProperty("tokenize.options", "untokenizable=firstDelete");
            pipelineJMWE = new StanfordCoreNLP(propsJMWE);
        }
        return pipelineJMWE;
    }

    public ConcurrentMap<String, Annotation> getJMWEAnnotation(Collection<String> strvalues) {
        ConcurrentMap<String, Annotation> annotationMap = new MapMaker().concurrencyLevel(2).makeMap();
        for (String str : strvalues) {
            // Equal strings collapse into one key, so each distinct string is annotated once and
            // is its own lookup key.
            annotationMap.put(str, new Annotation(str));
        }
        // Annotating the collection in one call lets CoreNLP spread the documents over its worker
        // threads, up to the threads property.
        getPipelineJMWE().annotate(annotationMap.values());
        return annotationMap;
    }
}
