// Stand-in for Minecraft's MinecraftServer: the overworld, players, the Brigadier command manager and the
// 20-tps tick (tasks given to execute, then entity ticks, then END_SERVER_TICK). Fires the Fabric server events.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324();
    private class_3218 overworld;
    private class_2170 commandManager;
    private long ticks;
    private boolean running;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** Creates the overworld and the dispatcher, fires CommandRegistrationCallback then SERVER_STARTED. */
    public void startServer() {
        overworld = new class_3218(this);
        commandManager = new class_2170();
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), null, class_2170.class_5364.INTEGRATED);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One tick: queued tasks, entity ticks, the border, then END_SERVER_TICK. */
    public void tickServer() {
        ticks++;
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        for (class_1297 e : new ArrayList<>(overworld.entityList())) {
            if (!e.method_31481()) e.tick();
        }
        overworld.method_8621().tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A player joins on top of the column at 0,0 (the first one is the host, an operator); fires JOIN. */
    public class_3222 joinPlayer(String name, UUID uuid) {
        class_3222 player = new class_3222(this, overworld, uuid, name);
        player.permissionLevel = playerManager.method_14571().isEmpty() ? 4 : 0;
        player.method_5814(0.5, overworld.method_8624(class_2902.class_2903.field_13197, 0, 0), 0.5);
        playerManager.method_14571().add(player);
        overworld.method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {}, this);
        return player;
    }

    /** Fires SERVER_STOPPING; the players leave. */
    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : playerManager.method_14571()) p.method_31472();
        playerManager.method_14571().clear();
        running = false;
    }

    /** The player's chat command (without '/'); a syntax error is printed and sent to the player. */
    public int runCommand(class_3222 player, String command) {
        try {
            return commandManager.run(player.method_64396(), command);
        } catch (CommandSyntaxException e) {
            System.out.println("[hata] " + e.getMessage());
            player.method_64398(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    /** Asks PlayerBlockBreakEvents.BEFORE, sets air, fires AFTER. */
    public boolean playerBreakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = overworld.method_8320(pos);
        class_2586 blockEntity = overworld.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(overworld, player, pos, state, blockEntity)) return false;
        overworld.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(overworld, player, pos, state, blockEntity);
        return true;
    }

    /** Asks UseBlockCallback; on PASS a held block item is placed next to the hit face (or in a replaceable block). */
    public class_1269 playerUseBlock(class_3222 player, class_1268 hand, class_3965 hit) {
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, overworld, hand, hit);
        if (result != class_1269.field_5811) return result;
        if (!(player.method_5998(hand).method_7909() instanceof class_1747 item)) return class_1269.field_5811;
        class_2338 pos = overworld.method_8320(hit.method_17777()).method_45474()
                ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
        overworld.method_8652(pos, item.method_7711().method_9564(), 3);
        return class_1269.SUCCESS;
    }

    /** Asks AttackEntityCallback; unless FAIL, the target takes 1 damage from the player. */
    public class_1269 playerAttack(class_3222 player, class_1297 target) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, overworld, class_1268.field_5808, target, new class_3966(target));
        if (result != class_1269.field_5814) target.method_64397(overworld, overworld.method_48963().playerAttack(player), 1.0f);
        return result;
    }

    public void execute(Runnable task) { tasks.add(task); }

    /** getCommandManager */
    public class_2170 method_3734() { return commandManager; }

    /** getCommandSource */
    public class_2168 method_3739() { return class_2168.ofServer(this); }

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** getOverworld */
    public class_3218 method_30002() { return overworld; }

    /** getSavePath */
    public Path method_27050(class_5218 path) { return worldDir.resolve(path.relativePath()).normalize(); }

    /** stand-in: ticks run so far; whether started and not stopped */
    public long ticks() { return ticks; }
    public boolean isRunning() { return running; }
}
