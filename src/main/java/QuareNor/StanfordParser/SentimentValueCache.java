/*
 * Gathers analysis data for one sentence: tagged words, constituency trees, grammatical
 * structures, typed dependencies, matrices, predicted classes, several token and entity string
 * lists, and a set of int counters. Most collections are concurrent maps used as append-only
 * lists: each add method puts the value under the map's current size, so keys run 0, 1, 2 in
 * insertion order. Getters hand out the live maps and lists rather than copies, so changes made
 * through them show up here. The class computes nothing; other code fills and reads it, and the
 * counters have plain get/set pairs with no range checks.
 */
package QuareNor.StanfordParser;

import com.google.common.collect.MapMaker;

import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.trees.GrammaticalStructure;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.trees.TypedDependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.ejml.simple.SimpleMatrix;

public class SentimentValueCache {

    /**
     * Set only by a constructor; there is no setter.
     */
    private String sentence;

    /**
     * Zero unless passed to the two-argument constructor or set later.
     */
    private int counter;

    /**
     * Starts as an empty list; setTaggedwords swaps in the caller's list itself.
     */
    private List<List<TaggedWord>> taggedwordlist = new ArrayList<>();

    /**
     * Filled by addTgwlistIndex with 0-based keys.
     */
    private final ConcurrentMap<Integer, String> tgwlistIndex = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, Tree> sentenceConstituencyParseList = new MapMaker().concurrencyLevel(2).makeMap();

    /**
     * A plain ArrayList, unlike the maps; addTypedDependencies appends to it and keeps duplicates.
     */
    private final Collection<TypedDependency> allTypedDependencies = new ArrayList<>();

    private final ConcurrentMap<Integer, GrammaticalStructure> gsMap = new MapMaker().concurrencyLevel(2).makeMap();

    /**
     * Concurrency levels of 2 or 3 are only sizing hints to Guava's MapMaker, not limits on how
     * many threads may use a map.
     */
    private final ConcurrentMap<Integer, SimpleMatrix> simpleSMXlist = new MapMaker().concurrencyLevel(3).makeMap();

    private final ConcurrentMap<Integer, SimpleMatrix> simpleSMXlistVector = new MapMaker().concurrencyLevel(3).makeMap();

    private final ConcurrentMap<Integer, Integer> rnnPredictClassMap = new MapMaker().concurrencyLevel(3).makeMap();

    /**
     * Raw List with no element type; null until setClassifyRaw is called.
     */
    private List classifyRaw;

    /**
     * This counter and the ones below start at 0 and change only through their setters.
     */
    private int mainSentiment = 0;

    private int longest = 0;

    private int tokensCounter = 0;

    private int anotatorcounter = 0;

    private int inflectedCounterPositive = 0;

    private int inflectedCounterNegative = 0;

    private int MarkedContinuousCounter = 0;

    private int MarkedContiniousCounterEntries = 0;

    private int UnmarkedPatternCounter = 0;

    private int pairCounter = 0;

    /**
     * Each token map below keeps its own size-based keys, so index i in one matches index i in
     * another only if callers add to them in step.
     */
    private final ConcurrentMap<Integer, String> ITokenMapTag = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> strTokenStems = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> strTokenForm = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> strTokenGetEntry = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> strTokenGetiPart = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> strTokenEntryPOS = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, Integer> entryCounts = new MapMaker().concurrencyLevel(2).makeMap();

    /**
     * Two separate entity lists, each filled by its own add method.
     */
    private final ConcurrentMap<Integer, String> nerEntities1 = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> nerEntities2 = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> nerEntityTokenTags = new MapMaker().concurrencyLevel(3).makeMap();

    private final ConcurrentMap<Integer, String> stopwordTokens = new MapMaker().concurrencyLevel(2).makeMap();

    private final ConcurrentMap<Integer, String> stopWordLemma = new MapMaker().concurrencyLevel(2).makeMap();

    public int getPairCounter() {
        return pairCounter;
    }

    public void setPairCounter(int pairCounter) {
        this.pairCounter = pairCounter;
    }

