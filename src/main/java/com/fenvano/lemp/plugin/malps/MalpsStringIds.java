package com.fenvano.lemp.plugin.malps;

/**
 * Abstract and empty: it has no members and cannot be instantiated.
 */
public abstract class MalpsStringIds {
}
