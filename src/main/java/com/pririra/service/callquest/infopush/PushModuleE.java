/*
 * Empty abstract class with no members.
 */
package com.pririra.service.callquest.infopush;

public abstract class PushModuleE {
}
