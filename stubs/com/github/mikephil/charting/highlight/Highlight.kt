// Stand-in for MPAndroidChart's Highlight (MPAndroidChart is not served): the highlighted point.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float)
