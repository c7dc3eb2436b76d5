/*
 * Sets one camera's torch to a fixed state at the moment it is invoked, not when the returned
 * Single is subscribed. Success emits true, and any throwable from setTorchMode is returned as a
 * Single error.
 */
package com.fenvolia.taskerm.util

import selvevio.yamus.autoplay.clone.Log
import android.hardware.camera2.CameraManager
import io.reactivex.Single

internal class TorchSetter(private val on: Boolean) : Function2<CameraManager, String, Single<Boolean>> {
    override fun invoke(cameraManager: CameraManager, id: String): Single<Boolean> =
        setTorchMode(cameraManager, id)

    private fun setTorchMode(cameraManager: CameraManager, id: String): Single<Boolean> = try {
        cameraManager.setTorchMode(id, on)
        Log.debug("E", "set torch in cam $id to $on")
        Single.just(true)
    } catch (e: Throwable) {
        Single.error(e)
    }

}
