/*
 * Holds one gyroscope's setpoints and tuning, saves them to NBT and restores them. When the block
 * joins a sub-level it registers with that sub-level's controller from GyroscopeManager, and it
 * unregisters when it leaves. The controller reads these getters on every physics tick. Its
 * bearing-compensated orientation comes from BearingTransformResolver, which uses the block's
 * horizontal facing and any neighbouring bearing.
 */
package com.evmetec.sablegravity.gyro;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Quaterniond;

public class GyroscopeBlockEntity extends BlockEntity implements BlockEntitySubLevelActor {

    /**
     * Pitch and roll are angle setpoints in radians. The controller packs them with the yaw rate
     * into one vector as (pitch, yawRate, roll).
     */
    private double targetPitch = 0.0;
    private double targetRoll = 0.0;
    private double targetYawRate = 0.0;

    /**
     * Authority is this gyro's weight in the controller's averages, and the controller's gains
     * scale with it. A gyro with authority 0 adds nothing to the totals.
     */
    private double gyroAuthority = 5000.0;
    private double dampingRatio = 0.8;
    private boolean bearingCompensated = true;
    /**
     * An unpowered gyro stays registered, but the controller skips it when it builds its averages.
     */
    private boolean powered = true;

    private ServerSubLevel attachedSubLevel = null;

    public GyroscopeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * getOrCreateController returns null for a null or removed sub-level, so no registration
     * happens in that case. registerGyro ignores duplicates, so attaching twice leaves a single
     * entry.
     */
    public void onAttachedToSubLevel(ServerSubLevel subLevel) {
        this.attachedSubLevel = subLevel;
        GyroscopeController controller = GyroscopeManager.getOrCreateController(subLevel);
        if (controller != null) controller.registerGyro(this);
    }

    /**
     * The field is cleared only when the detaching sub-level is the one stored here, so a detach
     * from an older sub-level cannot erase a newer attachment.
     */
    public void onDetachedFromSubLevel(ServerSubLevel subLevel) {
        if (this.attachedSubLevel == subLevel) {
            this.attachedSubLevel = null;
        }
        GyroscopeController controller = GyroscopeManager.getOrCreateController(subLevel);
        if (controller != null) controller.unregisterGyro(this);
    }

    public ServerSubLevel getAttachedSubLevel() {
        return attachedSubLevel;
    }

    /**
     * Without a level this returns the identity rotation. The facing is read from
     * HORIZONTAL_FACING, and a block state without that property yields null, so the resolver
     * starts from identity.
     */
    public Quaterniond getRelativeOrientation() {
        if (level == null) {
            return new Quaterniond();
        }

        Direction facing = getBlockState().getOptionalValue(
            BlockStateProperties.HORIZONTAL_FACING
        ).orElse(null);

        return BearingTransformResolver.resolveRelativeOrientation(
            level,
            worldPosition,
            facing,
            attachedSubLevel
        );
    }

    // Getters and Setters

    public double getTargetPitch() {
        return targetPitch;
    }

    /**
     * Each setter calls setChanged so the chunk is marked dirty and the new value is written out
     * by saveAdditional.
     */
    public void setTargetPitch(double targetPitch) {
        this.targetPitch = targetPitch;
        setChanged();
    }

    public double getTargetRoll() {
        return targetRoll;
    }

    public void setTargetRoll(double targetRoll) {
        this.targetRoll = targetRoll;
        setChanged();
    }

    public double getTargetYawRate() {
        return targetYawRate;
    }

    public void setTargetYawRate(double targetYawRate) {
        this.targetYawRate = targetYawRate;
        setChanged();
    }

    public double getGyroAuthority() {
        return gyroAuthority;
    }

    public void setGyroAuthority(double authority) {
        this.gyroAuthority = authority;
        setChanged();
    }

    public double getDampingRatio() {
        return dampingRatio;
    }

    public void setDampingRatio(double damping) {
        this.dampingRatio = damping;
        setChanged();
    }

    public boolean isBearingCompensated() {
        return bearingCompensated;
    }

    public void setBearingCompensated(boolean compensated) {
        this.bearingCompensated = compensated;
        setChanged();
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
        setChanged();
    }

    // NBT

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The key names here must match those read in loadAdditional, or saved values are silently
        // lost on reload.
        super.saveAdditional(tag, registries);
        tag.putDouble("TargetPitch", targetPitch);
        tag.putDouble("TargetRoll", targetRoll);
        tag.putDouble("TargetYawRate", targetYawRate);
        tag.putDouble("GyroAuthority", gyroAuthority);
        tag.putDouble("DampingRatio", dampingRatio);
        tag.putBoolean("BearingCompensated", bearingCompensated);
        tag.putBoolean("Powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Each key is checked with contains because getDouble and getBoolean return 0 or false for
        // a missing key. For example, an older tag without "Powered" keeps powered true instead of
        // turning it off.
        super.loadAdditional(tag, registries);
        if (tag.contains("TargetPitch")) targetPitch = tag.getDouble("TargetPitch");
        if (tag.contains("TargetRoll")) targetRoll = tag.getDouble("TargetRoll");
        if (tag.contains("TargetYawRate")) targetYawRate = tag.getDouble("TargetYawRate");
        if (tag.contains("GyroAuthority")) gyroAuthority = tag.getDouble("GyroAuthority");
        if (tag.contains("DampingRatio")) dampingRatio = tag.getDouble("DampingRatio");
        if (tag.contains("BearingCompensated")) bearingCompensated = tag.getBoolean("BearingCompensated");
        if (tag.contains("Powered")) powered = tag.getBoolean("Powered");
    }
}
