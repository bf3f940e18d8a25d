// Stand-in for StepperIndicator: a row of step dots that follows a ViewPager's page as the current step.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StepperIndicator extends View {

    public int stepCount;
    public int currentStep;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One step a page; the pager's page is the current step.
     */
    public void setViewPager(ViewPager pager) {
        stepCount = pager.getAdapter().getCount();
        currentStep = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentStep = position;
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * Steps up to the current one are white, the ones after it grey.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Only dots are drawn, where the library also joins steps with lines and animates changes.
        float gap = getWidth() / (float) (stepCount + 1);
        for (int i = 0; i < stepCount; i++) {
            paint.setColor(i <= currentStep ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(gap * (i + 1), getHeight() / 2f, getHeight() / 4f, paint);
        }
    }
}
