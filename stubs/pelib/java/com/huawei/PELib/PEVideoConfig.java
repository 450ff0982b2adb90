// Stand-in for the player SDK's (libPELib) Java type of the same name: the render settings inside
// PEParams. Only the members PowerEngine calls.
package com.huawei.PELib;

import android.view.Surface;

public class PEVideoConfig {
    private int renderType;
    private int colorSpace;
    private int overlayFormat;
    private int overlayDriverVendor;
    private int width;
    private int height;
    private int xOffset;
    private int yOffset;
    private int needScale;
    private Surface surface;

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public int getOverlayFormat() {
        return overlayFormat;
    }

    public void setOverlayFormat(int overlayFormat) {
        this.overlayFormat = overlayFormat;
    }

    public void setOverlayDriverVendor(int overlayDriverVendor) {
        this.overlayDriverVendor = overlayDriverVendor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setNeedScale(int needScale) {
        this.needScale = needScale;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }
}
