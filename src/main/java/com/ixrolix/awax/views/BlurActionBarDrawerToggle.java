package com.ixrolix.awax.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrolix.awax.R;

/**
 * While the drawer slides, menuBlur shows a blurred copy of the drawer layout's main content (its
 * first child), with its alpha following the slide offset. The copy is taken when sliding starts
 * and dropped when the drawer closes.
 */
public class BlurActionBarDrawerToggle extends ActionBarDrawerToggle {

    /**
     * The content is drawn at 1/8 of its size, box-blurred, and scaled back up by menuBlur's image
     * matrix with bitmap filtering.
     */
    private static final int DOWNSCALE = 8;
    private static final int BLUR_RADIUS = 2;

    private final DrawerLayout drawerLayout;
    private final ImageView menuBlur;
    private boolean hasBlur;

    public BlurActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, ImageView menuBlur) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.drawerLayout = drawerLayout;
        this.menuBlur = menuBlur;
        menuBlur.setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        if (!hasBlur) {
            hasBlur = captureBlur();
        }
        menuBlur.setAlpha(slideOffset);
        menuBlur.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        menuBlur.setVisibility(View.INVISIBLE);
        menuBlur.setImageDrawable(null);
        hasBlur = false;
    }

    /**
     * Returns false while the content has no size yet, so the next slide tries again.
     */
    private boolean captureBlur() {
        View content = drawerLayout.getChildAt(0);
        int width = content.getWidth() / DOWNSCALE;
        int height = content.getHeight() / DOWNSCALE;
        if (width == 0 || height == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        content.draw(canvas);
        boxBlur(bitmap);

        Matrix matrix = new Matrix();
        matrix.setScale(DOWNSCALE, DOWNSCALE);
        menuBlur.setImageBitmap(bitmap);
        menuBlur.setImageMatrix(matrix);
        return true;
    }

    /**
     * Each pixel becomes the average of the pixels within BLUR_RADIUS of it, edges clamped.
     */
    private static void boxBlur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] src = new int[width * height];
        int[] dst = new int[width * height];
        bitmap.getPixels(src, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int yy = Math.max(0, y - BLUR_RADIUS); yy <= Math.min(height - 1, y + BLUR_RADIUS); yy++) {
                    for (int xx = Math.max(0, x - BLUR_RADIUS); xx <= Math.min(width - 1, x + BLUR_RADIUS); xx++) {
                        int color = src[yy * width + xx];
                        a += color >>> 24;
                        r += (color >> 16) & 0xFF;
                        g += (color >> 8) & 0xFF;
                        b += color & 0xFF;
                        count++;
                    }
                }
                dst[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        bitmap.setPixels(dst, 0, width, 0, 0, width, height);
    }
}
