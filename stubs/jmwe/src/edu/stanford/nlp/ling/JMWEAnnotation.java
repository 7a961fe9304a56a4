/*
 * Stand-in for the jMWE annotation key of CoreNLP's jMWE integration, which no package registry
 * serves. See stubs/jmwe/src/edu/stanford/nlp/pipeline/JMWEAnnotator.java.
 */
package edu.stanford.nlp.ling;

import edu.mit.jmwe.data.IMWE;
import edu.mit.jmwe.data.IToken;
import edu.stanford.nlp.util.ErasureUtils;

import java.util.List;

/**
 * The multi-word expressions found in a sentence.
 */
public class JMWEAnnotation implements CoreAnnotation<List<IMWE<IToken>>> {

    @Override
    public Class<List<IMWE<IToken>>> getType() {
        return ErasureUtils.uncheckedCast(List.class);
    }
}
