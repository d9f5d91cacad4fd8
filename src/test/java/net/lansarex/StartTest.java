/*
 * Checks the mod's start and its private chat commands end to end through Game, which every test
 * opens in try-with-resources so it is closed even when an assertion fails. Input goes in with
 * send or key. A test then waits with await for an expected output line, or gathers output with
 * readUntil, drain or screen and asserts on it, matching the bracketed tags such as [chat], [to
 * Bob] or [screen] that the lines carry.
 */
package net.lansarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The start and the chat jobs that the first commit already held, through the stand-in game.
 */
class StartTest {
    @Test
    void startRunsBothEntrypointsAndTheHandshakeReachesTheServer() throws Exception {
        try (Game game = new Game()) {
            // Bob's whisper arrives only if the server knows the local player has the mod.
            game.send("@Bob joins", "@Bob /pchat tell Player hi");
            game.await("[chat] Bob whisper to you: hi");
        }
    }

    @Test
    void theReadmeStartCommandLoadsTheMod() throws Exception {
        // A new temporary directory is passed as --gameDir, so this run starts in an empty game
        // directory.
        Path dir = Files.createTempDirectory("lansarex");
        // exec:java hands exec.args to the main class as its program arguments.
        try (Game game = new Game(dir, "mvn", "-q", "compile", "exec:java",
                "-Dexec.args=--username Player --gameDir " + dir)) {
            game.send("/pchat help");
            game.await("[chat] --- /pchat commands ---");
            // The screen dump below must then show LansaRex Groups.
            game.key("Control_R");
            String screen = game.screen();
            assertTrue(screen.contains("[screen] LansaRex Groups"), screen);
        }
    }

    @Test
    void helpPrintsTheBannerAndFiveCommands() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat help");
            game.await("[chat] --- /pchat commands ---");
            // The list is compared in order, so a help line that is added, dropped or reordered
            // fails this test.
            List<String> lines = game.drain();
            assertEquals(List.of("[chat] /pchat invite [player]", "[chat] /pchat join [chat]", "[chat] /pchat leave",
                    "[chat] /pchat create <name> [password]", "[chat] /pchat help"), lines);
        }
    }

    @Test
    void createInviteJoinTalkAndLeave() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create lobby");
            game.await("[chat] You created the private chat 'lobby'. You are now inside.");
            game.send("/pchat invite Nobody");
            game.await("[chat] That player is not available for Privy Chat.");
            game.send("@Bob joins", "/pchat invite Bob");
            // The invite reaches Bob as a system MessagePayload.
            game.await("[to Bob] MessagePayload[senderName=System, message=You were invited to the chat 'lobby'. Use /pchat join lobby to enter., typeStr=system]");
            game.send("@Bob /pchat join lobby");
            game.await("[to Bob] MessagePayload[senderName=System, message=You joined the chat 'lobby'., typeStr=system]");
            // "hello" is no subcommand of the client's tree, so the line goes to the server's pchat.
            game.send("/pchat hello all");
            // This shows the server relayed the message to Bob; the next line shows it in the
            // sender's own chat.
            game.await("[to Bob] MessagePayload[senderName=Player, message=hello all, typeStr=group]");
            game.await("[chat] <Player> hello all");
            game.send("/pchat leave");
            game.await("[chat] You left the private chat.");
        }
    }

    @Test
    void tellPlaysTheSoundAndGlobalReachesEveryModUser() throws Exception {
        try (Game game = new Game()) {
            game.send("@Bob joins", "@Carl joins", "@Bob /pchat tell Player hi");
            // readUntil returns the lines read up to the whisper, so the sound is checked among
            // them.
            List<String> lines = game.readUntil("[chat] Bob whisper to you: hi");
            assertTrue(lines.contains("[sound] minecraft:entity.experience_orb.pickup"), lines.toString());
            game.send("@Bob /pchat global hi");
            game.await("[to Bob] MessagePayload[senderName=Bob, message=hi, typeStr=global]");
            game.await("[to Carl] MessagePayload[senderName=Bob, message=hi, typeStr=global]");
            game.await("[chat] <Bob> hi");
        }
    }

    @Test
    void screenPrintsTheOpenScreen() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat join");
            String screen = game.screen();
            assertTrue(screen.contains("[screen] Available Groups"), screen);
            // The widget line fixes position and size, so moving or resizing the search box fails
            // this test.
            assertTrue(screen.contains("[widget] EditBox \"Search\" x=327 y=30 w=200 h=20 hint=\"Search group...\""), screen);
        }
    }
}
