/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.pririra.util;

public abstract class NodeBase {
}
