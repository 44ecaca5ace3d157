/*
 * Pulls players toward nearby sub-levels on every second tick of each server level. For each
 * included player it sums a pull from every sub-level in range, using gravity mass and a softened
 * inverse square law, capping each source, converting the result to per-tick velocity, capping the
 * total again and adding it to the player's motion. Tick counters are held per level in a
 * WeakHashMap, so entries for levels no longer referenced can be dropped.
 */
package com.evmetec.sablegravity;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;

/**
 * 玩家引力处理器
 *
 * 功能:
 * - 吸引范围内的玩家向船只/空间站移动
 * - 可配置可开关
 *
 * 引力源:
 * - 所有 Sable 船只/空间站
 *
 * 计算频率:
 * - Tick 事件中轮询（每 2 tick 执行一次，降低 CPU 开销）
 */
public class PlayerGravityHandler {

    // 每 N 游戏刻执行一次
    private static final Map<Level, Integer> tickCounters = new WeakHashMap<>();

    /**
     * 玩家引力计算入口
     *
     * @param event Post tick 事件
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Each level has its own counter, so every level runs on every second of its own ticks,
        // however many levels tick per server tick.
        int tickCounter = tickCounters.merge(event.getLevel(), 1, Integer::sum);
        // merge starts each level's count at 1, so that level's first tick is skipped and ticks 2,
        // 4, 6 and so on run.
        int tickInterval = 2; // 每 2 游戏刻执行一次
        if (tickCounter % tickInterval != 0) return;

        // The counter advances before this check, so client levels also get counter entries.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!GravityConfig.PLAYER_GRAVITY_ENABLED.get()) return;

        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;

        List<ServerSubLevel> allSubLevels = container.getAllSubLevels();
        if (allSubLevels == null || allSubLevels.isEmpty()) return;

        // 获取所有玩家
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return;

        boolean affectCreative = GravityConfig.PLAYER_GRAVITY_AFFECT_CREATIVE.get();
        boolean affectSpectator = GravityConfig.PLAYER_GRAVITY_AFFECT_SPECTATOR.get();
        double affectRange = GravityConfig.PLAYER_GRAVITY_RANGE.get();
        double maxAccel = GravityConfig.PLAYER_GRAVITY_MAX_ACCEL.get();
        // Player strength is scaled by the global gravity multiplier.
        double strengthMult = GravityConfig.PLAYER_GRAVITY_STRENGTH.get()
                * GravityConfig.GRAVITY_MULTIPLIER.get();

        for (ServerPlayer player : players) {
            // 检查创造/旁观过滤
            if (!affectCreative && player.isCreative()) continue;
            // Creative and spectator players are skipped unless their config flags include them.
            if (!affectSpectator && player.isSpectator()) continue;

            applyToPlayer(player, allSubLevels, affectRange, maxAccel, strengthMult);
        }
    }

    /**
     * 对单个玩家计算引力
     */
    private static void applyToPlayer(ServerPlayer player,
                                       List<ServerSubLevel> allSubLevels,
                                       double affectRange,
                                       double maxAccel,
                                       double strengthMult) {
        double px = player.getX();
        // Measured from the middle of the player's bounding box rather than the feet.
        double py = player.getY() + player.getBbHeight() * 0.5; // 中心
        double pz = player.getZ();

        double G = GravityConfig.GRAVITY_CONSTANT.get();
        double epsilon = GravityConfig.SOFTENING.get();

        // 累积引力向量
        double totalEx = 0.0;
        double totalEy = 0.0;
        double totalEz = 0.0;

        for (ServerSubLevel subLevel : allSubLevels) {
            if (subLevel == null || subLevel.isRemoved()) continue;
            if (subLevel.getMassTracker() == null) continue;

            GravityCache.CachedMassData massData = GravityCache.getOrCompute(subLevel);
            // Filtered on gravity mass, not on raw mass.
            if (massData == null || massData.gravityMass <= 0.0) continue;

            // 获取质心世界坐标
            Vector3d com = ShipMassProvider.getWorldCenterOfMass(subLevel);

            double dx = com.x - px;
            double dy = com.y - py;
            double dz = com.z - pz;
            double distSqRaw = dx * dx + dy * dy + dz * dz;
            double r = Math.sqrt(distSqRaw);

            // 范围检查
            if (r > affectRange) continue;
            // Sources closer than 0.5 are ignored, which also keeps r away from zero in the
            // division below.
            if (r < 0.5) continue; // 防止在船体内坍缩

            // 引力计算: F = G * gravityMass * strength / (r^2 + ε)
            double denom = distSqRaw + epsilon;
            // Example: G 1, gravity mass 100, strength 1, r 10 and softening 1 give 100/101 ≈
            // 0.99, then capped at maxAccel.
            double forceMagnitude = (G * massData.gravityMass * strengthMult) / denom;

            // 安全封顶
            forceMagnitude = Math.min(forceMagnitude, maxAccel);

            // 转换为 Minecraft 单位（tick 时间的加速度），并除以距离用于方向归一化
            double accel = forceMagnitude / 20.0 / r;

            // 累加方向向量
            totalEx += dx * accel;
            // dx*accel is (dx/r)*force/20, a unit direction times the per-tick acceleration, so
            // the r 10 example above adds 0.0495 per tick toward that source.
            totalEy += dy * accel;
            totalEz += dz * accel;
        }

        // 合力为零时不设置 delta
        if (totalEx == 0.0 && totalEy == 0.0 && totalEz == 0.0) return;

        // 安全封顶防卡顿
        double totalAccelMag = Math.sqrt(totalEx * totalEx + totalEy * totalEy + totalEz * totalEz);
        // The summed vector is capped at maxAccel/20 per tick; for example, maxAccel 2 allows at
        // most 0.1.
        double maxAccelPerTick = maxAccel / 20.0;
        if (totalAccelMag > maxAccelPerTick) {
            double scale = maxAccelPerTick / totalAccelMag;
            totalEx *= scale;
            totalEy *= scale;
            totalEz *= scale;
        }

        // 应用到玩家运动矢量
        Vec3 currentMotion = player.getDeltaMovement();
        // Added to the existing motion, so the pull builds up across runs instead of replacing the
        // player's velocity.
        player.setDeltaMovement(
            currentMotion.x + totalEx,
            currentMotion.y + totalEy,
            currentMotion.z + totalEz
        );
        // Flags the change so the server sends the new motion to the player's client.
        player.hurtMarked = true;

        // Logs the final per-tick change only when DEBUG is on.
        if (GravityConfig.DEBUG.get()) {
            SableGravity.LOGGER.debug(String.format("[PlayerGrav] Player %s | dx=%.4f dy=%.4f dz=%.4f",
                player.getName().getString(), totalEx, totalEy, totalEz));
        }
    }
}
