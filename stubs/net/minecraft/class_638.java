// Stand-in for Minecraft's ClientWorld (class_638): lists the integrated server's overworld entities directly.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    /** the disconnect reason when quitting a world */
    public static final class_2561 field_61021 = class_2561.method_43470("Quitting");
    private final class_1132 server;

    /** stand-in: the client view of the integrated server's world */
    public class_638(class_1132 server) { this.server = server; }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return server == null ? List.of() : server.method_30002().method_27909();
    }
}
