package com.fenvolia.taskerm.rx

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Kotlin forms of RxHelper's helpers.
 */
fun runAsync(block: () -> Unit) {
    RxHelper.runInBackground(Runnable { block() })
}

fun runOnMain(block: () -> Unit) {
    RxHelper.runOnUi(Runnable { block() })
}

/**
 * A Single computing its value on a background thread when subscribed to.
 */
fun <T : Any> singleFrom(block: () -> T): Single<T> = Single.fromCallable(block).subscribeOn(Schedulers.io())
