package com.rentatec.nk.iface;

/**
 * Two text styles: TEXT_STANDARD is first and has ordinal 0.
 */
public enum NK_TextStyle {
  TEXT_STANDARD,                    ///< Standard text style
  TEXT_CAPTION                      ///< Caption text style
}
