/*
 * FrameLayout that, from each constructor, adds a text view and an image view pinned to its
 * top-end corner. It then shows the image view's current matrix values as the text.
 */
package com.ixrolix.awax;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public class TopBorderedView extends FrameLayout
{
    public TopBorderedView(@NonNull Context context)
    {
        super(context);
        initView(context);
    }

    public TopBorderedView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public TopBorderedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TopBorderedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        TextView tv = new TextView(context);
        addView(tv);

        ImageView topRight = new ImageView(context);
        addView(topRight);
        // addView has already given the child default FrameLayout params, so this cast holds. The
        // params are edited and then set back on the view.
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams)topRight.getLayoutParams());
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        topRight.setLayoutParams(layoutParams);
        // The MATRIX scale type draws the image through its image matrix without fitting it to the
        // view.
        topRight.setScaleType(ImageView.ScaleType.MATRIX);

        final Matrix imageMatrix = topRight.getImageMatrix();
        float[] matrix = new float[9];
        if (imageMatrix != null)
        {
            // The nine values are written row by row, so an identity matrix shows as [1.0, 0.0,
            // 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0].
            imageMatrix.getValues(matrix);
            tv.setText("topRight.w=" + Arrays.toString(matrix));
        }
    }
}
