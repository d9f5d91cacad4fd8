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
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in game with the mod in its own process, started with {@code java -cp}, and
 * talks to it through standard input and output; X input goes through xdotool.
 */
final class Game implements AutoCloseable {
    final Path dir;
    private final Process process;
    private final PrintWriter in;
    private final BlockingDeque<String> out = new LinkedBlockingDeque<>();
    private int syncs;

    Game() throws IOException {
        this(Files.createTempDirectory("lansarex"));
    }

    /**
     * Starts the game in the given game directory, so a second start reads the first one's config.
     */
    Game(Path dir) throws IOException {
        this(dir, "java", "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir",
                dir.toString());
    }

    /**
     * Starts the game with the given command line, which names the game directory.
     */
    Game(Path dir, String... command) throws IOException {
        this.dir = dir;
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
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
        List<String> read = readUntil(text);
        return read.get(read.size() - 1);
    }

    /**
     * Reads output through the first line that contains the text, and returns all of it.
     */
    List<String> readUntil(String text) {
        List<String> read = new ArrayList<>();
        try {
            for (String line; (line = out.poll(15, TimeUnit.SECONDS)) != null; ) {
                read.add(line);
                if (line.contains(text)) return read;
            }
        } catch (InterruptedException ignored) {
        }
        fail("No line with '" + text + "' after: " + read);
        return read;
    }

    /**
     * Waits until the game has taken every line sent so far, and returns what it printed since
     * the last read.
     */
    List<String> drain() {
        String marker = "Unknown input: sync" + ++syncs;
        send(marker.substring(15));
        List<String> read = readUntil(marker);
        return read.subList(0, read.size() - 1);
    }

    void assertNothingWith(String text) {
        List<String> read = drain();
        assertFalse(read.stream().anyMatch(line -> line.contains(text)), read.toString());
    }

    /**
     * The open screen as the game prints it. What was printed before it stays to be read.
     */
    String screen() {
        send("screen");
        List<String> read = drain();
        int start = 0;
        while (!read.get(start).startsWith("[screen]")) start++;
        unread(read.subList(0, start));
        return String.join("\n", read.subList(start, read.size()));
    }

    private void unread(List<String> lines) {
        for (int i = lines.size() - 1; i >= 0; i--) out.addFirst(lines.get(i));
    }

    /**
     * Runs xdotool with the game's window focused, once the game has taken every line sent so
     * far; "%1" is the window, whose coordinates are GUI coordinates. Then gives the game a few
     * ticks to take the input.
     */
    void x(String... args) throws Exception {
        unread(drain());
        List<String> command = new ArrayList<>(List.of("xdotool", "search", "--sync", "--name", "Minecraft", "windowfocus"));
        command.addAll(List.of(args));
        new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        Thread.sleep(300);
    }

    void click(int x, int y) throws Exception {
        x("mousemove", "--window", "%1", "" + x, "" + y, "click", "1");
    }

    void key(String key) throws Exception {
        x("key", key);
    }

    void type(String text) throws Exception {
        x("type", text);
    }

    @Override
    public void close() throws Exception {
        send("quit");
        if (!process.waitFor(15, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
