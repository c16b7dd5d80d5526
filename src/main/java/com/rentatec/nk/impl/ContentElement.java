package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IContentElement;

/**
 * Base of the content proxies (tables, containers, texts, images); they accept a visitor on the
 * client side.
 */
public abstract class ContentElement extends ObjectBase implements NK_IContentElement
    {
    }
