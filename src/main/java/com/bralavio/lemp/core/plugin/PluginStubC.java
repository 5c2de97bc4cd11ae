/*
 * Empty abstract class in the plugin package, declaring no fields or methods.
 */
package com.bralavio.lemp.core.plugin;

public abstract class PluginStubC {


}
