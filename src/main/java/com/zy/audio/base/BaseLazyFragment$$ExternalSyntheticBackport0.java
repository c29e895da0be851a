/*
 * Declares an empty final class with no members or behaviour.
 */
package com.zy.audio.base;

public final class BaseLazyFragment$$ExternalSyntheticBackport0 {}
