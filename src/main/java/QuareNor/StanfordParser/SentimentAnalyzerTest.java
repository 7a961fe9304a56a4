/*
 * Computes a heuristic score for a pair of texts, str as side 1 and str1 as side 2, and stores it
 * on the SimilarityMatrix that call() returns. The score starts at -100 and is raised or lowered
 * by many comparisons: POS tags, constituency trees, typed dependencies, RNN sentiment outputs,
 * raw classifier output, multi-word expressions, named entities, stop words and Levenshtein
 * distance. For each side, call() either reads features from a SentimentValueCache given to the
 * constructor or builds a local cache with the setup methods. A setup step must run before the
 * scoring steps that read its cache fields. Each step sits in its own try block, so one failure
 * skips that step and the rest continue.
 */
package QuareNor.StanfordParser;

import QuareNor.Datahandler;
import QuareNor.LevenshteinDistance;
import QuareNor.SimilarityMatrix;
import QuareNor.StopwordAnnotator;

import com.google.common.collect.MapMaker;

import edu.mit.jmwe.data.IMWE;
import edu.mit.jmwe.data.IMWEDesc;
import edu.mit.jmwe.data.IToken;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.IndexedWord;
import edu.stanford.nlp.ling.JMWEAnnotation;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.neural.rnn.RNNCoreAnnotations;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.CoreDocument;
import edu.stanford.nlp.pipeline.CoreEntityMention;
import edu.stanford.nlp.process.CoreLabelTokenFactory;
import edu.stanford.nlp.process.DocumentPreprocessor;
import edu.stanford.nlp.process.PTBTokenizer;
import edu.stanford.nlp.process.TokenizerFactory;
import edu.stanford.nlp.sentiment.SentimentCoreAnnotations;
import edu.stanford.nlp.sequences.DocumentReaderAndWriter;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;
import edu.stanford.nlp.trees.Constituent;
import edu.stanford.nlp.trees.GrammaticalRelation;
import edu.stanford.nlp.trees.GrammaticalStructure;
import edu.stanford.nlp.trees.GrammaticalStructureFactory;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.trees.TreeCoreAnnotations;
import edu.stanford.nlp.trees.TypedDependency;
import edu.stanford.nlp.trees.tregex.gui.Tdiff;
import edu.stanford.nlp.util.CoreMap;
import edu.stanford.nlp.util.Pair;

import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.core.StopAnalyzer;
import org.ejml.simple.SimpleMatrix;

/**
 * Implements Callable so one comparison can be submitted as a task. call() returns the same
 * smxParam instance it was given, with the score and any locally built caches set on it.
 */
public class SentimentAnalyzerTest implements Callable<SimilarityMatrix> {

    /**
     * Result holder passed in by the caller. call() writes the final score and any newly built
     * caches into it and then returns it.
     */
    private final SimilarityMatrix smxParam;
    /**
     * The two texts compared. str is side 1 and str1 is side 2, matching the numbering of the
     * annotation, document and cache fields below.
     */
    private final String str;
    private final String str1;
    /**
     * Fetched once in the constructor from Datahandler's static getters. The tagger drives
     * getTaggedWordList, gsf builds GrammaticalStructures, and classifier supplies classifyRaw
     * output.
     */
    private final MaxentTagger tagger;
    private final GrammaticalStructureFactory gsf;
    private final AbstractSequenceClassifier classifier;
    /**
     * Pre-built annotations for each side. The JMWE pair feeds jmweAnnotationSetup, the plain
     * pipeline pair feeds GrammaticStructureSetup, and the sentiment pair feeds the RNN,
     * longest-sentence and stop-word setups.
     */
    private final Annotation jmweStrAnnotation1;//Annotations
    private final Annotation jmweStrAnnotation2;
    private final Annotation pipelineAnnotation1;
    private final Annotation pipelineAnnotation2;
    private final Annotation pipelineAnnotation1Sentiment;
    private final Annotation pipelineAnnotation2Sentiment;
    /**
     * Read only by setupNEREntitiesAndTokenTags, through entityMentions().
     */
    private final CoreDocument pipelineCoreDocument1;//Core Document.s for NER only
    private final CoreDocument pipelineCoreDocument2;
    /**
     * Caller-supplied caches. When one is non-null, that side is never recomputed and every
     * feature for it is read from here. When null, call() builds cacheSentimentLocal for that
     * side. Neither field is reassigned after the constructor.
     */
    private SentimentValueCache cacheSentiment1 = null;
    private SentimentValueCache cacheSentiment2 = null;

    /**
     * Only stores references; no analysis runs here. Either cache may be null, and that null is
     * what tells call() to build that side's features from the given annotations and documents.
     */
    public SentimentAnalyzerTest(String str, String str1, SimilarityMatrix smxParam, Annotation str1Annotation,
            Annotation str2Annotation, Annotation strPipeline1, Annotation strPipeline2,
            Annotation strPipeSentiment1, Annotation strPipeSentiment2, CoreDocument pipelineCoreDocument1,
            CoreDocument pipelineCoreDocument2, SentimentValueCache cacheValue1, SentimentValueCache cacheValue2) {
        this.str = str;
        this.str1 = str1;
        this.smxParam = smxParam;
        this.tagger = Datahandler.getTagger();
        this.gsf = Datahandler.getGsf();
        this.classifier = Datahandler.getClassifier();
        this.jmweStrAnnotation1 = str1Annotation;
        this.jmweStrAnnotation2 = str2Annotation;
        this.pipelineAnnotation1 = strPipeline1;
        this.pipelineAnnotation2 = strPipeline2;
        this.pipelineAnnotation1Sentiment = strPipeSentiment1;
        this.pipelineAnnotation2Sentiment = strPipeSentiment2;
        this.pipelineCoreDocument1 = pipelineCoreDocument1;
        this.pipelineCoreDocument2 = pipelineCoreDocument2;
        this.cacheSentiment1 = cacheValue1;
        this.cacheSentiment2 = cacheValue2;
    }

    /**
     * Returns the cache given to the constructor, not one built during call(). Caches built during
     * call() reach the caller only through smxParam.
     */
    public final SentimentValueCache getCacheSentiment1() {
        return this.cacheSentiment1;
    }

    public final SentimentValueCache getCacheSentiment2() {
        return this.cacheSentiment2;
    }

    /**
     * Splits the message into sentences with DocumentPreprocessor and tags each sentence with the
     * shared MaxentTagger. The result holds one inner list per sentence, and an empty message
     * gives an empty outer list.
     */
    private List<List<TaggedWord>> getTaggedWordList(String message) {

        List<List<TaggedWord>> taggedwordlist = new ArrayList<>();

        DocumentPreprocessor tokenizer = new DocumentPreprocessor((new StringReader(message)));
        // Replaces the preprocessor's tokenizer with a PTB tokenizer producing CoreLabels. The
        // untokenizable option makes it delete characters it cannot tokenize instead of keeping
        // them as tokens.
        TokenizerFactory<CoreLabel> ptbTokenizerFactory = PTBTokenizer.factory(new CoreLabelTokenFactory(), "untokenizable=firstDelete");
        tokenizer.setTokenizerFactory(ptbTokenizerFactory);
        for (List<HasWord> sentence : tokenizer) {
            taggedwordlist.add(tagger.tagSentence(sentence));
        }
        return taggedwordlist;
    }

    /**
     * Total token count over all sentences, summed across the inner lists. For example, sentences
     * of 3 and 5 tagged words give 8. call() penalises the difference between the two sides'
     * totals.
     */
    private int tokenizeCounting(List<List<TaggedWord>> taggedwordlist) {
        int counter = 0;
        for (List<TaggedWord> taggedList : taggedwordlist) {
            counter += taggedList.size();
        }
        return counter;
    }

    /**
     * Builds the set of distinct POS tags seen in the text. Keys run 1, 2, 3 in first-seen order,
     * because each new tag is stored at size+1 and nothing is ever removed.
     */
    private ConcurrentMap<Integer, String> retrieveTGWListIndex(List<List<TaggedWord>> taggedwordlist) {
        ConcurrentMap<Integer, String> tgwlistIndex = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        taggedwordlist.forEach(TGWList -> {
            TGWList.forEach(TaggedWord -> {
                // A tag is added only when no stored value equals it yet, and the ":" tag is never
                // indexed. So tags DT NN VBZ DT give {1:DT, 2:NN, 3:VBZ}. The contains check scans
                // every stored value.
                if (!tgwlistIndex.values().contains(TaggedWord.tag()) && !TaggedWord.tag().equals(":")) {
                    tgwlistIndex.put(tgwlistIndex.size() + 1, TaggedWord.tag());
                }
            });
        });
        return tgwlistIndex;
    }

    /**
     * Compares every side-2 parse tree with every side-1 tree through their Tdiff difference sets.
     * Only the first pair runs the full rule cascade. Each later pair resets the score to the
     * incoming value and applies a single overheat rule, so only the last pair's adjustment
     * survives. A penalty for the total tree count follows.
     */
    private Double iterateTrees(ConcurrentMap<Integer, Tree> sentenceConstituencyParseList2,
            ConcurrentMap<Integer, Tree> sentenceConstituencyParseList1, Double score) {
        // Saved so later tree pairs can discard earlier adjustments and start again from the score
        // this method received.
        double preConstituentsScore = score;
        // Holds a triple (constituents1, constituents2, constiRelationsize) per tree pair under
        // keys 0, 1, 2, then 3, 4, 5 and so on, for the whole method.
        ConcurrentMap<Integer, Integer> constituentsMap = new MapMaker()
                .concurrencyLevel(4)
                .makeMap();
        // Tree count of both sides together, used only by the final penalty.
        int constituencySize = sentenceConstituencyParseList1.size() + sentenceConstituencyParseList2.size();
        for (Tree sentenceConstituencyParse2 : sentenceConstituencyParseList2.values()) {
            // Reset once per side-2 tree, not per pair. Shared labels therefore keep adding up
            // across all side-1 trees compared with the same side-2 tree.
            int constiRelationsize = 0;
            for (Tree sentenceConstituencyParse1 : sentenceConstituencyParseList1.values()) {
                // Difference sets are taken in both directions, because markDiff is called with
                // the trees in each order and the two results are used separately.
                Set<Constituent> constituentDiff1 = Tdiff.markDiff(sentenceConstituencyParse1, sentenceConstituencyParse2);
                Set<Constituent> constituentDiff2 = Tdiff.markDiff(sentenceConstituencyParse2, sentenceConstituencyParse1);
                ConcurrentMap<Integer, String> constiLabels = new MapMaker()
                        .concurrencyLevel(2)
                        .makeMap();
                for (Constituent consti : constituentDiff1) {
                    for (Constituent consti1 : constituentDiff2) {
                        // Counts each label value found in both difference sets once per pair.
                        // constiLabels is fresh for every pair, so the same label can count again
                        // for the next side-1 tree.
                        if (consti.value().equals(consti1.value())) {
                            if (!constiLabels.values().contains(consti.value())) {
                                constiLabels.put(constiLabels.size(), consti.value());
                                constiRelationsize++;
                            }
                        }
                    }
                }
                // Non-shared constituents on each side. These can fall below zero once
                // constiRelationsize has grown across several side-1 trees.
                int constituents1 = (constituentDiff1.size() - constiRelationsize);
                int constituents2 = (constituentDiff2.size() - constiRelationsize);
                constituentsMap.put(constituentsMap.size(), constituents1);
                constituentsMap.put(constituentsMap.size(), constituents2);
                constituentsMap.put(constituentsMap.size(), constiRelationsize);
                // True only for the first pair processed, since after its three puts the map holds
                // exactly 3 entries.
                if (constituentsMap.size() < 4) {
                    // Heavy imbalance with both sides non-empty costs 200 per constituent. For
                    // example, 1 and 6 gives (1+6)*200 = 1400 off.
                    if ((constituents1 * 5 < constituents2 || constituents2 * 5 < constituents1)
                            && (constituents1 > 0 && constituents2 > 0)) {
                        score -= (constituents1 + constituents2) * 200;
                    } else {
                        // One side at zero and the other at least 4 higher costs 500 per
                        // constituent of the larger. For example, 0 and 5 gives 2500 off.
                        if (((constituents1 == 0 || constituents2 == 0)
                                && (constituents1 >= constituents2 + 4 || constituents2 >= constituents1 + 4))) {
                            score -= constituents1 > constituents2 ? constituents1 * 500 : constituents2 * 500;
                        } else if ((constiRelationsize >= constituents1 + constituents2
                                && constituents1 > 2 && constituents2 > 2)) {
                            score += (constiRelationsize + constituents1 + constituents2) * 350;
                        } else if (constituents1 < 2 || constituents2 < 2 || constituents1 * 1.5 <= constituents2 || constituents2 * 1.5 <= constituents1) {
                            if (constiRelationsize > constituents1 + constituents2) {
                                score += 2500;
                            } else if ((constiRelationsize * 5 < constituents1 || constiRelationsize * 5 < constituents2)) {
                                score -= (constituents1 + constituents2) * 400;
                            }
                        } else if (constituents1 == constituents2 && constiRelationsize - constituents1 == 1) {
                            score += ((constiRelationsize + constituents1 + constituents2) * 1550);
                        } else if (constiRelationsize >= constituents1 && constituents1 == constituents2) {
                            score -= ((constiRelationsize + constituents1 + constituents2) * 550);
                        } else if (constiRelationsize < constituents1 && constiRelationsize < constituents2) {
                            score += 800;
                        } else if ((constiRelationsize == constituents1 || constiRelationsize == constituents2)
                                && (constituents1 * 1.5 > constituents2 && constituents2 * 1.5 > constituents1)) {
                            score += ((constiRelationsize + constituents1 + constituents2) * 350);
                        }
                    }
                } else {
                    // Every pair after the first discards the cascade result and the previous
                    // pair's adjustment, keeping only the rule below.
                    score = preConstituentsScore;
                    // The first pair's triple sets the cap, taken as the strictly largest of the
                    // three, with n3 used when no single value is strictly largest.
                    int n1 = constituentsMap.get(0);
                    int n2 = constituentsMap.get(1);
                    int n3 = constituentsMap.get(2);
                    int cap = 0;
                    if (n1 > n2 && n1 > n3) {
                        cap = n1;
                    } else if (n2 > n3 && n2 > n1) {
                        cap = n2;
                    } else {
                        cap = n3;
                    }
                    int overheat = 0;
                    // Scans every stored count from the second triple onward, including the
                    // current pair's. More than one value above the cap costs 800 each; otherwise
                    // 1300 is added.
                    for (int iterator = 3; iterator < constituentsMap.size(); iterator++) {
                        Integer constituentCount = constituentsMap.get(iterator);
                        if (constituentCount > cap) {
                            overheat++;
                        }
                    }
                    if (overheat > 1) {
                        score -= overheat * 800;
                    } else {
                        score += 1300;
                    }
                }
            }
        }
        // Penalises large tree counts on both sides together. For example, 6 + 5 = 11 trees cost
        // 11*400 = 4400.
        if (constituencySize > 10) {
            score -= constituencySize * 400;
        }
        return score;
    }

