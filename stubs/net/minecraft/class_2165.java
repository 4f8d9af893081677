// Stand-in for Minecraft's CommandOutput (class_2165): where a command source's messages go.
package net.minecraft;

public interface class_2165 {
    void method_43496(class_2561 message);

    /** shouldReceiveFeedback */
    boolean method_9200();

    /** shouldTrackOutput (errors) */
    boolean method_9202();

    /** shouldBroadcastConsoleToOps */
    boolean method_9201();
}
