/*
 * Client-side entry point that runs only in the client environment and does nothing on
 * initialisation.
 */
package com.brirovik;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ChhmodClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // 客户端初始化占位
    }
}
