/*
 * Draws an animated splash screen on a Canvas: a gradient background with a scrolling grid, two
 * drifting glows, and a rounded card. The card holds a logo tile with pulsing rings, a rotating
 * arc and four small icon tiles, followed by a title, a status pill and a progress bar with three
 * step chips. One ValueAnimator, created by startAnimation, moves phase from 0 to 1 every three
 * seconds and invalidates, and onDraw derives every motion from phase. setProgress drives the bar,
 * percentage, status text and chips separately from the animation. onSizeChanged rebuilds the
 * size-dependent background shader and drops the cached sweep shader so the next onDraw recreates
 * it around the new centre.
 */
package ui.splash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Animated startup screen:
 * moving grid background, small icon cards around the logo,
 * brand title and a loading bar with step chips.
 */
public class SplashView extends View {
    /**
     * Animation position in [0, 1), written only by the animator's update listener; every moving
     * element is a function of it, so phase 1 looks the same as phase 0 and the loop has no
     * visible seam.
     */
    private float phase = 0f;
    /**
     * Fraction shown by the bar; setProgress keeps it in [0.05, 1].
     */
    private float progress = 0.08f;
    /**
     * Non-null only between startAnimation and stopAnimation; it repeats indefinitely until
     * stopAnimation cancels it.
     */
    private ValueAnimator animator;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sheenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Pixels per dp; every size and offset below is written in dp and multiplied by this.
     */
    private final float density;
    /**
     * Cached arc shader, centred on the logo for the current size; null means onDraw must build it
     * again.
     */
    private SweepGradient sweepShader;
    /**
     * Stays null if the drawable cannot be loaded, and onDraw then skips the logo image and its
     * sheen.
     */
    private Bitmap logoBitmap;

    public SplashView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        // Rendering on a hardware layer lets the many gradient shaders and the clip path be
        // redrawn on every animation frame.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        Drawable logo = context.getResources().getDrawable(SplashResources.logoResId, context.getTheme());
        if (logo != null) {
            // Rasterised once at 92dp so onDraw only scales a ready bitmap into the logo tile
            // instead of redrawing the drawable each frame.
            logoBitmap = drawableToBitmap(logo, Math.round(92f * density));
        }

        gridPaint.setColor(Color.argb(18, 56, 189, 248));
        gridPaint.setStrokeWidth(1f * density);