    /**
     * Scores how well each side's dependency relations apply to the other side's parse trees, then
     * adds and subtracts amounts based on the relative sizes of the two dependency collections. It
     * also rewards lemmas that occur in both sides' trees. The grammatical maps and tree maps come
     * from GrammaticStructureSetup, so that setup must have run first.
     */
    private Double typeDependenciesGrammaticalRelation(Collection<TypedDependency> allTypedDependencies1,
            Collection<TypedDependency> allTypedDependencies2, Double score, ConcurrentMap<Integer, GrammaticalStructure> grammaticalMap1,
            ConcurrentMap<Integer, GrammaticalStructure> grammaticalMap2,
            ConcurrentMap<Integer, Tree> sentenceConstituencyParseList1,
            ConcurrentMap<Integer, Tree> sentenceConstituencyParseList2) {
        // Records the two dependency counts only when the first size rule below applies. It is
        // read by the spread check at the end.
        ConcurrentMap<Integer, Integer> alltypeDepsSizeMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        ConcurrentMap<Integer, Integer> summationMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        int relationApplicable1 = 0;
        int relationApplicable2 = 0;
        int grammaticalRelation1 = 0;
        int grammaticalRelation2 = 0;
        // Each side-2 tree is rewarded at most once for a grammatical-relation match and once for
        // a reln match, no matter how many dependencies apply to it. That caps
        // grammaticalRelation1 and relationApplicable1 at the number of side-2 trees.
        List<Tree> treeCollectionGramatical = new ArrayList<>();
        List<Tree> treeCollectionReln = new ArrayList<>();
        for (TypedDependency TDY1 : allTypedDependencies1) {
            IndexedWord dep = TDY1.dep();//comparing the structural layering
            IndexedWord gov = TDY1.gov();
            for (GrammaticalStructure gs : grammaticalMap1.values()) {
                // Looks up the relation between this dependency's governor and dependent in each
                // side-1 grammatical structure. A match against a side-2 tree adds 700.
                GrammaticalRelation grammaticalRelation = gs.getGrammaticalRelation(gov, dep);
                for (Tree sentenceConstituencyParse2 : sentenceConstituencyParseList2.values()) {
                    if (grammaticalRelation.isApplicable(sentenceConstituencyParse2)
                            && !treeCollectionGramatical.contains(sentenceConstituencyParse2)) {
                        score += 700;
                        grammaticalRelation1++;
                        treeCollectionGramatical.add(sentenceConstituencyParse2);
                    }
                    // A second test uses the dependency's own relation, and a match adds 525.
                    GrammaticalRelation reln = TDY1.reln();//checking gov-dep relationship between every guest string 
                    if (reln.isApplicable(sentenceConstituencyParse2)
                            && !treeCollectionReln.contains(sentenceConstituencyParse2)) {
                        score += 525;
                        relationApplicable1++;
                        treeCollectionReln.add(sentenceConstituencyParse2);
                    }
                }
            }
        }
        // The guard lists are cleared so that side-1 trees can be rewarded in the mirrored pass.
        treeCollectionGramatical = new ArrayList<>();
        treeCollectionReln = new ArrayList<>();
        for (TypedDependency TDY : allTypedDependencies2) {
            IndexedWord dep = TDY.dep();//comparing the structural layering
            IndexedWord gov = TDY.gov();
            for (GrammaticalStructure gs : grammaticalMap2.values()) {
                GrammaticalRelation grammaticalRelation = gs.getGrammaticalRelation(gov, dep);
                for (Tree sentenceConstituencyParse1 : sentenceConstituencyParseList1.values()) {
                    if (grammaticalRelation.isApplicable(sentenceConstituencyParse1)
                            && !treeCollectionGramatical.contains(sentenceConstituencyParse1)) {
                        score += 700;
                        grammaticalRelation2++;
                        treeCollectionGramatical.add(sentenceConstituencyParse1);
                    }
                    GrammaticalRelation reln = TDY.reln();//checking gov-dep relationship between every guest string 
                    if (reln.isApplicable(sentenceConstituencyParse1)
                            && !treeCollectionReln.contains(sentenceConstituencyParse1)) {
                        score += 525;
                        relationApplicable2++;
                        treeCollectionReln.add(sentenceConstituencyParse1);
                    }
                }
            }
        }
        // A one-sided result, where zero trees match on one side and more than 4 on the other,
        // costs a flat 3450.
        if ((grammaticalRelation1 == 0 && grammaticalRelation2 > 4)
                || (grammaticalRelation2 == 0 && grammaticalRelation1 > 4)) {
            score -= 3450;
        }
        if (!allTypedDependencies1.isEmpty() || !allTypedDependencies2.isEmpty()) {
            int allTypeDep1 = allTypedDependencies1.size();
            int allTypeDep2 = allTypedDependencies2.size();
            // Applies when both sizes are non-zero, within a factor of 5 of each other, and at
            // least one is 5 or more. For example, 8 and 9 differ by one and add 160. 20 and 7
            // exceed a 2.5 ratio and, with 20 above 10, cost 13*600 = 7800.
            if (allTypeDep1 <= allTypeDep2 * 5 && allTypeDep2 <= allTypeDep1 * 5
                    && allTypeDep1 > 0 && allTypeDep2 > 0
                    && (allTypeDep1 >= 5 || allTypeDep2 >= 5)) {
                if (allTypeDep1 + 1 == allTypeDep2 || allTypeDep2 + 1 == allTypeDep1) {
                    score += (allTypeDep1 > allTypeDep2 ? (allTypeDep1 - allTypeDep2) * 160 : (allTypeDep2 - allTypeDep1) * 160);
                } else if (allTypeDep1 * 2.5 < allTypeDep2 || allTypeDep2 * 2.5 < allTypeDep1) {
                    if (allTypeDep1 < 5 || allTypeDep1 > 10 || allTypeDep2 < 5 || allTypeDep2 > 10) {
                        score -= (allTypeDep1 > allTypeDep2 ? (allTypeDep1 - allTypeDep2) * 600 : (allTypeDep2 - allTypeDep1) * 600);
                    } else {
                        score += (allTypeDep1 > allTypeDep2 ? (allTypeDep1 - allTypeDep2) * 260 : (allTypeDep2 - allTypeDep1) * 260);
                    }
                } else {
                    score += (allTypeDep1 > allTypeDep2 ? (allTypeDep1 - allTypeDep2) * 260 : (allTypeDep2 - allTypeDep1) * 260);
                }
                alltypeDepsSizeMap.put(alltypeDepsSizeMap.size() + 1, allTypeDep1);
                alltypeDepsSizeMap.put(alltypeDepsSizeMap.size() + 1, allTypeDep2);
            }
            // For two sizes of at least 5, the squared difference is tested with integer division.
            // For example, sizes 20 and 11 give 400-121 = 279, and 279/20 = 13 lies between 10 and
            // 15, while 22 > 20. That adds 279*80 = 22320. Equal sizes add 2500.
            if (allTypeDep1 >= 5 && allTypeDep2 >= 5) {
                int largerTypeDep = allTypeDep1 > allTypeDep2 ? allTypeDep1 : allTypeDep2;//summation positional range checkers
                int smallerTypeDep = allTypeDep1 < allTypeDep2 ? allTypeDep1 : allTypeDep2;
                int summation = (largerTypeDep * largerTypeDep) - (smallerTypeDep * smallerTypeDep);
                if ((summation / largerTypeDep < 15 && summation / largerTypeDep > 10) && smallerTypeDep * 2 > largerTypeDep
                        && !summationMap.values().contains(summation)) {
                    score += summation * 80;
                    summationMap.put(summationMap.size() + 1, summation);
                } else if (largerTypeDep == smallerTypeDep) {
                    score += 2500;
                }
            }
            // Unequal, non-zero reln counts add 600. Otherwise a size ratio above 5 costs the
            // difference times the smaller size times 450.
            if (relationApplicable1 > 0 && relationApplicable2 > 0
                    && relationApplicable1 != relationApplicable2) {
                score += 600;
            } else if ((allTypeDep1 * 5 < allTypeDep2 || allTypeDep2 * 5 < allTypeDep1)) {
                score -= (allTypeDep1 > allTypeDep2
                        ? ((allTypeDep1 - allTypeDep2) * (allTypeDep2 * 450)) : (allTypeDep2 - allTypeDep1) * (allTypeDep1 * 450));
            }
            // Reln match counts above 1 and within a factor of 3 earn 1500 per unit of difference,
            // so equal counts add nothing. For example, 2 and 3 add 1500. A ratio above 5 instead
            // costs 500 per unit.
            if (relationApplicable1 > 1 && relationApplicable2 > 1
                    && relationApplicable1 * 3 > relationApplicable2
                    && relationApplicable2 * 3 > relationApplicable1) {
                score += (relationApplicable1 > relationApplicable2
                        ? ((relationApplicable1 - relationApplicable2) * 1500) : (relationApplicable2 - relationApplicable1) * 1500);
            } else if ((relationApplicable1 * 5 < relationApplicable2 || relationApplicable2 * 5 < relationApplicable1)) {
                score -= (relationApplicable1 > relationApplicable2
                        ? (relationApplicable1 - relationApplicable2) * 500 : (relationApplicable2 - relationApplicable1) * 500);
            }
            // Same rule for grammatical-relation counts, except that counts of 1 already qualify
            // for the reward.
            if (grammaticalRelation1 > 0 && grammaticalRelation2 > 0
                    && grammaticalRelation1 * 3 > grammaticalRelation2
                    && grammaticalRelation2 * 3 > grammaticalRelation1) {
                score += (grammaticalRelation1 > grammaticalRelation2
                        ? ((grammaticalRelation1 - grammaticalRelation2) * 1500) : (grammaticalRelation2 - grammaticalRelation1) * 1500);
            } else if ((grammaticalRelation1 * 5 < grammaticalRelation2 || grammaticalRelation2 * 5 < grammaticalRelation1)) {
                score -= (grammaticalRelation1 > grammaticalRelation2
                        ? (grammaticalRelation1 - grammaticalRelation2) * 500 : (grammaticalRelation2 - grammaticalRelation1) * 500);
            }
        }
        // Counts lemmas found in both a side-1 tree yield and a side-2 tree yield, each distinct
        // lemma once over all tree pairs. The map step records the lemma on the first match, so
        // the filter rejects every later match of it.
        ConcurrentMap<Integer, String> filterTreeContent = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        AtomicInteger runCount1 = new AtomicInteger(0);
        for (Tree sentenceConstituencyParse1 : sentenceConstituencyParseList1.values()) {//finding similar-relevant diverse terms
            for (Tree sentenceConstituencyParse2 : sentenceConstituencyParseList2.values()) {
                sentenceConstituencyParse1.taggedLabeledYield().forEach(label1 -> {
                    sentenceConstituencyParse2.taggedLabeledYield().stream()
                            .filter(label2 -> label1.lemma().equals(label2.lemma())
                            && !filterTreeContent.values().contains(label1.lemma()))
                            .map(match -> {
                                filterTreeContent.put(filterTreeContent.size() + 1, label1.lemma());
                                return match;
                            }).forEachOrdered(match -> {
                        runCount1.getAndIncrement();
                    });
                });
            }
        }
        // Each distinct shared lemma is worth 250.
        score += runCount1.get() * 250;
        int typeSizeSmallest = 100;
        int typeSizeLargest = 0;
        // Finds the smallest and largest recorded dependency count. For example, sizes 5 and 15
        // pass the earlier size rule and then cost 15*160 = 2400, because 15 is at least 3*5.
        for (int i : alltypeDepsSizeMap.values()) {
            if (i > typeSizeLargest) {
                typeSizeLargest = i;
            }
            if (i < typeSizeSmallest) {
                typeSizeSmallest = i;
            }
        }
        if (typeSizeLargest >= typeSizeSmallest * 3) {
            score -= typeSizeLargest * 160;
        }
        typeSizeLargest = 0;
        typeSizeSmallest = 100;
        // Same spread check applied to the stored summation values.
        for (int i : summationMap.values()) {
            if (i > typeSizeLargest) {
                typeSizeLargest = i;
            }
            if (i < typeSizeSmallest) {
                typeSizeSmallest = i;
            }
        }
        if (typeSizeLargest >= typeSizeSmallest * 3) {
            score -= typeSizeLargest * 160;
        }
        return score;
    }

