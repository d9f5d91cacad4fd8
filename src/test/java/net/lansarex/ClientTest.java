/*
 * Drives the mod's client screens with real X input and checks what the game prints back. Each
 * test starts its own Game, usually in a new temporary directory, and closes it when done. Most
 * tests open the menu with Right Ctrl, click fixed GUI points or points that y() reads from the
 * printed screen, then check the printed screen or wait for chat lines. Lines starting with @ act
 * as other players, so a test can set up chats and members before it opens a screen. Config tests
 * reuse one directory across games to see what was saved.
 */
package net.lansarex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The client's screens, driven with real X input on the game's window (GUI coordinates).
 */
class ClientTest {
    /**
     * Start of the line the game prints when the server sends Bob a System message; tests append
     * the message text and its type.
     */
    private static final String BOB = "[to Bob] MessagePayload[senderName=System, message=";

    /**
     * The top of the widget with this label on the printed screen, plus 4, to click it.
     */
    private static int y(String screen, String label) {
        // Pattern.quote keeps brackets and the ">" in labels such as "> vault [Private]" literal.
        // The pattern needs the label to be directly followed by the closing quote and " x=", so
        // passing "\"Bob" matches only a widget labelled exactly Bob. For example, "Create Group"
        // in `Button "Create Group" x=227 y=50` gives 50 + 4 = 54.
        Matcher m = Pattern.compile(Pattern.quote(label) + "\" x=\\d+ y=(\\d+)").matcher(screen);
        // A missing label fails the test, and the message shows the whole screen.
        assertTrue(m.find(), label + " in " + screen);
        return Integer.parseInt(m.group(1)) + 4;
    }

    /**
     * Each text only has to appear somewhere in the screen, in any order.
     */
    private static void assertShows(String screen, String... texts) {
        for (String text : texts) assertTrue(screen.contains(text), text + " in " + screen);
    }

    /**
     * Opens Create Group from the menu and types the group's name.
     */
    private static void startCreating(Game game, String name) throws Exception {
        // The menu's Create Group button sits at x=227 y=50, so the point (230, 54) falls inside
        // it.
        game.key("Control_R");
        game.click(230, 54);
        game.click(330, 54);
        game.type(name);
    }

    private static void openSettings(Game game) throws Exception {
        game.key("Control_R");
        game.click(770, 12);
    }

    /**
     * A game whose settings file turns the inventory log on.
     */
    private static Game withLogInInventory() throws Exception {
        // The config file is written before the game starts, so the game reads logInInventory as
        // true from its first frame.
        Path dir = Files.createTempDirectory("lansarex");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/lansarex.json"), "{\"logInInventory\": true}");
        return new Game(dir);
    }

    @Test
    void menuKeyOpensAndClosesTheGroupScreen() throws Exception {
        try (Game game = new Game()) {
            game.key("Control_R");
            // The same key that opens the groups screen closes it again.
            assertShows(game.screen(), "[screen] LansaRex Groups", "[widget] Button \"Create Group\" x=227 y=50");
            game.key("Control_R");
            assertShows(game.screen(), "[screen] none");
        }
    }

    @Test
    void createGroupMakesPublicAndPrivateChatsButNotWithABlankPassword() throws Exception {
        try (Game game = new Game()) {
            startCreating(game, "open");
            // No privacy toggle is clicked here, so the chat is created with no password.
            game.click(330, 138);
            game.await("[chat] You created the private chat 'open'. You are now inside.");
            // The creator is left inside each new chat, so the test leaves it before making the
            // next one.
            game.send("/pchat leave");
            startCreating(game, "shut");
            game.click(330, 110);
            game.click(330, 80);
            game.type("pw");
            game.click(330, 138);
            game.await("[chat] The password of the chat 'shut' is set. The chat is private.");
            game.send("/pchat leave");
            startCreating(game, "blank");
            // The chat is switched to private but given no password, so nothing should be created.
            game.click(330, 110);
            game.click(330, 138);
            // drain() waits for every line sent so far, so no output naming "blank" means no chat
            // was made and no message about it was shown.
            game.assertNothingWith("blank");
            assertShows(game.screen(), "[screen] Create Group", "Create Private");
        }
    }

