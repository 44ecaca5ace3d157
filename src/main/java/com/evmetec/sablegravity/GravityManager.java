/*
 * Runs once per Sable pre-physics tick to pull sub-levels toward one another. A first pass
 * records, for each live sub-level with positive raw mass, its world centre of mass and its
 * gravity and raw masses in UUID-keyed maps, inserts it into a new spatial grid, and keeps a
 * GravityField when that field is a valid source. A second pass visits each target and each source
 * near it in the grid: touching pairs get a fixed hold force, the others get GravityCalculator
 * forces plus optional orbital damping, all through PhysicsBridge. Debug vectors are built only on
 * sync ticks and sent to all clients, throttled by the static lastNetworkSyncTime.
 */
package com.evmetec.sablegravity;

import com.evmetec.sablegravity.network.GravityNetwork;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

/**
 * 引力核心管理器 — 协调整个引力 Tick
 *
 * 在物理 Tick 前被调用
 * 执行流程:
 * 1. 从 SubLevelContainer 获取所有天体
 * 2. 计算每个天体的质量和重心
 * 3. 建立空间哈希网格
 * 4. 计算所有引力源作用向量
 * 5. 应用到物理系统
 * 6. 服务端 → 客户端数据同步
 */
public class GravityManager {

    // 网络同步节流
    private static long lastNetworkSyncTime = 0;
    /**
     * The source box is grown by this much on every side, so boxes 0.2 apart count as touching and
     * boxes 0.5 apart do not.
     */
    private static final double CONTACT_MARGIN = 0.3;

    /**
     * 物理 Tick 前的引力计算入口
     */
    public static void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        // 通过 event 的 physicsSystem → level 获取容器
        SubLevelPhysicsSystem physicsSystem = event.getPhysicsSystem();
        if (physicsSystem == null) return;
        ServerLevel level = physicsSystem.getLevel();
        if (level == null) return;

        ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
        if (container == null) return;

        // 获取所有天体
        List<ServerSubLevel> allSubLevels = container.getAllSubLevels();
        // With fewer than two sub-levels there is no pair to act on.
        if (allSubLevels == null || allSubLevels.size() < 2) return; // 至少需要两个天体

        // 1. 构建空间哈希网格
        double cellSize = GravityConfig.SPATIAL_CELL_SIZE.get();
        // Rebuilt every tick, so no grid state carries between ticks.
        SpatialHashGrid grid = new SpatialHashGrid(cellSize);

        List<GravityField> allFields = new ArrayList<>();
        Map<UUID, Vector3d> centersMap = new HashMap<>();
        Map<UUID, Double> gravityMassMap = new HashMap<>();
        Map<UUID, Double> rawMassMap = new HashMap<>();

        for (ServerSubLevel subLevel : allSubLevels) {
            if (subLevel == null || subLevel.isRemoved()) continue;

            GravityCache.CachedMassData data = GravityCache.getOrCompute(subLevel);
            // Sub-levels skipped here get no map entries, so the second pass skips them as targets
            // too.
            if (data == null || data.rawMass <= 0.0) continue; // 无效天体或没有质量的方块组不参与计算

            Vector3d com = ShipMassProvider.getWorldCenterOfMass(subLevel);
            UUID uuid = subLevel.getUniqueId();
            centersMap.put(uuid, com);
            gravityMassMap.put(uuid, data.gravityMass);
            rawMassMap.put(uuid, data.rawMass);

            // Every massed sub-level goes into the grid, not only valid sources; the grid is used
            // only to test source membership.
            grid.insert(subLevel, com);

            GravityField field = new GravityField(subLevel, com, data.gravityMass, data.rawMass);
            // Sub-levels that are not valid sources still receive pull as targets; they just exert
            // none.
            if (field.isValidSource()) {
                allFields.add(field);
            }
        }

        if (allFields.isEmpty()) return;

