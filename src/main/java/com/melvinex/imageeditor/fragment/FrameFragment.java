/*
 * Lets the user place one decorative overlay from a fixed list over the activity's current image,
 * and move, scale and rotate it with touch gestures. Picking a list row sets selectedFrame and
 * loads overlayIds at that position into overlayView, a MATRIX-scaled ImageView stacked over the
 * image inside frameLayout. onTouch keeps a shared Matrix and a snapshot of it, and rebuilds the
 * transform on each move from the snapshot and the gesture state. On Done with an overlay chosen,
 * frameLayout's drawing cache is copied and passed with handler to BitmapTrimmer.trimBitmapAsync.
 * The handler's message 333 then gives the result to the activity and pops the back stack.
 */
package com.melvinex.imageeditor.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.g;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.customviews.HorizontalListView;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.utils.BitmapTrimmer;
import com.google.android.gms.ads.e_2;

public class FrameFragment extends g implements OnClickListener, OnTouchListener,
        OnItemClickListener {

    private Bitmap bitmap;
    private MainActivity activity;
    private RelativeLayout frameLayout;
    private ImageView overlayView, imageView;
    private e_2 adView = null;
    /**
     * matrix is the live transform of the overlay. savedMatrix is the copy taken when a gesture
     * starts, so each move is recomputed from it instead of adding up small steps.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG starts on the first finger down. ZOOM starts only when a second finger lands more than
     * 10 pixels away. Any finger lifting returns to NONE.
     */
    private int mode = NONE;
    // Remember some things for zooming
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float oldDist = 1f;
    /**
     * Angles are in degrees. lastEvent is non-null only from a second finger going down until the
     * next down or up, and the rotation step checks it.
     */
    private float oldAngle = 0;
    private float newAngle = 0;
    private float[] lastEvent = null;


    /**
     * Index 0 stands for no overlay and is never loaded, because onItemClick hides the overlay at
     * position 0. The list length comes from thumbIds while the loaded overlay comes from this
     * array, so both must keep the same order and length, 39 entries each.
     */
    private static final int overlayIds[] = {
            0,
            R.drawable.hat_1,
            R.drawable.hat_2,
            R.drawable.hat_4,
            R.drawable.hat_5,
            R.drawable.hair_2,
            R.drawable.hair_3,
            R.drawable.hair_4,
            R.drawable.hair_5,
            R.drawable.hair_6,
            R.drawable.hair_7,
            R.drawable.hair_8,
            R.drawable.hair_9,
            R.drawable.mask_1,
            R.drawable.mask_2,
            R.drawable.tattoo_1,
            R.drawable.santa,
            R.drawable.mastache,
            R.drawable.mastache_2,
            R.drawable.beared_mastache_2,
            R.drawable.beared_mastache_3,
            R.drawable.spec_1,
            R.drawable.spec_2,
            R.drawable.spec_3,
            R.drawable.spec_4,
            R.drawable.bow,
            R.drawable.bow_2,
            R.drawable.tie_1,
            R.drawable.tie_2,
            R.drawable.tie_3,
            R.drawable.necklace_1,
            R.drawable.necklace_2,
            R.drawable.necklace_3,
            R.drawable.necklace_4,
            R.drawable.neclace_5,
            R.drawable.bindiya_1,
            R.drawable.bindiya_2,
            R.drawable.earing_2,
            R.drawable.love_1,


    };

    /**
     * Row images for the list, matched to overlayIds by position. A few rows use the full overlay
     * drawable itself, such as hat_2, hair_2 and bow_2.
     */
    private static final int thumbIds[] = {
            0,
            R.drawable.thumb_hat_1,
            R.drawable.hat_2,
            R.drawable.thumb_hat_4,
            R.drawable.thumb_hat_5,
            R.drawable.hair_2,
            R.drawable.thumb_hair_3,
            R.drawable.thumb_hair_4,
            R.drawable.thumb_hair_5,
            R.drawable.thumb_hair_6,
            R.drawable.thumb_hair_7,
            R.drawable.thumb_hair_8,
            R.drawable.thumb_hair_9,
            R.drawable.thumb_mask_1,
            R.drawable.thumb_mask_2,
            R.drawable.thumb_tattoo_1,
            R.drawable.thumb_santa,
            R.drawable.thumb_mastache,
            R.drawable.thumb_mastache_2,
            R.drawable.thumb_beared_mastache_2,
            R.drawable.thumb_beared_mastache_3,
            R.drawable.thumb_spec_1,
            R.drawable.thumb_spec_2,
            R.drawable.thumb_spec_3,
            R.drawable.thumb_spec_4,
            R.drawable.thumb_bow_1,
            R.drawable.bow_2,
            R.drawable.thumb_tie_1,
            R.drawable.thumb_tie_2,
            R.drawable.thumb_tie_3,
            R.drawable.thumb_neclace_1,
            R.drawable.thumb_necklace_2,
            R.drawable.thumb_necklace_3,
            R.drawable.thumb_necklace_4,
            R.drawable.thumb_necklace_5,
            R.drawable.thumb_bindiya_1,
            R.drawable.thumb_bindiya_2,
            R.drawable.thumb_earing_2,
            R.drawable.thum_love_1,

    };

    private BaseAdapter frameAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effects_list_row, null);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.effect_imageview);
            View name = view.findViewById(R.id.effect_name_textview);
            name.setVisibility(View.GONE);
            // Row 0 shows the activity's thumbnail instead of thumbIds[0], so the 0 entry is never
            // passed to setImageResource.
            if (position == 0)
                thumbnail.setImageBitmap(originalBitmap);
            else
                thumbnail.setImageResource(thumbIds[position]);

            // A white background marks the chosen row. onItemClick calls notifyDataSetChanged so
            // the rows are rebuilt with the new highlight.
            if (position == selectedFrame)
                thumbnail.setBackgroundColor(Color.WHITE);
            else
                thumbnail.setBackgroundResource(android.R.color.transparent);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return thumbIds.length;
        }
    };

    // calculate distance between two fingures
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, so at least two pointers must be down.
        // For example, (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // caluclate mid point of two fingers
    private void midPoint(PointF point, MotionEvent event) {
        // Writes the average into the given PointF instead of returning a new one. For example,
        // (100,200) and (300,400) give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * A Handler made with no Looper argument runs handleMessage on the thread that built the
     * fragment. Only code 333 is acted on, and its obj must be the finished Bitmap.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // processed bitmap delivered from the background
                case 333:
                    bitmap = (Bitmap) msg.obj;
                    activity.setBitmap(bitmap);
                    activity.popBackStack();
                    break;
            }
        }
    };

    private void saveImage() {
        try {
            // With no overlay chosen, the image is unchanged, so the fragment just leaves.
            if (selectedFrame > 0) {
                // The cache holds the base image with the overlay already drawn through its
                // matrix. If the cache is null, createBitmap throws NullPointerException, which
                // the catch turns into a toast and a plain exit.
                Bitmap bmp = frameLayout.getDrawingCache();
                bitmap = Bitmap.createBitmap(bmp);
                BitmapTrimmer.trimBitmapAsync(l(), bitmap, handler);
            } else
                activity.popBackStack();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.msg_not_captured, Toast.LENGTH_SHORT).show();
            activity.popBackStack();
        }

    }

    // calculate rotation angle between two fingures
    private float rotation(MotionEvent event) {
        // Angle of the vector from pointer 1 to pointer 0, from atan2, in the range -180 to 180
        // degrees. For example, dx 10 and dy 10 give 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageBitmap(bitmap);

        // Built in code and added last, so the overlay draws above the image and gets touches
        // first. It fills the layout, so a touch anywhere in the layout reaches onTouch. MATRIX
        // scale type is needed for setImageMatrix to take effect.
        overlayView = new ImageView(l());
        overlayView.setScaleType(ScaleType.MATRIX);
        overlayView.setOnTouchListener(this);
        overlayView.setDrawingCacheEnabled(true);
        imageView.setDrawingCacheEnabled(true);
        frameLayout = (RelativeLayout) view.findViewById(R.id.add_frame_layout);
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        HorizontalListView listview = (HorizontalListView) view
                .findViewById(R.id.frames_listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(frameAdapter);
        Toast.makeText(l(),
                a_(R.string.tips_msg),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frames_layout, null);
        activity = (MainActivity) l();
        // Both are read before initViews. That call shows bitmap, and the adapter shows
        // originalBitmap for row 0.
        bitmap = activity.getBitmap();
        originalBitmap = activity.getThumbnail();
        initViews(view);
        // have option menu for this fragment
        d(true);
        return view;
    }

    @Override
    public void a(Menu menu, MenuInflater menuInflater) {
        super.a(menu, menuInflater);
        // Done runs saveImage, which is the only path that sends a result back to the activity.
        MenuItem done = menu.add(R.string.done);
        done.setIcon(R.drawable.done_icon);
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        done.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menu) {
                saveImage();
                return true;
            }
        });
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        h context = l();

        if (context != null) {

            ((ImageEditorApplication) context
                    .getApplication()).trackScreen("Frames");
        }
    }

    @Override
    public void onClick(View v) {
    }

    private int selectedFrame = 0;
    private Bitmap originalBitmap;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Changing the overlay keeps the current matrix, so a new overlay appears where the
        // previous one was moved and scaled.
        selectedFrame = position;
        frameAdapter.notifyDataSetChanged();
        if (position != 0) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setImageResource(overlayIds[position]);

            h context = l();
            if (context != null) {
                ImageEditorApplication application = (ImageEditorApplication) context
                        .getApplication();
                // Logs the drawable's resource entry name, so renaming a drawable changes the
                // tracked event.
                application.trackEvent(
                        "Frame",
                        m().getResourceEntryName(overlayIds[position]));
            }
        } else
            overlayView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The cast holds because only overlayView registers this listener.
        ImageView imageView = (ImageView) view;
        // ACTION_MASK drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // handle ACTION_DOWN because that indicates your view has been touched
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Below 10 pixels, mode stays as it was, which avoids huge scales from a tiny
                // base. With oldDist 2 and newDist 20, the scale would jump to 10x.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                // Stored whether or not zoom started, so oldAngle always reflects the latest
                // second-finger down.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                oldAngle = rotation(event);
                break;

            // Falls through on purpose, so lifting any finger ends the gesture. A finger left on
            // the screen does not drag again until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_POINTER_UP:
                // handle ACTION_UP when touch is leaving the screen

                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The offset is measured from the start point against the snapshot. A start at
                    // (100,100) and a move to (130,90) give postTranslate(30, -10).
                    matrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // The scale is relative to the spacing at second-finger down, around the
                        // midpoint. With oldDist 100 and newDist 150, the overlay grows 1.5x about
                        // midPoint.
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // Rotation is added only while lastEvent is set and exactly three pointers are
                    // down. The angle is still measured between pointers 0 and 1.
                    if (lastEvent != null && event.getPointerCount() == 3) {
                        newAngle = rotation(event);
                        float r = newAngle - oldAngle;

                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[Matrix.MTRANS_X];
                        float ty = values[Matrix.MTRANS_Y];
                        float sx = values[Matrix.MSCALE_X];
                        // The pivot is the translation plus half the view size times the x scale,
                        // after integer halving. With tx 50, ty 20, a 400x300 view and sx 2, the
                        // pivot is (450, 320).
                        float xc = (imageView.getWidth() / 2) * sx;
                        float yc = (imageView.getHeight() / 2) * sx;
                        matrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;
        }

        // Applied after every event, including down and up, where the matrix is unchanged.
        imageView.setImageMatrix(matrix);
        // Returning true makes the view keep getting the later events of the same gesture.
        return true; // indicate event was handled
    }

    @Override
    public void v() {
        super.v();
        // Same teardown as in the draw screen: handled only when non-null, then cleared.
        if (adView != null) {
            adView.c();
            adView = null;
        }
    }
}
