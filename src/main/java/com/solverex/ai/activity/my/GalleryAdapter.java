/*
 * Backs the gallery grid over a list it shares with its caller. Each cell shows a square thumbnail
 * sized to about a third of the screen width. In edit state, a tap flips the photo's select flag
 * and redraws, which shows or hides the overlay. In normal state, a tap passes the photo's aid to
 * a static listener. getSelectedPhotoIds joins the selected aids for the delete request.
 */
package com.solverex.ai.activity.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solverex.ai.R;
import com.solverex.ai.task.bean.PhotoBean;
import com.solverex.ai.util.DensityUtils;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StringUtils;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list. When null is passed, the empty list
     * stays and mContext stays null.
     */
    private ArrayList<PhotoBean.Photo> mPhotos = new ArrayList<>();
    private Context mContext;
    public static final int PHOTO_NORMAL = 1;
    public static final int PHOTO_EDIT = 2;
    /**
     * Read both when binding a cell and when one of its photos is tapped.
     */
    private int mPhotoState = PHOTO_NORMAL;


    public GalleryAdapter(Context context,ArrayList<PhotoBean.Photo> list) {
        if(list == null)  return;
        mContext = context;
        mPhotos = list;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder galleryViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gallery,
                    null);
            galleryViewHolder = new GalleryViewHolder();
            galleryViewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            galleryViewHolder.select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(galleryViewHolder);
        } else {
            galleryViewHolder = (GalleryViewHolder) convertView.getTag();
        }

        // Worked out on each bind. Example: screenWidth 1080 with 5dp→15px and 15dp→45px gives
        // (1080 − 30 − 90) / 3 = 320px per side.
        int width = (DensityUtils.screenWidth - DensityUtils.dp2px(mContext,5.0F) * 2 -
                DensityUtils.dp2px(mContext,15.0F) * 2) / 3;
        RelativeLayout.LayoutParams PicParams = new RelativeLayout.LayoutParams(width,width);
        galleryViewHolder.photo.setLayoutParams(PicParams);
        final PhotoBean.Photo photo = mPhotos.get(position);
        ImageLoaderHelper.displayImageCached(photo.getImageUrl(), galleryViewHolder.photo, true);

     if(mPhotoState == PHOTO_EDIT) {
         // Selection flags live on the Photo objects, so they are kept while the overlay is hidden
         // in normal state.
         galleryViewHolder.select.setVisibility(photo.isSelect() ? View.VISIBLE : View.GONE);
     } else {
         galleryViewHolder.select.setVisibility(View.GONE);
     }
        // A new listener is attached on every bind and captures this position's photo, so a
        // recycled cell acts on its current item.
        galleryViewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPhotoState == PHOTO_EDIT) {
                    photo.setSelect(! photo.isSelect());
                    // The redraw is what shows or hides the overlay for the toggled photo.
                    GalleryAdapter.this.notifyDataSetChanged();
                } else {

                    if(mListener != null) {
                        mListener.itemOnclick(photo.getAid());
                    }

                }
            }
        });
        return convertView;
    }


    class GalleryViewHolder {

        public ImageView photo;
        public ImageView select;

    }

    /**
     * Notifies so every visible cell redraws its overlay for the new state.
     */
    public void setState(int state) {
        mPhotoState = state;
        notifyDataSetChanged();
    }

    /**
     * 返回选择的图片ID
     */

    public String getSelectedPhotoIds() {
        // Example: photos with aids "a", "b", "c" and only a and c selected give "a-c"; none
        // selected gives "".
        String selectedIds = "";
        if(mPhotos == null) return "";
        for(int i = 0; i < mPhotos.size(); i++) {
            if(mPhotos.get(i).isSelect()) {
                if(StringUtils.isEmpty(selectedIds)) {
                    selectedIds = mPhotos.get(i).getAid();
                } else {
                    selectedIds = selectedIds + "-" + mPhotos.get(i).getAid();
                }
            }
        }
        return selectedIds;
    }

    public interface OnAiImageItemListener {
        void itemOnclick(String aid);
    }

    /**
     * Static, so every adapter instance shares it, and it keeps holding the listener until it is
     * replaced or the gallery screen is destroyed.
     */
    public static OnAiImageItemListener mListener;


    /**
     * Passing null clears it; the tap handler checks for null before calling it.
     */
    public static void setmListener(OnAiImageItemListener mListener) {
        GalleryAdapter.mListener = mListener;
    }


}
