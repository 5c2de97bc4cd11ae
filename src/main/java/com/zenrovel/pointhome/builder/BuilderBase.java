/*
 * Empty abstract class that declares no fields, methods or constructors.
 */
package com.zenrovel.pointhome.builder;

public abstract class BuilderBase {
}
