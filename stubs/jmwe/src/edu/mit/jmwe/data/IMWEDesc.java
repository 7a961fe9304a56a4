/*
 * Stand-in for jMWE (MIT multi-word expression toolkit), which no package registry serves. It
 * holds only the members this project calls; see stubs/jmwe/src/edu/stanford/nlp/pipeline/JMWEAnnotator.java.
 */
package edu.mit.jmwe.data;

/**
 * An entry of the expression index: its parts, its part of speech and its corpus counts.
 */
public interface IMWEDesc {

    /**
     * How often the expression was seen with its parts next to each other.
     */
    int getMarkedContinuous();

    /**
     * How often its parts were seen in a row without forming the expression.
     */
    int getUnmarkedPattern();

    MWEPOS getPOS();

    /**
     * All counts of the entry, in the order of the index file.
     */
    int[] getCounts();

    interface IPart {

        /**
         * The base form of this part.
         */
        String getForm();
    }
}
