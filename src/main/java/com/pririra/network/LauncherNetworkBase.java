/*
 * Declares an abstract network base type with no members.
 */
package com.pririra.network;

public abstract class LauncherNetworkBase {

}
