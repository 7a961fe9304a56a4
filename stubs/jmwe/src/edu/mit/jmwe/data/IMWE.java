/*
 * Stand-in for jMWE (MIT multi-word expression toolkit), which no package registry serves. It
 * holds only the members this project calls; see stubs/jmwe/src/edu/stanford/nlp/pipeline/JMWEAnnotator.java.
 */
package edu.mit.jmwe.data;

import java.util.List;
import java.util.Map;

/**
 * One multi-word expression found in a sentence: the tokens it covers, the index entry it
 * matched, and which part of the entry each token fills.
 */
public interface IMWE<T extends IToken> {

    /**
     * True when one of its words is not in its base form.
     */
    boolean isInflected();

    /**
     * The words as written, joined by underscores.
     */
    String getForm();

    IMWEDesc getEntry();

    List<T> getTokens();

    Map<T, IMWEDesc.IPart> getPartMap();
}
