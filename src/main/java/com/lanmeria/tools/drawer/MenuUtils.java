/*
 * Declares a final class that has no members.
 */
package com.lanmeria.tools.drawer;

public final class MenuUtils {
}
