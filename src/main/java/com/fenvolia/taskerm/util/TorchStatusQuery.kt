package com.fenvolia.taskerm.util

import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import io.reactivex.Single

/**
 * Reads whether the torch of a camera is on: a torch callback is told the current state as soon as
 * it is registered.
 */
internal object TorchStatusQuery : (CameraManager, String) -> Single<Boolean> {
    override fun invoke(cameraManager: CameraManager, id: String): Single<Boolean> = Single.create { emitter ->
        val callback = object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                if (cameraId != id) return
                cameraManager.unregisterTorchCallback(this)
                emitter.onSuccess(enabled)
            }

            override fun onTorchModeUnavailable(cameraId: String) {
                if (cameraId != id) return
                cameraManager.unregisterTorchCallback(this)
                emitter.tryOnError(TorchException("Torch of camera $id is not available"))
            }
        }
        cameraManager.registerTorchCallback(callback, Handler(Looper.getMainLooper()))
        emitter.setCancellable { cameraManager.unregisterTorchCallback(callback) }
    }
}
