/*
 * Full-screen pager of image URLs. The list, the starting page and an edit flag come from the
 * intent built by generalIntent. When editable, the right bar button deletes the current image
 * after a confirmation dialog and finishes the screen once the list is empty. The list and
 * position survive state saving. finish always hands the possibly shortened list back as the
 * result, under the same "images" key. ImagePagerAdapter creates a PhotoView per page and reports
 * every item as changed, so deletions take effect when the pager is refreshed.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.ui.widget.photoview.PhotoView;
import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.utils.TipsUtils;
import com.xly.jktx.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends Activity {
    public static final String KEY_IAMGES = "images";
    private static final String KEY_ORIGINAL_INDEX = "index";
    private static final String KEY_EDITABLE = "editable";
    @InjectView(R.id.images_container) protected ViewPager container;
    @InjectView(R.id.guide_bar) protected GuideBar guide;
    private ArrayList<String> images;
    private int originalIndex;
    private ImagePagerAdapter adapter;
    private boolean editable = false;

    /**
     * Packs the arguments under the keys that onCreate reads back; originalIndex selects the first
     * page shown.
     */
    public static Intent generalIntent(Context context, ArrayList<String> images, int originalIndex, boolean editable) {
        Intent it = new Intent(context, PhotoViewerActivity.class);
        it.putStringArrayListExtra(KEY_IAMGES, images);
        it.putExtra(KEY_ORIGINAL_INDEX, originalIndex);
        it.putExtra(KEY_EDITABLE, editable);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra(KEY_IAMGES);
        // Missing extras fall back to page 0 and a non-editable viewer.
        originalIndex = getIntent().getIntExtra(KEY_ORIGINAL_INDEX, 0);
        editable = getIntent().getBooleanExtra(KEY_EDITABLE, false);
        setContentView(R.layout.page_photo_viewer);
        ButterKnife.inject(this);
        guide.setOnLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guide.setRightViewVisible(editable);
        guide.setOnRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListUtil.getSize(images) > 0) {
                    // The page is captured before the dialog opens, so the confirmed deletion
                    // removes the image that was on screen when the button was tapped.
                    final int curItem = container.getCurrentItem();
                    TipsUtils.showAlertDialog(PhotoViewerActivity.this, R.string.dlg_tips_delete_selected_picture,
                            R.string.dlg_tips_button_delete, new DialogInterface.OnClickListener() {

                                @Override public void onClick(DialogInterface dialog, int which) {
                                    // Example: with images [a, b, c] and page 1 shown, confirming
                                    // leaves [a, c] and the pager is refreshed; deleting the last
                                    // remaining image finishes the activity instead.
                                    images.remove(curItem);
                                    if (ListUtil.getSize(images) > 0) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        finish();
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built on every resume, and the pager jumps to originalIndex. That value
        // is the page stored by the last state save, or else the intent's starting page.
        adapter = new ImagePagerAdapter(images);
        container.setAdapter(adapter);
        container.setCurrentItem(originalIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(KEY_IAMGES, images);
        // Storing the current page here lets a later resume or restore return to the same page.
        originalIndex = container.getCurrentItem();
        outState.putInt(KEY_ORIGINAL_INDEX, originalIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the list, including any deletions, in place of the list from the intent.
        // onResume runs afterwards and rebuilds the adapter from it.
        images = savedInstanceState.getStringArrayList(KEY_IAMGES);
        originalIndex = savedInstanceState.getInt(KEY_ORIGINAL_INDEX);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void finish() {
        // Every exit, including the back button in the title bar, reports RESULT_OK together with
        // the current list.
        Intent it = new Intent();
        it.putExtra(KEY_IAMGES, images);
        setResult(RESULT_OK, it);
        super.finish();
    }

    static class ImagePagerAdapter extends PagerAdapter {
        private List<String> data;

        public ImagePagerAdapter(List<String> data) {
            this.data = data;
        }

        @Override public int getCount() {
            return ListUtil.getSize(data);
        }

        @Override public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderUtil.loadImage(data.get(position), photoView);
            return photoView;
        }

        /**
         * Clears the bitmap before the page view is removed so that the view no longer holds the
         * image.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView photoView = (PhotoView) object;
            photoView.setImageBitmap(null);
            container.removeView(photoView);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page. Without it, the
         * pager would keep showing pages for images that were deleted.
         */
        @Override public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
