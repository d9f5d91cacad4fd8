/*
 * Checks the server's chat rules by typing /pchat commands as the local Player and, through lines
 * starting with @, as other players. The game prints what the server sends to each other player as
 * "[to Name]" lines and what Player sees as "[chat]" lines, and the tests wait for these in order.
 * Player owns every chat he creates. lobbyWithBob sets up the usual starting state of one public
 * chat with two members.
 */
package net.lansarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server's chat rules, as the local player (Player, owner of the chats he creates) and as the
 * players typed in after @.
 */
class ServerTest {
    /**
     * Start of the line printed for a System message the server sends to Bob; tests append the
     * text and its type, error or system.
     */
    private static final String BOB = "[to Bob] MessagePayload[senderName=System, message=";

    /**
     * Starts a game in which Bob has joined the public chat lobby that Player owns.
     */
    private static Game lobbyWithBob() throws Exception {
        Game game = new Game();
        game.send("/pchat create lobby", "@Bob joins", "@Bob /pchat join lobby");
        // Waiting for Bob's join confirmation means every later command runs with Bob already a
        // member.
        game.await(BOB + "You joined the chat 'lobby'., typeStr=system]");
        return game;
    }

    @Test
    void privateChatAdmitsOnlyWithItsPassword() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create vault s3cret");
            game.await("[chat] The password of the chat 'vault' is set. The chat is private.");
            game.send("@Bob joins", "@Bob /pchat join vault");
            // With no password given, a private chat answers as if the player had no invite.
            game.await(BOB + "You have not been invited to this chat., typeStr=error]");
            game.send("@Bob /pchat join vault wrong");
            game.await(BOB + "Wrong password for this chat., typeStr=error]");
            game.send("@Bob /pchat join vault s3cret");
            game.await(BOB + "You joined the chat 'vault'., typeStr=system]");
        }
    }

    @Test
    void publicChatAdmitsWithoutAnInviteAndListsEveryMember() throws Exception {
        try (Game game = lobbyWithBob()) {
            String state = game.await("[to Bob] ChatStatePayload[name=lobby, isPublic=true");
            // Members are listed in the order they joined, owner first, and the list uses names,
            // not ids.
            assertTrue(state.endsWith("members=[Player, Bob], muted=[]]"), state);
        }
    }

    @Test
    void inviteAdmitsToAPrivateChatOnceAndBanBeatsIt() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create vault s3cret", "@Bob joins", "/pchat invite Bob", "@Bob /pchat join vault");
            game.await(BOB + "You joined the chat 'vault'., typeStr=system]");
            // The kick also uses up the invite, so Bob's next join without the password is
            // refused.
            game.send("/pchat kick Bob", "@Bob /pchat join vault");
            game.await(BOB + "You have not been invited to this chat., typeStr=error]");
            game.send("@Bob /pchat join vault s3cret");
            game.await(BOB + "You joined the chat 'vault'., typeStr=system]");
            // The new invite comes after the ban, and the ban still wins.
            game.send("/pchat ban Bob", "/pchat invite Bob", "@Bob /pchat join vault");
            game.await(BOB + "You were banned from the chat 'vault'., typeStr=system]");
            // await consumes lines in order, so the ban notice has to come before the refusal.
            game.await(BOB + "You are banned from this chat., typeStr=error]");
        }
    }

    @Test
    void promoteHandsTheChatToTheMember() throws Exception {
        try (Game game = lobbyWithBob()) {
            game.send("/pchat promote Bob");
            game.await(BOB + "You are now the owner of the chat 'lobby'., typeStr=system]");
            game.await("[chat] You made Bob the owner of the chat.");
            game.send("/pchat kick Bob");
            // After promotion Player is an ordinary member, and his owner commands are refused.
            game.await("[chat] Only the owner of the chat can do that.");
            game.send("@Bob /pchat kick Player");
            game.await("[chat] You were kicked from the chat 'lobby'.");
        }
    }

    @Test
    void mutedMemberIsNotHeardUntilUnmuted() throws Exception {
        try (Game game = lobbyWithBob()) {
            game.send("/pchat mute Bob");
            // Waiting for the chat state that lists Bob as muted makes sure the mute is in place
            // before he speaks.
            game.await("muted=[Bob]]");
            game.send("@Bob /pchat hi");
            game.await(BOB + "You are muted in this chat., typeStr=error]");
            // drain() reads all output so far, so no member, Player included, may have received
            // Bob's line.
            game.assertNothingWith("<Bob> hi");
            game.send("/pchat unmute Bob", "@Bob /pchat hi");
            game.await("[chat] <Bob> hi");
        }
    }

    @Test
    void kickAndBanTakeTheMemberOutAndBanKeepsHimOut() throws Exception {
        try (Game game = lobbyWithBob()) {
            game.send("/pchat kick Bob");
            game.await(BOB + "You were kicked from the chat 'lobby'., typeStr=system]");
            // After the kick Bob is sent an empty chat state with no name, members or muted
            // players.
            game.await("[to Bob] ChatStatePayload[name=, isPublic=true, owner=00000000-0000-0000-0000-000000000000, members=[], muted=[]]");
            game.send("@Bob /pchat hi");
            // Outside any chat, Bob's plain text goes out as a global message.
            game.await("[to Bob] MessagePayload[senderName=Bob, message=hi, typeStr=global]");
            game.send("@Bob /pchat join lobby");
            // A kick alone does not bar a return to a public chat.
            game.await(BOB + "You joined the chat 'lobby'., typeStr=system]");
            game.send("/pchat ban Bob");
            game.await(BOB + "You were banned from the chat 'lobby'., typeStr=system]");
            game.send("@Bob /pchat join lobby");
            game.await(BOB + "You are banned from this chat., typeStr=error]");
        }
    }

    @Test
    void disbandSendsEveryMemberOutOfTheChat() throws Exception {
        try (Game game = lobbyWithBob()) {
            game.send("/pchat disband");
            game.await(BOB + "The chat 'lobby' was disbanded., typeStr=system]");
            game.await("[to Bob] ChatStatePayload[name=, isPublic=true");
            game.await("[chat] The chat 'lobby' was disbanded.");
            // The name is free again.
            game.send("@Bob /pchat create lobby");
            // Bob can create a chat with the same name, so disbanding also removed the name.
            game.await(BOB + "You created the private chat 'lobby'. You are now inside., typeStr=system]");
        }
    }

    @Test
    void everyOwnerActionIsRefusedToOthers() throws Exception {
        try (Game game = lobbyWithBob()) {
            game.send("@Bob /pchat password x", "@Bob /pchat promote Player", "@Bob /pchat mute Player", "@Bob /pchat unmute Player",
                    "@Bob /pchat kick Player", "@Bob /pchat ban Player", "@Bob /pchat disband", "@Carl joins", "@Carl /pchat kick Bob");
            List<String> lines = game.drain();
            // Seven of Bob's commands are owner-only (password, promote, mute, unmute, kick, ban,
            // disband), and each gets the same refusal.
            assertEquals(7, lines.stream().filter(line -> line.equals(BOB + "Only the owner of the chat can do that., typeStr=error]")).count(), lines.toString());
            // Carl is in no chat, so his kick gets a different error before any owner check.
            assertTrue(lines.contains("[to Carl] MessagePayload[senderName=System, message=You are not in a private chat., typeStr=error]"), lines.toString());
            game.send("/pchat kick Carl", "/pchat mute Player");
            game.await("[chat] That player is not a member of this chat.");
            // Naming oneself is refused separately, even for the owner.
            game.await("[chat] You cannot do that to yourself.");
        }
    }

    @Test
    void passwordMakesTheChatPrivateAndEmptyMakesItPublicAgain() throws Exception {
        try (Game game = new Game()) {
            // Setting a password makes the chat private at once, so Bob now needs it to join.
            game.send("/pchat create lobby", "/pchat password x", "@Bob joins", "@Bob /pchat join lobby");
            game.await(BOB + "You have not been invited to this chat., typeStr=error]");
            game.send("@Bob /pchat join lobby x");
            game.await("[to Bob] ChatStatePayload[name=lobby, isPublic=false");
            // The password command with nothing after it clears the password, so Carl joins
            // without one.
            game.send("/pchat password", "@Carl joins", "@Carl /pchat join lobby");
            game.await("[chat] The chat 'lobby' has no password now and is public.");
            game.await("[to Carl] MessagePayload[senderName=System, message=You joined the chat 'lobby'., typeStr=system]");
        }
    }

    @Test
    void joinTakesTheLongestChatNameBeforeThePassword() throws Exception {
        try (Game game = new Game()) {
            game.send("@Bob joins", "@Bob /pchat create my", "@Bob /pchat password pw", "@Carl joins",
                    "@Carl /pchat create my chat", "@Carl /pchat password pw x");
            game.await("[to Carl] MessagePayload[senderName=System, message=The password of the chat 'my chat' is set");
            // The longest existing name, "my chat", is taken first, which leaves "pw" as the
            // password, and that is wrong.
            game.send("/pchat join \"my chat pw\"");
            game.await("[chat] Wrong password for this chat.");
            // Taking "my chat" as the name leaves "pw x", which matches; had the shorter name "my"
            // been taken, the password would have been "chat pw x".
            game.send("/pchat join \"my chat pw x\"");
            game.await("[chat] You joined the chat 'my chat'.");
        }
    }
}
