// Stand-in for AspectRatioImageView (com.github.chuross, not served here): an ImageView whose height
// follows its measured width by the ratio that its layout gives in the attributes aspectRatioWidth and
// aspectRatioHeight (the app's attrs, read by name); with no ratio it measures as a plain ImageView.
package com.github.chuross

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var widthRatio = 0f
    private var heightRatio = 0f

    init {
        for (i in 0 until (attrs?.attributeCount ?: 0)) {
            val value = attrs!!.getAttributeValue(i)?.toFloatOrNull() ?: continue
            when (attrs.getAttributeName(i)) {
                "aspectRatioWidth" -> widthRatio = value
                "aspectRatioHeight" -> heightRatio = value
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (widthRatio > 0 && heightRatio > 0) {
            setMeasuredDimension(measuredWidth, (measuredWidth * heightRatio / widthRatio).toInt())
        }
    }
}
