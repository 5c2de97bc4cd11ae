/*
 * Empty abstract class that declares no fields, methods or constructors.
 */
package com.zenrovel.pointhome.button;

public abstract class ButtonStateBase {
}
