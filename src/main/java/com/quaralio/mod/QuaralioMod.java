package com.quaralio.mod;

import com.quaralio.village.AvatarBlock;
import com.quaralio.village.GameController;
import com.quaralio.village.LauncherBridge;
import com.quaralio.village.LicenseVerifier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs through Fabric's main entrypoint on every side, unlike QuaralioClient, which only runs on
 * the client. The launcher bridge is started with the game directory.
 */
public class QuaralioMod implements ModInitializer {

    public static final String MOD_ID = "quaralio";
    public static final Logger LOGGER = LoggerFactory.getLogger("Quaralio");

    @Override
    public void onInitialize() {
        AvatarBlock.register();
        LauncherBridge.start(FabricLoader.getInstance().getGameDir());
        LicenseVerifier.startWatcher();
        GameController.registerEvents();
        LOGGER.info("Quaralio modu yüklendi");
    }
}
