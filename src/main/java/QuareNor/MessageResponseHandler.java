/*
 * Keeps a static map of message texts and builds reply text. getMessage cleans a message and
 * appends it under the next 1-based key. selectReponseMessage gets a reply for a message from
 * Datahandler.instance, then runs both the reply and the author's message through Datahandler's
 * NLP pipeline, rewriting the reply when it names a person other than the author. getStr and
 * setStr expose and replace the stored map.
 */
package QuareNor;

import com.google.common.collect.MapMaker;

import edu.stanford.nlp.pipeline.CoreDocument;
import edu.stanford.nlp.pipeline.CoreEntityMention;

import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageResponseHandler {

    /**
     * Keys run 1, 2, 3 in insertion order, since getMessage puts at size() + 1.
     */
    private static ConcurrentMap<Integer, String> messages = new MapMaker().concurrencyLevel(2).makeMap();

    public static ConcurrentMap<Integer, String> getStr() {
        return messages;
    }

    /**
     * Replaces the whole map; later getMessage calls continue numbering from the new map's size.
     */
    public static void setStr(ConcurrentMap<Integer, String> messages) {
        MessageResponseHandler.messages = messages;
    }

    public static void getMessage(String message) {
        if (message != null && !message.isEmpty()) {
            // Every "@" is removed first, so the "<@>" left by DoStuff after dropping ids becomes
            // "<>" and is cut below.
            message = message.replace("@", "");
            if (message.contains("<>")) {
                // The cut drops everything up to and including the ">", so "a<>b" is stored as "b".
                message = message.substring(message.indexOf(">") + 1);
            }

            if (message.startsWith("[ *")) {
                // The same applies here: "[ *x] hi" becomes " hi".
                message = message.substring(message.indexOf("]") + 1);
            }
            // With three stored messages the next one gets key 4.
            messages.put(messages.size() + 1, message);

        }
    }

    /**
     * A CustomError from getResponseMsg reaches the caller, while errors in the rewrite step only
     * fall back to the plain reply.
     */
    public static String selectReponseMessage(String message, String personName) throws CustomError {
        return checkPersonPresentInSentence(personName, Datahandler.instance.getResponseMsg(message), message);
    }

    private static String checkPersonPresentInSentence(String personName, String responseMsg, String userLastMessage) {
        //if the response contains a person other than the author, entities from the author's message are inserted before it and the author's name is appended
        try {
            String strreturn = responseMsg;

            CoreDocument pipelineCoreDocument = new CoreDocument(responseMsg);
            CoreDocument pipelineCoreDocumentLastMsg = new CoreDocument(userLastMessage);
            //annotate both the response and the author's last message

            Datahandler.getPipeline().annotate(pipelineCoreDocument);
            Datahandler.getPipeline().annotate(pipelineCoreDocumentLastMsg);

            // A full match needs at least ten digits and a final digit, e.g. "user1234567890";
            // authors whose name matches are never rewritten.
            String regex = "(\\D*\\d){10,}";

            for (CoreEntityMention em : pipelineCoreDocument.entityMentions()) {
                String entityType = em.entityType();

                // The first PERSON mention that differs from the author's name decides the result
                // and returns; mentions equal to the name are passed over.
                if (entityType.equals("PERSON")) {
                    String updated = strreturn;

                    String emText = em.text();
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(personName);
                    boolean isMatched = matcher.matches();

                    if (!emText.equals(personName) && !isMatched) {
                        for (CoreEntityMention emLastMsg : pipelineCoreDocumentLastMsg.entityMentions()) {
                            // updated is rebuilt each time from the unchanged strreturn, so only
                            // the last qualifying mention from the author's message survives; e.g.
                            // reply "Ask Bob now", author "ann" and a qualifying mention whose
                            // string form is M give "Ask  M Bob now ann".
                            if (!emText.equals(emLastMsg.text())) {
                                if (!Character.isDigit(emLastMsg.text().trim().charAt(0))) {
                                    updated = strreturn.substring(0, strreturn.indexOf(emText)) + " " + emLastMsg + " " + strreturn.substring(strreturn.indexOf(emText));
                                }
                            }
                        }
                        updated = updated + " " + personName;
                        return updated;
                    }
                }
            }
            return responseMsg;
        } catch (Exception e) {
            System.out.println("SCUFFED JAYZ: " + e.getLocalizedMessage() + "\n");
            // incase something really scufferd happens return the normal response
            return responseMsg;
        }
    }

    public static int getOverHead() {
        return Datahandler.instance.getMessageOverHead();
    }

}
