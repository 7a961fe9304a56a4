/*
 * Keeps a cache of stored message strings, each with four kinds of NLP annotation, grows it from
 * pending chat messages and answers incoming messages by scoring them against cached strings. At
 * startup the static block builds the main pipeline, shiftReduceParserInitiate loads the sentiment
 * pipeline, tagger and parser, initiateMYSQL fills stringCache from DataMapper, and the
 * instantiate methods annotate the cache. checkIfUpdateStrings then filters pending messages,
 * keeps those that score positively against a random window of the cache, annotates and appends
 * them, and persists them. getResponseMsg annotates one string into static fields and builds a
 * reply from the best-scoring cached strings; update_autismo_socket_msg serves this over UDP.
 * Almost all state is static, yet the constructor reassigns the annotation caches, so each new
 * instance empties them.
 */
package QuareNor;

import DataLayer.DataMapper;

import QuareNor.StanfordParser.SentimentAnalyzerTest;
import QuareNor.StanfordParser.SentimentValueCache;

import com.google.common.base.Stopwatch;
import com.google.common.collect.MapMaker;

import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.parser.lexparser.LexicalizedParser;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.CoreDocument;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;
import edu.stanford.nlp.trees.GrammaticalStructureFactory;
import edu.stanford.nlp.trees.TreebankLanguagePack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Datahandler {

    /**
     * 10 minutes as seconds (600): the least time between two runs of the update in
     * checkIfUpdateStrings.
     */
    public static final long EXPIRE_TIME_IN_SECONDS = TimeUnit.SECONDS.convert(10, TimeUnit.MINUTES);
    /**
     * 10 hours as seconds, which is 36000.
     */
    public static final long EXPIRE_TIME_IN_SECONDS1 = TimeUnit.SECONDS.convert(10, TimeUnit.HOURS);
    /**
     * Created while the class loads, before the static block below runs; its constructor only
     * touches maps and the stopwatch, none of which the block sets.
     */
    public static Datahandler instance = new Datahandler();
    /**
     * The static annotations of the latest incoming string; getSingularAnnotation writes them and
     * getResponseFutures reads them, so every caller shares one set.
     */
    private static Annotation strAnno;
    private static Annotation strAnnoSentiment;
    private static Annotation strAnnoJMWE;
    private static CoreDocument coreDoc;
    /**
     * Cached strings keyed by integer; annotationCacheUpdate appends under size()+1, and values
     * are compared and annotated by text.
     */
    private final static ConcurrentMap<Integer, String> stringCache;
    /**
     * Annotation caches keyed by the string's text; instantiateAnnotationMap and
     * annotationCacheUpdate fill them, and the comparison methods read them for strings already in
     * stringCache.
     */
    private static ConcurrentMap<String, Annotation> pipelineAnnotationCache;
    private static ConcurrentMap<String, Annotation> pipelineSentimentAnnotationCache;
    private static ConcurrentMap<String, Annotation> jmweAnnotationCache;
    private static ConcurrentMap<String, CoreDocument> coreDocumentAnnotationCache;
    /**
     * Sentiment values per string, filled from comparison results in addSMXToMapReturn and passed
     * into later comparisons so they can reuse them.
     */
    private static ConcurrentMap<String, SentimentValueCache> sentimentCachingMap = new MapMaker().concurrencyLevel(6).makeMap();
    private LinkedHashMap<String, LinkedHashMap<String, Double>> lHMSMX;
    /**
     * Unstarted until the first cache update; checkIfUpdateStrings reads it to decide whether 600
     * seconds have passed.
     */
    private final Stopwatch stopwatch;
    private static String similar = "";
    /**
     * Model paths are classpath resource paths into the CoreNLP model jars.
     */
    private static String shiftReduceParserPath = "edu/stanford/nlp/models/srparser/englishSR.ser.gz";
    private static String sentimentModel = "edu/stanford/nlp/models/sentiment/sentiment.ser.gz";
    private static String lexParserEnglishRNN = "edu/stanford/nlp/models/lexparser/englishRNN.ser.gz";
    private static String taggerPath = "edu/stanford/nlp/models/pos-tagger/english-left3words/english-left3words-distsim.tagger";
    private static String nerModel = "edu/stanford/nlp/models/ner/english.all.3class.caseless.distsim.crf.ser.gz";
    private static String nerModel2 = "edu/stanford/nlp/models/ner/english.conll.4class.caseless.distsim.crf.ser.gz";
    private static String nerModel3 = "edu/stanford/nlp/models/ner/english.muc.7class.caseless.distsim.crf.ser.gz";
    /**
     * Comma-separated words handed to the stopword annotator of the sentiment pipeline through the
     * stopword-list property.
     */
    private static final String customStopWordList = "start,starts,period,periods,a,an,and,are,as,at,be,but,by,for,if,in,into,is,it,no,not,of,on,or,such,that,the,their,then,there,these,they,this,to,was,will,with";
    private static MaxentTagger tagger;
    /**
     * Passed to LexicalizedParser.loadModel, limiting the parser to sentences of at most 100
     * tokens.
     */
    private static String[] options = {"-maxLength", "100"};
    private static Properties props = new Properties();
    private static Properties propsSentiment = new Properties();
    private static GrammaticalStructureFactory gsf;
    private static LexicalizedParser lp;
    private static TreebankLanguagePack tlp;
    private static AbstractSequenceClassifier<CoreLabel> classifier;
    /**
     * Final and built in the static block; getPipeLineSetUp reads props and the model paths, whose
     * initialisers precede the block in the text and so have already run.
     */
    private static final StanfordCoreNLP pipeline;

    /**
     * Null until the second thread in shiftReduceParserInitiate finishes, so every method that
     * annotates with it needs that call first.
     */
    private static StanfordCoreNLP pipelineSentiment;

    static {
        stringCache = new MapMaker().concurrencyLevel(6).makeMap();
        // Static initialisers run in text order, so stringCache exists and props is already
        // created when the pipeline is built here.
        pipeline = getPipeLineSetUp();
    }

    /**
     * Replaces the shared static annotation caches with new empty maps; annotations stored through
     * an earlier instance are lost.
     */
    public Datahandler() {
        lHMSMX = new LinkedHashMap<>();
        jmweAnnotationCache = new MapMaker().concurrencyLevel(3).makeMap();
        pipelineAnnotationCache = new MapMaker().concurrencyLevel(4).makeMap();
        pipelineSentimentAnnotationCache = new MapMaker().concurrencyLevel(4).makeMap();
        coreDocumentAnnotationCache = new MapMaker().concurrencyLevel(5).makeMap();
        stopwatch = Stopwatch.createUnstarted();
    }

    public static StanfordCoreNLP getPipeline() {
        return pipeline;
    }

    /**
     * This sets up a default pipeline for English and returns it.
     */
    private static StanfordCoreNLP getPipeLineSetUp() {
        // Main pipeline: tokenize, split, tag, lemmatise, recognise entities and parse with the
        // shift-reduce model, with each length limit at 90 tokens.
        props.setProperty("annotators", "tokenize,ssplit,pos,lemma,ner,parse");
        props.setProperty("parse.model", shiftReduceParserPath);
        props.setProperty("parse.maxlen", "90");
        props.setProperty("parse.binaryTrees", "true");
        // Batch calls such as annotate(Collection) spread their work over up to 25 threads.
        props.setProperty("threads", "25");
        props.setProperty("pos.maxlen", "90");
        props.setProperty("tokenize.maxlen", "90");
        props.setProperty("ssplit.maxlen", "90");
        props.setProperty("lemma.maxlen", "90");
        // Three NER models run together; HIGH_RECALL keeps labels from later models where earlier
        // ones left a token untagged.
        props.setProperty("ner.model", nerModel + "," + nerModel2 + "," + nerModel3);
        props.setProperty("ner.combinationMode", "HIGH_RECALL");
        props.setProperty("regexner.ignorecase", "true");
        props.setProperty("ner.fine.regexner.ignorecase", "true");
        // Characters the tokenizer cannot handle are deleted, and only the first one is reported.
        props.setProperty("tokenize.options", "untokenizable=firstDelete");

        return new StanfordCoreNLP(props);
    }

    /**
     * Loads the models on three threads at once: one thread builds the NER classifier, one builds
     * the sentiment pipeline and the tagger, and the calling thread loads the lexicalized parser.
     * The latch of 2 waits for the two started threads; if the wait is interrupted the method
     * returns and loading goes on in the background.
     */
    public void shiftReduceParserInitiate() {
        CountDownLatch cdl = new CountDownLatch(2);
        new Thread(() -> {
            try {
                // The finally block counts the latch down even when loading throws, so the wait
                // below still ends.
                classifier = CRFClassifier.getClassifierNoExceptions(nerModel);
            } catch (ClassCastException ex) {
                Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                cdl.countDown();
            }
        }).start();
        new Thread(() -> {
            try {
                propsSentiment.setProperty("parse.model", lexParserEnglishRNN);
                propsSentiment.setProperty("sentiment.model", sentimentModel);
                propsSentiment.setProperty("parse.maxlen", "90");
                propsSentiment.setProperty("threads", "25");
                propsSentiment.setProperty("pos.maxlen", "90");
                propsSentiment.setProperty("tokenize.maxlen", "90");
                propsSentiment.setProperty("ssplit.maxlen", "90");
                // The sentiment pipeline adds sentiment and a custom stopword annotator to
                // tokenising, tagging and parsing, and parses with the RNN lexicalized model.
                propsSentiment.setProperty("annotators", "tokenize,ssplit,pos,parse,sentiment,lemma,stopword");
                // The stopword annotator is loaded by class name and given customStopWordList.
                propsSentiment.setProperty("customAnnotatorClass.stopword", "QuareNor.StopwordAnnotator");
                propsSentiment.setProperty("stopword-list", customStopWordList);
                propsSentiment.setProperty("tokenize.options", "untokenizable=firstDelete");
                pipelineSentiment = new StanfordCoreNLP(propsSentiment);
                tagger = new MaxentTagger(taggerPath);
            } finally {
                cdl.countDown();
            }
        }).start();
        // Runs on the calling thread while the two others load, and gsf is derived from the loaded
        // parser's language pack.
        lp = LexicalizedParser.loadModel(lexParserEnglishRNN, options);
        tlp = lp.getOp().langpack();
        gsf = tlp.grammaticalStructureFactory();

        try {
            // Returns only after both threads have counted down, successfully or not.
            cdl.await();
        } catch (InterruptedException e) {
        }

        System.out.println("finished shiftReduceParserInitiate\n");

    }

    public static AbstractSequenceClassifier<CoreLabel> getClassifier() {
        return classifier;
    }

    public static void setClassifier(AbstractSequenceClassifier<CoreLabel> classifier) {
        Datahandler.classifier = classifier;
    }

    /**
     * Runs a cache update if one is due and logs a CustomError instead of passing it on.
     */
    public void updateStringCache() {
        try {
            checkIfUpdateStrings();
        } catch (CustomError ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    public static GrammaticalStructureFactory getGsf() {
        return gsf;
    }

    public static MaxentTagger getTagger() {
        return tagger;
    }

    /**
     * Every stored string with its key, as DataMapper returns them.
     */
    private Map<Integer, String> getCache() throws SQLException, IOException, CustomError {
        return DataMapper.getAllStrings();
    }

    public int getlHMSMXSize() {
        return lHMSMX.size();
    }

    public int getstringCacheSize() {
        return stringCache.size();
    }

    /**
     * Creates the tables, then adds every stored string to stringCache. A CustomError from either
     * step is logged and stops the remaining step; SQLException and IOException are passed on.
     */
    public void initiateMYSQL() throws SQLException, IOException {
        try {
            DataMapper.createTables();
            stringCache.putAll(getCache());
        } catch (CustomError ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Collects the distinct HLstats messages, then for each that does not start with "!" and is
     * not already a cached string, hands it to MessageResponseHandler.getMessage while the pending
     * map holds fewer than 150 entries.
     */
    public void addHLstatsMessages() {
        ConcurrentMap<String, Integer> hlStatsMessages = new MapMaker().concurrencyLevel(2).makeMap();
        Collection<String> strs = DataMapper.getHLstatsMessages().values();
        for (String str : strs) {
            if (hlStatsMessages.get(str) == null) {
                // The value is just the insertion count; the map only serves to drop duplicate
                // messages.
                hlStatsMessages.put(str, hlStatsMessages.size());
            }
        }
        final int capacity = 150;
        hlStatsMessages.keySet().forEach(str -> {
            // The pending size is read again for each string, so the limit of 150 applies as
            // strings are handed over, not once at the start.
            if (!str.startsWith("!") && MessageResponseHandler.getStr().values().size() < capacity) {
                // A linear scan over every cached value, matched by exact equality.
                String cachedStr = stringCache.values().parallelStream()
                        .filter(e -> e.equals(str))
                        .findAny().orElse(null);
                if (cachedStr == null) {
                    MessageResponseHandler.getMessage(str);
                }
            }
        });
    }

    /**
     * Annotates every cached string with the JMWE pipeline in one call and copies the results into
     * jmweAnnotationCache; with an empty cache nothing happens.
     */
    public void instantiateAnnotationMapJMWE() {
        if (!stringCache.isEmpty()){
            ConcurrentMap<String, Annotation> jmweAnnotation = PipelineJMWESingleton.INSTANCE.getJMWEAnnotation(stringCache.values());
            for (Map.Entry<String, Annotation> entries : jmweAnnotation.entrySet()) {
                jmweAnnotationCache.put(entries.getKey(), entries.getValue());
            }
        }

    }
    
    /**
     * Builds the pipeline, sentiment and CoreDocument annotations for every cached string and
     * stores them in the shared caches. Needs pipelineSentiment, so shiftReduceParserInitiate must
     * have run. Equal strings under different keys share one cache entry.
     */
    public void instantiateAnnotationMap() {
        if (!stringCache.isEmpty()){
            ConcurrentMap<String, Annotation> Annotationspipeline = new MapMaker().concurrencyLevel(2).makeMap();
            ConcurrentMap<String, Annotation> AnnotationspipelineSentiment = new MapMaker().concurrencyLevel(2).makeMap();

            // Concurrent maps allow the annotation objects to be created from a parallel stream;
            // each string gets separate objects for the two pipelines.
            stringCache.values().parallelStream().forEach(str -> {
                        Annotation strAnno = new Annotation(str);
                        strAnno.compact();
                        Annotationspipeline.put(str, strAnno);

            Annotation strAnno2 = new Annotation(str);
            strAnno2.compact();
            AnnotationspipelineSentiment.put(str, strAnno2);
                    });

            // Waits until every CoreDocument has been annotated, and keys the documents by their
            // text.
            ConcurrentMap<String, CoreDocument> coreDocumentpipelineMap = getMultipleCoreDocumentsWaySuggestion(stringCache.values(),pipeline);


            //instate in parallell
            pipeline.annotate(Annotationspipeline.values());
            // The batch calls annotate the objects in place, so the map values are complete when
            // these return.
            pipelineSentiment.annotate(AnnotationspipelineSentiment.values());

            Annotationspipeline.entrySet().forEach(pipelineEntry -> {
                pipelineEntry.getValue().compact();
                pipelineAnnotationCache.put(pipelineEntry.getKey(), pipelineEntry.getValue());
            });

            AnnotationspipelineSentiment.entrySet().forEach(pipelineEntry -> {
                pipelineEntry.getValue().compact();
                pipelineSentimentAnnotationCache.put(pipelineEntry.getKey(), pipelineEntry.getValue());
            });

            coreDocumentpipelineMap.entrySet().stream().forEach((CD) -> {
                coreDocumentAnnotationCache.put(CD.getKey(), CD.getValue());
            });
        }
    }

    /**
     * Keeps the primary string of each matrix with a distance above zero, once per string, under
     * keys 0, 1, 2 in list order. Example: distances 3.2 for "a", -1 for "b" and 5 for "a" give
     * {0: "a"}; an empty list gives an empty map.
     */
    private ConcurrentMap<Integer, String> futuresReturnOverallEvaluation(List<SimilarityMatrix> smxReturnList) {
        ConcurrentMap<Integer, String> strmapreturn = new MapMaker().concurrencyLevel(6).makeMap();

        if (!smxReturnList.isEmpty()) {
            for (SimilarityMatrix SMX : smxReturnList) {
                if (SMX.getDistance() > 0.0) {
                    strmapreturn = addSMXToMapReturn(strmapreturn, SMX);
                }
            }
        }
        return strmapreturn;
    }

    /**
     * Only the first positive matrix for a primary string is recorded, together with both of its
     * sentiment values; values already in sentimentCachingMap are kept rather than overwritten.
     */
    private ConcurrentMap<Integer, String> addSMXToMapReturn(ConcurrentMap<Integer, String> strmapreturn, SimilarityMatrix SMX) {
        // containsValue scans every value, so this check grows with the number of kept strings.
        if (!strmapreturn.containsValue(SMX.getPrimaryString())) {
            strmapreturn.put(strmapreturn.size(), SMX.getPrimaryString());
            String transmittedStr = SMX.getSecondaryString();
            SentimentValueCache cacheValue1 = SMX.getCacheValue1();
            SentimentValueCache cacheValue2 = SMX.getCacheValue2();


            if (cacheValue1 != null && !sentimentCachingMap.keySet().contains(SMX.getPrimaryString())) {
                sentimentCachingMap.put(SMX.getPrimaryString(), SMX.getCacheValue1());

            }
            if (cacheValue2 != null && !sentimentCachingMap.keySet().contains(transmittedStr)) {
                sentimentCachingMap.put(transmittedStr, SMX.getCacheValue2());

            }
        }
        return strmapreturn;
    }

    /**
     * Scores each incoming string against each string in a random window of up to 150 cached
     * strings, skipping equal pairs, and returns the non-null results in completion order. With 3
     * incoming strings and a full window, up to 450 scoring tasks run on a cached thread pool and
     * are collected through the completion service.
     */
    private List<SimilarityMatrix> StrComparringNoSentenceRelationMap(ConcurrentMap<Integer, String> strCacheLocal,
                                                                      Collection<String> strCollection,
                                                                      ConcurrentMap<String, Annotation> localJMWEMap,
                                                                      ConcurrentMap<String, Annotation> localPipelineAnnotation,
                                                                      ConcurrentMap<String, Annotation> localPipelineSentimentAnnotation,
                                                                      ConcurrentMap<String, CoreDocument> localCoreDocumentMap) {
        ExecutorService threadPool = Executors.newCachedThreadPool();
        CompletionService<SimilarityMatrix> ecs = new ExecutorCompletionService<>(threadPool);
        // Counts the tasks submitted since the last drain, which is how many results the drain
        // must take.
        int index = 0;

        final int prefix_size = 150;
        List<SimilarityMatrix> smxReturnList = new ArrayList<>();

        List<String> randomIterationComparision = new ArrayList<>();

        //if the cache is small, fill it with the new strings
        if (strCacheLocal.size() < prefix_size) {
            // strCacheLocal is the shared stringCache, passed on from removeNonSensicalStrings.
            // While it holds fewer than 150 entries, the incoming strings are added to a copy of
            // it, so that only annotationCacheUpdate adds to the shared cache.
            strCacheLocal = new MapMaker().concurrencyLevel(2).makeMap();
            // The copy keeps the shared cache's keys, and the new strings follow under size()+1.
            strCacheLocal.putAll(stringCache);
            for (String colStr : strCollection) {
                strCacheLocal.put(strCacheLocal.size() + 1, colStr);
            }
        }

        //generate the window start
        int iteratecap = strCacheLocal.size() > prefix_size ? strCacheLocal.size() - prefix_size : strCacheLocal.size() - 1;
        // Picks a random start for a window of up to 150 cached strings. With 400 entries the cap
        // is 250, so the window starts in [0, 250) and is always full. With 100 entries the cap is
        // 99, and the window holds only what remains after the start. With one string or none the
        // window starts at 0.
        int windowStart = ThreadLocalRandom.current().nextInt(0, Math.max(iteratecap, 1));

        //fill iteration set
        int iterated = 0;
        // Takes positions windowStart through windowStart+149 in the map's iteration order, not in
        // key order. Example: a start of 40 takes positions 40 to 189 and stops the loop just
        // after.
        for (String str1 : strCacheLocal.values()) {
            if (iterated >= windowStart && iterated < windowStart + prefix_size) {
                randomIterationComparision.add(str1);
            }
            if (iterated > windowStart + prefix_size) {
                break;
            } else {
                iterated++;
            }
        }

        for (String str1 : randomIterationComparision) {
            for (String str : strCollection) {
                // A string is never scored against itself.
                if (!str.equals(str1)) {
                    SimilarityMatrix SMXInit = new SimilarityMatrix(str, str1);
                    // A missing cached value is passed as null, and the analyzer then works it out
                    // from the annotations.
                    SentimentValueCache sentimentCacheStr = sentimentCachingMap.getOrDefault(str, null);
                    SentimentValueCache sentimentCacheStr1 = sentimentCachingMap.getOrDefault(str1, null);
                    Callable<SimilarityMatrix> worker;
                    // A window string that is also incoming has no entry in the shared caches yet,
                    // so its annotations come from the local maps.
                    if (strCollection.contains(str1)) {
                        worker = new SentimentAnalyzerTest(str, str1, SMXInit,
                                localJMWEMap.get(str),
                                localJMWEMap.get(str1),
                                localPipelineAnnotation.get(str),
                                localPipelineAnnotation.get(str1),
                                localPipelineSentimentAnnotation.get(str),
                                localPipelineSentimentAnnotation.get(str1),
                                localCoreDocumentMap.get(str),
                                localCoreDocumentMap.get(str1),
                                sentimentCacheStr, sentimentCacheStr1);
                    } else {
                        // A string from the cache is scored with the annotations stored for it in
                        // the shared caches.
                        worker = new SentimentAnalyzerTest(str, str1, SMXInit,
                                localJMWEMap.get(str),
                                jmweAnnotationCache.get(str1),
                                localPipelineAnnotation.get(str),
                                pipelineAnnotationCache.get(str1),
                                localPipelineSentimentAnnotation.get(str),
                                pipelineSentimentAnnotationCache.get(str1),
                                localCoreDocumentMap.get(str),
                                coreDocumentAnnotationCache.get(str1),
                                sentimentCacheStr, sentimentCacheStr1);
                    }

                    ecs.submit(worker);
                    index++;

                    // Every 1000 submissions, all pending results are drained before more are
                    // submitted, which keeps at most 1000 tasks in flight on the cached pool.
                    // Failed tasks are logged and dropped, and so are null results.
                    if (index % 1000 == 0 && index > 0) {
                        for (int i = 0; i < index; ++i) {
                            try {
                                Future<SimilarityMatrix> future = ecs.take();
                                SimilarityMatrix smx = future.get();

                                if (smx != null) {
                                    smxReturnList.add(smx);
                                }
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, e);
                            } catch (ExecutionException e) {
                                Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, e);
                            }
                        }
                        // After a drain only tasks submitted later are outstanding, so the count
                        // restarts.
                        index = 0;
                    }
                }
            }
        }

        // Takes the results of the tasks submitted since the last drain, logging failed tasks and
        // leaving out null results.
        for (int i = 0; i < index; ++i) {
            try {
                Future<SimilarityMatrix> future = ecs.take();
                SimilarityMatrix smx = future.get();

                if (smx != null) {
                    smxReturnList.add(smx);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, e);
            } catch (ExecutionException e) {
                Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, e);
            }
        }

        // Every task has been taken by now, so shutdown only lets the idle pool threads end.
        threadPool.shutdown();
        return smxReturnList;
    }


    /**
     * Scores the incoming strings against the cache window and keeps those with a positive score
     * against at least one window string.
     */
    private ConcurrentMap<Integer, String> stringIteratorComparator(ConcurrentMap<Integer, String> strmap,
                                                                    ConcurrentMap<Integer, String> strCacheLocal,
                                                                    ConcurrentMap<String, Annotation> localJMWEMap,
                                                                    ConcurrentMap<String, Annotation> localPipelineAnnotation,
                                                                    ConcurrentMap<String, Annotation> localPipelineSentimentAnnotation,
                                                                    ConcurrentMap<String, CoreDocument> localCoreDocumentMap) {

        List<SimilarityMatrix> smxList = StrComparringNoSentenceRelationMap(strCacheLocal,
                strmap.values(),
                localJMWEMap,
                localPipelineAnnotation,
                localPipelineSentimentAnnotation,
                localCoreDocumentMap);

        // Sorting by primary string makes the integer keys of the result follow alphabetical
        // order.
        Collections.sort(smxList, (SimilarityMatrix e1, SimilarityMatrix e2) -> e1.getPrimaryString().compareTo(e2.getPrimaryString()));

        return futuresReturnOverallEvaluation(smxList);
    }

    /**
     * Annotates the incoming strings locally and keeps those with a positive score against at
     * least one sampled cached string. stringCache is passed on and, while it is small, compared
     * together with the new strings.
     */
    private ConcurrentMap<Integer, String> removeNonSensicalStrings(ConcurrentMap<Integer, String> strmap) {
        // check if string are unrelated to any previous string
        ConcurrentMap<String, Annotation> localJMWEMap = getMultipleJMWEAnnotation(strmap.values());
        // Each incoming string is annotated afresh by both pipelines, independent of the shared
        // caches.
        ConcurrentMap<String, Annotation> localPipelineAnnotation = getMultiplePipelineAnnotation(strmap.values());
        ConcurrentMap<String, Annotation> localPipelineSentimentAnnotation = getMultiplePipelineSentimentAnnotation(strmap.values());
        ConcurrentMap<String, CoreDocument> localCoreDocumentMap = getMultipleCoreDocumentsWaySuggestion(strmap.values(),pipeline);

        // The shared stringCache goes in as the window source; StrComparringNoSentenceRelationMap
        // copies it only while it holds fewer than 150 entries.
        return stringIteratorComparator(strmap, stringCache, localJMWEMap, localPipelineAnnotation, localPipelineSentimentAnnotation, localCoreDocumentMap);
    }

    /**
     * Synchronized, so only one update runs at a time. It works only on the first call or once 600
     * seconds have passed since the last run, and does nothing otherwise. Pending messages are
     * copied, cleaned, tested against the cache, annotated and appended to stringCache, stored in
     * the database, and the pending map is then replaced by the messages that arrived meanwhile.
     */
    public synchronized void checkIfUpdateStrings() throws CustomError {
        if (stopwatch.elapsed(TimeUnit.SECONDS) >= EXPIRE_TIME_IN_SECONDS || !stopwatch.isRunning()) {
            // A copy, so that the messages which arrive while the update runs stay pending.
            final ConcurrentMap<Integer, String> taken = new MapMaker().concurrencyLevel(2).makeMap();
            taken.putAll(MessageResponseHandler.getStr());
            ConcurrentMap<Integer, String> str = taken;
            //remove character garbage
            System.out.println("str size: " + str.size());
            // Strips markup and drops short strings and commands before any annotation is done.
            str = filterContent(str);

            //remove non-sensecal strings charachters
            str = removeNonSensicalStrings(str);

            //add strings to cache and update annotations
            str = annotationCacheUpdate(str);
            // The result is the same map that annotationCacheUpdate received, now also present in
            // stringCache.
            System.out.println("annotationCacheUpdate str size POST: " + str.size()+"\n");

            ConcurrentMap<Integer, String> strf = str;
            //call transaction
            if (!stringCache.isEmpty()) {
                new Thread(() -> {
                    try {
                        DataMapper.InsertMYSQLStrings(strf);
                    } catch (CustomError ex1) {
                        Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    // The pending map is replaced only after the insert attempt, even if it
                    // failed, and keeps only the messages that the copy did not take.
                    MessageResponseHandler.setStr(messagesArrivedSince(taken));
                }).start();
            } else {
                try {
                    DataMapper.InsertMYSQLStrings(strf);
                } catch (CustomError ex) {
                    Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
                }
                MessageResponseHandler.setStr(messagesArrivedSince(taken));
            }
            // The interval for the next run is counted from the end of this one.
            if (!stopwatch.isRunning()) {
                stopwatch.start();
            } else {
                stopwatch.reset().start();
            }
        }
    }

    /**
     * A new pending map holding the messages that are pending now and were not taken by the update.
     */
    private static ConcurrentMap<Integer, String> messagesArrivedSince(ConcurrentMap<Integer, String> taken) {
        // Keeps the pending messages whose keys are not in the copy, renumbered from 1. Example:
        // copy keys {1, 2, 3} and pending keys {1, 2, 3, 4, 5} give {1: message 4, 2: message 5},
        // numbered in iteration order.
        ConcurrentMap<Integer, String> arrived = new MapMaker().concurrencyLevel(2).makeMap();
        MessageResponseHandler.getStr().forEach((key, message) -> {
            if (!taken.containsKey(key)) {
                arrived.put(arrived.size() + 1, message);
            }
        });
        return arrived;
    }

    private String trimString(String str) {
        str = str.trim();
        if (str.startsWith("<@")) {
            str = str.substring(str.indexOf("> ") + 2);
        }
        return str;
    }

    /**
     * Scores strF against a shuffled copy of the cache, one string at a time on the calling
     * thread, using the static annotations for strF and the shared caches for each cached string.
     * Each score above the running maximum appends that string, so the list rises in score, and
     * the highest one becomes the first element after the reversal.
     */
    private String getResponseFutures(String strF) {
        List<String> values_copy = new ArrayList<>(stringCache.values());
        Collections.shuffle(values_copy);
        // The starting maximum is low enough that the first non-null score normally sets it.
        double preRelationUserCounters = -155000.0;
        double preRelationMsgCounter = 0.0;
        double positive_sentence_count = 0.0;
        double positive_cap = 500.0;
        List<String> concurrentRelations = new ArrayList<>();
        for (String str1 : values_copy) {
            if (strF.equals(str1)) {
                continue;
            }
            // Every positive score adds 155, so three give 465 and the fourth passes 500; the
            // check runs before the next comparison, and a new maximum adds only 0.1.
            if (positive_sentence_count > positive_cap) {
                break;
            }
            SentimentValueCache sentimentCacheStr1 = sentimentCachingMap.getOrDefault(str1, null);

            Callable<SimilarityMatrix> worker = new SentimentAnalyzerTest(strF, str1, new SimilarityMatrix(strF, str1),
                    strAnnoJMWE,
                    jmweAnnotationCache.get(str1),
                    strAnno,
                    pipelineAnnotationCache.get(str1),
                    strAnnoSentiment,
                    pipelineSentimentAnnotationCache.get(str1),
                    coreDoc,
                    coreDocumentAnnotationCache.get(str1),
                    null, sentimentCacheStr1);
            try {
                // call() runs the analysis directly on this thread instead of submitting it to a
                // pool.
                SimilarityMatrix getSMX = worker.call();

                if (getSMX != null) {
                    Double scoreRelationLastUserMsg = getSMX.getDistance();
                    if (scoreRelationLastUserMsg > preRelationUserCounters) {
                        preRelationUserCounters = scoreRelationLastUserMsg;
                        concurrentRelations.add(getSMX.getSecondaryString());
                        positive_sentence_count += 0.1;
                    }
                    if (scoreRelationLastUserMsg > preRelationMsgCounter) {
                        positive_sentence_count += 155.0;
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        //format return value
        StringBuilder SB = new StringBuilder();
        // The length limit is the input length times the product of three random numbers in [0,
        // 1), times 100. Example: 20 characters and three draws of 0.5 give 20 × 0.125 × 100 = 250
        // characters; a limit near 0 still allows the first string.
        double randomLengthPermit = strF.length() * ((Math.random() * Math.random() * Math.random()) * 100);

        //return List in reverse ordering
        Collections.reverse(concurrentRelations);

        // Without any scored relation a fixed text is returned in place of a reply.
        if (concurrentRelations.isEmpty()) {
            return "failure, preventing stuckness";
        }
        // After the reversal this is the string with the highest score.
        String firstRelation = concurrentRelations.get(0);
        for (String secondaryRelation : concurrentRelations) {
            // Stops once the text is longer than the limit; the check runs before each append, so
            // the last string appended can go past it.
            if (SB.toString().length() > randomLengthPermit && !SB.toString().isEmpty()) {
                break;
            }
            // The best string always matches itself, so the reply holds at least that string.
            boolean append = appendToString(firstRelation, secondaryRelation);
            if (append) {
                SB.append(secondaryRelation).append(" ");
            }
        }

        return SB.toString();
    }

    /**
     * Accepts a string equal to the best one, or one that scores more than 1900 against it using
     * the shared caches only.
     */
    private boolean appendToString(String firstRelation, String secondaryRelation) {
        if (firstRelation.equals(secondaryRelation)) {
            return true;
        }
        Double scoreRelationStrF = getScoreRelationNewMsgToRecentMsg(firstRelation, secondaryRelation);

        if (scoreRelationStrF > 1900.00) {
            return true;
        }

        return false;

    }

    public String getResponseMsg(String str) throws CustomError {
        // The mention prefix is removed before annotating, so the annotations and the reply both
        // use the trimmed text.
        String strF = trimString(str);

        //Get annotations
        getSingularAnnotation(strF);

        return getResponseFutures(strF);
    }

    /**
     * Overwrites the static annotations used by getResponseFutures. It must therefore run for the
     * same string right before it, and calls for different strings must not overlap.
     */
    public void getSingularAnnotation(String str) {
        // Both pipelines annotate the string synchronously before the static fields are read.
        strAnno = new Annotation(str);
        strAnno.compact();
        pipeline.annotate(strAnno);

        strAnnoSentiment = new Annotation(str);
        strAnnoSentiment.compact();
        pipelineSentiment.annotate(strAnnoSentiment);

        List<String> strList = new ArrayList<>();
        strList.add(str);
        ConcurrentMap<String, Annotation> jmweAnnotation = PipelineJMWESingleton.INSTANCE.getJMWEAnnotation(strList);
        // With one input string the returned map holds at most one entry, and that annotation
        // becomes strAnnoJMWE.
        strAnnoJMWE = jmweAnnotation.values().iterator().next();
        strAnnoJMWE.compact();

        // Annotated synchronously here, unlike the callback path of
        // getMultipleCoreDocumentsWaySuggestion.
        CoreDocument coreDocument = new CoreDocument(str);
        pipeline.annotate(coreDocument);

        coreDoc = coreDocument;
    }

    /**
     * Delegates the whole batch to the JMWE singleton and returns its map keyed by string.
     */
    private static ConcurrentMap<String, Annotation> getMultipleJMWEAnnotation(Collection<String> str) {
        return PipelineJMWESingleton.INSTANCE.getJMWEAnnotation(str);
    }

    /**
     * Creates an annotation per distinct string and annotates them all with the main pipeline in
     * one batch; equal strings collapse to one entry.
     */
    private static ConcurrentMap<String, Annotation> getMultiplePipelineAnnotation(Collection<String> str) {
        ConcurrentMap<String, Annotation> pipelineAnnotationMap = new MapMaker().concurrencyLevel(2).makeMap();

        for (String str1 : str) {
            Annotation strAnno = new Annotation(str1);
            pipelineAnnotationMap.put(str1, strAnno);
        }

        pipeline.annotate(pipelineAnnotationMap.values());

        return pipelineAnnotationMap;
    }

    /**
     * Like getMultiplePipelineAnnotation, but with the sentiment pipeline, so
     * shiftReduceParserInitiate must have run.
     */
    private static ConcurrentMap<String, Annotation> getMultiplePipelineSentimentAnnotation(Collection<String> str) {
        ConcurrentMap<String, Annotation> pipelineAnnotationMap = new MapMaker().concurrencyLevel(2).makeMap();

        for (String str1 : str) {
            Annotation strAnno = new Annotation(str1);
            pipelineAnnotationMap.put(str1, strAnno);
        }

        pipelineSentiment.annotate(pipelineAnnotationMap.values());

        return pipelineAnnotationMap;
    }


    /**
     * Scores two strings with annotations from the shared caches only and returns the distance, or
     * 0.0 when the analysis throws or returns null.
     */
    private Double getScoreRelationNewMsgToRecentMsg(String str, String mostRecentMsg) {
        SimilarityMatrix SMX = new SimilarityMatrix(str, mostRecentMsg);

        SentimentValueCache cacheSentiment1 = sentimentCachingMap.getOrDefault(str, null);
        SentimentValueCache cacheSentiment2 = sentimentCachingMap.getOrDefault(mostRecentMsg, null);
        Callable<SimilarityMatrix> worker = new SentimentAnalyzerTest(str, mostRecentMsg, SMX,
                jmweAnnotationCache.get(str),
                jmweAnnotationCache.get(mostRecentMsg),
                pipelineAnnotationCache.get(str),
                pipelineAnnotationCache.get(mostRecentMsg),
                pipelineSentimentAnnotationCache.get(str),
                pipelineSentimentAnnotationCache.get(mostRecentMsg),
                coreDocumentAnnotationCache.get(str),
                coreDocumentAnnotationCache.get(mostRecentMsg),
                cacheSentiment1,
                cacheSentiment2);

        SimilarityMatrix callSMX = null;

        try {
            callSMX = worker.call();
        } catch (Exception ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (callSMX != null) {
            return callSMX.getDistance();
        }

        return 0.0;
    }

    /**
     * Cleans pending messages and returns the kept ones under keys 0, 1, 2. Example: "12:01 PM* hi
     * there {red}" is cut after "PM*" to " hi there {red}", the tag becomes a space, and the final
     * trim leaves "hi there".
     */
    public static ConcurrentMap<Integer, String> filterContent(ConcurrentMap<Integer, String> str) {

        ConcurrentMap<Integer, String> strlistreturn = new MapMaker().concurrencyLevel(2).makeMap();
        str.values().forEach(str1 -> {
            // The length test is made before trimming, so a string needs at least four characters
            // including spaces to be looked at.
            if (!str1.isEmpty() && str1.length() > 3) {
                str1 = str1.trim();

                // Everything up to and including the first "PM*" is dropped, and then the same is
                // done for "AM*".
                if (str1.contains("PM*")) {
                    str1 = str1.substring(str1.indexOf("PM*") + 3);
                }
                if (str1.contains("AM*")) {
                    str1 = str1.substring(str1.indexOf("AM*") + 3);
                }

                // Strings that contain "http" keep their "?" and "°", so link query strings stay
                // intact.
                if ((str1.contains("?") || str1.contains("°")) && !str1.contains("http")) {
                    str1 = str1.replace("?", " <:wlenny:514861023002624001> ");
                    str1 = str1.replace("°", " <:wlenny:514861023002624001> ");
                }
                // Each bracketed tag and colour tag below is replaced by a space, and the final
                // trim removes the spaces left at either end.
                if (str1.contains("(Counter-Terrorist)")) {
                    str1 = str1.replace("(Counter-Terrorist)", " ");
                }
                if (str1.contains("(Terrorist)")) {
                    str1 = str1.replace("(Terrorist)", " ");
                }
                if (str1.contains("(Spectator)")) {
                    str1 = str1.replace("(Spectator)", " ");
                }
                if (str1.contains("*DEAD*")) {
                    str1 = str1.replace("*DEAD*", " ");
                }
                if (str1.contains("{red}")) {
                    str1 = str1.replace("{red}", " ");
                }
                if (str1.contains("{orange}")) {
                    str1 = str1.replace("{orange}", " ");
                }
                if (str1.contains("{yellow}")) {
                    str1 = str1.replace("{yellow}", " ");
                }
                if (str1.contains("{green}")) {
                    str1 = str1.replace("{green}", " ");
                }
                if (str1.contains("{lightblue}")) {
                    str1 = str1.replace("{lightblue}", " ");
                }
                if (str1.contains("{blue}")) {
                    str1 = str1.replace("{blue}", " ");
                }
                if (str1.contains("{purple}")) {
                    str1 = str1.replace("{purple}", " ");
                }
                if (str1.contains("{white}")) {
                    str1 = str1.replace("{white}", " ");
                }
                if (str1.contains("{fullblue}")) {
                    str1 = str1.replace("{fullblue}", " ");
                }
                if (str1.contains("{cyan}")) {
                    str1 = str1.replace("{cyan}", " ");
                }
                if (str1.contains("{lime}")) {
                    str1 = str1.replace("{lime}", " ");
                }
                if (str1.contains("{deeppink}")) {
                    str1 = str1.replace("{deeppink}", " ");
                }
                if (str1.contains("{slategray}")) {
                    str1 = str1.replace("{slategray}", " ");
                }
                if (str1.contains("{dodgerblue}")) {
                    str1 = str1.replace("{dodgerblue}", " ");
                }
                if (str1.contains("{black}")) {
                    str1 = str1.replace("{black}", " ");
                }
                if (str1.contains("{orangered}")) {
                    str1 = str1.replace("{orangered}", " ");
                }
                if (str1.contains("{darkorchid}")) {
                    str1 = str1.replace("{darkorchid}", " ");
                }
                if (str1.contains("{pink}")) {
                    str1 = str1.replace("{pink}", " ");
                }
                if (str1.contains("{lightyellow}")) {
                    str1 = str1.replace("{lightyellow}", " ");
                }
                if (str1.contains("{chocolate}")) {
                    str1 = str1.replace("{chocolate}", " ");
                }
                if (str1.contains("{beige}")) {
                    str1 = str1.replace("{beige}", " ");
                }
                if (str1.contains("{azure}")) {
                    str1 = str1.replace("{azure}", " ");
                }
                if (str1.contains("{yellowgreen}")) {
                    str1 = str1.replace("{yellowgreen}", " ");
                }

                str1 = str1.trim();
                // After cleaning, a string must be longer than two characters and must not start
                // with "!" to be kept.
                if (str1.length() > 2 && !str1.startsWith("!")) {
                    strlistreturn.put(strlistreturn.size(), str1);
                }
            }
        });

        return strlistreturn;
    }

    /**
     * Annotates the kept strings with all four annotators, stores the results in the shared
     * caches, appends each string to stringCache and returns the input map unchanged. Needs
     * pipelineSentiment to be loaded.
     */
    private ConcurrentMap<Integer, String> annotationCacheUpdate(ConcurrentMap<Integer, String> strmap) {
        ConcurrentMap<String, Annotation> jmweAnnotation = PipelineJMWESingleton.INSTANCE.getJMWEAnnotation(strmap.values());
        for (Map.Entry<String, Annotation> jmweitr : jmweAnnotation.entrySet()) {
            jmweAnnotationCache.put(jmweitr.getKey(), jmweitr.getValue());
        }

        //Create new annotation
        ConcurrentMap<String, Annotation> Annotationspipeline = new MapMaker().concurrencyLevel(4).makeMap();
        ConcurrentMap<String, Annotation> AnnotationspipelineSentiment = new MapMaker().concurrencyLevel(4).makeMap();
        // The CoreDocuments are computed before the strings are added to stringCache.
        ConcurrentMap<String, CoreDocument> coreDocumentpipelineMap = getMultipleCoreDocumentsWaySuggestion(strmap.values(),pipeline);

        strmap.values().forEach(str -> {
            //add to cache
            Annotation strAnno = new Annotation(str);
            Annotationspipeline.put(str, strAnno);
            Annotation strAnno2 = new Annotation(str);
            AnnotationspipelineSentiment.put(str, strAnno2);
            // Appended under size()+1: a cache of 200 entries keyed 1 to 200 takes the next string
            // under 201. The value is not checked against existing ones, so a string already
            // cached gets another key.
            stringCache.put(stringCache.size() + 1, str);
        });


        // Both batches annotate in place, so the cache puts below store finished annotations.
        pipeline.annotate(Annotationspipeline.values());

        pipelineSentiment.annotate(AnnotationspipelineSentiment.values());

        //put to cache
        Annotationspipeline.entrySet().forEach(pipelineEntry -> {
            if (pipelineEntry != null) {
                pipelineAnnotationCache.put(pipelineEntry.getKey(), pipelineEntry.getValue());
            }
        });

        AnnotationspipelineSentiment.entrySet().forEach(pipelineEntry -> {
            if (pipelineEntry != null) {
                pipelineSentimentAnnotationCache.put(pipelineEntry.getKey(), pipelineEntry.getValue());
            }
        });

        // CoreDocuments are keyed by their text as returned by
        // getMultipleCoreDocumentsWaySuggestion.
        coreDocumentpipelineMap.entrySet().forEach(coreDocumentEntry -> {
            coreDocumentAnnotationCache.put(coreDocumentEntry.getKey(), coreDocumentEntry.getValue());
        });

        return strmap;
    }

    /**
     * The cache size minus a tenth of it, using integer division. Example: 250 gives 250 − 25 =
     * 225, and 9 gives 9.
     */
    public int getMessageOverHead() {
        return stringCache.values().size() - (stringCache.values().size() / 10);
    }

    public void update_autismo_socket_msg() {
        // Serves requests on UDP port 48477 and returns only when the socket fails; a request that
        // fails is logged and the next one is served. Each reply goes to the game server's host
        // and port from the settings, not to the sender of the request.
        try (DatagramSocket serverSocket = new DatagramSocket(48477)) {

            // One 4096-byte buffer serves every request, and the reply address is resolved once,
            // before the loop.
            byte[] receiveData = new byte[4096];
            InetAddress IPAddress = InetAddress.getByName(Settings.get("game.host"));
            int replyPort = Integer.parseInt(Settings.get("game.port"));
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

            while (true) {
                serverSocket.receive(receivePacket);
                try {
                    // Decoded as UTF-8, like the replies.
                    String sentence = new String(receivePacket.getData(), 0, receivePacket.getLength(), "UTF-8");
                    // Removes every occurrence of the prefix, not only a leading one.
                    sentence = sentence.replace("clientmessage:", "");
                    // The reply text goes through the same trimming, annotation and scoring as any
                    // other message.
                    String response = getResponseMsg(sentence);

                    byte[] sendData = response.getBytes("UTF-8");
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, replyPort);
                    serverSocket.send(sendPacket);
                } catch (IOException | CustomError ex) {
                    Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        } catch (SocketException ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Consumer handed to the asynchronous annotate call: it stores each annotation and releases
     * one permit per call, so the caller can wait for a known number of results.
     */
    private static class AnnotationCollector<T> implements Consumer<T> {
        /**
         * A synchronized list, because the pipeline calls accept from its own worker threads.
         */
        private List<T> annotationsT = Collections.synchronizedList(new ArrayList<>());
        /**
         * Starts with no permits, so acquiring n blocks until n annotations have arrived.
         */
        private final Semaphore collected = new Semaphore(0);

        @Override
        public void accept(T ann) {
            annotationsT.add(ann);
            collected.release();
        }
    }

    /**
     * Annotates the strings asynchronously, waits until every annotation has been collected
     * and maps the text of each collected annotation to its CoreDocument.
     */
    public static ConcurrentMap<String, CoreDocument> getMultipleCoreDocumentsWaySuggestion(
            Collection<String> str, StanfordCoreNLP localNLP) {
        AnnotationCollector<Annotation> annCollector = new AnnotationCollector<>();

        for (String exampleString : str) {
            // Each call returns at once; the pipeline annotates in the background and hands the
            // result to the collector.
            localNLP.annotate(new Annotation(exampleString), annCollector);
        }
        try {
            // annotate with a callback returns before the work finishes; the callback runs once
            // for every string, also when its annotation fails.
            annCollector.collected.acquire(str.size());
        } catch (InterruptedException ex) {
            Logger.getLogger(Datahandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        ConcurrentMap<String, CoreDocument> annotationreturnMap = new MapMaker().concurrencyLevel(6).makeMap();
        // Every callback has released its permit by now, so the list is complete.
        for (Annotation ann : annCollector.annotationsT) {
            // Only non-null annotations are kept; each is compacted and wrapped as a CoreDocument.
            if (ann != null) {
                ann.compact();
                CoreDocument CD = new CoreDocument(ann);

                // Keyed by the document text, so equal strings end up as a single entry.
                annotationreturnMap.put(CD.text(), CD);
            }
        }

        return annotationreturnMap;
    }
}
