package com.zenrovel.pointhome.webview

interface OnWebViewListener {
    fun loadFinish(url: String)
    fun httpError(errorCode: Int)
}
