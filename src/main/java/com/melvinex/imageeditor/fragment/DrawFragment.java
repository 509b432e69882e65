/*
 * Lets the user draw freehand over the activity's current image and save the drawing and image
 * together as one bitmap. The method a that inflates free_hand_draw_layout reads the bitmap,
 * builds the tool labels and mask filters, and then calls initViews, which stacks a DrawView over
 * the image inside drawLayout. Picking a row in the horizontal tool list stores selectedTool and
 * calls applyTool, which changes the DrawView's Paint or opens a color or brush-size dialog whose
 * callbacks come back to this fragment. The Done item captures drawLayout's drawing cache, hands
 * it to MainActivity and pops the back stack.
 */
package com.melvinex.imageeditor.fragment;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.customviews.DrawView;
import com.melvinex.imageeditor.customviews.HorizontalListView;
import com.melvinex.imageeditor.colorpicker.BrushSizeDialog;
import com.melvinex.imageeditor.colorpicker.BrushSizeDialog.BrushSizeView;
import com.melvinex.imageeditor.colorpicker.ColorPickerDialog;
import com.melvinex.imageeditor.colorpicker.ColorPickerDialog.ColorChangeListener;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.google.android.gms.ads.e_2;

public class DrawFragment extends g implements OnClickListener,
        OnItemClickListener, ColorChangeListener {

    /**
     * Holds the image taken from the activity at setup, and is replaced by the captured drawing
     * when saving.
     */
    private Bitmap bitmap;
    public DrawView drawView;
    private MainActivity activity;
    private e_2 adView = null;
    /**
     * applyTool toggles each filter by comparing the paint's current mask filter to these exact
     * instances by reference, so they must stay the same objects for the life of the view.
     */
    private MaskFilter embossMask, blurMask;
    private RelativeLayout drawLayout;
    private ImageView imageView;
    /**
     * The order must match the cases in applyTool: index 0 is original, 1 color, 2 emboss, 3 blur,
     * 4 erase and 5 brush size.
     */
    private String labels[];

    private BaseAdapter toolAdapter = new BaseAdapter() {

        // A new row is inflated on every call, and the row whose position equals selectedTool gets
        // the blue background, so a change of tool only shows after notifyDataSetChanged.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adjust_list_raw, null);
            TextView label = (TextView) view.findViewById(R.id.adjust_textview);
            label.setText(labels[position]);
            view.setBackgroundResource(position == selectedTool ? R.drawable.blue_gradient_bg
                    : R.drawable.purple_gradient_bg);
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
            return labels.length;
        }
    };

    private void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageBitmap(bitmap);
        drawView = new DrawView(l());
        drawLayout = (RelativeLayout) view.findViewById(R.id.draw_layout);
        // The cache is what saveDrawing reads, so the saved bitmap holds both the image and the
        // strokes.
        drawLayout.setDrawingCacheEnabled(true);
        // Added after the layout's existing children, so the DrawView is drawn above the image.
        drawLayout.addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        HorizontalListView drawListview = (HorizontalListView) view
                .findViewById(R.id.draw_listview);
        drawListview.setOnItemClickListener(this);
        drawListview.setAdapter(toolAdapter);
    }

    private void saveDrawing() {
        // Copied into a new bitmap before it is handed to the activity, and the fragment then
        // leaves by popping the back stack.
        Bitmap bmp = drawLayout.getDrawingCache();
        bitmap = Bitmap.createBitmap(bmp);
        activity.setBitmap(bitmap);
        activity.popBackStack();

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_hand_draw_layout, null);
        activity = (MainActivity) l();
        // Built before initViews, because the adapter's getCount reads labels.length as soon as
        // the list gets the adapter.
        labels = new String[]{
                b(R.string.original),
                b(R.string.color),
                b(R.string.emboss),
                b(R.string.blur),
                b(R.string.erase),
                b(R.string.brush_size),
        };
        // Light from direction (1, 1, 1), ambient 0.4, specular 6 and blur radius 3.5; the blur
        // below uses radius 8 in NORMAL style.
        embossMask = new EmbossMaskFilter(new float[]{1f, 1f, 1f}, 0.4f, 6,
                3.5f);
        blurMask = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        bitmap = activity.getBitmap();
        d(true);
        initViews(view);
        return view;
    }

    @Override
    public void onColorPicked(int color) {
        // Callback from the ColorPickerDialog opened by tool 1; it sets the color of later
        // strokes.
        drawView.setColor(color);

    }

    @Override
    public void a(Menu menu, MenuInflater menuInflater) {
        super.a(menu, menuInflater);
        MenuItem done = menu.add(R.string.done);
        done.setIcon(R.drawable.done_icon);
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        done.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menu) {
                saveDrawing();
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
                    .getApplication()).trackScreen("Draw");
        }
    }

    /**
     * Only the BrushSizeDialog's button is expected to call this. The BrushSizeView is the first
     * child of the dialog's color_view_containner, beside the button.
     */
    @Override
    public void onClick(View v) {
        LinearLayout parent = (LinearLayout) v.getParent();
        BrushSizeView sizeView = (BrushSizeView) ((LinearLayout) parent.findViewById(R.id.color_view_containner)).getChildAt(0);
        drawView.setBrushSize(sizeView.getSize());
        sizeView.getCallback().dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int tool, long id) {
        selectedTool = tool;
        toolAdapter.notifyDataSetChanged();
        applyTool(tool);
    }

    private int selectedTool = 0;

    private void applyTool(int tool) {
        // Every tool first clears the transfer mode and restores full opacity, so picking any tool
        // after erase stops the clearing. Mask filters are not reset here, so emboss or blur stays
        // on across other tools.
        drawView.getPaint().setXfermode(null);
        drawView.getPaint().setAlpha(0xff);
        switch (tool) {
            case 0:
                drawView.reset(l());
                break;
            case 1:
                new ColorPickerDialog(l(), this, drawView.getPaint().getColor()).show();
                break;
            case 2:
                // Picking emboss again turns it off. Picking it while blur is on replaces blur,
                // since a paint holds one mask filter.
                if (drawView.getPaint().getMaskFilter() != embossMask) {
                    drawView.getPaint().setMaskFilter(embossMask);
                } else
                    drawView.getPaint().setMaskFilter(null);
                break;
            case 3:
                if (drawView.getPaint().getMaskFilter() != blurMask) {
                    drawView.getPaint().setMaskFilter(blurMask);
                } else
                    drawView.getPaint().setMaskFilter(null);
                break;
            case 4:
                // CLEAR makes strokes set pixels to transparent instead of painting a color. It
                // stays on until the next tool is picked.
                drawView.getPaint().setXfermode(
                        new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;

            case 5:
                // The dialog gets this fragment as its click listener, so its button ends up in
                // onClick with the chosen size.
                new BrushSizeDialog(l(),this,drawView.getBrushSize()).show();
                break;
        }
    }

    @Override
    public void v() {
        super.v();
        // adView is handled only when non-null and then set to null, so a second call does
        // nothing.
        if (adView != null) {
            adView.c();
            adView = null;
        }
    }

}
