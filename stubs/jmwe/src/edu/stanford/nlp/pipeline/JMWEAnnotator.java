/*
 * Stand-in for jMWE (MIT multi-word expression toolkit) and its CoreNLP annotator, which no
 * package registry serves. It finds, in each sentence, the expressions of a small index shipped
 * beside it (stubs/jmwe/resources/jmwe/mweindex.txt), matching the words' lemmas in a row, and
 * puts them on the sentence under JMWEAnnotation.
 */
package edu.stanford.nlp.pipeline;

import edu.mit.jmwe.data.IMWE;
import edu.mit.jmwe.data.IMWEDesc;
import edu.mit.jmwe.data.IToken;
import edu.mit.jmwe.data.MWEPOS;
import edu.stanford.nlp.ling.CoreAnnotation;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.JMWEAnnotation;
import edu.stanford.nlp.util.CoreMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Loaded by class name through "customAnnotatorClass.jmwe"; "jmwe.indexData" names the index on
 * the class path. Each index line is "part_part[_part] POS markedContinuous markedGap
 * unmarkedPattern", POS being N, V, J, R or O.
 */
public class JMWEAnnotator implements Annotator {

    private final Map<String, List<Entry>> entriesByFirstPart = new HashMap<>();

    public JMWEAnnotator(String name, Properties props) {
        String index = props.getProperty(name + ".indexData");
        try (InputStream in = JMWEAnnotator.class.getClassLoader().getResourceAsStream(index)) {
            if (in == null) {
                throw new IllegalArgumentException("no multi-word expression index on the class path: " + index);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    Entry entry = new Entry(line.split("\\s+"));
                    entriesByFirstPart.computeIfAbsent(entry.parts.get(0).form, k -> new ArrayList<>()).add(entry);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read the multi-word expression index " + index, e);
        }
    }

    @Override
    public void annotate(Annotation annotation) {
        for (CoreMap sentence : annotation.get(CoreAnnotations.SentencesAnnotation.class)) {
            List<CoreLabel> tokens = sentence.get(CoreAnnotations.TokensAnnotation.class);
            List<IMWE<IToken>> found = new ArrayList<>();
            for (int i = 0; i < tokens.size(); i++) {
                // This stub matches an expression only when its parts are the lemmas of tokens in
                // a row, and it has no detector setting to choose how matching works; jMWE's own
                // detectors can also find expressions whose parts are split by other words.
                for (Entry entry : entriesByFirstPart.getOrDefault(lemma(tokens.get(i)), Collections.emptyList())) {
                    if (entry.matches(tokens, i)) {
                        found.add(new MWE(entry, tokens.subList(i, i + entry.parts.size())));
                    }
                }
            }
            sentence.set(JMWEAnnotation.class, found);
        }
    }

    private static String lemma(CoreLabel token) {
        return token.lemma().toLowerCase();
    }

    @Override
    public Set<Class<? extends CoreAnnotation>> requirementsSatisfied() {
        return Collections.singleton(JMWEAnnotation.class);
    }

    @Override
    public Set<Class<? extends CoreAnnotation>> requires() {
        return new HashSet<>(Arrays.asList(CoreAnnotations.TokensAnnotation.class, CoreAnnotations.SentencesAnnotation.class,
                CoreAnnotations.PartOfSpeechAnnotation.class, CoreAnnotations.LemmaAnnotation.class));
    }

    private static class Part implements IMWEDesc.IPart {

        private final String form;

        Part(String form) {
            this.form = form;
        }

        @Override
        public String getForm() {
            return form;
        }
    }

    private static class Entry implements IMWEDesc {

        private final List<Part> parts = new ArrayList<>();
        private final MWEPOS pos;
        private final int[] counts;

        Entry(String[] fields) {
            for (String part : fields[0].toLowerCase().split("_")) {
                parts.add(new Part(part));
            }
            pos = MWEPOS.forLetter(fields[1].charAt(0));
            counts = new int[fields.length - 2];
            for (int i = 2; i < fields.length; i++) {
                counts[i - 2] = Integer.parseInt(fields[i]);
            }
        }

        boolean matches(List<CoreLabel> tokens, int start) {
            if (start + parts.size() > tokens.size()) {
                return false;
            }
            for (int i = 0; i < parts.size(); i++) {
                if (!parts.get(i).form.equals(lemma(tokens.get(start + i)))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getMarkedContinuous() {
            return counts[0];
        }

        @Override
        public int getUnmarkedPattern() {
            return counts[2];
        }

        @Override
        public MWEPOS getPOS() {
            return pos;
        }

        @Override
        public int[] getCounts() {
            return counts;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Part part : parts) {
                sb.append(part.form).append('_');
            }
            return sb.append(pos.getLetter()).toString();
        }
    }

    private static class Token implements IToken {

        private final String tag;
        private final List<String> stems;

        Token(CoreLabel label) {
            tag = label.tag();
            stems = Collections.singletonList(lemma(label));
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public List<String> getStems() {
            return stems;
        }
    }

    /**
     * Two found expressions are equal when they stand for the same index entry.
     */
    private static class MWE implements IMWE<IToken> {

        private final Entry entry;
        private final List<IToken> tokens = new ArrayList<>();
        private final Map<IToken, IMWEDesc.IPart> partMap = new LinkedHashMap<>();
        private final StringBuilder form = new StringBuilder();
        private boolean inflected;

        MWE(Entry entry, List<CoreLabel> labels) {
            this.entry = entry;
            for (int i = 0; i < labels.size(); i++) {
                CoreLabel label = labels.get(i);
                Token token = new Token(label);
                tokens.add(token);
                partMap.put(token, entry.parts.get(i));
                form.append(i == 0 ? "" : "_").append(label.word());
                inflected |= !label.word().equalsIgnoreCase(label.lemma());
            }
        }

        @Override
        public boolean isInflected() {
            return inflected;
        }

        @Override
        public String getForm() {
            return form.toString();
        }

        @Override
        public IMWEDesc getEntry() {
            return entry;
        }

        @Override
        public List<IToken> getTokens() {
            return tokens;
        }

        @Override
        public Map<IToken, IMWEDesc.IPart> getPartMap() {
            return partMap;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof MWE && ((MWE) other).entry == entry;
        }

        @Override
        public int hashCode() {
            return entry.hashCode();
        }
    }
}
