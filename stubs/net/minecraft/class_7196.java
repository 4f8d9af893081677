// Stand-in for Minecraft's IntegratedServerLoader (class_7196): opens or creates a world and starts the integrated server on it.
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) { this.client = client; }

    /** start an existing world */
    public void method_57784(String name, Runnable onCancel) {
        try {
            client.startWorld(name);
        } catch (Exception e) {
            System.out.println("[istemci] dünya açılamadı: " + name + " (" + e + ")");
            onCancel.run();
        }
    }

    /** create and start a new world */
    public void method_41895(String name, class_1940 levelInfo, class_5285 generatorOptions,
                             Function<class_7225.class_7874, class_7723> dimensions, class_437 parent) {
        class_7723 dims = dimensions.apply(class_7225.class_7874.plain());
        System.out.println("[istemci] yeni dünya: " + name + " · " + levelInfo.method_150() + " · " + dims.describe());
        try {
            client.startWorld(name);
        } catch (Exception e) {
            System.out.println("[istemci] dünya oluşturulamadı: " + name + " (" + e + ")");
            client.method_1507(parent);
        }
    }
}
