/*
 * Client-only forwarding of level-render and GUI-render events to DebugRenderer, with no logic of
 * its own.
 */
package com.evmetec.sablegravity;

import com.evmetec.sablegravity.client.DebugRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 引力渲染器 — 世界内调试可视化（客户端专用）
 *
 * 在 RenderLevelStageEvent 中被调用
 * 渲染引力向量箭头到每个天体上
 */
@OnlyIn(Dist.CLIENT)
public class GravityRenderer {

    /**
     * 关卡渲染后的调试可视化
     */
    public static void renderLevel(RenderLevelStageEvent event) {
        // No render stage is checked here; every event passed in goes straight through.
        DebugRenderer.onRenderLevelStage(event);
    }

    /**
     * 渲染 GUI 信息面板
     */
    public static void renderGui(RenderGuiEvent.Post event) {
        DebugRenderer.onRenderGui(event);
    }

}
