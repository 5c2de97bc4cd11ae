/*
 * Declares a crash-report type that has no fields or methods.
 */
package com.bralavio.lemp.core.statistics;

public class CrashReport {
}
