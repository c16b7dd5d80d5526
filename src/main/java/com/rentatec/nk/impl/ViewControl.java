/*
 * Implements the view-control interface by forwarding every call through a shared static Method
 * descriptor, with no view state held in this class. Each wrapper builds a fresh ArgumentList,
 * adds its parameters in declaration order and calls query with this object; methods without
 * parameters call query(this) directly. Each descriptor pairs an integer index with the result
 * factory for its return type, and the indices run 0 to 28 in declaration order with none
 * repeated. The static factory lets code that works through a ResultFactory produce ViewControl
 * instances.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.iface.NK_ScreenCoordinates;

public class ViewControl extends ObjectBase implements NK_IViewControl {
	
	/**
	 * The id is the enum constant's ordinal, so reordering the constants of InterfaceId changes
	 * the value returned here.
	 */
	@Override
	public int getClassId() {
		return InterfaceId.IF_VIEWCONTROL.ordinal();
	}
	
	/**
	 * Supplies new, empty ViewControl objects to code that only knows the generic ResultFactory
	 * type.
	 */
	private static class Factory extends ObjectFactory<ViewControl> {
		@Override
		public ViewControl create() {
			return new ViewControl();
		}
	}
	/**
	 * The field is public and non-final, so any caller can replace the factory that other code
	 * reads from it.
	 */
	public static ResultFactory<ViewControl> factory = new Factory();
	
	/**
	 * Descriptors are static and shared by all ViewControl instances; the instance to act on is
	 * passed on each query call.
	 */
	private static Method<Boolean> setSize = new Method<Boolean>(0, BooleanFactory.factory);
	@Override
	public boolean setSize(NK_ScreenCoordinates size) {
		ArgumentList argList = new ArgumentList();
		argList.add(size);
		// The Boolean from query is auto-unboxed to boolean, so a null result would throw
		// NullPointerException here; the same holds for every boolean method below.
		return setSize.query(this, argList);
	}

	private static Method<NK_ScreenCoordinates> getSize = new Method<NK_ScreenCoordinates>(1, ScreenCoordinates.factory);
	@Override
	public NK_ScreenCoordinates getSize() {
		return getSize.query(this);
	}

	private static Method<Boolean> setCenter = new Method<Boolean>(2, BooleanFactory.factory);
	@Override
	public boolean setCenter(NK_ScreenCoordinates center) {
		ArgumentList argList = new ArgumentList();
		argList.add(center);
		return setCenter.query(this, argList);
	}
	
	private static Method<NK_ScreenCoordinates> getCenter = new Method<NK_ScreenCoordinates>(3, ScreenCoordinates.factory);
	@Override
	public NK_ScreenCoordinates getCenter() {
		return getCenter.query(this);
	}

	private static Method<Boolean> setPosition = new Method<Boolean>(4, BooleanFactory.factory);
	@Override
	public boolean setPosition(NK_Coordinates coordinatesGeographic) {
		ArgumentList argList = new ArgumentList();
		argList.add(coordinatesGeographic);
		return setPosition.query(this, argList);
	}

	/**
	 * The two-argument overload gets its own descriptor, index 5, instead of reusing index 4, so
	 * the overloads are told apart by descriptor and not by argument count.
	 */
	private static Method<Boolean> setPositionScreenCoordinates = new Method<Boolean>(5, BooleanFactory.factory);
	@Override
	public boolean setPosition(NK_Coordinates coordinatesGeographic, NK_ScreenCoordinates coordinatesScreen) {
		ArgumentList argList = new ArgumentList();
		// Geographic coordinates are added before screen coordinates; swapping these two lines
		// would change the argument order the descriptor receives.
		argList.add(coordinatesGeographic);
		argList.add(coordinatesScreen);
		return setPositionScreenCoordinates.query(this, argList);
	}	

	private static Method<NK_Coordinates> getPosition = new Method<NK_Coordinates>(6, Coordinates.factory);
	@Override
	public NK_Coordinates getPosition() {
		return getPosition.query(this);
	}

	/**
	 * Separate from the no-argument getPosition, which uses index 6, even though both return
	 * NK_Coordinates through Coordinates.factory.
	 */
	private static Method<NK_Coordinates> getPositionScreenCoordinates = new Method<NK_Coordinates>(7, Coordinates.factory);
	@Override
	public NK_Coordinates getPosition(NK_ScreenCoordinates coordinatesScreen) {
		ArgumentList argList = new ArgumentList();
		argList.add(coordinatesScreen);
		return getPositionScreenCoordinates.query(this, argList);
	}

	/**
	 * Mirrors getPosition(NK_ScreenCoordinates): it takes geographic coordinates and returns
	 * screen coordinates through ScreenCoordinates.factory.
	 */
	private static Method<NK_ScreenCoordinates> getScreenCoordinates = new Method<NK_ScreenCoordinates>(8, ScreenCoordinates.factory);
	@Override
	public NK_ScreenCoordinates getScreenCoordinates(NK_Coordinates coordinatesGeographic) {
		ArgumentList argList = new ArgumentList();
		argList.add(coordinatesGeographic);
		return getScreenCoordinates.query(this, argList);
	}	

	private static Method<Boolean> setBoundingBox = new Method<Boolean>(9, BooleanFactory.factory);
	@Override
	public boolean setBoundingBox(NK_IBoundingBox boundingBox) {
		ArgumentList argList = new ArgumentList();
		argList.add(boundingBox);
		return setBoundingBox.query(this, argList);
	}
	
	/**
	 * Typed to the concrete BoundingBox with its own factory; the result is returned widened to
	 * NK_IBoundingBox.
	 */
	private static Method<BoundingBox> createBoundingBox = new Method<BoundingBox>(10, BoundingBox.factory);
	@Override
	public NK_IBoundingBox createBoundingBox() {
		return createBoundingBox.query(this);
	}
	
	private static Method<Boolean> setResolution = new Method<Boolean>(11, BooleanFactory.factory);
	@Override
	public boolean setResolution(float resolution) {
		ArgumentList argList = new ArgumentList();
		argList.add(resolution);
		return setResolution.query(this, argList);
	}

	/**
	 * The Float result is auto-unboxed to float, so a null from query throws NullPointerException;
	 * getPerspectiveAngle and getRotationAngle behave the same way.
	 */
	private static Method<Float> getResolution = new Method<Float>(12, FloatFactory.factory);
	@Override
	public float getResolution() {
		return getResolution.query(this);
	}

	private static Method<Boolean> setPerspectiveAngle = new Method<Boolean>(13, BooleanFactory.factory);
	@Override
	public boolean setPerspectiveAngle(float degrees) {
		ArgumentList argList = new ArgumentList();
		argList.add(degrees);
		return setPerspectiveAngle.query(this, argList);
	}

	private static Method<Float> getPerspectiveAngle = new Method<Float>(14, FloatFactory.factory);
	@Override
	public float getPerspectiveAngle() {
		return getPerspectiveAngle.query(this);
	}

	private static Method<Boolean> setRotationAngle = new Method<Boolean>(15, BooleanFactory.factory);
	@Override
	public boolean setRotationAngle(float degrees) {
		ArgumentList argList = new ArgumentList();
		argList.add(degrees);
		return setRotationAngle.query(this, argList);
	}

	private static Method<Float> getRotationAngle = new Method<Float>(16, FloatFactory.factory);
	@Override
	public float getRotationAngle() {
		return getRotationAngle.query(this);
	}

	/**
	 * The scroll, zoom, tilt and rotate steps take no arguments and pass back only the Boolean
	 * that query returns.
	 */
	private static Method<Boolean> scrollUp = new Method<Boolean>(17, BooleanFactory.factory);
	@Override
	public boolean scrollUp() {
		return scrollUp.query(this);
	}

	private static Method<Boolean> scrollDown = new Method<Boolean>(18, BooleanFactory.factory);
	@Override
	public boolean scrollDown() {
		return scrollDown.query(this);
	}

	private static Method<Boolean> scrollLeft = new Method<Boolean>(19, BooleanFactory.factory);
	@Override
	public boolean scrollLeft() {
		return scrollLeft.query(this);
	}

	private static Method<Boolean> scrollRight = new Method<Boolean>(20, BooleanFactory.factory);
	@Override
	public boolean scrollRight() {
		return scrollRight.query(this);
	}

	private static Method<Boolean> zoomIn = new Method<Boolean>(21, BooleanFactory.factory);
	@Override
	public boolean zoomIn() {
		return zoomIn.query(this);
	}

	private static Method<Boolean> zoomOut = new Method<Boolean>(22, BooleanFactory.factory);
	@Override
	public boolean zoomOut() {
		return zoomOut.query(this);
	}

	private static Method<Boolean> tiltBackward = new Method<Boolean>(23, BooleanFactory.factory);
	@Override
	public boolean tiltBackward() {
		return tiltBackward.query(this);
	}

	private static Method<Boolean> tiltForward = new Method<Boolean>(24, BooleanFactory.factory);
	@Override
	public boolean tiltForward() {
		return tiltForward.query(this);
	}

	private static Method<Boolean> rotateLeft = new Method<Boolean>(25, BooleanFactory.factory);
	@Override
	public boolean rotateLeft() {
		return rotateLeft.query(this);
	}

	private static Method<Boolean> rotateRight = new Method<Boolean>(26, BooleanFactory.factory);
	@Override
	public boolean rotateRight() {
		return rotateRight.query(this);
	}	

	private static Method<Boolean> isPointInActiveArea = new Method<Boolean>(27, BooleanFactory.factory);
	@Override
	public boolean isPointInActiveArea(NK_Coordinates coordinatesGeographic) {
		ArgumentList argList = new ArgumentList();
		argList.add(coordinatesGeographic);
		return isPointInActiveArea.query(this, argList);
	}

	private static Method<Boolean> setMaxFrameRate = new Method<Boolean>(28, BooleanFactory.factory);
	@Override
	public boolean setMaxFrameRate(int maxFramesPerSecond) {
		// No range check is made here, so zero or negative frame rates go straight into the
		// argument list.
		ArgumentList argList = new ArgumentList();
		argList.add(maxFramesPerSecond);
		return setMaxFrameRate.query(this, argList);
	}
}
