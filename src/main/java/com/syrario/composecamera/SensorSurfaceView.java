/*
 * A transparent surface layered over the camera preview draws a spirit-level overlay from three
 * orientation angles in radians. Index 2 decides whether the portrait or the landscape ring layout
 * is used and turns a diameter line; index 1 shifts an orange bar and can turn the tick marks
 * cyan; index 0 scrolls a compass strip when the "sensor_show_azimus" preference is on.
 * surfaceCreated starts a thread running run, which clears the canvas, calls draw and posts a
 * frame roughly every 40 ms until surfaceDestroyed clears renderThread and joins it. Other code
 * feeds the overlay through setOrientation and setOverlayEnabled.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Acts as its own surface callback, so surface creation and destruction start and stop the render
 * thread that runs this object's run.
 */
class SensorSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {
    // サーフェイスホルダ
    private SurfaceHolder holder;
    // スレッド実行の可否を示す（nullで停止）
    private volatile Thread renderThread;
    // Tiltによる傾きの配列
    private float[] orientation = new float[3];
    // Sensorオーバレイ表示のON/OFF状態
    private boolean overlayEnabled = false;
    // サーフェイスの幅と高さ
    private int width;
    private int height;

    /**
     * Kept for the window service lookup and for reading the azimuth preference in draw.
     */
    private Context context = null;

    // コンストラクタ
    public SensorSurfaceView(Context context) {
        super(context);
        this.context = context;
        holder = getHolder();
        // サーフェイスを透過処理するためPixelFormat.TRANSPARENT(-2)を設定
        holder.setFormat(PixelFormat.TRANSPARENT);

        // Without this callback surfaceCreated never runs, so no render thread would start.
        holder.addCallback(this);
        // Puts this surface above the preview surface so the transparent overlay shows over it.
        setZOrderMediaOverlay(true);
    }

    public SensorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        // サーフェイスを透過処理するためPixelFormat.TRANSPARENT(-2)を設定
        holder.setFormat(PixelFormat.TRANSPARENT);

