/*
 * Handles one incoming Discord message on the caller's thread. Messages with no user author, or
 * whose author has the bot's username, are skipped. For other messages the static occupied flag is
 * set. The text is stored through MessageResponseHandler.getMessage when the channel's category is
 * one of two allowed names. A reply from MessageResponseHandler.selectReponseMessage is posted
 * when the bot is mentioned or the channel name contains a fixed substring. A background thread
 * then asks Datahandler.instance to check for string updates, and the flag is cleared; isOccupied
 * lets other code read it in between.
 */
package QuareNor;

import PresentationLayer.DiscordHandler;

import discord4j.core.event.domain.message.MessageCreateEvent;
import discord4j.core.object.entity.User;
import discord4j.core.object.entity.channel.Category;
import discord4j.core.object.entity.channel.GuildMessageChannel;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DoStuff {

    /**
     * Static, so shared by every caller; it is true from the start of handling a non-bot message
     * until its last step.
     */
    public static boolean occupied = false;

    public static boolean isOccupied() {
        return occupied;
    }

    public static void doStuff(MessageCreateEvent event, String usernameBot) {

        String username = null;
        // getAuthor gives an Optional that is empty when the message has no user author; get()
        // then throws NoSuchElementException, which leaves username null so the message is
        // skipped.
        try {
            username = event.getMessage().getAuthor().get().getUsername();
        } catch (NoSuchElementException e) {
            username = null;
        }

        // Comparing against the bot's own username keeps the bot from storing or answering its own
        // posts.
        if (username != null && !username.equals(usernameBot)) {
            occupied = true;
            // A text or announcement channel of the guild; a direct message gives null.
            GuildMessageChannel channel = event.getMessage().getChannel().ofType(GuildMessageChannel.class).block();
            // A channel outside any category, or a direct message, counts as none of the categories
            // below.
            String category = channel == null ? "" : channel.getCategory().map(Category::getName).defaultIfEmpty("").block();
            // Makes the match case-insensitive, so a category named "Public Area" is allowed.
            category = category.toLowerCase();

            String channelName = channel == null ? "" : channel.getName().toLowerCase();

            // Decides only whether the text is stored; the reply step below runs whatever the
            // category.
            boolean channelpermissionsDenied = false;

            // only messages from these categories are stored for later responses
            switch (category) {
                case "public area":
                case "information area":

                    break;
                default:

                    channelpermissionsDenied = true;
                    break;
            }

            // buffer() gathers all mentioned users into one list and blockLast waits for it; with
            // no mentions the result can be null, hence the checks below.
            List<User> mentionedUsers = event.getMessage().getUserMentions().buffer().blockLast();

            String content = event.getMessage().getContent();

            if (!channelpermissionsDenied) {
                if (mentionedUsers != null) {
                    for (User user : mentionedUsers) {
                        // Strips each mentioned user's id, so "<@123> hi" becomes "<@> hi", which
                        // getMessage then cuts to " hi". This happens only in allowed categories,
                        // so elsewhere the reply step gets the raw text with ids.
                        content = content.replace(user.getId().asString(), "");
                    }
                }

                MessageResponseHandler.getMessage(content);
            }

            boolean mentionedBot = false;

            if (mentionedUsers != null) {
                for (User user : mentionedUsers) {
                    if (user.getUsername().equals(usernameBot)) {
                        mentionedBot = true;
                        break;
                    }
                }
            }
            // A direct message has an empty channelName, so there only a bot mention triggers a
            // reply.
            if (mentionedBot || channelName.contains("general-autism")) {

                try {
                    String response = MessageResponseHandler.selectReponseMessage(content, username);
                    if (!response.isEmpty()) {
                        System.out.print("\nResponseStr3: " + response + "\n");
                        // The channel is fetched again rather than reusing channel, which is null
                        // for direct messages.
                        event.getMessage().getChannel().block().createMessage(response).block();
                    }
                } catch (CustomError ex) {
                    Logger.getLogger(DoStuff.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // A new thread per handled message, so doStuff returns without waiting for it; errors
            // from the check are only logged.
            new Thread(() -> {
                try {

                    Datahandler.instance.checkIfUpdateStrings();
                } catch (CustomError ex) {
                    Logger.getLogger(DiscordHandler.class.getName()).log(Level.SEVERE, null, ex);

                }
            }).start();
            occupied = false;
        }

    }

}