    /**
     * Compares the sentiment prediction matrices of every side-1/side-2 sentence pair through
     * their dot products scaled by 100, using banded rules. If more than 12 pairs are compared,
     * every change made here is discarded and a flat 2500 penalty is applied to the incoming
     * score.
     */
    private Double simpleRNNMatrixCalculations(Double score, ConcurrentMap<Integer, SimpleMatrix> simpleSMXlist1, ConcurrentMap<Integer, SimpleMatrix> simpleSMXlist2) {
        // Kept across all side-2 matrices, so the +500 reward for a repeated subtractor value is
        // given once per distinct value for the whole method.
        List<Double> iteratedDoubleList = new ArrayList<>();
        List<Double> iterateddotPredictions = new ArrayList<>();
        double dotpredictionTransfer = 0;
        int iterationOverHeat = 0;
        // Incoming score restored when too many pairs are compared.
        double scoreFallback = score;
        for (SimpleMatrix simpleSMX2 : simpleSMXlist2.values()) {
            ConcurrentMap<Integer, Double> AccumulateDotMap = new MapMaker()
                    .concurrencyLevel(2)
                    .makeMap();
            ConcurrentMap<Integer, Double> subtractorMap = new MapMaker()
                    .concurrencyLevel(2)
                    .makeMap();
            ConcurrentMap<Integer, Double> dotPredictions = new MapMaker()
                    .concurrencyLevel(2)
                    .makeMap();
            ConcurrentMap<Integer, Double> DotOverTransfer = new MapMaker()
                    .concurrencyLevel(2)
                    .makeMap();
            // largest and shortest restart at 10 and 100 for each side-2 matrix, so the spread
            // below is measured from these seeds and not only from real values.
            Double totalSubtraction = 0.0;
            Double largest = 10.0;
            Double shortest = 100.0;
            for (SimpleMatrix simpleSMX1 : simpleSMXlist1.values()) {
                // The product is scaled by 100, so a dot product of 0.4 becomes 40 and the bands
                // below are in those units.
                double dotPrediction2 = simpleSMX2.dot(simpleSMX1) * 100;
                double dotPrediction1 = simpleSMX1.dot(simpleSMX2) * 100;
                AccumulateDotMap.put(AccumulateDotMap.size() + 1, dotPrediction1);
                AccumulateDotMap.put(AccumulateDotMap.size() + 1, dotPrediction2);
                // Maps a scaled product to a signed distance from 100. For example, 70 gives -30,
                // 40 gives 60, and anything at or below 0 gives 0.
                double subtracter1 = dotPrediction1 > 50 ? dotPrediction1 - 100
                        : dotPrediction1 > 0 ? 100 - dotPrediction1 : 0;
                double subtracter2 = dotPrediction2 > 50 ? dotPrediction2 - 100
                        : dotPrediction2 > 0 ? 100 - dotPrediction2 : 0;
                subtractorMap.put(subtractorMap.size() + 1, subtracter1);
                subtractorMap.put(subtractorMap.size() + 1, subtracter2);
                // Holds the latest side-1 product and is used below only as a non-zero guard.
                dotpredictionTransfer = dotPrediction1;
                if (!dotPredictions.values().contains(dotPrediction1)) {
                    for (Double transferDots : DotOverTransfer.values()) {
                        if (transferDots == dotPrediction1) {
                            totalSubtraction += transferDots;
                        } else {
                            score -= subtracter1 * 25;
                        }
                    }
                    DotOverTransfer.put(DotOverTransfer.size(), dotPrediction1);
                } else {
                    // A repeated side-1 product rewrites its subtractor before applying it. For
                    // example, 40 gives subtractor 60, then -40, then -1000, and the score changes
                    // by -1000*40 = -40000.
                    subtracter1 -= 100;
                    subtracter1 *= 25;
                    score += subtracter1 * dotPrediction1;
                }
                dotPredictions.put(dotPredictions.size() + 1, dotPrediction1);
                if (!dotPredictions.values().contains(dotPrediction2)) {
                    for (Double transferDots : DotOverTransfer.values()) {
                        if (transferDots == dotPrediction2) {
                            totalSubtraction += transferDots;
                        } else {
                            score -= subtracter1 * 25;
                        }
                    }
                    DotOverTransfer.put(DotOverTransfer.size(), dotPrediction2);
                    if (dotPrediction2 > largest) {
                        largest = dotPrediction2;
                    }
                    if (dotPrediction2 < shortest) {
                        shortest = dotPrediction2;
                    }
                    Double dotPredictionIntervalDifference = largest - shortest;
                    // Scaled by 25 before use. When the seeded spread is under 5, its absolute
                    // value is subtracted; otherwise a tenth of it is subtracted.
                    subtracter2 *= 25;
                    if (dotPredictionIntervalDifference < 5) {
                        if (dotPredictions.values().size() > 0) {
                            if (subtracter2 > 0) {
                                score -= subtracter2;
                            } else {
                                score += subtracter2;
                            }
                        }
                    } else {
                        score -= subtracter2 / 10;
                    }
                } else if (subtracter2 > 55 && subtracter2 < 82) {
                    if (dotPrediction2 > 30 && dotPrediction2 < 60) {
                        if (dotpredictionTransfer != 0 && ((subtracter2 / dotPrediction2 < 1.3)
                                || (subtracter2 / dotPrediction2 > 1.9 && subtracter2 / dotPrediction2 < 1.99))) {
                            if ((subtracter2 / dotPrediction2 < 1.248 && subtracter2 / dotPrediction2 > 1.238)) {
                                score -= 2500;
                            } else {
                                score += 4500;
                            }
                        } else if (dotpredictionTransfer != 0
                                && (subtracter2 / dotPrediction2 > 1.6 && subtracter2 / dotPrediction2 < 1.95)) {
                            if ((subtracter2 > 61.1 && subtracter2 < 61.9)
                                    && (dotPrediction2 > 37.5 && dotPrediction2 < 38.2)) {
                                score += 4500;
                            } else {
                                score -= 4500;
                            }
                        } else if (!iterateddotPredictions.contains(dotPrediction2)) {
                            score -= subtracter2 * dotPrediction2;
                            iterateddotPredictions.add(dotPrediction2);
                        } else {
                            score -= 550;
                        }
                    } else if (dotPrediction2 < 25 && subtracter2 < 75) {
                        score -= dotPrediction2 * 250;
                    } else if (subtracter2 > 75) {
                        if (dotPrediction2 > 20 && dotPrediction2 < 23) {
                            score += 3500;
                        } else if (subtracter2 < 75.9 && (dotPrediction2 > 24 && dotPrediction2 < 24.9)) {
                            score += subtracter2 * dotPrediction2 * 5;
                        } else {
                            score -= 4500;
                        }
                    }
                }
                dotPredictions.put(dotPredictions.size() + 1, dotPrediction2);
                iterationOverHeat++;
            }
            // Walks the subtractors comparing each with the one before it, starting from 0.0.
            // Equal neighbours in two mid bands earn a share scaled by the map size, while unequal
            // neighbours are scored on the previous value's band.
            Double subTracPre = 0.0;
            for (Double subtractors : subtractorMap.values()) {
                if (Objects.equals(subTracPre, subtractors)) {
                    if (subTracPre > 43.5 && subTracPre < 50) {
                        score += subTracPre * 15 / subtractorMap.values().size();
                    } else if (subTracPre > 60 && subTracPre < 66.5) {
                        score += subTracPre * 15 / subtractorMap.values().size();
                    }
                } else if (subTracPre > 75 && subTracPre < 90) {
                    score += subTracPre * 50 / subtractorMap.values().size();
                } else if (subTracPre >= 55) {
                    score -= 2800;
                } else if ((subTracPre < -25 && subTracPre > -45)) {
                    score += subTracPre * 100;
                }
                subTracPre = subtractors;
            }
            // Sum of products that matched an earlier stored product. Above 45 it costs 25 each,
            // and otherwise it adds 25 each.
            if (totalSubtraction > 45) {
                score -= totalSubtraction * 25;
            } else {
                score += totalSubtraction * 25;
            }
            // A value equal to its predecessor is recorded as a repeat. If it also equals the last
            // recorded repeat, 1400 is subtracted, so runs of equal products are penalised.
            Double preAccumulatorDot = 0.0, postAccumulatorDot = 0.0;
            for (Double accumulators : AccumulateDotMap.values()) {
                if (Objects.equals(preAccumulatorDot, accumulators)) {
                    if (Objects.equals(postAccumulatorDot, accumulators)) {
                        score -= 1400;
                    }
                    postAccumulatorDot = accumulators;
                }
                preAccumulatorDot = accumulators;
            }
            subTracPre = 0.0;
            for (Double subtractors : subtractorMap.values()) {
                if (Objects.equals(subTracPre, subtractors) && subTracPre != 0) {
                    if (!iteratedDoubleList.contains(subTracPre)) {
                        score += 500;
                        iteratedDoubleList.add(subTracPre);
                    } else {
                        score -= 150;
                    }
                }
                subTracPre = subtractors;
            }
        }
        // Counts pairs over all side-2 matrices. For example, 4 sentences on each side make 16
        // pairs, which triggers the fallback.
        if (iterationOverHeat > 12) {
            score = scoreFallback;
            score -= 2500;
        }
        return score;
    }

