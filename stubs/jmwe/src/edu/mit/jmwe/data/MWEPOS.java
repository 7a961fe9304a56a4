/*
 * Stand-in for jMWE (MIT multi-word expression toolkit), which no package registry serves. It
 * holds only the members this project calls; see stubs/jmwe/src/edu/stanford/nlp/pipeline/JMWEAnnotator.java.
 */
package edu.mit.jmwe.data;

import java.util.Arrays;
import java.util.List;

/**
 * The part of speech of an expression, with the Penn tag prefixes it stands for.
 */
public enum MWEPOS {

    NOUN('N', "NN"), VERB('V', "VB"), ADJECTIVE('J', "JJ"), ADVERB('R', "RB"), OTHER('O', "IN", "DT", "UH");

    private final char letter;
    private final List<String> prefixes;

    MWEPOS(char letter, String... prefixes) {
        this.letter = letter;
        this.prefixes = Arrays.asList(prefixes);
    }

    public List<String> getPrefixes() {
        return prefixes;
    }

    public char getLetter() {
        return letter;
    }

    public static MWEPOS forLetter(char letter) {
        for (MWEPOS pos : values()) {
            if (pos.letter == letter) {
                return pos;
            }
        }
        throw new IllegalArgumentException("unknown part of speech: " + letter);
    }
}
