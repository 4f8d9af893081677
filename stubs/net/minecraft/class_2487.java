// Stand-in for Minecraft's NbtCompound (class_2487): string keys to values; also serves as the write and read views.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_11372, class_11368 {
    public final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void method_71469(String key, String value) { values.put(key, value); }

    @Override public String method_71428(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    @Override public String toString() { return values.toString(); }
}