    public void addStopWordLemma(String value) {

        // The first call stores under key 0 and the second under key 1; unlike
        // MessageResponseHandler's map, keys here start at 0.
        stopWordLemma.put(stopWordLemma.size(), value);

    }

    public void addstopwordTokens(String value) {

        stopwordTokens.put(stopwordTokens.size(), value);

    }

    public ConcurrentMap<Integer, String> getStopwordTokens() {
        return stopwordTokens;
    }

    public ConcurrentMap<Integer, String> getStopWordLemma() {

        return stopWordLemma;
    }

    public void addnerEntityTokenTags(String value) {

        nerEntityTokenTags.put(nerEntityTokenTags.size(), value);

    }

    public ConcurrentMap<Integer, String> getnerEntityTokenTags() {
        return nerEntityTokenTags;
    }

    public ConcurrentMap<Integer, String> getnerEntities1() {
        return nerEntities1;
    }

    public ConcurrentMap<Integer, String> getnerEntities2() {

        return nerEntities2;
    }

    public void addNEREntities1(String value) {

        nerEntities1.put(nerEntities1.size(), value);

    }

    public void addNEREntities2(String value) {

        nerEntities2.put(nerEntities2.size(), value);

    }
    
      /**
       * Replaces the reference, so later changes to the caller's list are seen here.
       */
      public void setTaggedwords(List<List<TaggedWord>> taggedWordLists) {

        taggedwordlist = taggedWordLists;

    }


    public List<List<TaggedWord>> getTaggedwordlist() {
        return taggedwordlist;
    }

    /**
     * Same append pattern as the string lists, storing ints.
     */
    public void addEntryCounts(int counts) {

        entryCounts.put(entryCounts.size(), counts);

    }

    public ConcurrentMap<Integer, Integer> getEntryCounts() {
        return entryCounts;
    }

    public void addstrTokenEntryPOS(String value) {

        strTokenEntryPOS.put(strTokenEntryPOS.size(), value);

    }

    public ConcurrentMap<Integer, String> getstrTokenEntryPOS() {
        return strTokenEntryPOS;
    }

    public void addstrTokenGetiPart(String value) {

        strTokenGetiPart.put(strTokenGetiPart.size(), value);

    }

    public ConcurrentMap<Integer, String> getstrTokenGetiPart() {
        return strTokenGetiPart;
    }

    public ConcurrentMap<Integer, String> getstrTokenGetEntry() {
        return strTokenGetEntry;
    }

    public void addstrTokenGetEntry(String value) {

        strTokenGetEntry.put(strTokenGetEntry.size(), value);

    }

    public ConcurrentMap<Integer, String> getstrTokenForm() {

        return strTokenForm;
    }

    public void addstrTokenForm(String value) {

        strTokenForm.put(strTokenForm.size(), value);

    }

    public ConcurrentMap<Integer, String> getstrTokenStems() {
        return strTokenStems;
    }

    public void addstrTokenStems(String value) {

        strTokenStems.put(strTokenStems.size(), value);

    }

    public ConcurrentMap<Integer, String> getITokenMapTag() {
        return ITokenMapTag;
    }

    public void addITokenMapTag(String value) {

        ITokenMapTag.put(ITokenMapTag.size(), value);

    }

    public int getUnmarkedPatternCounter() {
        return UnmarkedPatternCounter;
    }

    public void setUnmarkedPatternCounter(int UnmarkedPatternCounter) {
        this.UnmarkedPatternCounter = UnmarkedPatternCounter;
    }

    public int getMarkedContiniousCounterEntries() {
        return MarkedContiniousCounterEntries;
    }

    public void setMarkedContiniousCounterEntries(int MarkedContiniousCounterEntries) {
        this.MarkedContiniousCounterEntries = MarkedContiniousCounterEntries;
    }

    public int getMarkedContinuousCounter() {
        return MarkedContinuousCounter;
    }

    public void setMarkedContinuousCounter(int MarkedContinuousCounter) {
        this.MarkedContinuousCounter = MarkedContinuousCounter;
    }

    public int getInflectedCounterNegative() {
        return inflectedCounterNegative;
    }

    public void setInflectedCounterNegative(int inflectedCounterNegative) {
        this.inflectedCounterNegative = inflectedCounterNegative;
    }