        cardPaint.setColor(Color.argb(170, 15, 23, 42));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.2f * density);
        strokePaint.setColor(Color.argb(45, 255, 255, 255));

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.8f * density);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3.5f * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        iconBackgroundPaint.setColor(Color.argb(235, 15, 23, 42));

        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(1.8f * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);

        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint.setColor(Color.parseColor("#94A3B8"));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);

        trackPaint.setColor(Color.argb(32, 255, 255, 255));
    }

    /**
     * Returns a square sizePx by sizePx bitmap, so a drawable that is not square is stretched to
     * fit.
     */
    private static Bitmap drawableToBitmap(Drawable drawable, int sizePx) {
        // Bitmap-backed drawables are scaled with filtering directly; any other drawable type is
        // drawn into a fresh ARGB_8888 bitmap instead.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), sizePx, sizePx, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, sizePx, sizePx);
        drawable.draw(canvas);
        return bitmap;
    }

    public void startAnimation() {
        // Calling this again while running is ignored, so repeated calls do not stack several
        // animators that each invalidate.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the new phase and requests a redraw; onDraw does all the work from
        // that value.
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so a later startAnimation builds a new animator instead of seeing a
            // cancelled one.
            animator = null;
        }
    }

    public void setProgress(float value) {
        // Clamps to [0.05, 1]: for example 1.3 becomes 1, -0.2 becomes 0.05, and 0.6 stays 0.6.
        progress = Math.max(0.05f, Math.min(1f, value));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radial background is centred at 34% of the height with a radius of 78% of the larger
        // side, so it depends on the size and is rebuilt here.
        backgroundPaint.setShader(new RadialGradient(
                w * 0.5f,
                h * 0.34f,
                Math.max(w, h) * 0.78f,
                new int[]{Color.parseColor("#162B5C"), Color.parseColor("#0B1226"), Color.parseColor("#050914")},
                new float[]{0f, 0.52f, 1f},
                Shader.TileMode.CLAMP
        ));
        // The arc's sweep shader is centred for the old size; onDraw rebuilds it.
        sweepShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Drawing is skipped before layout, while the view has no area.
        if (width == 0 || height == 0) return;

        canvas.drawRect(0, 0, width, height, backgroundPaint);

        float grid = 36f * density;
        // Horizontal lines move down by one full grid spacing per cycle; with density 2 the
        // spacing is 72px, and at phase 0.5 the first line starts at y = -36. Vertical lines stay
        // fixed.
        float offset = phase * grid;
        for (float x = 0; x < width; x += grid) canvas.drawLine(x, 0, x, height, gridPaint);
        // Starting one spacing above the top keeps the band above the first moving line covered
        // while the offset grows.
        for (float y = -grid + offset; y < height; y += grid) canvas.drawLine(0, y, width, y, gridPaint);

        // Sine and cosine of the same phase trace a closed loop, used for the drifting glows and
        // the bobbing tiles.
        float wave = (float) Math.sin(phase * Math.PI * 2);
        float wave2 = (float) Math.cos(phase * Math.PI * 2);

        // The two glows move on opposite-signed paths about 24dp wide, so they drift away from
        // each other and back.
        drawGlow(canvas, width * 0.18f + wave * 24f * density, height * 0.16f + wave2 * 18f * density, 170f * density, Color.argb(85, 21, 101, 192));
        drawGlow(canvas, width * 0.84f - wave * 24f * density, height * 0.82f - wave2 * 20f * density, 165f * density, Color.argb(70, 255, 193, 7));

        // The card is 340dp wide, or 18dp narrower than the view on each side if that is smaller;
        // its height stays fixed at 385dp.
        float cardWidth = Math.min(width - 36f * density, 340f * density);
        float cardHeight = 385f * density;
        float cx = width * 0.5f;
        float cy = height * 0.5f;
        RectF card = new RectF(cx - cardWidth / 2f, cy - cardHeight / 2f, cx + cardWidth / 2f, cy + cardHeight / 2f);
        canvas.drawRoundRect(card, 30f * density, 30f * density, cardPaint);
        canvas.drawRoundRect(card, 30f * density, 30f * density, strokePaint);

        float logoY = card.top + 94f * density;
        drawRing(canvas, cx, logoY, phase, Color.rgb(56, 189, 248));
        // The second ring runs half a cycle behind the first, so one ring is always starting as
        // the other fades.
        drawRing(canvas, cx, logoY, (phase + 0.5f) % 1f, Color.rgb(255, 193, 7));

        float logoSize = 96f * density;

        float arcRadius = 62f * density;
        // Created once per size; each frame only its local matrix is rotated, one full turn per
        // cycle. The transparent ends leave a gap in the arc.
        if (sweepShader == null) {
            sweepShader = new SweepGradient(cx, logoY, new int[]{0, Color.parseColor("#FFC107"), Color.parseColor("#38BDF8"), 0}, new float[]{0f, 0.2f, 0.45f, 0.72f});
        }
        // setRotate replaces the previous rotation instead of adding to it, so the angle is phase
        // times 360 degrees about the logo centre.
        matrix.setRotate(phase * 360f, cx, logoY);
        sweepShader.setLocalMatrix(matrix);
        arcPaint.setShader(sweepShader);
        canvas.drawCircle(cx, logoY, arcRadius, arcPaint);

        // Each tile bobs by 4dp using a different sign or wave, so the four do not move in unison.
        drawIcon(canvas, cx - 62f * density, logoY - 46f * density + wave * 4f * density, Color.parseColor("#38BDF8"), 0);
        drawIcon(canvas, cx + 62f * density, logoY - 44f * density + wave2 * 4f * density, Color.parseColor("#FFC107"), 1);
        drawIcon(canvas, cx - 60f * density, logoY + 46f * density - wave2 * 4f * density, Color.parseColor("#34D399"), 2);
        drawIcon(canvas, cx + 60f * density, logoY + 46f * density - wave * 4f * density, Color.parseColor("#F472B6"), 3);

        // The logo tile bobs with the sine wave; it is drawn after the arc and icons, so it sits
        // on top of them.
        RectF logoRect = new RectF(cx - logoSize / 2f, logoY - logoSize / 2f + wave * 4f * density, cx + logoSize / 2f, logoY + logoSize / 2f + wave * 4f * density);
        Paint logoGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
        logoGlow.setShader(new LinearGradient(logoRect.left, logoRect.top, logoRect.right, logoRect.bottom, Color.parseColor("#FFC107"), Color.parseColor("#1565C0"), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(logoRect, 24f * density, 24f * density, logoGlow);

        // The bitmap is inset 3.5dp inside the gradient tile, leaving a coloured border, and is
        // clipped to a matching rounded rectangle.
        if (logoBitmap != null) {
            RectF bitmapRect = new RectF(logoRect.left + 3.5f * density, logoRect.top + 3.5f * density, logoRect.right - 3.5f * density, logoRect.bottom - 3.5f * density);
            Path clip = new Path();
            clip.addRoundRect(bitmapRect, 21f * density, 21f * density, Path.Direction.CW);
            // The save/restore pair keeps the clip to the sheen and bitmap only; everything drawn
            // later is unclipped.
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawBitmap(logoBitmap, null, bitmapRect, null);

            // For phase in [0, 1) the modulo leaves phase * 2.2 unchanged, so shineX goes from one
            // logo width left of the tile at phase 0 to about 0.98 logo widths right of its left
            // edge at phase 0.5.
            float shineX = logoRect.left - logoSize + (phase * 2.2f % 2.2f) * (logoSize * 1.8f);
            sheenPaint.setShader(new LinearGradient(shineX, logoRect.top, shineX + 36f * density, logoRect.bottom, new int[]{0, Color.argb(120, 255, 255, 255), 0}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(bitmapRect, sheenPaint);
            canvas.restore();
        }

        float pillY = card.top + 178f * density;
        RectF pill = new RectF(cx - 178f * density / 2f, pillY, cx + 178f * density / 2f, pillY + 24f * density);
        pillPaint.setColor(Color.argb(32, 56, 189, 248));
        canvas.drawRoundRect(pill, pill.height() / 2f, pill.height() / 2f, pillPaint);

        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#22C55E"));
        float dotX = pill.left + 16f * density;
        float dotY = pill.centerY();
        canvas.drawCircle(dotX, dotY, 3.5f * density, dotPaint);

        // (phase * 2) % 1 runs 0 to 1 twice per cycle; at phase 0.25 it is 0.5, giving alpha 65
        // and a halo radius of 6dp around the solid 3.5dp dot.
        dotPaint.setAlpha((int) ((1f - ((phase * 2f) % 1f)) * 130));
        canvas.drawCircle(dotX, dotY, 3.5f * density + ((phase * 2f) % 1f) * 5f * density, dotPaint);

        Paint pillText = new Paint(Paint.ANTI_ALIAS_FLAG);
        pillText.setColor(Color.parseColor("#7DD3FC"));
        pillText.setTextSize(10.5f * density);
        pillText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        pillText.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("ADDIS ABABA SERVICE APP", dotX + 10f * density, dotY + 3.8f * density, pillText);

        float titleY = card.top + 240f * density;
        // The gradient slides from -120dp to +200dp around the centre each cycle; MIRROR tiling
        // repeats its 160dp span so the text is filled at any offset.
        float shift = -120f * density + phase * 320f * density;
        titlePaint.setTextSize(34f * density);
        titlePaint.setShader(new LinearGradient(cx + shift - 80f * density, titleY, cx + shift + 80f * density, titleY, new int[]{Color.parseColor("#FFC107"), Color.parseColor("#FFF8E1"), Color.parseColor("#FFFFFF")}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.MIRROR));
        canvas.drawText("Fixora", cx, titleY, titlePaint);
        titlePaint.setShader(null);

        subtitlePaint.setTextSize(13f * density);
        canvas.drawText("Ethiopia's Machine Care & Service Hub", cx, titleY + 24f * density, subtitlePaint);

        float barPadding = 26f * density;
        float barLeft = card.left + barPadding;
        float barRight = card.right - barPadding;
        float barY = card.top + 292f * density;
        RectF bar = new RectF(barLeft, barY, barRight, barY + 7f * density);
        canvas.drawRoundRect(bar, bar.height() / 2f, bar.height() / 2f, trackPaint);

        float filledRight = barLeft + (barRight - barLeft) * progress;
        // The filled part is never narrower than the bar height (7dp), so the rounded ends always
        // make a complete pill.
        RectF filled = new RectF(barLeft, barY, Math.max(barLeft + bar.height(), filledRight), barY + bar.height());
        fillPaint.setShader(new LinearGradient(barLeft, barY, barRight, barY, Color.parseColor("#FFC107"), Color.parseColor("#38BDF8"), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(filled, bar.height() / 2f, bar.height() / 2f, fillPaint);

        int percent = Math.round(progress * 100);
        // Status text follows the rounded percent: below 45, below 85, then the final message.
        String statusText = percent < 45 ? "Starting app engine..." : percent < 85 ? "Connecting to Service Hub..." : "Ready — opening Fixora!";
        Paint msg = new Paint(Paint.ANTI_ALIAS_FLAG);
        msg.setColor(Color.parseColor("#CBD5E1"));
        msg.setTextSize(11.5f * density);
        msg.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(statusText, barLeft, barY + 25f * density, msg);

        Paint percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentPaint.setColor(Color.parseColor("#FFC107"));
        percentPaint.setTextSize(11.5f * density);
        percentPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        percentPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(percent + "%", barRight, barY + 25f * density, percentPaint);

        String[] steps = {"App Shell", "Service Hub", "Ready"};
        float chipGap = 8f * density;
        // Three chips and two gaps together fill the bar width exactly.
        float chipWidth = (barRight - barLeft - chipGap * 2f) / 3f;
        float chipTop = barY + 38f * density;
        float chipHeight = 26f * density;
        for (int i = 0; i < steps.length; i++) {
            float left = barLeft + i * (chipWidth + chipGap);
            RectF chipRect = new RectF(left, chipTop, left + chipWidth, chipTop + chipHeight);
            // A chip is complete once progress passes its threshold: 0.45, 0.85 or 0.99.
            boolean complete = (i == 0 && progress >= 0.45f) || (i == 1 && progress >= 0.85f) || (i == 2 && progress >= 0.99f);
            // The first unfinished step is active and later steps stay dim; at progress 0.6 chip 0
            // is complete, chip 1 active and chip 2 dim.
            boolean active = !complete && (i == 0 || (i == 1 && progress >= 0.45f) || (i == 2 && progress >= 0.85f));
            chipPaint.setColor(complete ? Color.argb(42, 34, 197, 94) : active ? Color.argb(42, 56, 189, 248) : Color.argb(16, 255, 255, 255));
            canvas.drawRoundRect(chipRect, 10f * density, 10f * density, chipPaint);
            Paint chipText = new Paint(Paint.ANTI_ALIAS_FLAG);
            chipText.setTextAlign(Paint.Align.CENTER);
            chipText.setTextSize(10.5f * density);
            chipText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            chipText.setColor(Color.parseColor(complete ? "#86EFAC" : active ? "#E0F2FE" : "#64748B"));
            canvas.drawText(steps[i], chipRect.centerX(), chipRect.centerY() + 3.5f * density, chipText);
        }
    }

    private void drawGlow(Canvas canvas, float x, float y, float radius, int color) {
        // The glow fades radially from the given colour at the centre to fully transparent at the
        // circle's edge.
        glowPaint.setShader(new RadialGradient(x, y, radius, color, 0, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, radius, glowPaint);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float t, int color) {
        // At t = 0 the ring has a 48dp radius and alpha 170; at t = 0.5 it is 64dp and 85; near t
        // = 1 it nears 80dp and fades out.
        float radius = 48f * density + t * 32f * density;
        int alpha = Math.max(0, (int) ((1f - t) * 170));
        ringPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }

    /**
     * Draws a 30dp rounded tile with an outline, then a small stroked glyph chosen by kind in the
     * given colour.
     */
    private void drawIcon(Canvas canvas, float cx, float cy, int color, int kind) {
        float size = 15f * density;
        RectF iconRect = new RectF(cx - size, cy - size, cx + size, cy + size);
        canvas.drawRoundRect(iconRect, 9f * density, 9f * density, iconBackgroundPaint);
        canvas.drawRoundRect(iconRect, 9f * density, 9f * density, strokePaint);
        iconPaint.setColor(color);
        float s = 6.5f * density;

        // Kinds 0, 1 and 2 have their own glyphs; any other value, including 3 here, draws the
        // three crossed lines.
        switch (kind) {
            case 0:
                RectF vent = new RectF(cx - s, cy - s * 0.7f, cx + s, cy + s * 0.55f);
                canvas.drawRoundRect(vent, 2f * density, 2f * density, iconPaint);
                canvas.drawLine(cx - s * 0.45f, cy + s * 0.85f, cx + s * 0.45f, cy + s * 0.85f, iconPaint);
                break;
            case 1:
                Path bolt = new Path();
                bolt.moveTo(cx + s * 0.1f, cy - s);
                bolt.lineTo(cx - s * 0.55f, cy + s * 0.08f);
                bolt.lineTo(cx + s * 0.05f, cy + s * 0.08f);
                bolt.lineTo(cx - s * 0.15f, cy + s);
                bolt.lineTo(cx + s * 0.55f, cy - s * 0.1f);
                bolt.lineTo(cx - s * 0.05f, cy - s * 0.1f);
                bolt.close();
                canvas.drawPath(bolt, iconPaint);
                break;
            case 2:
                RectF fridge = new RectF(cx - s * 0.75f, cy - s * 0.9f, cx + s * 0.75f, cy + s * 0.9f);
                canvas.drawRoundRect(fridge, 2.5f * density, 2.5f * density, iconPaint);
                canvas.drawCircle(cx, cy + s * 0.15f, s * 0.4f, iconPaint);
                break;
            default:
                canvas.drawLine(cx, cy - s * 0.85f, cx, cy + s * 0.85f, iconPaint);
                canvas.drawLine(cx - s * 0.75f, cy - s * 0.42f, cx + s * 0.75f, cy + s * 0.42f, iconPaint);
                canvas.drawLine(cx - s * 0.75f, cy + s * 0.42f, cx + s * 0.75f, cy - s * 0.42f, iconPaint);
                break;
        }
    }
}
