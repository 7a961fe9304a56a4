/*
 * Stand-in for jMWE (MIT multi-word expression toolkit), which no package registry serves. It
 * holds only the members this project calls; see stubs/jmwe/src/edu/stanford/nlp/pipeline/JMWEAnnotator.java.
 */
package edu.mit.jmwe.data;

import java.util.List;

/**
 * One word of a multi-word expression: its part-of-speech tag and its stems (base forms).
 */
public interface IToken {

    String getTag();

    List<String> getStems();
}
