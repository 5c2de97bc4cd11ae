/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.pririra.util;

public interface MarkerInterface {
}
