// Stand-in for Minecraft's World (class_1937): blocks in a map (air where none), block entities, entities,
// the world border and map states. No physics, lighting or generation.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_2784 border = new class_2784();
    private final class_8109 damageSources = new class_8109();
    private final Map<Integer, class_22> maps = new HashMap<>();

    protected class_1937() {}

    // --- blocks ---

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /** setBlockState: keeps the state; a block that provides a block entity gets a new one when its block changes */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) blocks.remove(pos); else blocks.put(pos, state);
        class_2586 entity = blockEntities.get(pos);
        if (entity != null && old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
            entity = null;
        }
        if (entity == null && state.method_26204() instanceof class_2343 provider) {
            entity = provider.method_10123(pos, state);
            if (entity != null) blockEntities.put(pos, entity);
        }
        if (entity != null) entity.placeIn(this, state);
        return true;
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    /** stand-in: every block entity (the client draws them) */
    public java.util.Collection<class_2586> blockEntities() { return blockEntities.values(); }

    /** updateListeners: nothing to update here */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    /** addSyncedBlockEvent: nothing to send */
    public void method_8427(class_2338 pos, class_2248 block, int type, int data) {}

    public int method_31607() { return -64; }

    public int method_31600() { return 319; }

    /** getTopY: one above the highest non-air block of the column, or the bottom */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = method_31600(); y >= method_31607(); y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        }
        return method_31607();
    }

    /** raycast: the first block with collision on the line, else a miss */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start(), to = context.end();
        class_243 step = to.method_1020(from);
        int n = (int) Math.ceil(step.method_1033() * 10);
        for (int i = 0; i <= n; i++) {
            class_243 at = from.method_1019(step.method_1021(n == 0 ? 0 : (double) i / n));
            class_2338 pos = class_2338.method_49638(at);
            if (!method_8320(pos).method_26220(this, pos).method_1110()) {
                return new class_3965(at, class_2350.UP, pos, false);
            }
        }
        return class_3965.miss(to, pos(to));
    }

    private static class_2338 pos(class_243 v) { return class_2338.method_49638(v); }

    /** createExplosion: the games clear their own blocks; nothing happens here */
    public void method_8437(class_1297 source, double x, double y, double z, float power, class_7867 type) {}

    // --- entities ---

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** stand-in: the live entity list (removed ones are dropped on the next tick or lookup) */
    public List<class_1297> entityList() {
        entities.removeIf(class_1297::method_31481);
        return entities;
    }

    /** getOtherEntities */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (e != except && e.boxIntersects(box)) found.add(e);
        }
        return found;
    }

    /** getNonSpectatingEntities */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (type.isInstance(e) && !e.method_7325() && e.boxIntersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    /** iterateEntities: a snapshot, so callers may spawn or discard while iterating */
    public Iterable<class_1297> method_27909() { return new ArrayList<>(entityList()); }

    // --- border, damage, maps ---

    public class_2784 method_8621() { return border; }

    public class_8109 method_48963() { return damageSources; }

    /** stand-in: a new map id with an empty map state */
    public synchronized class_9209 newMap() {
        int id = maps.size();
        maps.put(id, new class_22());
        return new class_9209(id);
    }

    /** getMapState */
    public synchronized class_22 method_17891(class_9209 id) { return id == null ? null : maps.get(id.id()); }

    /** ExplosionSourceType */
    public enum class_7867 {
        field_40888, // NONE
        BLOCK, MOB, TNT
    }
}