    /**
     * Compares the RNN node vectors of every sentence pair through their dot products and the
     * element sums of their Kronecker products. First-seen values are scored by band and repeats
     * get small penalties. Every value is then handed to elementsAndDotsRelation for a range check
     * over all pairs.
     */
    private Double simpleRNNMatrixVectors(Double score, ConcurrentMap<Integer, SimpleMatrix> simpleSMXlistVector1, ConcurrentMap<Integer, SimpleMatrix> simpleSMXlistVector2) {
        ConcurrentMap<Integer, Double> elementSumCounter = new MapMaker()
                .concurrencyLevel(3)
                .makeMap();
        ConcurrentMap<Integer, Double> dotMap = new MapMaker()
                .concurrencyLevel(3)
                .makeMap();
        ConcurrentMap<Integer, Double> elementSumMap = new MapMaker()
                .concurrencyLevel(3)
                .makeMap();
        ConcurrentMap<Integer, Double> dotSumMap = new MapMaker()
                .concurrencyLevel(3)
                .makeMap();
        double dot1, dot2, elementSum1, elementSum2;
        Double preDot = 0.0, postDot = 0.0;
        // Total sentence count of both sides, penalised at the end. For example, 3 + 3 = 6 costs
        // 2400.
        int iterateSize = simpleSMXlistVector1.values().size() + simpleSMXlistVector2.values().size();
        for (SimpleMatrix simpleSMX2 : simpleSMXlistVector2.values()) {

            for (SimpleMatrix simpleSMX1 : simpleSMXlistVector1.values()) {

                dot2 = simpleSMX2.dot(simpleSMX1);
                // The element sum of a Kronecker product equals the product of the two vectors'
                // element sums, so elementSum1 and elementSum2 measure the product of the two
                // vectors' totals.
                elementSum2 = simpleSMX2.kron(simpleSMX1).elementSum();

                dot1 = simpleSMX1.dot(simpleSMX2);
                elementSum1 = simpleSMX1.kron(simpleSMX2).elementSum();

                if (preDot == dot2) {
                    if (postDot == dot2) {
                        score -= 500;
                    }
                    postDot = dot2;
                }
                if (preDot == dot1) {
                    if (postDot == dot1) {
                        score -= 500;
                    }
                    postDot = dot1;
                }

                preDot = dot1;
                // Rounded to two decimals before storing and comparing. This makes repeat
                // detection and the exact band tests in elementsAndDotsRelation work on cent
                // steps.
                elementSum1 = Math.round(elementSum1 * 100.0) / 100.0;
                elementSumCounter.put(elementSumCounter.size() + 1, elementSum1);
                dotMap.put(dotMap.size() + 1, dot1);

                preDot = dot2;
                elementSum2 = Math.round(elementSum2 * 100.0) / 100.0;
                elementSumCounter.put(elementSumCounter.size() + 1, elementSum2); // creating entries for variance
                dotMap.put(dotMap.size() + 1, dot2);

                // A side-1 dot not seen before is scored by band. For example, 0.42 adds 3600, 0.5
                // costs 2400 and 0.07 adds 256. A repeated value costs 50.
                if (!dotSumMap.values().contains(dot1)) {
                    if (dot1 < 0.1 && dot1 > 0.05) {
                        score += 256;
                    }
                    if (dot1 > 0.44 && dot1 < 0.6) {
                        score -= 2400;
                    } else if (dot1 > 0.4 && dot1 < 0.445) {
                        score += 3600;
                    }
                    dotSumMap.put(dotSumMap.size() + 1, dot1);
                } else {
                    score -= 50;
                }

                // A new element sum just above 0 and under 0.01 adds 1300, one between 0.1 and 1
                // adds 1100, and any other new value costs 1024 times itself.
                if (!elementSumMap.values().contains(elementSum1)) {
                    if (elementSum1 < 0.01 && elementSum1 > 0) {
                        score += 1300;
                    } else if (elementSum1 > 0.1 && elementSum1 < 1) {
                        score += 1100;
                    } else {
                        score -= elementSum1 * 1024;
                    }
                    elementSumMap.put(elementSumMap.size() + 1, elementSum1);
                } else {
                    score -= 50;
                }

                // New negative side-2 dots lower the score by 500 times their magnitude, and new
                // small ones add 256. Repeats outside the 0.05-0.1 window move the score toward
                // zero by 1200 times the dot.
                if (!dotSumMap.values().contains(dot2)) {
                    if (dot2 < 0) {
                        score += dot2 * 500;
                    } else if (dot2 < 0.1) {
                        score += 256;
                    }
                    if (dot2 > 0.5) {
                        score -= 1200;
                    }
                    dotSumMap.put(dotSumMap.size() + 1, dot2);
                } else if (dot2 > 0.05 && dot2 < 0.1) {
                    score -= 350;
                } else {
                    score = score > 0 ? score - dot2 * 1200 : score + dot2 * 1200;
                }

                // Side-2 sums use their own bands. New values just above 0 and under 0.01 add
                // 3300, new values between 0.1 and 0.2 add 1100, and repeats between 0.05 and 0.1
                // add 750.
                if (!elementSumMap.values().contains(elementSum2)) {
                    if (elementSum2 < 0.01 && elementSum2 > 0) {
                        score += 3300;
                    } else if (elementSum2 > 0.1 && elementSum2 < 0.2) {
                        score += 1100;
                    } else {
                        score -= elementSum2 * 1024;
                    }
                    elementSumMap.put(elementSumMap.size() + 1, elementSum2);
                } else if (elementSum2 > 0.05 && elementSum2 < 0.1) {
                    score += 750;
                } else {
                    score = score > 0 ? score - elementSum2 * 1200 : score + elementSum2 * 1200;
                }
            }
        }
        if (iterateSize > 5) {
            score -= iterateSize * 400;
        }
        // If either side has no vectors the maps stay empty and getAsDouble throws there. Since
        // score is assigned only when this method returns, all of its changes are then lost in
        // call().
        score = elementsAndDotsRelation(score, dotMap, elementSumCounter);
        return score;
    }

    /**
     * Scores the range of all dot products and of all rounded element sums collected by
     * simpleRNNMatrixVectors. It needs at least one value in each map, because getAsDouble throws
     * on an empty stream.
     */
    private Double elementsAndDotsRelation(Double score, ConcurrentMap<Integer, Double> dotMap, ConcurrentMap<Integer, Double> elementSumCounter) {
        OptionalDouble minvalueDots = dotMap.values().stream().mapToDouble(Double::doubleValue).min();
        OptionalDouble maxvalueDots = dotMap.values().stream().mapToDouble(Double::doubleValue).max();
        double total = minvalueDots.getAsDouble() + maxvalueDots.getAsDouble();
        boolean permitted = false;
        if (minvalueDots.getAsDouble() != maxvalueDots.getAsDouble()) {
            permitted = true;
        }
        // The dot rules run only when not all dots are equal. For example, min 0.05 and max 0.3
        // pass the first two tests, and the spread 0.25 exceeds 0.1, adding 3500. With min 0.1 and
        // max 0.3 the spread equals 2*min and nothing changes.
        if (permitted) {
            Double dotsVariance = maxvalueDots.getAsDouble() - minvalueDots.getAsDouble();
            if (maxvalueDots.getAsDouble() > minvalueDots.getAsDouble() * 10
                    && (dotsVariance < 0.4 || dotsVariance > 0.6)) {
                score -= 5500;
            } else if (minvalueDots.getAsDouble() < -0.1) {
                score -= 3500;
            } else if (dotsVariance > minvalueDots.getAsDouble() * 2) {
                score += 3500;
            } else if (minvalueDots.getAsDouble() * 2 > maxvalueDots.getAsDouble()) {
                score -= 3500;
            }
        }
        OptionalDouble minvalueElements = elementSumCounter.values().stream().mapToDouble(Double::doubleValue).min();
        OptionalDouble maxvalueElements = elementSumCounter.values().stream().mapToDouble(Double::doubleValue).max();
        Double elementsVariance = maxvalueElements.getAsDouble() - minvalueElements.getAsDouble();
        // For differing sums, a tight cluster at or below 0.02 adds 6500 only when the minimum is
        // slightly negative and the maximum is under 0.01; otherwise it costs 5500. A small spread
        // of at least half the maximum costs 86000 per unit.
        if (elementsVariance != 0) {
            if ((elementsVariance <= 0.01 && maxvalueElements.getAsDouble() <= 0.02)) {
                if ((maxvalueElements.getAsDouble() < 0.01 && minvalueElements.getAsDouble() > -.02) && minvalueElements.getAsDouble() < 0) {
                    score += 6500;
                } else {
                    score -= 5500;
                }
            } else if ((minvalueElements.getAsDouble() < 0 && minvalueElements.getAsDouble() - maxvalueElements.getAsDouble() < 0.5)) {
                score -= 4500;
            } else if ((elementsVariance * 2 >= maxvalueElements.getAsDouble()) && elementsVariance < 0.1) {
                score -= elementsVariance * 86000;
            }
        } else if (maxvalueElements.getAsDouble() == minvalueElements.getAsDouble()
                && maxvalueElements.getAsDouble() > 0.4 && maxvalueElements.getAsDouble() < 0.6) {
            score += 600;
        } else if (maxvalueElements.getAsDouble() < 0.2 && minvalueElements.getAsDouble() >= 0.15) {
            score += 2600;
        } else if (maxvalueElements.getAsDouble() == minvalueElements.getAsDouble()
                && minvalueElements.getAsDouble() == 0.12) {
            score += 2600;
        }
        return score;
    }

    /**
     * Scores the gap between the two sides' longest-sentence lengths. Equal lengths leave the
     * score unchanged. The main sentiments matter only in one branch.
     */
    private Double sentimentMatrixVariances(Double score, int longest1, int longest2, int mainSentiment1, int mainSentiment2) {
        if (longest1 != longest2) {
            // For example, 22 and 21: 22 is not over 5*21, and 22 < 2*21-1 with a gap of 1, so 20
            // is added. The gap is at most 5, with 22 < 24 and 21 > 20, adding 4500 more, 4520 in
            // total.
            long deffLongest = longest1 > longest2 ? longest1 : longest2;
            long deffshorter = longest1 < longest2 ? longest1 : longest2;
            // A zero length on one side against any positive length hits this branch and costs
            // 5500.
            if (deffLongest > deffshorter * 5L) {
                score -= 5500;
            } else if ((deffLongest < (deffshorter * 2L) - 1L && deffLongest - deffshorter <= 45L)) {
                score += (deffLongest - deffshorter) * 20;
            } else if (mainSentiment1 != mainSentiment2 && (deffLongest - deffshorter > 20 && deffLongest - deffshorter < 45)) {
                score += (deffLongest - deffshorter) * 20;
            } else if (deffLongest - deffshorter < 2) {
                score += (deffLongest - deffshorter) * 20;
            } else if (deffshorter * 2 >= deffLongest && deffshorter * 2 < deffLongest + 5) {
                score += (deffLongest - deffshorter) * 20;
            } else {
                score -= (deffLongest - deffshorter) * 50;
            }
            // Gaps of 5 or less earn a large bonus in narrow length windows and otherwise cost
            // 1900.
            if (deffLongest - deffshorter <= 5) {
                if (deffLongest < 24 && deffshorter > 20) {
                    score += 4500;
                } else if (deffLongest - deffshorter == 5 && deffshorter >= 19 && deffLongest <= 24) {
                    score += 4500;
                } else if (deffshorter > 26 && deffLongest < 35) {
                    score += 3900;
                } else if (deffLongest - deffshorter == 1 && deffshorter > 15 && deffLongest < 25) {
                    score += 4900;
                } else {
                    score -= 1900;
                }
            }
        }
        return score;
    }

