// Stand-in for Brigadier's CommandDispatcher: registers literal trees, parses and runs a command line, suggests.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the node stored in the tree, which is the earlier node when the literal was
        // already registered; Brigadier returns the node just built.
        return root.getChild(command.getLiteral());
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input, source, arguments, input.length());
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Follows the input up to end; returns the last node matched. */
    private CommandNode<S> walk(String input, S source, Map<String, Object> arguments, int end) throws CommandSyntaxException {
        StringReader reader = new StringReader(input.substring(0, end));
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace: " + input);
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            // Takes the first usable child that parses, in registration order, without
            // backtracking; Brigadier tries each relevant child and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                StringReader attempt = new StringReader(reader);
                if (child.isLiteral()) {
                    if (!child.getName().equals(attempt.readUnquotedString())) continue;
                } else {
                    try {
                        arguments.put(child.getName(), child.getType().parse(attempt));
                    } catch (CommandSyntaxException e) {
                        failure = e;
                        continue;
                    }
                }
                next = child;
                reader = attempt;
                break;
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
        }
        return node;
    }

    /** Suggestions for the last word of the input (literal names, or the argument's provider). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Completes the word after the last space of a raw line; Brigadier's method instead takes
        // a ParseResults.
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> parent;
        try {
            parent = start == 0 ? root : walk(input, source, arguments, start - 1);
        } catch (CommandSyntaxException e) {
            return builder.buildFuture();
        }
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.isLiteral()) {
                if (child.getName().startsWith(builder.getRemaining())) builder.suggest(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    List<String> texts = child.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(input, start))
                            .join().getList();
                    texts.stream().filter(t -> t.startsWith(builder.getRemaining())).forEach(builder::suggest);
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return builder.buildFuture();
    }
}
