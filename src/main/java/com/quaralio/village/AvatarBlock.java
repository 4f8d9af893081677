/*
 * Registers a block with an attached block entity that stores three strings (viewer id, name text
 * and avatar text), saves them under the keys "kisi", "ad" and "avatar", and sends them to
 * clients. register() must run before any AvatarBlockEntity is built, because the entity
 * constructor reads the static blockEntityType that register() sets.
 */
package com.quaralio.village;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * AVATAR BLOĞU — kişi, ad ve avatar metnini blok varlığında saklayan blok.
 */
public class AvatarBlock extends class_2248 implements class_2343 {
  /**
   * One id is used for both the block registration and the block entity type registration.
   */
  public static final class_2960 blockId = class_2960.method_60655("quaralio", "avatar_blok");
  public static AvatarBlock instance;
  public static class_2591<AvatarBlockEntity> blockEntityType;

  public AvatarBlock(class_4970.class_2251 settings) {
    super(settings);
  }

  public static void register() {
    class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, blockId);
    // The block is registered first because the block entity type builder takes the registered
    // instance.
    instance = class_2378.method_39197(class_7923.field_41175, key,
        new AvatarBlock(class_4970.class_2251.method_9637().method_63500(key).method_9632(0.6f)
            .method_9626(class_2498.field_11543)));
    // BlockEntity — method_10123 bu sınıfta override'lı; tür Fabric API ile kurulur.
    blockEntityType = class_2378.method_10230(class_7923.field_41181, blockId,
        FabricBlockEntityTypeBuilder.create(AvatarBlockEntity::new, instance).build());
  }

  @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
    return new AvatarBlockEntity(pos, state);
  }

  @Override protected class_2464 method_9604(class_2680 state) {
    return class_2464.field_11455;
  }

  public static class AvatarBlockEntity extends class_2586 {
    public String viewerId = "";
    public String adText = "";
    public String avatarUrl = "";

    public AvatarBlockEntity(class_2338 pos, class_2680 state) {
      // blockEntityType stays null until register() has run, so it must run before this
      // constructor.
      super(blockEntityType, pos, state);
    }

    public void setAvatar(String viewerId, String adText, String avatarUrl) {
      this.viewerId = viewerId == null ? "" : viewerId;
      this.adText = adText == null ? "" : adText;
      this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
      // Marks the entity as changed so the new values get saved. When the entity is in a world,
      // the update call passes the unchanged state as both old and new, with flag 3, so the new
      // data reaches clients.
      method_5431();
      if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    @Override protected void method_11007(class_11372 view) {
      super.method_11007(view);
      view.method_71469("kisi", viewerId);
      view.method_71469("ad", adText);
      view.method_71469("avatar", avatarUrl);
    }

    @Override protected void method_11014(class_11368 view) {
      super.method_11014(view);
      // A missing key reads back as an empty string, so the three fields are never null after
      // loading.
      viewerId = view.method_71428("kisi", "");
      adText = view.method_71428("ad", "");
      avatarUrl = view.method_71428("avatar", "");
    }

    /**
     * The update packet and the initial chunk data are both built from the entity's serialized
     * data, so clients receive the same three strings that are saved.
     */
    @Override public class_2596<class_2602> method_38235() {
      return class_2622.method_38585(this);
    }

    @Override public class_2487 method_16887(class_7225.class_7874 registries) {
      return method_58692(registries);
    }
  }
}
