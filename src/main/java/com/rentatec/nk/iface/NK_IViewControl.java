/*
 * Controls the map view: screen size and center, the geographic position with or without a screen
 * point, resolution, rotation and perspective angles, a bounding box and a maximum frame rate.
 * getPosition with screen coordinates and getScreenCoordinates convert between screen and
 * geographic coordinates. The scroll, zoom, rotate and tilt methods change the view without
 * arguments.
 */
package com.rentatec.nk.iface;

public interface NK_IViewControl extends NK_IObject {
    public abstract boolean setSize(NK_ScreenCoordinates screencoordinates);

    public abstract NK_ScreenCoordinates getSize();

    public abstract boolean setCenter(NK_ScreenCoordinates position);

    public abstract NK_ScreenCoordinates getCenter();

    public abstract boolean setPosition(NK_Coordinates position);

    public abstract boolean setPosition(NK_Coordinates position, NK_ScreenCoordinates screenposition);

    public abstract NK_Coordinates getPosition();

    /**
     * Overload that takes screen coordinates and returns geographic ones, the reverse of
     * getScreenCoordinates below.
     */
    public abstract NK_Coordinates getPosition(NK_ScreenCoordinates position);

    public abstract NK_ScreenCoordinates getScreenCoordinates(NK_Coordinates coordinates);

    public abstract NK_IBoundingBox createBoundingBox();

    public abstract boolean isPointInActiveArea(NK_Coordinates position);

    public abstract boolean setResolution(float resolution);

    public abstract float getResolution();

    public abstract boolean setBoundingBox(NK_IBoundingBox boundingbox);

    public abstract float getRotationAngle();

    public abstract boolean setRotationAngle(float angle);

    public abstract float getPerspectiveAngle();

    public abstract boolean setPerspectiveAngle(float angle);

    public abstract boolean setMaxFrameRate(int maxframerate);

    public abstract boolean scrollUp();

    public abstract boolean scrollDown();

    public abstract boolean scrollLeft();

    public abstract boolean scrollRight();

    public abstract boolean zoomIn();

    public abstract boolean zoomOut();

    public abstract boolean rotateLeft();

    public abstract boolean rotateRight();

    public abstract boolean tiltForward();

    public abstract boolean tiltBackward();
} // END-INTERFACE
