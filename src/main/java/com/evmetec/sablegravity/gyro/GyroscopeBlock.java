/*
 * Defines a block with one property, HORIZONTAL_FACING, which defaults to north and is set at
 * placement from the context's horizontal direction; its block entity comes from the mod's
 * registered gyroscope block entity type.
 */
package com.evmetec.sablegravity.gyro;

import com.evmetec.sablegravity.SableGravity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The gyroscope block. Its HORIZONTAL_FACING, taken from the placer's facing, is what
 * GyroscopeBlockEntity.getRelativeOrientation reads.
 */
public class GyroscopeBlock extends Block implements EntityBlock {

    public GyroscopeBlock(Properties properties) {
        super(properties);
        // The property used here must be the one createBlockStateDefinition adds; Minecraft's
        // Block constructor builds that definition before this line runs.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // No other property exists, so facing alone separates one placed state from another;
        // facing east is how GyroscopeTest turns pitch into roll.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Looked up through get() at each call, so the block entity type must be registered before
        // any gyroscope block is placed.
        return SableGravity.GYROSCOPE_BLOCK_ENTITY.get().create(pos, state);
    }
}
