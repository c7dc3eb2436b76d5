/*
 * Supplies the system camera service as a function value, so it can be passed straight to lazy and
 * fetched on first use.
 */
package com.fenvolia.taskerm.util

import android.content.Context
import android.hardware.camera2.CameraManager

internal class CameraManagerProvider(private val context: Context):Function0<CameraManager?>{
    override fun invoke(): CameraManager?  = createCameraManager()

    private fun createCameraManager() = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

}
