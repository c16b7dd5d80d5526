package com.rentatec.navigator_select.hmi.hud;

/**
 * The name most callers give the BMW HUD controller; its members are HudController's.
 */
public class BmwHudController extends HudController {
}
