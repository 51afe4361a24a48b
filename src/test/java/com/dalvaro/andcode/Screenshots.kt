package com.dalvaro.andcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Software-draws a view (needs @GraphicsMode(NATIVE)); ui-test's captureToImage() times out under Robolectric. */
fun drawToBitmap(view: View): Bitmap {
    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bmp))
    return bmp
}
