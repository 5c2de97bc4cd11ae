package com.pririra.service.visualars.webview;

public abstract class WebViewBase {
}