    /**
     * Runs the raw classifier only for sides that had no constructor cache and stores its output
     * in the local cache. Each unit of difference between the two result-list sizes costs 200, so
     * 3 against 1 costs 400. The score and both local caches are returned together as nested
     * entries.
     */
    private final Map.Entry<Double, Map.Entry<SentimentValueCache, SentimentValueCache>> classifyRawEvaluation(Double score,
            SentimentValueCache cacheSentimentLocal1, SentimentValueCache cacheSentimentLocal2) {

        if (cacheSentiment1 == null || cacheSentiment2 == null) {
            // A single plain-text reader and writer is shared by both classifyRaw calls.
            DocumentReaderAndWriter<CoreLabel> readerAndWriter = classifier.makePlainTextReaderAndWriter();
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1.setClassifyRaw(classifier.classifyRaw(str, readerAndWriter));
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2.setClassifyRaw(classifier.classifyRaw(str1, readerAndWriter));
            }
        }
        List classifyRaw1 = cacheSentiment1 == null ? cacheSentimentLocal1.getClassifyRaw() : cacheSentiment1.getClassifyRaw(),
                classifyRaw2 = cacheSentiment2 == null ? cacheSentimentLocal2.getClassifyRaw() : cacheSentiment2.getClassifyRaw();
        score -= (classifyRaw1.size() > classifyRaw2.size() ? (classifyRaw1.size() - classifyRaw2.size()) : (classifyRaw2.size() - classifyRaw1.size())) * 200;
        return new AbstractMap.SimpleEntry<>(score, new AbstractMap.SimpleEntry<>(cacheSentimentLocal1, cacheSentimentLocal2));
    }

    /**
     * Scores the number of JMWE entry counts stored for each side, read from whichever cache
     * call() uses for that side. Nothing changes when either side has none.
     */
    private Double entryCountsRelation(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int entry1 = cacheSentiment1 == null
                ? cacheSentimentLocal1.getEntryCounts().values().size() : cacheSentiment1.getEntryCounts().values().size(),
                entry2 = cacheSentiment2 == null
                ? cacheSentimentLocal2.getEntryCounts().values().size() : cacheSentiment2.getEntryCounts().values().size();
        if (entry1 > 0 && entry2 > 0) {
            // For example, 10 against 2 hits the fivefold rule and costs 8*450 = 3600. 6 against 3
            // fails it but is exactly twofold, costing 1350. 5 against 4 is within 3x and adds
            // 550.
            if (entry1 >= entry2 * 5 || entry2 >= entry1 * 5) {
                score -= entry1 > entry2 ? ((entry1 - entry2) * 450) : (entry2 - entry1) * 450;
            } else if ((entry1 >= entry2 * 50 || entry2 >= entry1 * 50)) {
                score -= entry1 > entry2 ? entry1 * 180 : entry2 * 180;
            } else if ((entry1 >= entry2 * 2 || entry2 >= entry1 * 2)
                    && (entry1 * 2 >= entry2 && entry2 * 2 >= entry1)) {
                score -= entry1 > entry2 ? ((entry1 - entry2) * 450) : (entry2 - entry1) * 450;
            } else if (entry1 * 3 >= entry2 && entry2 * 3 >= entry1) {
                score += entry1 > entry2 ? ((entry1 - entry2) * 550) : (entry2 - entry1) * 550;
            } else if (entry1 > 10 && entry2 > 10 && entry1 * 2 > entry2 && entry2 * 2 > entry1) {
                score += entry1 > entry2 ? (entry2 * 600) : entry1 * 600;
            }
        }
        return score;
    }

    /**
     * For each sentence of the pipeline annotation, stores its parse tree, a GrammaticalStructure
     * built from that tree, and the structure's full typed-dependency list. iterateTrees and
     * typeDependenciesGrammaticalRelation read these later.
     */
    private SentimentValueCache GrammaticStructureSetup(SentimentValueCache cacheSentimentLocal,
            Annotation pipelineAnnotation) {
        for (CoreMap sentence : pipelineAnnotation.get(CoreAnnotations.SentencesAnnotation.class)) {
            Tree sentenceConstituencyParse = sentence.get(TreeCoreAnnotations.TreeAnnotation.class);
            cacheSentimentLocal.addSentenceConstituencyParse(sentenceConstituencyParse);
            GrammaticalStructure gs = gsf.newGrammaticalStructure(sentenceConstituencyParse);
            cacheSentimentLocal.addTypedDependencies(gs.allTypedDependencies());
            cacheSentimentLocal.addGS(gs);
        }
        return cacheSentimentLocal;
    }

    /**
     * Ignores the cache passed in and returns a new one for str. The caller must keep the return
     * value. The tagged sentences and their token total are stored for later tag indexing and the
     * token-count penalty.
     */
    private SentimentValueCache initializeCacheSetup(String str, SentimentValueCache cacheSentimentLocal) {
        cacheSentimentLocal = new SentimentValueCache(str);
        cacheSentimentLocal.setTaggedwords(getTaggedWordList(str));
        cacheSentimentLocal.setCounter(tokenizeCounting(cacheSentimentLocal.getTaggedwordlist()));
        return cacheSentimentLocal;
    }

    /**
     * For every sentence that has a sentiment tree, stores the root's predicted class, prediction
     * matrix and node vector. Sentences without a tree add none of the three.
     */
    private SentimentValueCache sentimentCoreAnnotationSetup(Annotation pipelineAnnotationSentiment,
            SentimentValueCache cacheSentimentLocal) {
        for (CoreMap sentence : pipelineAnnotationSentiment.get(CoreAnnotations.SentencesAnnotation.class)) {
            Tree tree = sentence.get(SentimentCoreAnnotations.SentimentAnnotatedTree.class);
            if (tree != null) {
                int predictedClass = RNNCoreAnnotations.getPredictedClass(tree);
                SimpleMatrix predictions = RNNCoreAnnotations.getPredictions(tree);
                SimpleMatrix nodeVector = RNNCoreAnnotations.getNodeVector(tree);
                cacheSentimentLocal.addRNNPredictClass(predictedClass);
                cacheSentimentLocal.addSimpleMatrix(predictions);
                cacheSentimentLocal.addSimpleMatrixVector(nodeVector);
            }
        }
        return cacheSentimentLocal;
    }

    /**
     * call() runs this only for sides it builds itself, after the sentiment setup and before
     * sentimentMatrixVariances reads the stored longest length and main sentiment.
     */
    private SentimentValueCache setupMainSentimentandLongestVal(Annotation pipelineAnnotationSentiment,
            SentimentValueCache cacheSentimentLocal) {
        // Keeps the predicted class of the longest sentence, measured by toString length. On equal
        // lengths the first one wins. Sentences without a sentiment tree are skipped.
        for (CoreMap sentence : pipelineAnnotationSentiment.get(CoreAnnotations.SentencesAnnotation.class)) {
            Tree tree = sentence.get(SentimentCoreAnnotations.SentimentAnnotatedTree.class);
            if (tree != null) {
                int sentiment = RNNCoreAnnotations.getPredictedClass(tree);
                String partText = sentence.toString();
                if (partText.length() > cacheSentimentLocal.getLongest()) {
                    cacheSentimentLocal.setMainSentiment(sentiment);
                    cacheSentimentLocal.setLongest(partText.length());
                }
            }
        }
        return cacheSentimentLocal;
    }

    /**
     * Collects JMWE multi-word expression features per side. Counters are incremented from their
     * current cache values, so running this twice on one cache would add to them again.
     */
    private SentimentValueCache jmweAnnotationSetup(Annotation jmweStrAnnotation, SentimentValueCache cacheSentimentLocal) {
        List<CoreMap> sentences = jmweStrAnnotation.get(CoreAnnotations.SentencesAnnotation.class);
        Collection<IMWE<IToken>> nonInflectedMwes = new ArrayList<>();
        int tokenadder = 0;
        for (CoreMap sentence : sentences) {
            // An inflected expression adds to the positive counter every time it appears. A
            // non-inflected one adds to the negative counter only the first time an equal
            // expression appears.
            for (IMWE<IToken> mwe : sentence.get(JMWEAnnotation.class)) {
                if (mwe.isInflected()) {
                    cacheSentimentLocal.setInflectedCounterPositive(cacheSentimentLocal.getInflectedCounterPositive() + 1);
                } else if (!nonInflectedMwes.contains(mwe)) {
                    cacheSentimentLocal.setInflectedCounterNegative(cacheSentimentLocal.getInflectedCounterNegative() + 1);
                    nonInflectedMwes.add(mwe);
                }
                cacheSentimentLocal.addstrTokenForm(mwe.getForm());
                // Only the last character of the entry's string form is stored.
                // strTokenEntryScoring compares these single characters.
                cacheSentimentLocal.addstrTokenGetEntry(mwe.getEntry().toString().substring(mwe.getEntry().toString().length() - 1));
                Collection<IToken> tokens = mwe.getTokens();
                Collection<IMWEDesc.IPart> values = mwe.getPartMap().values();           //get all iparts
                IMWEDesc entry = mwe.getEntry();                                         //gain all pos tags and counts
                cacheSentimentLocal.setMarkedContinuousCounter(cacheSentimentLocal.getMarkedContinuousCounter() + entry.getMarkedContinuous());//entry counters
                cacheSentimentLocal.setUnmarkedPatternCounter(cacheSentimentLocal.getUnmarkedPatternCounter() + entry.getUnmarkedPattern());
                for (IMWEDesc.IPart iPart : values) {
                    cacheSentimentLocal.addstrTokenGetiPart(iPart.getForm());
                }
                for (String strPostPrefix : entry.getPOS().getPrefixes()) {
                    cacheSentimentLocal.addstrTokenEntryPOS(strPostPrefix);
                }
                // Each value of the entry's counts array is added. entryCountsRelation and
                // entryCountsScoring read them back through getEntryCounts.
                for (int counts : entry.getCounts()) {
                    cacheSentimentLocal.addEntryCounts(counts);
                }
                for (IToken token : tokens) {
                    cacheSentimentLocal.addITokenMapTag(token.getTag());
                    for (String strtoken : token.getStems()) {
                        // The entries counter rises once per stem of every token, so it tracks
                        // total stems, not distinct stems.
                        cacheSentimentLocal.addstrTokenStems(strtoken);
                        cacheSentimentLocal.setMarkedContiniousCounterEntries(cacheSentimentLocal.getMarkedContiniousCounterEntries() + 1);
                    }
                }
                // Counts expressions, not tokens. Two sentences holding 3 and 1 expressions give a
                // tokens counter of 4 and raise the annotator counter by 2, once per sentence.
                tokenadder++;
            }
            cacheSentimentLocal.setAnotatorcounter(cacheSentimentLocal.getAnotatorcounter() + 1);
        }
        cacheSentimentLocal.setTokensCounter(tokenadder);
        return cacheSentimentLocal;
    }

    /**
     * Compares every entry count of side 1 with every one of side 2, ignoring non-positive values.
     * Equal values are rewarded once per distinct value, scaled down by the total number of counts
     * on both sides.
     */
    private Double entryCountsScoring(Double score, SentimentValueCache cacheSentimentLocal1,//size dependent scoring
            SentimentValueCache cacheSentimentLocal2) {
        ConcurrentMap<Integer, Integer> countsMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        int totalsize = cacheSentimentLocal1.getEntryCounts().values().size()
                + cacheSentimentLocal2.getEntryCounts().values().size();
        for (int counts : cacheSentimentLocal1.getEntryCounts().values()) {
            for (int counts1 : cacheSentimentLocal2.getEntryCounts().values()) {
                if (counts > 0 && counts1 > 0) {
                    if (counts == counts1) {
                        if (!countsMap.values().contains(counts)) {
                            // Integer arithmetic. For example, equal counts of 4 with 10 counts in
                            // total add 4*250/10 = 100.
                            score += counts * 250 / totalsize;
                            countsMap.put(countsMap.size() + 1, counts);
                        }
                    } else if (counts * 3 < counts1 || counts1 * 3 < counts) {
                        score -= 600;
                    }
                }
            }
        }
        return score;
    }

    /**
     * Runs only when both sides hold at least two POS prefixes. Every equal pair adds 500,
     * duplicates included, so a prefix present twice on side 1 and once on side 2 adds 1000.
     */
    private Double tokenEntryPosScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        if (cacheSentimentLocal1.getstrTokenEntryPOS().values().size() > 1
                && cacheSentimentLocal2.getstrTokenEntryPOS().values().size() > 1) {
            for (String strTokenPos1 : cacheSentimentLocal1.getstrTokenEntryPOS().values()) {
                for (String strTokenPos2 : cacheSentimentLocal2.getstrTokenEntryPOS().values()) {
                    if (strTokenPos1.equals(strTokenPos2)) {
                        score += 500;
                    }
                }
            }
            int posEntrySize1 = cacheSentimentLocal1.getstrTokenEntryPOS().values().size();
            int posEntrySize2 = cacheSentimentLocal2.getstrTokenEntryPOS().values().size();
            // Sizes within a factor of 3 earn 700 per unit of difference, so equal sizes add
            // nothing here.
            if (posEntrySize1 * 3 > posEntrySize2 && posEntrySize2 * 3 > posEntrySize1) {
                score += posEntrySize1 > posEntrySize2 ? ((posEntrySize1 - posEntrySize2) * 700) : (posEntrySize2 - posEntrySize1) * 700;
            }
        }
        return score;
    }

    /**
     * Compares the summed unmarked-pattern values. For example, 30 and 40 are within 2x and add
     * 2500, and 10 against 60 exceeds 5x and costs 4000. When either is 100 or more, only a pair
     * both above 500 is penalised, at 3 times the larger: 600 and 700 cost 2100.
     */
    private Double unmarkedPatternCounterScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int UnmarkedPatternCounter1 = cacheSentimentLocal1.getUnmarkedPatternCounter(),
                UnmarkedPatternCounter2 = cacheSentimentLocal2.getUnmarkedPatternCounter();
        if (UnmarkedPatternCounter1 > 0 && UnmarkedPatternCounter2 > 0) {
            if (UnmarkedPatternCounter1 >= 100 || UnmarkedPatternCounter2 >= 100) {
                if (UnmarkedPatternCounter1 > 500 && UnmarkedPatternCounter2 > 500) {
                    score -= ((UnmarkedPatternCounter1 >= UnmarkedPatternCounter2)
                            ? UnmarkedPatternCounter1 * 3 : UnmarkedPatternCounter2 * 3);
                }
            } else {
                if (UnmarkedPatternCounter1 * 2 > UnmarkedPatternCounter2
                        && UnmarkedPatternCounter2 * 2 > UnmarkedPatternCounter1) {
                    score += 2500;
                } else if (UnmarkedPatternCounter1 * 5 < UnmarkedPatternCounter2
                        || UnmarkedPatternCounter2 * 5 < UnmarkedPatternCounter1) {
                    score -= 4000;
                }
            }
        }
        return score;
    }

    /**
     * Compares the summed marked-continuous values and the stem totals of both sides. Nothing is
     * done unless both sums are positive.
     */
    private Double markedContiniousCounterScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int MarkedContinuousCounter1 = cacheSentimentLocal1.getMarkedContinuousCounter(),
                MarkedContinuousCounter2 = cacheSentimentLocal2.getMarkedContinuousCounter();
        int MarkedContiniousCounter1Entries = cacheSentimentLocal1.getMarkedContiniousCounterEntries()
                , MarkedContiniousCounter2Entries = cacheSentimentLocal2.getMarkedContiniousCounterEntries();
        if (MarkedContinuousCounter1 > 0 && MarkedContinuousCounter2 > 0) {
            if (MarkedContinuousCounter1 > MarkedContinuousCounter2 * 50
                    || MarkedContinuousCounter2 > MarkedContinuousCounter1 * 50) {
                score -= (MarkedContinuousCounter1 > MarkedContinuousCounter2)
                        ? MarkedContinuousCounter1 * 120 : MarkedContinuousCounter2 * 120;
            } else if (!(Objects.equals(MarkedContiniousCounter1Entries, MarkedContiniousCounter2Entries))
                    && (MarkedContinuousCounter1 * 2 >= MarkedContinuousCounter2 * MarkedContinuousCounter1)
                    || (MarkedContinuousCounter2 * 2 >= MarkedContinuousCounter1 * MarkedContinuousCounter2)) {
                score += 4500;
            } else if (MarkedContiniousCounter1Entries == 0 || MarkedContiniousCounter2Entries == 0) {
                score += MarkedContinuousCounter1 > MarkedContinuousCounter2
                        ? (MarkedContinuousCounter2 - MarkedContinuousCounter1) * 500 : (MarkedContinuousCounter1 - MarkedContinuousCounter2) * 500;
            }
            // When both sums are within a factor of 10 but the stem totals are more than fivefold
            // apart from each other or from either sum, 400 times the larger sum is subtracted.
            if (MarkedContiniousCounter1Entries > 0 && MarkedContiniousCounter2Entries > 0
                    && MarkedContinuousCounter1 > 0 && MarkedContinuousCounter2 > 0
                    && (MarkedContinuousCounter1 < MarkedContinuousCounter2 * 10
                    && MarkedContinuousCounter2 < MarkedContinuousCounter1 * 10)
                    && (MarkedContiniousCounter1Entries > MarkedContiniousCounter2Entries * 5
                    || MarkedContiniousCounter2Entries > MarkedContiniousCounter1Entries * 5
                    || MarkedContiniousCounter1Entries * 5 < MarkedContinuousCounter1
                    || MarkedContiniousCounter1Entries * 5 < MarkedContinuousCounter2
                    || MarkedContiniousCounter2Entries * 5 < MarkedContinuousCounter1
                    || MarkedContiniousCounter2Entries * 5 < MarkedContinuousCounter2)) {
                score -= (MarkedContinuousCounter1 > MarkedContinuousCounter2
                        ? (MarkedContinuousCounter1 * 400) : MarkedContinuousCounter2 * 400);
            }
        }
        return score;
    }

    /**
     * Each distinct part form present on both sides adds 800. For example, sizes 4 and 3 with 2
     * shared forms give 1600, plus 700 for the size gap, plus 1200 for the shared count, 3500 in
     * total. Two empty sides change nothing.
     */
    private Double strTokensMapScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        ConcurrentMap<Integer, String> strtokensMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        for (String strTokeniPart1 : cacheSentimentLocal1.getstrTokenGetiPart().values()) {
            for (String strTokeniPart2 : cacheSentimentLocal2.getstrTokenGetiPart().values()) {
                if (strTokeniPart1.equals(strTokeniPart2) && !strtokensMap.values().contains(strTokeniPart2)) {
                    strtokensMap.put(strtokensMap.size() + 1, strTokeniPart2);
                    score += 800;
                }
            }
        }
        int tokenIPartSize1 = cacheSentimentLocal1.getstrTokenGetiPart().values().size();
        int tokenIPartSize2 = cacheSentimentLocal2.getstrTokenGetiPart().values().size();
        int strTokenMapSize = strtokensMap.values().size();
        if (tokenIPartSize1 * 2 > tokenIPartSize2 && tokenIPartSize2 * 2 > tokenIPartSize1) {
            score += tokenIPartSize1 > tokenIPartSize2 ? ((tokenIPartSize1 - tokenIPartSize2) * 700) : (tokenIPartSize2 - tokenIPartSize1) * 700;
            score += strTokenMapSize * 600;
        } else if (tokenIPartSize1 > 0 && tokenIPartSize2 > 0) {
            score -= tokenIPartSize1 > tokenIPartSize2 ? ((tokenIPartSize1 - tokenIPartSize2) * 700) : (tokenIPartSize2 - tokenIPartSize1) * 700;
        }
        return score;
    }

    /**
     * Compares the stored last characters of the JMWE entries. The boundaryLeaks flag is false
     * only when one side's count is exactly double the other's, and it doubles the match reward
     * and turns mismatch penalties into 250 credits.
     */
    private Double strTokenEntryScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int tokenEntry1 = cacheSentimentLocal1.getstrTokenGetEntry().values().size();
        int tokenEntry2 = cacheSentimentLocal2.getstrTokenGetEntry().values().size();
        boolean boundaryLeaks = false;
        int remnantCounter = 0;
        if (tokenEntry1 * 2 != tokenEntry2 && tokenEntry2 * 2 != tokenEntry1) {
            boundaryLeaks = true;
        }
        ConcurrentMap<Integer, String> entryTokenMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        for (String strTokenEntry1 : cacheSentimentLocal1.getstrTokenGetEntry().values()) {
            for (String strTokenEntry2 : cacheSentimentLocal2.getstrTokenGetEntry().values()) {
                if (!entryTokenMap.values().contains(strTokenEntry2)) {
                    if (strTokenEntry1.equals(strTokenEntry2)) {
                        score += boundaryLeaks ? 2500 : 1250;
                    } else {
                        if (!boundaryLeaks) {
                            score -= 450;
                        } else {
                            remnantCounter++;
                        }
                    }
                }
                // Every side-2 value is recorded after its visit. The first side-1 value iterated
                // is therefore scored against each distinct side-2 value, and later side-1 values
                // find all of them already recorded.
                entryTokenMap.put(entryTokenMap.size() + 1, strTokenEntry2);
            }
        }
        score += remnantCounter * 250;
        return score;
    }

    /**
     * Shared distinct token tags lower the score by 1450 each, while similar sizes then add back.
     * For example, 3 tags against 4 with 2 shared give -2900 + 700 + 1200 = -1000.
     */
    private Double strTokenMapTagsScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        ConcurrentMap<Integer, String> iTokenMapTagsMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        for (String strmapTag : cacheSentimentLocal1.getITokenMapTag().values()) {
            for (String strmapTag1 : cacheSentimentLocal2.getITokenMapTag().values()) {
                if (strmapTag.equals(strmapTag1) && !iTokenMapTagsMap.values().contains(strmapTag1)) {
                    score -= 1450;
                    iTokenMapTagsMap.put(iTokenMapTagsMap.size() + 1, strmapTag);
                }
            }
        }
        int mapTagsize1 = cacheSentimentLocal1.getITokenMapTag().values().size();
        int mapTagsize2 = cacheSentimentLocal2.getITokenMapTag().values().size();
        int tokenTagMapSize = iTokenMapTagsMap.values().size();
        if (mapTagsize1 != 0 && mapTagsize2 != 0) {
            if (mapTagsize1 * 2 > mapTagsize2 && mapTagsize2 * 2 > mapTagsize1) {
                score += mapTagsize1 > mapTagsize2 ? ((mapTagsize1 - mapTagsize2) * 700) : (mapTagsize2 - mapTagsize1) * 700;
                score += tokenTagMapSize * 600;
            } else {
                score -= mapTagsize1 > mapTagsize2 ? ((mapTagsize1 - mapTagsize2) * 700) : (mapTagsize2 - mapTagsize1) * 700;
            }
        }
        return score;
    }

    /**
     * With both sizes non-zero and within a factor of 5, every pair of expression forms is
     * compared. Equal pairs cost 1600 and unequal pairs add 500, so {a, b} against {a} gives
     * -1100. A side with no forms fails the first test, because a size below 0 is impossible.
     */
    private Double tokenformSizeScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int tokenform1size = cacheSentimentLocal1.getstrTokenForm().values().size();
        int tokenform2size = cacheSentimentLocal2.getstrTokenForm().values().size();
        if (tokenform1size > 0 || tokenform2size > 0) {
            if (tokenform1size < tokenform2size * 5 && tokenform2size < tokenform1size * 5) {
                for (String strTokenForm1itr1 : cacheSentimentLocal1.getstrTokenForm().values()) {
                    for (String strTokenForm1itr2 : cacheSentimentLocal2.getstrTokenForm().values()) {
                        if (strTokenForm1itr1.equals(strTokenForm1itr2)) {
                            score -= 1600;
                        } else {
                            score += 500;
                        }
                    }
                }
            } else if (tokenform1size > 0 && tokenform2size > 0) {
                if (tokenform1size * 2 >= tokenform2size && tokenform2size * 2 >= tokenform1size) {
                    score += (tokenform1size > tokenform2size) ? (tokenform1size * 600) : tokenform2size * 600;
                } else if (tokenform1size * 4 <= tokenform2size || tokenform2size * 4 <= tokenform1size) {
                    score -= (tokenform1size > tokenform2size) ? (tokenform1size - tokenform2size) * 600 : (tokenform2size - tokenform1size) * 600;
                }
            }
        }
        return score;
    }

    /**
     * Each distinct stem found on both sides adds 500, no matter how many pairs match it.
     */
    private Double tokenStemmingMapScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        ConcurrentMap<Integer, String> tokenStemmingMap = new MapMaker()
                .concurrencyLevel(2)
                .makeMap();
        for (String strTokenStem : cacheSentimentLocal1.getstrTokenStems().values()) {
            for (String strTokenStem1 : cacheSentimentLocal2.getstrTokenStems().values()) {
                if (strTokenStem.equals(strTokenStem1) && !tokenStemmingMap.values().contains(strTokenStem)) {
                    score += 500;
                    tokenStemmingMap.put(tokenStemmingMap.size() + 1, strTokenStem);
                }
            }
        }
        return score;
    }

    /**
     * The negative figure is the absolute difference of the two non-inflected counts. For example,
     * positives 3 and 2 with negatives differing by 1 add (5-1)*650 = 2600, then 5*150-10 = 740,
     * for 3340. Both sides at 15 or more inflected expressions cost a flat 4000.
     */
    private Double inflectedCounterScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int inflectedCounterPositive1 = cacheSentimentLocal1.getInflectedCounterPositive(),
                inflectedCounterPositive2 = cacheSentimentLocal2.getInflectedCounterPositive();
        int inflectedCounterNegative = cacheSentimentLocal1.getInflectedCounterNegative() > cacheSentimentLocal2.getInflectedCounterNegative()
                ? cacheSentimentLocal1.getInflectedCounterNegative() - cacheSentimentLocal2.getInflectedCounterNegative()
                : cacheSentimentLocal2.getInflectedCounterNegative() - cacheSentimentLocal1.getInflectedCounterNegative();
        if (inflectedCounterPositive1 + inflectedCounterPositive2 > inflectedCounterNegative
                && inflectedCounterNegative > 0) {
            score += ((inflectedCounterPositive1 + inflectedCounterPositive2) - inflectedCounterNegative) * 650;
        }
        if (inflectedCounterPositive1 > 0 && inflectedCounterPositive2 > 0) {
            if (inflectedCounterPositive1 * 2 > inflectedCounterPositive2
                    && inflectedCounterPositive2 * 2 > inflectedCounterPositive1
                    && inflectedCounterNegative > 0) {
                score += ((inflectedCounterPositive1 + inflectedCounterPositive2) * 150) - (inflectedCounterNegative * 10);
            } else if (inflectedCounterPositive1 * 5 < inflectedCounterPositive2
                    || inflectedCounterPositive2 * 5 < inflectedCounterPositive1) {
                score -= (inflectedCounterPositive1 > inflectedCounterPositive2)
                        ? ((inflectedCounterPositive1 - inflectedCounterPositive2) * 400)
                        : ((inflectedCounterPositive2 - inflectedCounterPositive1) * 400);
            }
        }
        if (inflectedCounterPositive1 >= 15 && inflectedCounterPositive2 >= 15) {
            score -= 4000;
        }
        return score;
    }

    /**
     * Compares sentence counts from the JMWE setup, but only when both exceed 1. For example, 3
     * and 5 are within 2x and add 1400. Equal counts add nothing, and a fivefold gap costs 400 per
     * unit.
     */
    private Double annotatorCountScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int anotatorcounter1 = cacheSentimentLocal1.getAnotatorcounter(),
                anotatorcounter2 = cacheSentimentLocal2.getAnotatorcounter();
        if (anotatorcounter1 > 1 && anotatorcounter2 > 1) {
            if ((anotatorcounter1 * 2 > anotatorcounter2 && anotatorcounter2 * 2 > anotatorcounter1)) {
                score += anotatorcounter1 > anotatorcounter2
                        ? ((anotatorcounter1 - anotatorcounter2) * 700) : (anotatorcounter2 - anotatorcounter1) * 700;
            } else if (anotatorcounter1 * 5 < anotatorcounter2
                    || anotatorcounter2 * 5 < anotatorcounter1) {
                score -= anotatorcounter1 > anotatorcounter2
                        ? ((anotatorcounter1 - anotatorcounter2) * 400) : (anotatorcounter2 - anotatorcounter1) * 400;
            }
        }
        return score;
    }

    /**
     * Compares expression totals from jmweAnnotationSetup. For example, 3 and 4 pass every check
     * and add 3500. The halving uses integer division, so 3/2 is 1.
     */
    private Double tokensCounterScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        int tokensCounter1 = cacheSentimentLocal1.getTokensCounter(),
                tokensCounter2 = cacheSentimentLocal2.getTokensCounter();
        if (tokensCounter1 > 1 && tokensCounter2 > 1 && tokensCounter1 < tokensCounter2 * 5 && tokensCounter2 < tokensCounter1 * 5) {
            if (tokensCounter1 > tokensCounter2 / 2 && tokensCounter2 > tokensCounter1 / 2
                    && tokensCounter1 < 10 && tokensCounter2 < 10) {
                score += (tokensCounter1 + tokensCounter2) * 500;
            } else {
                score -= 500;
            }
        } else {
            // Reached when either count is 1 or less or they are fivefold apart. For example, 12
            // against 1 costs 5500. 1 against 0 gives a gap of 500 and falls to the small-count
            // rule, costing 750. 1 against 1 gives a gap of 0 and changes nothing.
            int weightedGap = (tokensCounter1 >= tokensCounter2)
                    ? (tokensCounter1 - tokensCounter2) * 500 : (tokensCounter2 - tokensCounter1) * 500;
            if ((tokensCounter1 > tokensCounter2 * 5 || tokensCounter2 > tokensCounter1 * 5)
                    && (tokensCounter1 > 0 && tokensCounter2 > 0)) {
                score -= tokensCounter1 > tokensCounter2
                        ? ((tokensCounter1 - tokensCounter2) * 500) : (tokensCounter2 - tokensCounter1) * 500;
            } else if (weightedGap > 0 && tokensCounter1 > 0 && tokensCounter2 > 0) {//punish/award for average slightly different counts
                if (weightedGap > 500 && weightedGap < 2000) {
                    score += weightedGap * 10;
                } else {
                    score -= weightedGap * 15;
                }
            } else if (weightedGap > 0 && weightedGap < 1500 && (tokensCounter1 > 0 || tokensCounter2 > 0)
                    && tokensCounter1 <= 2 && tokensCounter2 <= 2) {
                score -= weightedGap * 1.5;
            } else if (tokensCounter1 < 5 && tokensCounter2 < 5) {
                score -= weightedGap * (tokensCounter1 + tokensCounter2);
            }
        }
        return score;
    }

    /**
     * Records entity mentions for one side. Text and type are stored together and only for a text
     * not seen before. The POS tags of tokens in PERSON mentions above 0.8 confidence are also
     * kept, each tag once.
     */
    private SentimentValueCache setupNEREntitiesAndTokenTags(CoreDocument pipelineCoreDocument, SentimentValueCache cacheSentimentLocal) {
        for (CoreEntityMention em : pipelineCoreDocument.entityMentions()) {
            Set<Map.Entry<String, Double>> entrySet = em.entityTypeConfidences().entrySet();
            String entityType = em.entityType();
            Double EntityConfidences = 0.0;
            // Keeps the value of the last entry the loop visits, so for a mention with one entry
            // in its confidence map this is that entry's confidence.
            for (Map.Entry<String, Double> entries: entrySet) {
                EntityConfidences = entries.getValue();
            }
            List<CoreLabel> tokens = em.tokens();
            for (CoreLabel token : tokens) {
                if ((token != null) && !cacheSentimentLocal.getnerEntityTokenTags().values().contains(token.tag())) {
                    if (entityType.equals("PERSON") && EntityConfidences > 0.8) {
                        cacheSentimentLocal.addnerEntityTokenTags(token.tag());
                    }
                }
            }
            if (!cacheSentimentLocal.getnerEntities1().values().contains(em.text())) {
                cacheSentimentLocal.addNEREntities1(em.text());
                cacheSentimentLocal.addNEREntities2(em.entityType());
            }
        }
        return cacheSentimentLocal;
    }

    /**
     * Adds 2500 per distinct side-1 mention text equal, ignoring case, to a value in side 2's
     * getnerEntities2 collection, which setupNEREntitiesAndTokenTags fills with entity types. It
     * then adds 2000 per distinct PERSON token tag found on both sides.
     */
    private Double nerEntitiesAndTokenScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        List<String> entsCollection = new ArrayList<>();
        for (String strEnts1 : cacheSentimentLocal1.getnerEntities1().values()) {
            for (String strEnts2 : cacheSentimentLocal2.getnerEntities2().values()) {
                if (strEnts1.equalsIgnoreCase(strEnts2)
                        && !entsCollection.contains(strEnts1)) {
                    score += 2500;
                    entsCollection.add(strEnts1);
                }
            }
        }
        entsCollection = new ArrayList<>();
        for (String strToken : cacheSentimentLocal1.getnerEntityTokenTags().values()) {
            for (String strToken1 : cacheSentimentLocal2.getnerEntityTokenTags().values()) {
                if (strToken.equalsIgnoreCase(strToken1) && !entsCollection.contains(strToken)) {
                    score += 2000;
                    entsCollection.add(strToken);
                }
            }
        }
        return score;
    }

    /**
     * Lower-cases each token's word and lemma and records those found in Lucene's English stop set
     * or the custom list. The pair counter rises for tokens whose StopwordAnnotator pair has both
     * flags set.
     */
    private SentimentValueCache setupStoWordTokensLemma(Annotation pipelineAnnotationSentiment,
            SentimentValueCache cacheSentimentLocal) {
        String customStopWordList = "start,starts,period,periods,a,an,and,are,as,at,be,but,by,for,if,in,into,is,it,no,not,of,on,or,such,that,the,their,then,there,these,they,this,to,was,will,with";
        List<CoreLabel> tokensSentiment = pipelineAnnotationSentiment.get(CoreAnnotations.TokensAnnotation.class);
        CharArraySet set = StopAnalyzer.ENGLISH_STOP_WORDS_SET;
        CharArraySet stopWordList = StopwordAnnotator.getStopWordList(customStopWordList, true);
        for (CoreLabel token : tokensSentiment) {
            Pair<Boolean, Boolean> stopword = token.get(StopwordAnnotator.class);
            String word = token.word().toLowerCase();
            if (set.contains(word) || stopWordList.contains(word)) {
                cacheSentimentLocal.addstopwordTokens(word);
            }
            String lemma = token.lemma().toLowerCase();
            if (set.contains(lemma) || stopWordList.contains(lemma)) {
                cacheSentimentLocal.addStopWordLemma(lemma);
            }
            if (stopword.first() && stopword.second()) {
                cacheSentimentLocal.setPairCounter(cacheSentimentLocal.getPairCounter() + 1);
            }
        }
        return cacheSentimentLocal;
    }

    /**
     * Each distinct stop word shared by both sides costs 50, and each distinct shared stop lemma
     * costs another 50. For example, sharing "the" and "is" as both word and lemma costs 200.
     */
    private Double stopWordTokenLemmaScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        Collection<String> stopWordCollection = new ArrayList<>();
        for (String stopwords1 : cacheSentimentLocal1.getStopwordTokens().values()) {
            for (String stopwords2 : cacheSentimentLocal2.getStopwordTokens().values()) {
                if (stopwords1.equals(stopwords2) && !stopWordCollection.contains(stopwords1)) {
                    score -= 50;
                    stopWordCollection.add(stopwords1);
                }
            }
        }
        stopWordCollection = new ArrayList<>();
        for (String stopwords1 : cacheSentimentLocal1.getStopWordLemma().values()) {
            for (String stopwords2 : cacheSentimentLocal2.getStopWordLemma().values()) {
                if (stopwords1.equals(stopwords2) && !stopWordCollection.contains(stopwords1)) {
                    score -= 50;
                    stopWordCollection.add(stopwords1);
                }
            }
        }
        return score;
    }

    /**
     * Runs the stop-word rules only when both sides have at least one stop word. For example, 4
     * and 4 cost 1800. 3 and 5 add 1700, since neither halves to the other. 2 and 4 cost 2500,
     * since 4/2 is 2 and the sum is at least 4. 1 and 7 are over 5x apart and cost 5100.
     */
    private Double stopwordTokenPairCounterScoring(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        if (!cacheSentimentLocal1.getStopwordTokens().values().isEmpty()
                && !cacheSentimentLocal2.getStopwordTokens().values().isEmpty()) {
            int stopwordsize1 = cacheSentimentLocal1.getStopwordTokens().values().size();
            int stopwordsize2 = cacheSentimentLocal2.getStopwordTokens().values().size();
            if ((stopwordsize1 * 5 >= stopwordsize2 && stopwordsize2 * 5 >= stopwordsize1)) {
                if (stopwordsize1 == stopwordsize2 && stopwordsize1 > 1) {
                    score -= stopwordsize1 * 450;
                } else if (stopwordsize1 / 2 != stopwordsize2 && stopwordsize2 / 2 != stopwordsize1
                        || stopwordsize1 + stopwordsize2 < 4) {
                    score += stopwordsize1 > stopwordsize2
                            ? ((stopwordsize1 - stopwordsize2) * 850) : (stopwordsize2 - stopwordsize1) * 850;
                } else {
                    score -= 2500;
                }
            } else {
                score -= stopwordsize1 > stopwordsize2
                        ? ((stopwordsize1 - stopwordsize2) * 850) : (stopwordsize2 - stopwordsize1) * 850;
            }
        }
        // The pair counters follow the same rules with a strict fivefold test. Matching small gaps
        // earn 700 per unit and fivefold gaps cost 1500 per unit.
        int pairCounter1 = cacheSentimentLocal1.getPairCounter(),
                pairCounter2 = cacheSentimentLocal2.getPairCounter();
        if (pairCounter1 > 0 && pairCounter2 > 0) {
            if ((pairCounter1 * 5 > pairCounter2 && pairCounter2 * 5 > pairCounter1)) {
                if (pairCounter1 == pairCounter2 && pairCounter1 > 1) {
                    score -= pairCounter1 * 450;
                } else if (pairCounter1 / 2 != pairCounter2 && pairCounter2 / 2 != pairCounter1
                        || pairCounter1 + pairCounter2 < 4) {
                    score += pairCounter1 > pairCounter2
                            ? ((pairCounter1 - pairCounter2) * 700) : (pairCounter2 - pairCounter1) * 700;
                } else {
                    score -= 2500;
                }
            } else {
                score -= pairCounter1 > pairCounter2
                        ? ((pairCounter1 - pairCounter2) * 1500) : (pairCounter2 - pairCounter1) * 1500;
            }
        }
        return score;
    }

    /**
     * Reads both tag indexes, so for a locally built side call() must first fill the index from
     * retrieveTGWListIndex.
     */
    private Double tgwListScoreIncrementer(Double score, SentimentValueCache cacheSentimentLocal1,
            SentimentValueCache cacheSentimentLocal2) {
        AtomicInteger runCount = new AtomicInteger(0);
        // Each tag of side 1 that is missing from side 2's index is added to a copy of that index,
        // so the second cache, which may be the caller's own cache, stays as it is. Each one adds
        // 64, so side 1 {NN, VB, DT} against side 2 {NN} gives +128.
        Collection<String> tgwlistIndex2 = new ArrayList<>(cacheSentimentLocal2.getTgwlistIndex().values());
        cacheSentimentLocal1.getTgwlistIndex().values().forEach(TaggedWord -> {
            if (!tgwlistIndex2.contains(TaggedWord)) {
                tgwlistIndex2.add(TaggedWord);
                runCount.getAndIncrement();
            }
        });
        score += runCount.get() * 64;
        return score;
    }

    /**
     * Runs every step in a fixed order and keeps the score after any failure. For each side, the
     * constructor cache is used when present and otherwise a local cache built here. Setup steps
     * for locally built sides run just before the scorers that need their fields.
     */
    @Override
    public final SimilarityMatrix call() {//start the flow of string comparisson through Matrix similarity 
        // Starting value before any adjustment, and the distance reported if every step fails.
        Double score = -100.0;
        SentimentValueCache cacheSentimentLocal1 = null;
        SentimentValueCache cacheSentimentLocal2 = null;
        // A local cache is created only for a side without a constructor cache. If creation
        // throws, that local stays null and later steps for that side fail inside their own try
        // blocks.
        try {
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = initializeCacheSetup(str, cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = initializeCacheSetup(str1, cacheSentimentLocal2);
            }
        } catch (Exception e) {

        }
        try {
            // Token totals differing by N cost 32 per token. For example, 10 against 7 costs 96.
            int counter1 = cacheSentiment1 == null ? cacheSentimentLocal1.getCounter() : cacheSentiment1.getCounter(),
                    counter2 = cacheSentiment2 == null ? cacheSentimentLocal2.getCounter() : cacheSentiment2.getCounter(),
                    overValue = (counter1 >= counter2 ? counter1 - counter2 : counter2 - counter1) * 32;
            score -= overValue;
        } catch (Exception e) {

        }
        try {
            // Fills the tag index before tgwListScoreIncrementer reads it.
            if (cacheSentiment1 == null) {
                for (String tag : retrieveTGWListIndex(cacheSentimentLocal1.getTaggedwordlist()).values()) {
                    cacheSentimentLocal1.addTgwlistIndex(tag);
                }
            }
            if (cacheSentiment2 == null) {
                for (String tag : retrieveTGWListIndex(cacheSentimentLocal2.getTaggedwordlist()).values()) {
                    cacheSentimentLocal2.addTgwlistIndex(tag);
                }
            }
        } catch (Exception e) {

        }
        try {
            score = tgwListScoreIncrementer(score, cacheSentiment1 == null ? cacheSentimentLocal1 : cacheSentiment1,
                    cacheSentiment2 == null ? cacheSentimentLocal2 : cacheSentiment2);
            // Parse trees, grammatical structures and dependencies are set up here, before the
            // tree and dependency scorers read them. A failure on side 1 also skips side 2, since
            // both share this try block.
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = GrammaticStructureSetup(cacheSentimentLocal1, pipelineAnnotation1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = GrammaticStructureSetup(cacheSentimentLocal2, pipelineAnnotation2);
            }
        } catch (Exception e) {

        }
        // Declared outside the try so the dependency step can reuse them. If the lookup fails they
        // stay null and the dependency step then fails too.
        ConcurrentMap<Integer, Tree> sentenceConstituencyParseList1 = null;
        ConcurrentMap<Integer, Tree> sentenceConstituencyParseList2 = null;
        try {
            sentenceConstituencyParseList2 = cacheSentiment2 == null
                    ? cacheSentimentLocal2.getSentenceConstituencyParseList() : cacheSentiment2.getSentenceConstituencyParseList();
            sentenceConstituencyParseList1 = cacheSentiment1 == null
                    ? cacheSentimentLocal1.getSentenceConstituencyParseList() : cacheSentiment1.getSentenceConstituencyParseList();
            score = iterateTrees(sentenceConstituencyParseList2, sentenceConstituencyParseList1, score);
        } catch (Exception e) {

        }
        try {
            Collection<TypedDependency> allTypedDependencies2 = cacheSentiment2 == null
                    ? cacheSentimentLocal2.getAllTypedDependencies() : cacheSentiment2.getAllTypedDependencies();
            Collection<TypedDependency> allTypedDependencies1 = cacheSentiment1 == null
                    ? cacheSentimentLocal1.getAllTypedDependencies() : cacheSentiment1.getAllTypedDependencies();
            ConcurrentMap<Integer, GrammaticalStructure> grammaticalMap1 = cacheSentiment1 == null
                    ? cacheSentimentLocal1.getGs() : cacheSentiment1.getGs();
            ConcurrentMap<Integer, GrammaticalStructure> grammaticalMap2 = cacheSentiment2 == null
                    ? cacheSentimentLocal2.getGs() : cacheSentiment2.getGs();
            score = typeDependenciesGrammaticalRelation(allTypedDependencies1, allTypedDependencies2, score,
                    grammaticalMap1, grammaticalMap2, sentenceConstituencyParseList1, sentenceConstituencyParseList2);
        } catch (Exception e) {

        }
        try {
            // Prediction classes, matrices and node vectors must be stored before the matrix
            // scorers and the class-count penalty below.
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = sentimentCoreAnnotationSetup(pipelineAnnotation1Sentiment, cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = sentimentCoreAnnotationSetup(pipelineAnnotation2Sentiment, cacheSentimentLocal2);
            }
        } catch (Exception e) {

        }
        try {//these are the precise matrix call-ins
            ConcurrentMap<Integer, SimpleMatrix> simpleSMXlist1 = cacheSentiment1 == null
                    ? cacheSentimentLocal1.getSimpleSMXlist() : cacheSentiment1.getSimpleSMXlist();
            ConcurrentMap<Integer, SimpleMatrix> simpleSMXlist2 = cacheSentiment2 == null
                    ? cacheSentimentLocal2.getSimpleSMXlist() : cacheSentiment2.getSimpleSMXlist();
            ConcurrentMap<Integer, SimpleMatrix> simpleSMXlistVector1 = cacheSentiment1 == null
                    ? cacheSentimentLocal1.getSimpleSMXlistVector() : cacheSentiment1.getSimpleSMXlistVector();
            ConcurrentMap<Integer, SimpleMatrix> simpleSMXlistVector2 = cacheSentiment2 == null
                    ? cacheSentimentLocal2.getSimpleSMXlistVector() : cacheSentiment2.getSimpleSMXlistVector();
            score = simpleRNNMatrixCalculations(score, simpleSMXlist1, simpleSMXlist2);
            score = simpleRNNMatrixVectors(score, simpleSMXlistVector1, simpleSMXlistVector2);
        } catch (Exception e) {

        }
        try {
            int sentiment1 = cacheSentiment1 == null
                    ? cacheSentimentLocal1.getRnnPredictClassMap().size() : cacheSentiment1.getRnnPredictClassMap().size(),
                    sentiment2 = cacheSentiment2 == null
                    ? cacheSentimentLocal2.getRnnPredictClassMap().size() : cacheSentiment2.getRnnPredictClassMap().size();
            // Sentence counts with a sentiment tree differing by N cost 500 per sentence.
            score -= (sentiment1 > sentiment2 ? sentiment1 - sentiment2 : sentiment2 - sentiment1) * 500;
            Map.Entry<Double, Map.Entry<SentimentValueCache, SentimentValueCache>> classifyRawEvaluationEntry
                    = classifyRawEvaluation(score, cacheSentimentLocal1, cacheSentimentLocal2);
            score = classifyRawEvaluationEntry.getKey();
            // The returned caches replace the locals only for sides built here, so a constructor
            // cache is never swapped out.
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = classifyRawEvaluationEntry.getValue().getKey();
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = classifyRawEvaluationEntry.getValue().getValue();
            }
        } catch (Exception e) {

        }
        try {
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = setupMainSentimentandLongestVal(pipelineAnnotation1Sentiment, cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = setupMainSentimentandLongestVal(pipelineAnnotation2Sentiment, cacheSentimentLocal2);
            }
            score = sentimentMatrixVariances(score,
                    cacheSentiment1 == null ? cacheSentimentLocal1.getLongest() : cacheSentiment1.getLongest(),
                    cacheSentiment2 == null ? cacheSentimentLocal2.getLongest() : cacheSentiment2.getLongest(),
                    cacheSentiment1 == null ? cacheSentimentLocal1.getMainSentiment() : cacheSentiment1.getMainSentiment(),
                    cacheSentiment2 == null ? cacheSentimentLocal2.getMainSentiment() : cacheSentiment2.getMainSentiment());
        } catch (Exception e) {

        }
        try {
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = jmweAnnotationSetup(jmweStrAnnotation1, cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = jmweAnnotationSetup(jmweStrAnnotation2, cacheSentimentLocal2);
            }
        } catch (Exception e) {

        }
        // Chosen once, after the JMWE setup, for the scorers below. Those scorers read only fields
        // that earlier setups filled, while the entity and stop-word steps choose their caches
        // again after their own setup.
        SentimentValueCache scoringCache1 = cacheSentiment1 == null ? cacheSentimentLocal1 : cacheSentiment1;
        SentimentValueCache scoringCache2 = cacheSentiment2 == null ? cacheSentimentLocal2 : cacheSentiment2;
        try {
            score = entryCountsRelation(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = entryCountsScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = tokenEntryPosScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = unmarkedPatternCounterScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = markedContiniousCounterScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = strTokensMapScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = strTokenEntryScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = strTokenMapTagsScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = tokenformSizeScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = tokenStemmingMapScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = inflectedCounterScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = annotatorCountScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            score = tokensCounterScoring(score, scoringCache1, scoringCache2);
        } catch (Exception e) {

        }
        try {
            // Each character edit between the raw texts costs 15. For example, a distance of 4
            // costs 60.
            score -= new LevenshteinDistance(str, str1).computeLevenshteinDistance() * 15;
        } catch (Exception e) {

        }
        try {
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = setupNEREntitiesAndTokenTags(pipelineCoreDocument1, cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = setupNEREntitiesAndTokenTags(pipelineCoreDocument2, cacheSentimentLocal2);
            }
            score = nerEntitiesAndTokenScoring(score, cacheSentiment1 == null ? cacheSentimentLocal1 : cacheSentiment1,
                    cacheSentiment2 == null ? cacheSentimentLocal2 : cacheSentiment2);
        } catch (Exception e) {

        }
        try {
            if (cacheSentiment1 == null) {
                cacheSentimentLocal1 = setupStoWordTokensLemma(pipelineAnnotation1Sentiment, cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                cacheSentimentLocal2 = setupStoWordTokensLemma(pipelineAnnotation2Sentiment, cacheSentimentLocal2);
            }
            score = stopWordTokenLemmaScoring(score, cacheSentiment1 == null ? cacheSentimentLocal1 : cacheSentiment1,
                    cacheSentiment2 == null ? cacheSentimentLocal2 : cacheSentiment2);
        } catch (Exception e) {

        }
        try {
            score = stopwordTokenPairCounterScoring(score, cacheSentiment1 == null ? cacheSentimentLocal1 : cacheSentiment1,
                    cacheSentiment2 == null ? cacheSentimentLocal2 : cacheSentiment2);
        } catch (Exception e) {

        }
        // The final score is stored before the caches, so it is set even if storing a cache fails.
        smxParam.setDistance(score);
        try {
            // Only caches built during this call are handed back. A local cache whose creation
            // failed is passed on as null.
            if (cacheSentiment1 == null) {
                smxParam.setCacheValue1(cacheSentimentLocal1);
            }
            if (cacheSentiment2 == null) {
                smxParam.setCacheValue2(cacheSentimentLocal2);
            }
        } catch (Exception e) {

        }
        return smxParam;
    }
}
