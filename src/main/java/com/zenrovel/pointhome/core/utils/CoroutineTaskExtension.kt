/*
 * Base for AsyncTask-style work. execute launches on a Main-dispatched scope, calls onPreExecute
 * there, runs doInBackground on IO and passes the result to onPostExecute back on Main. Only the
 * latest launched job is kept, so cancel stops just that one while cancelAll cancels the whole
 * scope.
 */
package com.zenrovel.pointhome.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class CoroutineTaskExtension<Params, Result> {

    private var job: Job? = null

    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Main)
    }

    /**
     * 작업 취소
     */
    fun cancel() {
        job?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }

    /**
     * 수행중인 작업 모두 취소
     */
    fun cancelAll() {
        // Once the scope is cancelled, later execute calls run nothing, so the instance can't be
        // reused after cancelAll.
        if (this.coroutineScope.isActive) {
            this.coroutineScope.cancel()
        }
    }

    protected abstract fun doInBackground(vararg params: Params): Result

    protected open fun onPreExecute() {
        /* hook method */
    }

    protected open fun onPostExecute(result: Result) {
        /* hook method */
    }


    fun execute(vararg params: Params) {
        job = coroutineScope.launch {
            onPreExecute()
            val result = async(Dispatchers.IO) {
                doInBackground(*params)
            }.await()
            onPostExecute(result)
        }
    }
}
