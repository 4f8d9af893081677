// Stand-in for Minecraft's GameOptions (class_315): the fields the code uses, written to and read from options.txt as key:value.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_315 {
    public boolean field_1842;
    public boolean field_1914;
    public final class_304 field_1904 = new class_304("key.use", class_304.MOUSE_RIGHT, class_304.class_11900.field_62556);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private class_5498 perspective = class_5498.field_26664;
    private final Path file;
    /** lines of options.txt this stand-in does not use, kept as they were */
    private final Map<String, String> other = new LinkedHashMap<>();

    public class_315(File runDir) {
        // Nothing is read here, unlike Minecraft, whose constructor loads options.txt, so
        // method_1636 has to be called.
        this.file = runDir.toPath().resolve("options.txt");
    }

    public class_7172<Integer> method_42503() { return viewDistance; }

    public void method_1643() { }

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 p) { perspective = p; }

    /** write options.txt */
    public void method_1640() {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("version", "4438");
        out.putAll(other);
        // Only render distance, smooth camera and key codes are written from fields, plus the kept
        // lines; Minecraft's GameOptions writes many more options.
        out.put("renderDistance", String.valueOf(viewDistance.method_41753()));
        out.put("smoothCamera", String.valueOf(field_1914));
        for (class_304 k : class_304.all()) out.put("key_" + k.getId(), class_304.codeName(k.getBoundCode()));
        StringBuilder sb = new StringBuilder();
        out.forEach((k, v) -> sb.append(k).append(':').append(v).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("[istemci] options.txt yazılamadı: " + e);
        }
    }

    /** read options.txt back */
    public void method_1636() {
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int i = line.indexOf(':');
                if (i <= 0) continue;
                String key = line.substring(0, i), value = line.substring(i + 1);
                if (key.equals("renderDistance")) viewDistance.method_41748(Integer.parseInt(value.trim()));
                else if (key.equals("smoothCamera")) field_1914 = Boolean.parseBoolean(value.trim());
                else if (key.startsWith("key_")) {
                    for (class_304 k : class_304.all()) if (("key_" + k.getId()).equals(key)) k.setBoundCode(class_304.codeOf(value.trim()));
                } else if (!key.equals("version")) other.put(key, value);
            }
        } catch (IOException | NumberFormatException e) {
            System.out.println("[istemci] options.txt okunamadı: " + e);
        }
    }
}
