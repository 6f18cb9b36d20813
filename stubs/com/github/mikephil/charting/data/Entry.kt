// Stand-in for MPAndroidChart's Entry (MPAndroidChart is not served): one chart point.
package com.github.mikephil.charting.data

class Entry(val x: Float, val y: Float)
