/*
 * Declares an empty abstract base type that has no members or behavior of its own.
 */
package com.bralavio.lemp.core.view.fragment;

public abstract class FragmentBase {
}
