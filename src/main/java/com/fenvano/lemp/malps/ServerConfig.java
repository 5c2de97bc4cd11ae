package com.fenvano.lemp.malps;

/**
 * Server the call-time service SDK (com.pririra) is started with (SlideFragmentActivity.initPririra):
 * the SDK's stand-in server of stubs/ on this machine.
 */
public class ServerConfig {
    public static String serverUrl = "http://127.0.0.1:18082";
}
