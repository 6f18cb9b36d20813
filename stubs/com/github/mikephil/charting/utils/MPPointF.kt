// Stand-in for MPAndroidChart's MPPointF (MPAndroidChart is not served): a point of floats.
package com.github.mikephil.charting.utils

class MPPointF(var x: Float, var y: Float)