    @Test
    void availableGroupsJoinPublicAtOnceAndPrivateThroughThePasswordScreen() throws Exception {
        try (Game game = new Game()) {
            // Bob's chat has no password and Carl's has one, so the list shows one of each kind.
            game.send("@Bob joins", "@Bob /pchat create lobby", "@Carl joins", "@Carl /pchat create vault", "@Carl /pchat password pw");
            game.key("Control_R");
            game.click(230, 78);
            String list = game.screen();
            assertShows(list, "> lobby [Public]", "> vault [Private]");
            game.click(330, y(list, "> vault [Private]"));
            // Join stays inactive until a password is typed.
            assertShows(game.screen(), "[screen] Password: vault", "[widget] Button \"Join\" x=327 y=250 w=95 h=20 inactive");
            game.type("pw");
            // (330, 254) lies inside the Join button, which spans x 327 to 422 and y 250 to 270.
            game.click(330, 254);
            game.await("[chat] You joined the chat 'vault'.");
            game.send("/pchat leave");
            game.key("Control_R");
            game.click(230, 78);
            game.click(330, y(game.screen(), "> lobby [Public]"));
            game.await("[chat] You joined the chat 'lobby'.");
            // Joining a public chat from the list closes the screen without asking for a password.
            assertShows(game.screen(), "[screen] none");
        }
    }

    @Test
    void modeTogglesAndSettingsAndDoneLeadOnAndBack() throws Exception {
        try (Game game = new Game()) {
            game.key("Control_R");
            game.click(440, 114);
            assertShows(game.screen(), "Mode: GROUP");
            game.click(770, 12);
            assertShows(game.screen(), "[screen] LansaRex Settings");
            // The Done button on the settings screen leads back to the groups screen, and the next
            // Done closes the menu.
            game.click(370, 444);
            assertShows(game.screen(), "[screen] LansaRex Groups");
            game.click(370, 456);
            assertShows(game.screen(), "[screen] none");
        }
    }

