/*
 * Switches a camera's flashlight through the camera2 manager and reports each outcome as an RxJava
 * Single<Boolean>. The manager, the ids of cameras with a flash and the first such id are each
 * worked out lazily on first use, then kept for the object's lifetime. Turning on, off or toggling
 * all pass through setTorchWith, which returns each failed precondition as a TorchException error
 * instead of throwing it. A toggle first runs a status query through the same checks, then applies
 * the opposite state.
 */
package com.fenvolia.taskerm.util

import selvevio.yamus.autoplay.clone.BoolArg
import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import io.reactivex.Single

@TargetApi(23)
class CameraTorch(
    context: Context
) {
    private val cameraManager by lazy(CameraManagerProvider(context))
    private val cameraIds by lazy {
        cameraManager?.let { manager ->
            manager.cameraIdList.filter { it.hasFlash }.toTypedArray()
        }
    }
    private val firstCameraId by lazy {
        cameraIds?.firstOrNull()
    }

    private val String.hasFlash: Boolean
        get() =
            checkFlashInfo(this, CameraCharacteristics.FLASH_INFO_AVAILABLE)


    private fun checkFlashInfo(cameraId: String, key: CameraCharacteristics.Key<Boolean>): Boolean {
        return cameraManager?.run {
            getCameraCharacteristics(cameraId)?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
        } ?:false
    }

    fun turnOn(cameraId: String?): Single<Boolean> = setTorch(cameraId, true)
    fun turnOff(cameraId: String?): Single<Boolean> = setTorch(cameraId, false)
    fun toggle(cameraId: String?): Single<Boolean> =
        queryStatus(cameraId).flatMap { isOn ->
            if (isOn) {
                turnOff(cameraId)
            } else {
                turnOn(cameraId)
            }
        }

    private fun setTorch(cameraId: String?, on: Boolean): Single<Boolean> =
        setTorchWith(cameraId, TorchSetter(on))

    /**
     * The default id is read from firstCameraId on each call, and is null on a device with no
     * flash camera, which setTorchWith then rejects; JvmOverloads gives Java callers a
     * one-argument form.
     */
    @JvmOverloads
    fun setTorchFor(enable: BoolArg, cameraId: String? = firstCameraId): Single<Boolean> = when {
        enable.isToggle -> toggle(cameraId)
        enable.isOn -> turnOn(cameraId)
        else -> turnOff(cameraId)
    }

    private fun queryStatus(cameraId: String?): Single<Boolean> =
        setTorchWith(cameraId, TorchStatusQuery)

    private fun setTorchWith(
        cameraId: String?,
        action: (CameraManager, String) -> Single<Boolean>
    ): Single<Boolean> = when {
        // Checks run in this order and the first one to fail names the error, so a null id on
        // Android 5 reports the version, not the id.
        ApiLevel.isBelowMarshmallow() -> Single.error<Boolean>(TorchException("Can only be ran on Android 6 or above"))
        cameraId == null -> Single.error<Boolean>(TorchException("No camera id for status"))
        !cameraId.hasFlash -> Single.error<Boolean>(TorchException("Camera id $cameraId does not have torch"))
        else -> cameraManager?.let { action(it, cameraId) }
            ?: Single.error<Boolean>(TorchException("Camera manager not available"))
    }


}
