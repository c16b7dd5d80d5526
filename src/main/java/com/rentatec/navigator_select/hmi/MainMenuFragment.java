package com.rentatec.navigator_select.hmi;

/**
 * The main menu page: search field, home, work and microphone buttons, and the map frame that
 * MainMenuActivity fills.
 */
public class MainMenuFragment extends ViewPagerFragment {
}
