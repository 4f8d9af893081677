// Stand-in for Minecraft's CommandManager (class_2170): the Brigadier dispatcher (holding what mods register) and
// the vanilla commands whose effect is read back, done plainly: summon, kill, gamemode, worldborder set|center,
// clear <player> and item replace entity <player> hotbar.<0-8> with <item> [count].
// Any other vanilla command is printed as "[komut] <text>" and succeeds.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2170 {
    private static final Set<String> MOBS = Set.of("villager", "husk", "zombie", "skeleton", "creeper", "spider",
            "pig", "cow", "sheep", "chicken", "wolf", "iron_golem", "witch", "pillager", "vindicator", "slime", "bee",
            "fox", "cat", "horse", "goat", "allay", "wandering_trader", "zombie_villager", "drowned", "stray");
    private static final Set<String> PROJECTILES = Set.of("arrow", "spectral_arrow", "fireball", "small_fireball",
            "snowball", "trident", "wind_charge", "dragon_fireball", "wither_skull");

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** executeWithPrefix: a syntax error goes to the source as an error */
    public void method_44252(class_2168 source, String command) {
        try {
            run(source, command);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** stand-in: runs one command line and returns its result */
    public int run(class_2168 source, String command) throws CommandSyntaxException {
        String line = (command.startsWith("/") ? command.substring(1) : command).trim();
        String first = line.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(first) != null) return dispatcher.execute(line, source);
        String[] w = line.split(" +");
        switch (first) {
            case "summon" -> { return summon(source, line); }
            case "kill" -> { return kill(source, w.length > 1 ? line.substring(line.indexOf(' ') + 1) : "@s"); }
            case "gamemode" -> { return gamemode(source, w); }
            case "clear" -> {
                List<class_1297> found = select(source, w.length > 1 ? w[1] : "@s");
                for (class_1297 e : found) if (e instanceof class_1657 p) p.method_31548().method_5448();
                // Returns how many entities were selected, whereas Minecraft's clear returns how
                // many items it removed.
                return found.size();
            }
            case "item" -> {
                if (w.length >= 7 && w[1].equals("replace") && w[2].equals("entity") && w[4].startsWith("hotbar.")
                        && w[5].equals("with")) {
                    class_2960 id = class_2960.method_60656(w[6].replace("minecraft:", ""));
                    class_1792 item = class_7923.field_41178.method_63535(id);
                    if (item == null) item = class_7923.field_41175.method_63535(id).method_8389();
                    List<class_1297> found = select(source, w[3]);
                    for (class_1297 e : found) {
                        if (e instanceof class_1657 p) p.method_31548().setStack(Integer.parseInt(w[4].substring(7)),
                                new class_1799(item, w.length > 7 ? Integer.parseInt(w[7]) : 1));
                    }
                    return found.size();
                }
            }
            case "worldborder" -> {
                class_2784 border = source.method_9225().method_8621();
                if (w.length >= 3 && w[1].equals("set")) {
                    border.setSize(Double.parseDouble(w[2]), w.length > 3 ? ticks(w[3]) : 0);
                    return 1;
                }
                if (w.length >= 4 && w[1].equals("center")) {
                    // A ~ center is offset from 0, not from the source's position as in Minecraft.
                    border.setCenter(coord(w[2], 0), coord(w[3], 0));
                    return 1;
                }
            }
            default -> { }
        }
        System.out.println("[komut] " + line);
        return 1;
    }

    /** "25s" → 500 ticks, "40t" → 40, "1d" → 24000, "25" → 25 s */
    private static long ticks(String time) {
        char unit = time.charAt(time.length() - 1);
        if (Character.isDigit(unit)) return Math.round(Double.parseDouble(time) * 20);
        double n = Double.parseDouble(time.substring(0, time.length() - 1));
        return Math.round(unit == 't' ? n : unit == 'd' ? n * 24000 : n * 20);
    }

    private static double coord(String token, double base) {
        // A ^ offset is added along the world axes just like ~, whereas in Minecraft ^ is local to
        // where the source faces.
        if (token.startsWith("~") || token.startsWith("^")) {
            return base + (token.length() > 1 ? Double.parseDouble(token.substring(1)) : 0);
        }
        return Double.parseDouble(token);
    }

    // --- summon <type> [x y z] [{nbt}] ---

    private static int summon(class_2168 source, String line) throws CommandSyntaxException {
        int brace = line.indexOf('{');
        String head = brace < 0 ? line : line.substring(0, brace);
        String[] w = head.trim().split(" +");
        if (w.length < 2) throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        String type = w[1].replace("minecraft:", "");
        class_243 at = source.method_9222();
        if (w.length >= 5) {
            at = new class_243(coord(w[2], at.field_1352), coord(w[3], at.field_1351), coord(w[4], at.field_1350));
        }
        Map<String, Object> nbt = brace < 0 ? Map.of() : asMap(parseSnbt(line, new int[]{brace}));
        class_3218 world = source.method_9225();
        class_1297 e = switch (type) {
            case "tnt" -> new class_1541(world);
            case "enderman" -> new class_1560(world);
            case "mannequin" -> new class_11891(world);
            // All listed mobs share one plain mob class and all listed projectiles one plain
            // projectile class; an unknown id still spawns a bare entity, where Minecraft's summon
            // rejects it.
            default -> MOBS.contains(type) ? new class_1308(world) : PROJECTILES.contains(type) ? new class_1676(world) : new class_1297(world);
        };
        e.typeName = type;
        e.method_5814(at.field_1352, at.field_1351, at.field_1350);
        if (nbt.get("Tags") instanceof List<?> tags) for (Object t : tags) e.method_5780(String.valueOf(t));
        Object name = nbt.get("CustomName");
        if (name instanceof Map<?, ?> m) name = m.get("text");
        if (name != null) e.method_5665(class_2561.method_43470(String.valueOf(name)));
        if (e instanceof class_1541 tnt && nbt.get("fuse") instanceof Number fuse) tnt.setFuse(fuse.intValue());
        if (nbt.get("Rotation") instanceof List<?> r && r.size() == 2) {
            e.method_36456(((Number) r.get(0)).floatValue());
            e.method_36457(((Number) r.get(1)).floatValue());
        }
        if (nbt.get("Motion") instanceof List<?> v && v.size() == 3) {
            e.method_18800(((Number) v.get(0)).doubleValue(), ((Number) v.get(1)).doubleValue(), ((Number) v.get(2)).doubleValue());
        }
        if (nbt.get("Invulnerable") instanceof Number n && n.intValue() != 0) e.method_5684(true);
        world.method_8649(e);
        return 1;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) { return o instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of(); }

    /** A small SNBT reader: compounds → Map, lists and typed arrays → List, numbers (with suffix) → Number, else String. */
    private static Object parseSnbt(String s, int[] at) {
        skipSpace(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            while (true) {
                skipSpace(s, at);
                if (s.charAt(at[0]) == '}') { at[0]++; return map; }
                String key = String.valueOf(token(s, at));
                skipSpace(s, at);
                at[0]++; // ':'
                map.put(key, parseSnbt(s, at));
                skipSpace(s, at);
                if (s.charAt(at[0]) == ',') at[0]++;
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            if (s.length() > at[0] + 1 && s.charAt(at[0] + 1) == ';') at[0] += 2; // [I; ...]
            while (true) {
                skipSpace(s, at);
                if (s.charAt(at[0]) == ']') { at[0]++; return list; }
                list.add(parseSnbt(s, at));
                skipSpace(s, at);
                if (s.charAt(at[0]) == ',') at[0]++;
            }
        }
        return token(s, at);
    }

    private static Object token(String s, int[] at) {
        char c = s.charAt(at[0]);
        if (c == '"' || c == '\'') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != c; at[0]++) {
                if (s.charAt(at[0]) == '\\') at[0]++;
                sb.append(s.charAt(at[0]));
            }
            at[0]++;
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",:]} ".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String t = s.substring(start, at[0]);
        if (t.equals("true")) return 1;
        if (t.equals("false")) return 0;
        if (t.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?[bBsSlLfFdD]?")) {
            String n = t.replaceAll("[bBsSlLfFdD]$", "");
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Number) Double.parseDouble(n) : (Number) Long.parseLong(n);
        }
        return t;
    }

    private static void skipSpace(String s, int[] at) {
        while (at[0] < s.length() && s.charAt(at[0]) == ' ') at[0]++;
    }

    // --- kill <selector> ---

    private static int kill(class_2168 source, String selector) {
        List<class_1297> found = select(source, selector);
        for (class_1297 e : found) {
            // Players only drop to zero health and every other entity, mobs included, is discarded
            // at once; Minecraft's kill deals damage, so mobs die with their animation and drops.
            if (e instanceof class_1309 living && e instanceof class_1657) living.method_6033(0);
            else e.method_31472();
        }
        return found.size();
    }

    /** @e/@a/@s/@p or a player name; filters tag= and type= (with ! for not); other filters are ignored. */
    private static List<class_1297> select(class_2168 source, String selector) {
        List<class_1297> result = new ArrayList<>();
        String base = selector.length() >= 2 && selector.charAt(0) == '@' ? selector.substring(0, 2) : selector;
        if (base.equals("@s") || base.equals("@p")) {
            // @p takes the first player in the server's list, not the one nearest the source as in
            // Minecraft.
            class_3222 p = base.equals("@s") ? source.method_44023()
                    : source.method_9211().method_3760().method_14571().stream().findFirst().orElse(null);
            if (p != null) result.add(p);
        } else if (base.equals("@e") || base.equals("@a")) {
            for (class_1297 e : source.method_9225().method_27909()) {
                if (base.equals("@e") || e instanceof class_3222) result.add(e);
            }
        } else {
            for (class_3222 p : source.method_9211().method_3760().method_14571()) {
                if (p.method_5820().equals(selector)) result.add(p);
            }
            return result;
        }
        int open = selector.indexOf('[');
        if (open < 0) return result;
        for (String filter : splitTopLevel(selector.substring(open + 1, selector.lastIndexOf(']')))) {
            int eq = filter.indexOf('=');
            if (eq < 0) continue;
            String key = filter.substring(0, eq).trim();
            String value = filter.substring(eq + 1).trim();
            boolean not = value.startsWith("!");
            String v = (not ? value.substring(1) : value).replace("minecraft:", "");
            if (key.equals("tag")) result.removeIf(e -> e.method_5752().contains(v) == not);
            if (key.equals("type")) result.removeIf(e -> e.typeName.equals(v) == not);
        }
        return result;
    }

    private static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') depth--;
            else if (c == ',' && depth == 0) { parts.add(s.substring(start, i)); start = i + 1; }
        }
        parts.add(s.substring(start));
        return parts;
    }

    // --- gamemode <mode> [target] ---

    private static int gamemode(class_2168 source, String[] w) throws CommandSyntaxException {
        class_1934 mode = w.length > 1 ? class_1934.byId(w[1]) : null;
        if (mode == null) throw new CommandSyntaxException("Unknown game mode: " + (w.length > 1 ? w[1] : ""));
        List<class_1297> targets = select(source, w.length > 2 ? w[2] : "@s");
        int n = 0;
        for (class_1297 e : targets) {
            if (e instanceof class_3222 p) {
                p.method_7336(mode);
                // Every player target counts, even one already in that mode, whereas Minecraft
                // counts only players whose mode changed.
                n++;
            }
        }
        return n;
    }

    /** RegistrationEnvironment */
    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}
