package net.lansarex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in game with the mod in its own process, started as the README starts it, and
 * talks to it through standard input and output; X input goes through xdotool.
 */
final class Game implements AutoCloseable {
    final Path dir;
    private final Process process;
    private final PrintWriter in;
    private final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    private int syncs;

    Game() throws IOException {
        this(Files.createTempDirectory("lansarex"));
    }

    /**
     * Starts the game in the given game directory, so a second start reads the first one's config.
     */
    Game(Path dir) throws IOException {
        this.dir = dir;
        process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "--gameDir", dir.toString()).redirectErrorStream(true).start();
        in = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) out.add(line);
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        await("Joined the game");
    }

    void send(String... lines) {
        for (String line : lines) in.println(line);
    }

    /**
     * Reads output until a line contains the text, and returns that line.
     */
    String await(String text) {
        return awaitAll(text).get(0);
    }

    /**
     * Reads output until a line contains the text; returns that line first, then all read before it.
     */
    List<String> awaitAll(String text) {
        List<String> read = new ArrayList<>();
        try {
            for (String line; (line = out.poll(15, TimeUnit.SECONDS)) != null; ) {
                if (line.contains(text)) {
                    read.add(0, line);
                    return read;
                }
                read.add(line);
            }
        } catch (InterruptedException ignored) {
        }
        fail("No line with '" + text + "' after: " + read);
        return read;
    }

    /**
     * Waits until the game has taken every line sent so far and returns what it printed meanwhile.
     */
    List<String> sync() {
        String marker = "sync" + ++syncs;
        send(marker);
        List<String> read = awaitAll("Unknown input: " + marker);
        return read.subList(1, read.size());
    }

    void assertNothingWith(String text) {
        List<String> read = sync();
        assertFalse(read.stream().anyMatch(line -> line.contains(text)), read.toString());
    }

    /**
     * The open screen as the game prints it.
     */
    String screen() {
        sync();
        send("screen");
        String screen = String.join("\n", awaitAll("[screen]"));
        return screen + "\n" + String.join("\n", sync());
    }

    /**
     * Runs xdotool on the game's window: its coordinates are GUI coordinates.
     */
    void x(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool", "search", "--sync", "--name", "Minecraft", "windowfocus", "--sync"));
        for (String arg : args) command.addAll(List.of(arg.replace("WINDOW", "%1").split(" ")));
        new ProcessBuilder(command).inheritIO().start().waitFor();
        Thread.sleep(300);
    }

    void click(int x, int y) throws Exception {
        x("mousemove --window WINDOW " + x + " " + y, "click 1");
    }

    @Override
    public void close() throws Exception {
        send("quit");
        if (!process.waitFor(15, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
