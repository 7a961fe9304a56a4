package PresentationLayer;

import QuareNor.Datahandler;
import QuareNor.DoStuff;
import QuareNor.Settings;

import discord4j.core.DiscordClient;
import discord4j.core.GatewayDiscordClient;
import discord4j.core.event.domain.message.MessageCreateEvent;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The start: loads the models, the stored sentences and the HLstats chat, runs the first learning
 * pass, starts the UDP responder, then logs in to Discord and hands each message to DoStuff.
 */
public class DiscordHandler {

    public static void main(String[] args) throws SQLException, IOException {
        start();
        login(Settings.get("discord.token")).onDisconnect().block();
    }

    /**
     * Everything before the log-in, in the order the Datahandler methods need.
     */
    public static void start() throws SQLException, IOException {
        Datahandler.instance.shiftReduceParserInitiate();
        Datahandler.instance.initiateMYSQL();
        Datahandler.instance.instantiateAnnotationMapJMWE();
        Datahandler.instance.instantiateAnnotationMap();
        Datahandler.instance.addHLstatsMessages();
        Datahandler.instance.updateStringCache();
        new Thread(() -> Datahandler.instance.update_autismo_socket_msg()).start();
    }

    /**
     * Logs in and subscribes DoStuff to every message while it is not busy with another.
     */
    public static GatewayDiscordClient login(String token) {
        GatewayDiscordClient client = DiscordClient.create(token).login().block();
        String usernameBot = client.getSelf().block().getUsername();
        client.on(MessageCreateEvent.class)
                .filter(event -> !DoStuff.isOccupied())
                .subscribe(event -> DoStuff.doStuff(event, usernameBot));
        return client;
    }
}