    public int getInflectedCounterPositive() {
        return inflectedCounterPositive;
    }

    public void setInflectedCounterPositive(int inflectedCounterPositive) {
        this.inflectedCounterPositive = inflectedCounterPositive;
    }

    public int getAnotatorcounter() {
        return anotatorcounter;
    }

    public void setAnotatorcounter(int anotatorcounter) {
        this.anotatorcounter = anotatorcounter;
    }

    public int getTokensCounter() {
        return tokensCounter;
    }

    public void setTokensCounter(int tokensCounter) {
        this.tokensCounter = tokensCounter;
    }

    public int getMainSentiment() {
        return mainSentiment;
    }

    public void setMainSentiment(int mainSentiment) {
        this.mainSentiment = mainSentiment;
    }

    public int getLongest() {
        return longest;
    }

    public void setLongest(int longest) {
        this.longest = longest;
    }

    public List getClassifyRaw() {
        return classifyRaw;
    }

    public void setClassifyRaw(List classifyRaw) {
        this.classifyRaw = classifyRaw;
    }

    public ConcurrentMap<Integer, Integer> getRnnPredictClassMap() {
        return rnnPredictClassMap;
    }

    /**
     * Stored under 0-based keys like the other add methods.
     */
    public void addRNNPredictClass(int rnnPrediction) {
        this.rnnPredictClassMap.put(this.rnnPredictClassMap.size(), rnnPrediction);

    }

    public void addSimpleMatrix(SimpleMatrix matrix) {

        this.simpleSMXlist.put(this.simpleSMXlist.size(), matrix);

    }

    public void addSimpleMatrixVector(SimpleMatrix matrix) {

        this.simpleSMXlistVector.put(this.simpleSMXlistVector.size(), matrix);

    }

    /**
     * getGsMap and getGs return the same map.
     */
    public ConcurrentMap<Integer, GrammaticalStructure> getGsMap() {
        return gsMap;
    }

    public ConcurrentMap<Integer, SimpleMatrix> getSimpleSMXlist() {
        return simpleSMXlist;
    }

    public ConcurrentMap<Integer, SimpleMatrix> getSimpleSMXlistVector() {
        return simpleSMXlistVector;
    }

    public ConcurrentMap<Integer, GrammaticalStructure> getGs() {
        return gsMap;
    }

    /**
     * counter is set by the two-argument constructor or by setCounter. The one-argument
     * constructor leaves it at 0.
     */
    public int getCounter() {
        return counter;
    }

    /**
     * Appends under key gsMap.size(), into the map both getGs and getGsMap return.
     */
    public void addGS(GrammaticalStructure gs) {
        this.gsMap.put(this.gsMap.size(), gs);
    }

    public Collection<TypedDependency> getAllTypedDependencies() {
        return allTypedDependencies;
    }

    /**
     * Elements are added in iteration order; an empty collection adds nothing and a null one
     * throws NullPointerException at the loop.
     */
    public void addTypedDependencies(Collection<TypedDependency> typedDependencies) {
        for (TypedDependency typedDependency : typedDependencies) {
            this.allTypedDependencies.add(typedDependency);
        }
    }

    public ConcurrentMap<Integer, Tree> getSentenceConstituencyParseList() {
        return sentenceConstituencyParseList;
    }

    public void addSentenceConstituencyParse(Tree tree) {

        // Trees keep their insertion order through 0-based keys.
        this.sentenceConstituencyParseList.put(this.sentenceConstituencyParseList.size(), tree);
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getSentence() {
        return this.sentence;
    }

    /**
     * The only constructor that sets counter.
     */
    public SentimentValueCache(String sentence, int counter) {
        this.sentence = sentence;
        this.counter = counter;
    }

    public ConcurrentMap<Integer, String> getTgwlistIndex() {
        return tgwlistIndex;
    }

    public void addTgwlistIndex(String value) {
        tgwlistIndex.put(tgwlistIndex.size(), value);
    }

    /**
     * Leaves counter at 0; all collections start empty and classifyRaw stays null.
     */
    public SentimentValueCache(String sentence) {
        this.sentence = sentence;
    }
}
