// Stand-in for Minecraft's EntityHitResult (class_3966): the entity hit.
package net.minecraft;

public class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        super(entity.method_73189());
        this.entity = entity;
    }

    /** stand-in: the entity hit */
    public class_1297 entity() { return entity; }

    @Override public class_240 method_17783() { return class_240.ENTITY; }
}
