/*
 * Declares an empty abstract base type with no members.
 */
package com.fenvano.lemp.view;

public abstract class BaseView {
}
