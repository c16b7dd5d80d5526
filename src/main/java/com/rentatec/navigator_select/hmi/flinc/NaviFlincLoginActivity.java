package com.rentatec.navigator_select.hmi.flinc;

/**
 * STAND-IN for the flinc login, a sign-in service that can't be had (see NaviFlincBaseMenuActivity).
 */
public class NaviFlincLoginActivity extends NaviFlincBaseMenuActivity {
}
