package com.brirovik.title;

import com.brirovik.config.ChhConfig;
import com.brirovik.display.NameComposeService;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * title 的统一入口。
 *
 * <p>称号变更时先存库，再调 {@link NameComposeService#refreshOne} 或
 * {@link NameComposeService#releasePlayerDisplay} 更新该玩家的显示。
 */
public final class TitleManager {

    /**
     * 设置称号。立即存库 + 触发一次 name_compose 刷新。
     */
    public static void setTitle(MinecraftServer server, class_3222 player, TitleSpec spec) {
        // Stores before refreshing, so the refresh reads the new title; store also rewrites the
        // whole JSON file.
        TitlesStore.store(player.method_5845(), spec);
        // 触发一次单点刷新，让该玩家的显示立刻更新
        try {
            NameComposeService.refreshOne(server, player);
        } catch (Throwable t) {
            // 单点刷新失败不影响主流程
        }
    }

    /**
     * 清除称号。立即从内存 + JSON 删除，然后按配置刷新或释放该玩家的显示。
     */
    public static void clearTitle(MinecraftServer server, class_3222 player) {
        // 先删库：后续渲染读到 null title
        TitlesStore.remove(player.method_5845());

        // Any failure here, including a missing config, is swallowed; the title is already removed
        // by then.
        try {
            if (ChhConfig.get().useScoreboard) {
                // 开启 scoreboard 时：重新生成该玩家的显示
                NameComposeService.refreshOne(server, player);
            } else {
                // 未开启 scoreboard 时：释放该玩家的显示
                NameComposeService.releasePlayerDisplay(server, player);
            }
        } catch (Throwable t) {
            // 失败不影响主流程
        }
    }

    /**
     * 加载已存的称号并应用到该玩家；无称号时按配置刷新或释放显示。
     */
    public static void applyStoredTitle(MinecraftServer server, class_3222 player) {
        // Runs init on every call, which reloads the file and replaces the in-memory map with its
        // contents.
        TitlesStore.init(server);
        TitleSpec spec = TitlesStore.get(player.method_5845());
        try {
            // A stored title is written back through setTitle, so the file is saved again even
            // though nothing changed.
            if (spec != null) {
                // 有 title：走 setTitle 存库并刷新
                setTitle(server, player, spec);
            } else if (ChhConfig.get().useScoreboard) {
                // 开启 scoreboard 且无 title：刷新该玩家的显示
                NameComposeService.refreshOne(server, player);
            } else {
                // 未开启 scoreboard 且无 title：释放该玩家的显示
                NameComposeService.releasePlayerDisplay(server, player);
            }
        } catch (Throwable ignore) {}
    }

    private TitleManager() {}
}
