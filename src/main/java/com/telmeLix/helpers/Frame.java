/*
 * Plain holder of one frame's settings, read and changed through getters and setters; nothing here
 * draws the frame. The empty constructor gives resource 0, empty name and prefix, aspect "1:1" and
 * no pattern, colour or texture. frameWidth and frameHeight are set by no constructor, so they
 * stay 0 until their setters run.
 */
package com.telmeLix.helpers;

/**
 * A frame laid over the whole work area: the drawable of one aspect (frame_default_* or frame_pattern_*),
 * a pattern frame being filled with a colour or a texture (frame_texture_*) by WorkAreaView.addFrame.
 */
public class Frame {
    private int resource;
    private String name;
    private String prefix;
    private String aspect;
    private int redniBroj;
    /**
     * True for a pattern frame, which is filled with color or textureResource instead of being
     * shown as it is.
     */
    private boolean isPatern;
    private int color;
    private int textureResource;
    /**
     * Both stay 0 until set.
     */
    private int frameWidth, frameHeight;

    public Frame() {
        this(0, "", "", "1:1", 0, false, 0, 0);
    }

    public Frame(int resource, String name, String prefix, String aspect, int redniBroj, boolean isPatern, int color, int textureResource) {
        this.resource = resource;
        this.name = name;
        this.prefix = prefix;
        this.aspect = aspect;
        this.redniBroj = redniBroj;
        this.isPatern = isPatern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResource() {
        return resource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public int getRedniBroj() {
        return redniBroj;
    }

    public boolean isPatern() {
        return isPatern;
    }

    public void setIsPatern(boolean isPatern) {
        this.isPatern = isPatern;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextureResource() {
        return textureResource;
    }

    public void setTextureResource(int textureResource) {
        this.textureResource = textureResource;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }
}