    @Test
    void membersListAndMemberActionsAct() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create lobby", "@Bob joins", "@Bob /pchat join lobby");
            game.key("Control_R");
            // Members (2) counts the owner Player and Bob.
            assertShows(game.screen(), "\"lobby [Public]\"", "\"Members (2)\"");
            game.click(230, 78);
            game.click(330, y(game.screen(), "\"Bob"));
            game.click(350, 92);
            // Bob's own message is what confirms the mute reached the server.
            game.await(BOB + "You were muted in the chat 'lobby'., typeStr=system]");
            game.click(330, y(game.screen(), "\"Bob"));
            // After the mute the same member action reads Unmute, so the menu is built from the
            // current muted list.
            assertShows(game.screen(), "\"Unmute\"");
            game.click(350, 148);
            assertShows(game.screen(), "[screen] Ban", "Ban Bob from the chat? They won't be able to rejoin.");
            // Confirming the ban sends the command, and the screen returns to the member list.
            game.click(275, 180);
            game.await(BOB + "You were banned from the chat 'lobby'., typeStr=system]");
            assertShows(game.screen(), "[screen] Members");
        }
    }

    @Test
    void invitePlayerListsOnlinePlayersAndInvitesTheOneClicked() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create lobby", "@Bob joins");
            game.key("Control_R");
            game.click(230, 102);
            game.click(350, y(game.screen(), "\"Bob"));
            // Bob is online but in no chat, and he is still listed and can be invited.
            game.await(BOB + "You were invited to the chat 'lobby'. Use /pchat join lobby to enter., typeStr=system]");
        }
    }

    @Test
    void changePasswordIsOfferedToTheOwnerOfAPrivateChatOnly() throws Exception {
        try (Game game = new Game()) {
            // The second word is the password, so vault is created as a private chat owned by
            // Player.
            game.send("/pchat create vault pw");
            game.key("Control_R");
            game.click(230, y(game.screen(), "\"Change Password"));
            game.click(330, 64);
            game.type("new");
            game.key("Return");
            game.await("[chat] The password of the chat 'vault' is set. The chat is private.");
            game.send("@Bob joins", "@Bob /pchat join vault new", "/pchat promote Bob");
            game.await("[chat] You made Bob the owner of the chat.");
            // The menu is closed and reopened so it is built again from the chat state after the
            // promotion.
            game.key("Escape");
            game.key("Control_R");
            String screen = game.screen();
            assertShows(screen, "\"vault [Private]\"");
            // Player is still in the private chat but no longer owns it, so the button must be
            // gone.
            assertFalse(screen.contains("Change Password"), screen);
        }
    }

    @Test
    void leaveAndDisbandAskFirst() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create lobby");
            game.key("Control_R");
            game.click(230, 126);
            assertShows(game.screen(), "[screen] Leave Chat", "Are you sure you want to leave this chat?");
            // The test goes on to disband the same chat, so this click must dismiss the dialog
            // without leaving.
            game.click(435, 180);
            game.click(230, 150);
            assertShows(game.screen(), "[screen] Disband Chat");
            // The same point confirms here as on the Ban screen.
            game.click(275, 180);
            game.await("[chat] The chat 'lobby' was disbanded.");
            assertShows(game.screen(), "[screen] none");
        }
    }

    @Test
    void typedMessageGoesToTheChatAndTheLogScrolls() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create lobby");
            // Together with the next line this makes 30 messages, the last long enough to wrap.
            for (int i = 1; i < 30; i++) game.send("/pchat m" + i);
            game.send("/pchat m30 wraps onto a second row of the panel");
            game.key("Control_R");
            game.click(440, 411);
            game.type("typed");
            game.key("Return");
            game.await("[chat] <Player> typed");
            // The typed line shows in the menu's log panel as well as in chat.
            assertShows(game.screen(), "[text] <Player> typed @");
            // Scrolling up moves toward older lines.
            game.x("mousemove", "--window", "%1", "500", "200", "click", "4", "click", "4");
            String screen = game.screen();
            // After two wheel steps up, m2 is drawn at that position and the newest line is out of
            // view.
            assertShows(screen, "[text] <Player> m2 @441,84");
            assertFalse(screen.contains("<Player> typed"), screen);
        }
    }

    @Test
    void inviteAndJoinScreensAndSuggestionsComeFromTheServerLists() throws Exception {
        try (Game game = new Game()) {
            game.send("@Bob joins", "@Bob /pchat create lobby");
            // The caches ask the server at most every 1.5 s, and they asked on joining.
            Thread.sleep(1600);
            // With no argument the command opens the Invite Player screen, filled from the
            // server's player list.
            game.send("/pchat invite");
            assertShows(game.screen(), "[screen] Invite Player", "[widget] Button \"Bob\"");
            game.send("/pchat join");
            assertShows(game.screen(), "[screen] Available Groups", "[widget] Button \"> lobby [Public]\"");
            // Lines starting with "tab" ask for completions of the rest of the line, and the game
            // prints each completion.
            game.send("tab /pchat invite B");
            game.await("[tab] Bob");
            game.send("tab /pchat join l");
            game.await("[tab] lobby");
        }
    }

    @Test
    void settingsSilenceTheWhisperAndOutliveARestart() throws Exception {
        Path dir;
        try (Game game = new Game()) {
            dir = game.dir;
            openSettings(game);
            game.click(310, 104);
            game.click(310, 130);
            String screen = game.screen();
            // Both toggles are saved, and switching the log on makes the Move Chat button usable.
            assertShows(screen, "\"Sound: OFF\"", "\"Log in Inventory: ON\"");
            assertFalse(screen.contains("Move Chat (Inventory Overlay)\" x=307 y=152 w=240 h=20 inactive"), screen);
            game.send("@Bob joins", "@Bob /pchat tell Player hi");
            // Only the lines printed up to the whisper are checked, so any sound played for it
            // would show here.
            assertFalse(game.readUntil("[chat] Bob whisper to you: hi").toString().contains("[sound]"));
        }
        // A new game in the same directory must read back both saved settings.
        try (Game game = new Game(dir)) {
            openSettings(game);
            assertShows(game.screen(), "\"Sound: OFF\"", "\"Log in Inventory: ON\"");
        }
        // The config is cut off in the middle, and the game still starts with sound on.
        Files.writeString(dir.resolve("config/lansarex.json"), "{\"soundEnabled\": fal");
        try (Game game = new Game(dir)) {
            openSettings(game);
            assertShows(game.screen(), "\"Sound: ON\"");
        }
    }

    @Test
    void changedMenuKeyOpensTheMenuUntilReset() throws Exception {
        try (Game game = new Game()) {
            openSettings(game);
            game.click(310, 182);
            assertShows(game.screen(), "[screen] Change Menu Key");
            // The first M sets the new key, and the second press already opens the menu with it.
            game.key("m");
            game.key("m");
            assertShows(game.screen(), "[screen] LansaRex Groups", "Menu Key: M");
            // The new key is written to the config file at once.
            assertTrue(Files.readString(game.dir.resolve("config/lansarex.json")).contains("\"menuKey\": 77"));
            // Typed into a text field, the key is text.
            game.click(230, 54);
            game.click(330, 54);
            game.type("game");
            // An M typed into a text field shows as a letter and does not close the menu.
            assertShows(game.screen(), "[screen] Create Group", "value=\"game\"");
            game.key("Escape");
            game.click(770, 12);
            game.click(310, 182);
            // The reset button puts Right Ctrl back as the menu key.
            game.click(330, 394);
            assertShows(game.screen(), "[screen] LansaRex Settings", "Change Menu Key: Right Ctrl");
        }
    }

    @Test
    void inventoryPanelShowsTheLogSendsTypedLinesAndScrolls() throws Exception {
        try (Game game = withLogInInventory()) {
            game.send("/pchat create lobby");
            // Together with the next line this makes 8 messages, the last two wrapping onto a
            // second line.
            for (int i = 1; i <= 6; i++) game.send("/pchat m" + i);
            game.send("/pchat m7 wraps onto a second line", "/pchat m8 wraps onto a second line");
            game.key("e");
            // The panel shows the chat name as its title, and with the wrapped lines only m4
            // onward fit, so m4 is the first row under the title.
            assertShows(game.screen(), "[text] lobby Chat @714,369", "[text] <Player> m4 @714,382");
            // The typed e, the inventory's key, stays in the box.
            game.click(720, 462);
            game.type("typed");
            game.key("Return");
            game.await("[chat] <Player> typed");
            assertShows(game.screen(), "[text] <Player> typed @");
            // Scrolling up over the panel moves toward older lines.
            game.x("mousemove", "--window", "%1", "750", "400", "click", "4");
            // One wheel step up brings m4 back to the top row after the typed line pushed it out.
            assertShows(game.screen(), "[text] <Player> m4 @714,382");
        }
    }

    @Test
    void draggingThePanelTitleMovesItAndResetPutsItBack() throws Exception {
        try (Game game = withLogInInventory()) {
            Path config = game.dir.resolve("config/lansarex.json");
            openSettings(game);
            game.click(310, 156);
            game.click(320, 64);
            // The move mode shows the panel title at its default place, (714, 369).
            assertShows(game.screen(), "[screen] Inventory", "[text] Move Chat: drag panel @714,369");
            // The press at (720, 372) is 6 right of and 3 below the title text, and the drag keeps
            // that offset.
            game.x("mousemove", "--window", "%1", "720", "372", "mousedown", "1");
            game.x("mousemove", "--window", "%1", "500", "300");
            game.x("mousemove", "--window", "%1", "420", "200");
            game.x("mouseup", "1");
            // The mouse moves again after release, and the panel must stay where it was dropped.
            game.x("mousemove", "--window", "%1", "600", "300");
            // 420 − 6 = 414 and 200 − 3 = 197, so the title moved with the mouse.
            assertShows(game.screen(), "[text] Move Chat: drag panel @414,197");
            // The saved x is 410, which is 4 less than the title text's 414.
            assertTrue(Files.readString(config).contains("\"inventoryLogX\": 410"));
            game.key("Escape");
            openSettings(game);
            game.click(310, 156);
            game.click(320, 90);
            // Reset writes -1 as the saved x.
            assertTrue(Files.readString(config).contains("\"inventoryLogX\": -1"));
        }
    }

    @Test
    void incomingLinesShowInTheirFormatsAndGroupLinesFillTheLog() throws Exception {
        try (Game game = new Game()) {
            game.send("/pchat create lobby", "@Bob joins", "@Bob /pchat join lobby", "/pchat tell Bob yo");
            game.await("[chat] You whisper to Bob: yo");
            // A whisper to a name that is not online is answered with an error line.
            game.send("/pchat tell Nobody yo");
            game.await("[chat] That player is not available for Privy Chat.");
            // Bob's plain line goes to the group chat, and "global all" goes to global chat.
            game.send("@Bob /pchat hi", "@Bob /pchat global all");
            game.await("[chat] <Bob> hi");
            game.await("[chat] <Bob> all");
            game.key("Control_R");
            String screen = game.screen();
            assertShows(screen, "[text] <Bob> hi @");
            // Only the group line reaches the menu's log; the global line must stay out of it.
            assertFalse(screen.contains("<Bob> all"), screen);
        }
    }
}