        // 2. 对每个天体计算引力作用
        double maxRange = GravityConfig.GRAVITY_RANGE.get();
        // The list is filled only on sync ticks, which are every tick with DEBUG on and otherwise
        // the first tick more than 100 ms after the last send.
        List<GravityNetwork.ShipDebugInfo> networkDebugInfos = new ArrayList<>(); // 总是初始化列表

        // 判断是否需要进行网络同步 (是否处于调试模式或距上次同步已超过 100ms)
        boolean shouldSyncThisTick = GravityConfig.DEBUG.get() ||
                (System.currentTimeMillis() - lastNetworkSyncTime > 100); // 每 100ms 检查一次冷却

        for (ServerSubLevel targetShip : allSubLevels) {
            if (targetShip == null || targetShip.isRemoved()) continue;

            UUID targetUUID = targetShip.getUniqueId();
            Vector3d targetPos = centersMap.get(targetUUID);
            Double targetMassObj = gravityMassMap.get(targetUUID);
            Double targetRawMassObj = rawMassMap.get(targetUUID);
            // Reached for sub-levels dropped in the first pass, which receive no force this tick.
            if (targetPos == null || targetMassObj == null || targetRawMassObj == null) continue;

            double targetMass = targetMassObj;
            double targetRawMass = targetRawMassObj;

            // 范围查询: 获取附近的天体
            Set<ServerSubLevel> nearbyShips = grid.getNeighbors(targetPos, maxRange);

            // 使用 List 动态收集调试向量
            List<GravityNetwork.DebugVector> debugVectorsList = shouldSyncThisTick ? new ArrayList<>() : null;

            // 收集每个引力源对该目标的作用
            for (GravityField sourceField : allFields) {
                ServerSubLevel sourceShip = sourceField.getSourceSubLevel();
                // Identity comparison; a sub-level never pulls on itself.
                if (sourceShip == targetShip) continue; // 跳过自身
                // Range is decided by the grid's neighbour set for maxRange, not by a distance
                // computed here.
                if (!nearbyShips.contains(sourceShip)) continue; // 不在范围内

                // Touching pairs take the contact path instead of the calculator, so the pull does
                // not keep adding up while the bodies rest together.
                if (isTouching(targetShip, sourceShip)) {
                    // 接触中：粘附而非牵引。只施加维持静止接触的恒定向心力，避免重复累加。
                    applyContactStick(targetShip, sourceField, targetPos, targetMass, targetRawMass);
                    if (shouldSyncThisTick && debugVectorsList != null) {
                        Vector3d targetPosCopy = new Vector3d(targetPos);
                        // A zero-length vector with magnitude 0 marks a contact in the debug data.
                        debugVectorsList.add(new GravityNetwork.DebugVector(targetPosCopy, new Vector3d(targetPosCopy), 0.0));
                    }
                    continue; // 跳过常规引力
                }

                // 计算引力向量
                // 注意：此处计算的是从引力源 A 到被作用物体 B 的作用力。

                List<GravityCalculator.ForceResult> forces = GravityCalculator.calculateGravitationalForces(
                        sourceField, targetShip, targetPos, targetMass, targetRawMass);

                // One source can give several force results, each applied at its own body-space
                // point; damping is computed and applied once per result, so n results give n
                // damping impulses.
                for (GravityCalculator.ForceResult forceResult : forces) {

                    // 施加力到目标天体 (世界空间转本体空间)
                    PhysicsBridge.applyGravityForce(targetShip,
                            forceResult.applicationPointLocal,
                            forceResult.forceVectorWorld);

                    // 施加轨道阻尼
                    if (GravityConfig.ENABLE_ORBIT_STABILIZER.get()) {
                        // Damping is scaled by raw mass, while the calculator also receives the
                        // gravity mass.
                        Vector3d dampingForce = OrbitHelper.calculateOrbitalDampingForce(targetShip, sourceShip, targetPos,
                                sourceField.getCenterOfMassWorld(), targetRawMass);
                        PhysicsBridge.applyOrbitalDamping(targetShip, dampingForce);
                    }

                    // 仅在调试模式或即将同步时填充调试数据 (使用世界坐标用于客户端渲染)
                    if (shouldSyncThisTick && debugVectorsList != null) {
                        // Copies are made because add changes renderTo in place and the debug data
                        // must not share the force result's vectors.
                        Vector3d renderFrom = new Vector3d(forceResult.applicationPointWorld);
                        Vector3d renderTo = new Vector3d(renderFrom).add(forceResult.forceVectorWorld);
                        double mag = forceResult.forceVectorWorld.length();

                        debugVectorsList.add(new GravityNetwork.DebugVector(renderFrom, renderTo, mag));
                    }
                }
            }

            // Only targets seen on a sync tick are reported; targets skipped above do not appear.
            if (shouldSyncThisTick && debugVectorsList != null) {
                networkDebugInfos.add(new GravityNetwork.ShipDebugInfo(
                        targetShip.getUniqueId(),
                        targetPos,
                        targetRawMass,
                        targetMass,
                        debugVectorsList
                ));
            }
        }

