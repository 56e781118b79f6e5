package com.velvefen.platform.components;

/**
 * Base of the controllers that components are bound to.
 */
public abstract class AbstractComponentContext {
}
