// Stand-in for Brigadier's CommandDispatcher: runs a command line through the registered tree and suggests completions.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            ArgumentBuilder<S, ?> next = child(node, reader, arguments);
            if (next == null) {
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command", true);
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", true);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completions for the last word of the input, from the node that the words before it reach.
     */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Brigadier's version takes ParseResults and returns future Suggestions; this one parses
        // the text itself and returns plain strings.
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (true) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = child(node, reader, arguments);
            if (next == null || !reader.canRead()) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                for (ArgumentBuilder<S, ?> child : node.getChildren()) child.listSuggestions(new CommandContext<>(source, arguments), builder);
                return builder.buildFuture().join().getList();
            }
            reader.skip();
            node = next;
        }
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        // The first child that parses, in registration order, wins; Brigadier prefers a literal
        // matching the word and keeps the best parse.
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child.parse(reader, arguments)) return child;
            reader.setCursor(start);
        }
        return null;
    }
}
