/*
 * Empty abstract base type with no members or behavior.
 */
package com.pririra.util;

public abstract class PlaceholderBaseOne {
}
