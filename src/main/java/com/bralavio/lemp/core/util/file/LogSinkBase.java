/*
 * An abstract class with no members, so it can be extended but not instantiated.
 */
package com.bralavio.lemp.core.util.file;

public abstract class LogSinkBase {

}