        // 4. 网络同步 (服务端 → 客户端)
        if (shouldSyncThisTick && !networkDebugInfos.isEmpty()) {
            // The timestamp moves only when something is actually sent.
            lastNetworkSyncTime = System.currentTimeMillis();
            GravityNetwork.sendToAllClients(networkDebugInfos);
        }
    }

    /**
     * 判断两个 SubLevel 是否有有效接触（AABB 略微膨胀后相交即视为接触）。
     */
    private static boolean isTouching(ServerSubLevel a, ServerSubLevel b) {
        // A missing box or any exception counts as not touching, so the pair falls back to normal
        // gravity.
        try {
            BoundingBox3dc bbA = a.boundingBox();
            BoundingBox3dc bbB = b.boundingBox();
            if (bbA == null || bbB == null) return false;
            // Growing only b on both sides is enough for a symmetric test: any gap of 0.3 or less
            // on some axis overlap still intersects.
            return bbA.intersects(
                    bbB.minX() - CONTACT_MARGIN, bbB.minY() - CONTACT_MARGIN, bbB.minZ() - CONTACT_MARGIN,
                    bbB.maxX() + CONTACT_MARGIN, bbB.maxY() + CONTACT_MARGIN, bbB.maxZ() + CONTACT_MARGIN);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 接触粘附：施加沿连心线指向引力源的恒定向心力，仅用于维持相对静止接触，
     * 不引入重复累加的吸引力。
     */
    private static void applyContactStick(ServerSubLevel target, GravityField sourceField,
                                          Vector3d targetCenterOfMass,
                                          double targetGravityMass, double targetRawMass) {
        // The force points from the target's centre toward the source's, sized by
        // computeContactHoldForce and capped at raw mass times MAX_ACCELERATION; for example, raw
        // mass 100 and a maximum of 5 cap it at 500.
        try {
            Vector3d sourceCom = sourceField.getCenterOfMassWorld();
            Vector3d dir = new Vector3d(sourceCom).sub(targetCenterOfMass);
            double dist = dir.length();
            // Coincident centres give no direction, so no force is applied.
            if (dist < 1.0e-6) return;
            dir.mul(1.0 / dist);

            double holdForce = GravityCalculator.computeContactHoldForce(
                    sourceField.getGravityMass(), targetGravityMass);

            double maxAccel = GravityConfig.MAX_ACCELERATION.get();
            if (targetRawMass > 0.0 && holdForce > targetRawMass * maxAccel) {
                holdForce = targetRawMass * maxAccel;
            }

            Vector3d forceWorld = new Vector3d(dir).mul(holdForce);
            // The mass tracker's centre of mass is passed as the application point, with the
            // origin used when there is no tracker.
            Vector3d applicationPoint = (target.getMassTracker() != null)
                    ? new Vector3d(target.getMassTracker().getCenterOfMass())
                    : new Vector3d(0, 0, 0);

            // Exceptions are swallowed so one failing contact does not stop the rest of the tick.
            PhysicsBridge.applyGravityForce(target, applicationPoint, forceWorld);
        } catch (Exception ignored) {
        }
    }

}