        holder.addCallback(this);
        setZOrderMediaOverlay(true);
    }

    public SensorSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        holder = getHolder();
        // サーフェイスを透過処理するためPixelFormat.TRANSPARENT(-2)を設定
        holder.setFormat(PixelFormat.TRANSPARENT);

        holder.addCallback(this);
        setZOrderMediaOverlay(true);
    }

    // プレビューサイズ変更に併せてサーフェイスも変更する
    private void updateSurfaceSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();

        // Sizes come from the activity's static getters, not from the surface itself.
        int dispWidth = PhotoCameraActivity.getDisplayWidth();   //実際の横幅
        int dispHeight = PhotoCameraActivity.getDisplayHeight();

        // Takes 0.382 of the display width and 0.618 of its height, so a 1080 by 1920 display
        // gives 412 by 1186.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (dispWidth * 0.382), (int) (dispHeight * 0.618));

        holder.setFixedSize(lp.width, lp.height);  // サーフェイスのサイズを決定

        // The surface then follows its layout size, so the parent's layout params set below decide
        // the size on screen.
        holder.setSizeFromLayout();     // Viewの縦横設定値に従うように指示

        // プレビューViewサイズを変更
        View preview = (View) getParent();
        // The parent is resized rather than this view, so the parent must be a View whose layout
        // params are already set.
        preview.getLayoutParams().width = lp.width;
        preview.getLayoutParams().height = lp.height;
        preview.requestLayout();   // プレビューViewのレイアウト線変更を指示
    }

    // ラジアンを度（Degrees）に変換する
    int toDegrees(float radians) {
        // Flooring rounds toward negative, so 0.5 rad (28.65°) gives 28 and -0.5 rad gives -29.
        return (int) Math.floor(Math.toDegrees(radians));
    }

    // Sensorオーバレイ表示のON/OFF設定。
    public void setOverlayEnabled(boolean overlayEnabled) {
        // When false, draw returns at once, but run still clears each frame, so the overlay
        // disappears.
        this.overlayEnabled = overlayEnabled;
    }

    // Sensorからのorientationをセットする。
    public void setOrientation(float[] orientation) {
        // The array is stored as given, not copied; draw reads indices 0, 1 and 2, so it needs at
        // least three elements.
        this.orientation = orientation;
    }

    // センサー・オーバーレイ表示のメイン
    @Override
    public void draw(Canvas canvas) {

        // Called from run on the render thread with the locked canvas, not from the normal view
        // drawing pass.
        if (overlayEnabled == false) return;

        // 水準線Paintクラス
        Paint paintGray = new Paint();
        paintGray.setTextSize(30);
        paintGray.setStrokeWidth(25);
        paintGray.setAlpha(0xbb);
        paintGray.setColor(Color.argb(0xbb, 0x55, 0x55, 0x55));
        paintGray.setAntiAlias(true);
        paintGray.setStyle(Paint.Style.STROKE);

        // 目盛り用Paintクラス
        Paint paintLightGray = new Paint();
        paintLightGray.setStrokeWidth(9);
        paintLightGray.setAlpha(0xdd);
        paintLightGray.setColor(Color.argb(0xdd, 0xcc, 0xcc, 0xcc));
        paintLightGray.setAntiAlias(true);
        paintLightGray.setStyle(Paint.Style.STROKE);

        // Set true for the portrait layout, used when the floored index-2 angle is within 30° of 0
        // or of ±180; 0.2 rad (11°) picks portrait, 1.2 rad (68°) picks landscape.
        boolean rollmode = false;
        RectF oval;
        RectF inner_oval;

        // 傾きに対して水準線の回転を行う。またポートレート, ランドスケープを判断。
        if (((-30 <= toDegrees(orientation[2])) &&
                (toDegrees(orientation[2]) <= 30)) ||
                ((150 <= toDegrees(orientation[2])) &&
                        (toDegrees(orientation[2]) <= 181)) ||
                ((-181 <= toDegrees(orientation[2])) &&
                        (toDegrees(orientation[2]) <= -150))) {
            // ポートレートの場合は回転の必要なし
            oval = new RectF(canvas.getWidth() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getHeight() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getWidth() / 2 + (int) (canvas.getHeight() * 0.382) - 20,
                    canvas.getHeight() / 2 + (int) (canvas.getHeight() * 0.382) - 20);

            // 45度毎に水準線を変えポートレートの設定
            for (int start = -105, count = 0; start < 360; start = start + 45, count++) {
                // Starts run -105, -60, ... 345, eleven 30° arcs; counts 0, 4 and 8 (-105, 75,
                // 255) are darker and are centred on the top and bottom of the ring.
                if ((count % 4) == 0) {
                    paintGray.setColor(Color.argb(0xbb, 0x55, 0x55, 0x55));  // 透過率の設定
                } else {
                    paintGray.setColor(Color.argb(0x44, 0x55, 0x55, 0x55));  // 透過率の設定
                }
                canvas.drawArc(oval, start, 30, false, paintGray);  // 30度のarcを描画
            }

            // ポートレート内円の設定
            inner_oval = new RectF(canvas.getWidth() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getHeight() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getWidth() / 2 + (int) (canvas.getHeight() * 0.382) - 20,
                    canvas.getHeight() / 2 + (int) (canvas.getHeight() * 0.382) - 20);

            // スイングで水準器をpaintLightGray色する処理
            float rotate = toDegrees(orientation[2]);
            // rotate is a floored whole degree, so these ranges admit only -1 and 0, -181 and
            // -180, or 180 and 181.
            if ((-1.7f < rotate && rotate < 0.7f) ||
                    (-182f < rotate && rotate < -179.3f) ||
                    (179.3f < rotate && rotate <= 181f)) {

                paintLightGray.setColor(Color.CYAN);    // 色の設定
            }
            // y軸の線の設定。
            canvas.drawLine(oval.centerX(), oval.top - 20, oval.centerX(), oval.top + 20, paintLightGray);
            // inner_oval has the same bounds as oval, so this tick at the bottom mirrors the one
            // drawn at the top.
            canvas.drawLine(inner_oval.centerX(), inner_oval.bottom + 20, inner_oval.centerX(), inner_oval.bottom - 20, paintLightGray);

            // Later steps use this flag to lay their guide lines out for portrait.
            rollmode = true;
        } else {
            // ランドスケープの場合。
            oval = new RectF(canvas.getWidth() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getHeight() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getWidth() / 2 + (int) (canvas.getHeight() * 0.382) - 20,
                    canvas.getHeight() / 2 + (int) (canvas.getHeight() * 0.382) - 20);

            // 360を45度毎に水準線の数で割ってループさせる
            for (int start = -15, count = 0; start < 360; start = start + 45, count++) {
                // Starts run -15, 30, ... 345, nine arcs; counts 0, 4 and 8 (-15, 165, 345) are
                // darker and are centred on the right and left of the ring.
                if ((count % 4) == 0) {
                    paintGray.setColor(Color.argb(0xbb, 0x55, 0x55, 0x55));
                } else {
                    paintGray.setColor(Color.argb(0x44, 0x55, 0x55, 0x55));     // 透過率の設定
                }
                canvas.drawArc(oval, start, 30, false, paintGray);
            }

            // 内円の設定
            inner_oval = new RectF(canvas.getWidth() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getHeight() / 2 - (int) (canvas.getHeight() * 0.382) + 20,
                    canvas.getWidth() / 2 + (int) (canvas.getHeight() * 0.382) - 20,
                    canvas.getHeight() / 2 + (int) (canvas.getHeight() * 0.382) - 20);

            // 線の色変化の判定
            float rotate = toDegrees(orientation[2]);
            // Only floored values -91, -90, 90 and 91 pass, so the side ticks turn cyan when the
            // device is close to a quarter turn.
            if ((-91.7f < rotate && rotate < -89.3f) ||
                    (89.3f < rotate && rotate < 91.7f)) {

                paintLightGray.setColor(Color.CYAN);
            }

            // 水平線に関しての処理
            canvas.drawLine(oval.left - 20, oval.centerY(), oval.left + 20, oval.centerY(), paintLightGray);
            // The end y uses oval.centerY, equal to inner_oval.centerY, so the right tick stays
            // horizontal.
            canvas.drawLine(inner_oval.right + 20, inner_oval.centerY(), inner_oval.right - 20, oval.centerY(), paintLightGray);
        }

        // 中心円の設定
        Paint paintWhite = new Paint();
        paintWhite.setStrokeWidth(4);
        paintWhite.setAlpha(0xaa);
        paintWhite.setColor(Color.argb(0xaa, 0xff, 0xff, 0xff));
        paintWhite.setAntiAlias(true);
        paintWhite.setStyle(Paint.Style.FILL);

        // 円周率の設定
        Double pi = Double.valueOf(3.141592);
        // 円の計算をしていく
        // 中心位置
        float center_x = canvas.getWidth() / 2;
        // Integer division runs before the float conversion, so an odd canvas size loses its half
        // pixel.
        float center_y = canvas.getHeight() / 2;

        // 半径
        float radius = (inner_oval.right - oval.left) / 2;
        // oval is square, so both forms give 0.382 of the canvas height (truncated) minus 20: a
        // height of 1000 gives 382 - 20 = 362.
        if (rollmode == true) {
            radius = (inner_oval.bottom - oval.top) / 2;
        }

        // 水準出力の配列を用いて線を引く
        float rotate_x = (float) Math.cos((orientation[2] + (float) (Math.PI / 2)) * -1) * radius;
        float rotate_y = (float) Math.sin((orientation[2] + (float) (Math.PI / 2)) * -1) * radius;
        canvas.drawLine(center_x, center_y,
                center_x - rotate_x,
                center_y - rotate_y, paintWhite);
        canvas.drawLine(center_x, center_y,
                center_x + rotate_x,
                center_y + rotate_y, paintWhite);

        // 縦横穴あきの設定のPaint
        Paint paintDarkGray = new Paint();
        paintDarkGray.setStrokeWidth(5);
        paintDarkGray.setAlpha(0xaa);
        paintDarkGray.setColor(Color.argb(0xaa, 0x33, 0x33, 0x33));
        paintDarkGray.setAntiAlias(true);
        paintDarkGray.setStyle(Paint.Style.FILL);

        // 傾き用Paintクラス
        Paint paintGray2 = new Paint();
        paintGray2.setStrokeWidth(10);
        paintGray2.setAlpha(0xaa);
        paintGray2.setColor(Color.argb(0xaa, 0x88, 0x88, 0x88));
        paintGray2.setAntiAlias(true);
        paintGray2.setStyle(Paint.Style.STROKE);

        // 水平釣り合い器の線を引い1
        float line1_sx = 0, line1_ex = 0, line1_sy = 0, line1_ey = 0;

        line1_sx = center_x - (float) ((radius * (0.382) * 0.382));
        line1_sy = center_y - (float) ((radius * (0.618) * 0.618));

        line1_ex = center_x - (float) ((radius * (0.382) * 0.382));
        line1_ey = center_y + (float) ((radius * (0.618) * 0.618));

        // Portrait swaps the axes, so both guide lines run horizontally at 0.146·radius above and
        // below the centre.
        if (rollmode == true) {
            line1_sy = center_y - (float) ((radius * (0.382) * 0.382));
            line1_sx = center_x - (float) ((radius * (0.618) * 0.618));

            line1_ey = center_y - (float) ((radius * (0.382) * 0.382));
            line1_ex = center_x + (float) ((radius * (0.618) * 0.618));

            canvas.drawLine(line1_sx, line1_sy, line1_ex, line1_ey, paintDarkGray);
        } else {
            canvas.drawLine(line1_sx, line1_sy, line1_ex, line1_ey, paintDarkGray);
        }

        float line2_sx = 0, line2_ex = 0, line2_sy = 0, line2_ey = 0;
        float pos_x = 0, pos_y = 0;

        line2_sx = center_x + (float) ((radius * (0.382) * 0.382));
        line2_sy = center_y - (float) ((radius * (0.618) * 0.618));

        line2_ex = center_x + (float) ((radius * (0.382) * 0.382));
        line2_ey = center_y + (float) ((radius * (0.618) * 0.618));

        if (rollmode == true) {
            line2_sy = center_y + (float) ((radius * (0.382) * 0.382));
            line2_sx = center_x - (float) ((radius * (0.618) * 0.618));

            line2_ey = center_y + (float) ((radius * (0.382) * 0.382));
            line2_ex = center_x + (float) ((radius * (0.618) * 0.618));

            canvas.drawLine(line2_sx, line2_sy, line2_ex, line2_ey, paintDarkGray);
        } else {
            canvas.drawLine(line2_sx, line2_sy, line2_ex, line2_ey, paintDarkGray);
        }

        // In landscape the guide lines are 0.292·radius apart, so pos_x ≈ 0.056·radius; in
        // portrait line2_sx equals line1_sx, so pos_x is 0 there.
        pos_x = (float) ((line2_sx - line1_sx) / 2 * 0.382);

        if (rollmode == true) {
            pos_y = (float) ((line2_sy - line1_sy) / 2 * 0.382);

            // Short inward end caps on both horizontal guide lines, each pos_y long.
            canvas.drawLine(line1_sx, line1_sy, line1_sx, line1_sy + pos_y, paintDarkGray);
            canvas.drawLine(line2_sx, line2_sy, line2_sx, line2_sy - pos_y, paintDarkGray);
            canvas.drawLine(line1_ex, line1_ey, line1_ex, line1_ey + pos_y, paintDarkGray);
            canvas.drawLine(line2_ex, line2_ey, line2_ex, line2_ey - pos_y, paintDarkGray);

            float rotate_t = toDegrees(orientation[1]);
            // The bounds allow only a floored value of 0, so the ticks turn cyan for an index-1
            // angle in [0°, 1°).
            if (-0.5f <= rotate_t && rotate_t <= 0.5f) {

                paintGray2.setColor(Color.CYAN);
            }

            // Ticks where the vertical centre line crosses each guide line.
            canvas.drawLine(center_x, line1_ey - pos_y, center_x, line1_ey + pos_y, paintGray2);
            canvas.drawLine(center_x, line2_ey + pos_y, center_x, line2_ey - pos_y, paintGray2);
        } else {
            // Short inward end caps on both vertical guide lines, each pos_x long.
            canvas.drawLine(line1_sx, line1_sy, line1_sx + pos_x, line1_sy, paintDarkGray);
            canvas.drawLine(line2_sx - pos_x, line2_sy, line2_sx, line2_sy, paintDarkGray);
            canvas.drawLine(line1_ex, line1_ey, line1_ex + pos_x, line1_ey, paintDarkGray);
            canvas.drawLine(line2_ex - pos_x, line2_ey, line2_ex, line2_ey, paintDarkGray);

            float rotate_t = toDegrees(orientation[1]);
            if (-0.5f <= rotate_t && rotate_t <= 0.5f) {
                paintGray2.setColor(Color.CYAN);
            }

            // Ticks where the horizontal centre line crosses each guide line.
            canvas.drawLine(line1_sx - pos_x, center_y, line1_sx + pos_x, center_y, paintGray2);
            canvas.drawLine(line2_sx + pos_x, center_y, line2_sx - pos_x, center_y, paintGray2);
        }

        Paint paintOrange = new Paint();
        paintOrange.setStrokeWidth(5);
        paintOrange.setAlpha(0xaa);
        paintOrange.setColor(Color.argb(0xdd, 0xff, 0x77, 0x33));  // 色の設定
        paintOrange.setAntiAlias(true);
        paintOrange.setStyle(Paint.Style.FILL);

        // A guide line's length (0.764·radius) maps to 180°, so with radius 362 each degree moves
        // the bar about 1.54 px; 10° gives about 15 px.
        pos_y = (line1_ey - line1_sy) / 180 * toDegrees(orientation[1]);
        if (rollmode == true) {
            // line1_sx minus line1_ex is negative, so subtracting pos_x moves the vertical bar
            // right as the index-1 angle grows.
            pos_x = (line1_sx - line1_ex) / 180 * toDegrees(orientation[1]);
            canvas.drawLine(center_x - pos_x, line1_sy, center_x - pos_x, line2_sy, paintOrange);
        } else {
            // In landscape the bar is horizontal and moves down as the angle grows.
            canvas.drawLine(line1_sx, center_y + pos_y, line2_ex, center_y + pos_y, paintOrange);
        }

        // 方位計サポート
        if (PhotoCameraActivity.getBooleanPreference(context, "sensor_show_azimus", false) == true && rollmode == false) {
            Paint paintBlack = new Paint();
            paintGray.setTextSize(50);
            paintGray.setTextAlign(Paint.Align.CENTER);
            paintBlack.setStrokeWidth(5);
            paintBlack.setAlpha(0xff);
            paintBlack.setColor(Color.DKGRAY);
            paintBlack.setAntiAlias(true);
            paintBlack.setStyle(Paint.Style.FILL);

            Paint paintWhite2 = new Paint();
            paintWhite2.setTextSize(30);
            paintWhite2.setStrokeWidth(20);
            paintWhite2.setTextAlign(Paint.Align.CENTER);
            paintWhite2.setStyle(Paint.Style.FILL);
            paintWhite2.setAlpha(0xff);
            paintWhite2.setColor(Color.WHITE);

            // 線の長さを設定
            float line_sy = (float) (oval.top * (0.382));           //　線の長さを計算
            float line_ey = oval.top;

            // 水平センサーの処理
            float azimus = toDegrees(orientation[0]);
            // 180° of heading spans one canvas width, so a heading of 30° shifts the strip left by
            // a sixth of the width.
            int pos_azimus = (int) (-1 * azimus / 180 * (canvas.getWidth()));
            int width_azimus = (canvas.getWidth()) / 6;

            for (int count = -360; count <= 360; count = count + 30) {
                // Ticks run every 30° from -360 to 360, 25 in all; some fall off screen and are
                // drawn anyway.
                int pos_count = (int) (-1.0f * count / 180 * (canvas.getWidth()));
                // 目盛りの線の設定
                canvas.drawLine(pos_count + pos_azimus, line_sy,
                        pos_count + pos_azimus, line_ey, paintBlack);
                // Nの設定
                if (count == -90 || count == 270) {
                    // With heading 0, count -90 lands at half the width, so N sits under the cyan
                    // centre mark; at heading 90, E moves there instead.
                    canvas.drawText("N", pos_count + pos_azimus, line_ey
                            + (float) (line_ey * (0.382)), paintWhite2);
                }
                // Sの設定
                if (count == 90 || count == -270) {
                    canvas.drawText("S", pos_count + pos_azimus, line_ey
                            + (float) (line_ey * (0.382)), paintWhite2);
                }
                // Wの設定
                if (count == 0 || count == 360) {
                    canvas.drawText("W", pos_count + pos_azimus, line_ey
                            + (float) (line_ey * (0.382)), paintWhite2);
                }
                // Eの設定
                if (count == 180 || count == -180) {
                    canvas.drawText("E", pos_count + pos_azimus, line_ey
                            + (float) (line_ey * (0.382)), paintWhite2);
                }
            }

            // 中心の線分をシアンで描画する。
            paintBlack.setColor(Color.CYAN);
            // The cyan mark at the horizontal centre shows the current heading on the strip.
            canvas.drawLine(canvas.getWidth() / 2, line_sy, canvas.getWidth() / 2, line_ey, paintBlack);
        }
    }

    // 描画ループ。約40ms毎にオーバーレイを描画する。
    @Override
    public void run() {

        Canvas canvas;

        long frameStartTime;
        // 40 ms per frame caps drawing at about 25 frames a second.
        long frameInterval = 40;
        long previousTime = 0;
        int sleepTime;
        int count = 0;

        // renderThread is volatile, so surfaceDestroyed setting it to null ends this loop.
        while (renderThread != null) {
            count++;
            canvas = null;

            long now = System.currentTimeMillis();
            if (previousTime + 1000 < now) {
                previousTime = now;
                count = 0;
            }

            try {

                synchronized (holder) {
                    canvas = holder.lockCanvas();
                    // When no canvas is available, the loop goes straight to the next pass;
                    // finally sees null and posts nothing.
                    if (canvas == null) continue;
                    // The surface is transparent, so clearing with CLEAR wipes the last frame;
                    // without it old lines would pile up.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    frameStartTime = System.currentTimeMillis();
                    // save and restore keep draw's state changes from reaching the next frame.
                    canvas.save();
                    draw(canvas);
                    canvas.restore();

                    // Sleeps for the rest of the 40 ms while the canvas is still locked; a 12 ms
                    // draw leaves a 28 ms sleep, and a draw over 40 ms skips the sleep.
                    sleepTime = (int) (frameInterval - (System.currentTimeMillis() - frameStartTime));

                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                        }
                    }
                }
            } finally {
                // Posting in finally releases the canvas even when draw throws.
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // SurfaceView本来のメソッド(サーフェイスが変更されたときの処理)
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        // サーフェイスの幅と高さを保持する
        this.width = width;
        // Kept from the latest surface change; draw itself sizes everything from the canvas.
        this.height = height;
    }

    // SurfaceView本来のメソッド(サーフェイスが生成されたときの処理)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a new thread, because the old one ended when the previous surface
        // was destroyed.
        renderThread = new Thread(this);
        renderThread.start();

        // サーフェイスサイズをプレビューサイズに合わせる
        updateSurfaceSize();
    }

    // SurfaceView本来のメソッド(サーフェイスが破棄されたときの処理)
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the loop and waits for the current frame, so nothing draws on the destroyed surface.
        Thread stopped = renderThread;
        // Clearing the field first lets the loop see null at its next check; join then waits for
        // that pass to finish.
        renderThread = null;
        try {
            stopped.join();
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
