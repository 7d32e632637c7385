/*
 * Shows the user's saved photos in a pull-to-refresh grid, loaded in pages of PAGE_SIZE through
 * request 2004 and added to a list that GalleryAdapter shares by reference. In normal mode,
 * tapping a photo sends its aid to the adapter's static listener, which requests the detail (1210)
 * and opens one of two result screens. The title button first switches the adapter to edit mode,
 * where taps select photos. Pressing it again confirms and posts the selected ids (2006). On
 * success, resetPage returns to normal mode and reloads from page 1. All replies come back through
 * onTaskResult, keyed by request code.
 */
package com.solverex.ai.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.AiResultActivity;
import com.solverex.ai.activity.main.AiUnknownActivity;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.PhotoBean;
import com.solverex.ai.task.bean.PicDetailBean;
import com.solverex.ai.util.StringUtils;
import com.solverex.ai.widget.dialog.CommonDialogUtils;
import com.solverex.ai.widget.dialog.CommonTextDialog;
import com.solverex.ai.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.ai.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;

/**
 * 我的图库
 */

public class GalleryActivity extends BaseTaskActivity{

    private TextView mEmptyTv;
    private PullToRefreshGridView mGalleryGv;

    private CommonTextDialog mDialog;
    /**
     * The adapter holds this same list instance, so clear and addAll here followed by
     * notifyDataSetChanged are what change the grid.
     */
    private ArrayList<PhotoBean.Photo> mPhotos = new ArrayList<>();
    private GalleryAdapter mGalleryAdapter;
    /**
     * Page to request next; while it is 1 the next successful reply replaces the list instead of
     * appending. It only advances after a successful reply with a non-null photo list.
     */
    private int PAGE_INDEX = 1;
    /**
     * A reply with fewer photos than this counts as the last page and turns off pull-up loading.
     */
    private int PAGE_SIZE = 15;
    /**
     * Kept in step with the adapter's state; switchStatus reads it to decide whether the title
     * button enters edit mode or deletes.
     */
    private int mStatus = GalleryAdapter.PHOTO_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initView();
        // onTaskResult dismisses this dialog for every request code, before it checks the code.
        showProgressDialog();
        getPhotos();
    }

    private void initView() {
        setCommonTitleText(R.string.AI_gallery);
        // The button text starts as "manage"; switchStatus changes it to "delete" and resetPage
        // changes it back.
        setOperationTextView(getString(R.string.manage), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 切换编辑和普通状态
                 */

                switchStatus();
            }
        }, 0);

        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mGalleryGv = (PullToRefreshGridView) findViewById(R.id.gv_gallery);
        mGalleryAdapter = new GalleryAdapter(GalleryActivity.this,mPhotos);
        mGalleryGv.setAdapter(mGalleryAdapter);

        mGalleryGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Going back to page 1 and mode BOTH undoes the PULL_FROM_START set when an
                // earlier load reached the last page.
                PAGE_INDEX = 1;
                mGalleryGv.setMode(PullToRefreshBase.Mode.BOTH);
                getPhotos();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Uses PAGE_INDEX as the last successful reply left it, so this fetches the
                // following page.
                getPhotos();
            }
        });

        // The listener is static and outlives this screen unless onDestroy clears it.
        GalleryAdapter.setmListener(new GalleryAdapter.OnAiImageItemListener() {
            @Override
            public void itemOnclick(String aid) {
                requestAsync(1210, "Photo/Detail", "GET", PicDetailBean.class,
                        "aid",aid);
            }
        });

    }

    @Override
    public void onTaskResult(int requestCode, Object task, BaseBean result) {
        super.onTaskResult(requestCode, task, result);
        dismissProgressDialog();
        switch (requestCode) {
            /**
             * 图片详情
             */
            case 1210:
                if (result.isStatusSuccess()) {
                    Bundle bundle = new Bundle();
                    PicDetailBean picDetailBean = (PicDetailBean) result;
                    // A true flag opens AiUnknownActivity with only the image URL; false opens
                    // AiResultActivity with the whole detail object serialized under AI_RESULT.
                    if(picDetailBean.getData().isCorrect()) {
                        Intent intent = new Intent(mContext,AiUnknownActivity.class);
                        intent.putExtra("MAIN_IMAGE",picDetailBean.getData().getImageUrl());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,AiResultActivity.class);
                        bundle.putSerializable("AI_RESULT",picDetailBean.getData());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                 }
                break;
            case 2004:
                // Called before the status check so the refresh indicator also stops after a
                // failed reply.
                mGalleryGv.onRefreshComplete();
                if(result.isStatusSuccess()){
                    PhotoBean photoBean = (PhotoBean) result;
                    if(photoBean.getData().getPhotos() != null) {
                        // Example: a page-1 reply with 15 photos replaces the list and sets
                        // PAGE_INDEX to 2. A page-2 reply with 7 photos appends to 22, and since 7
                        // < 15 pull-up is disabled until a pull-down.
                        if(PAGE_INDEX == 1){
                            mPhotos.clear();
                        }
                        mPhotos.addAll(photoBean.getData().getPhotos());
                        mGalleryAdapter.notifyDataSetChanged();
                        PAGE_INDEX ++;
                        if(photoBean.getData().getPhotos().size() < PAGE_SIZE) {
                            mGalleryGv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // A null photo list is treated as the end of the data, and PAGE_INDEX is
                        // not advanced.
                        mGalleryGv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    showToast(result.getMsg());
                }
                // Only a successful empty reply switches to the empty text; nothing here makes the
                // grid visible again. After a failure the grid stays, so a pull can retry.
                if(result.isStatusSuccess() && (mPhotos == null || mPhotos.size() == 0)) {
                    mGalleryGv.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.VISIBLE);
                }

              break;
            /**
             * 删除图片返回操作
             */

            case 2006:

                if(result.isStatusSuccess()) {
                    showToast("删除成功");
                    // Reloading from page 1 drops the deleted photos from the grid and leaves edit
                    // mode.
                    resetPage();

                } else {
                    showToast(result.getMsg());
                }
        }
    }

   private void getPhotos() {
       // Paging values are sent as strings.
       requestAsync(2004,"User/Photos","GET",PhotoBean.class,"pageIndex",
                PAGE_INDEX + "","pageSize",PAGE_SIZE + "");
   }


    /**
     * 切换编辑和普通状态
     */
     private void switchStatus() {
         // Edit mode ends only through resetPage, which runs after a successful delete; until then
         // each press of the title button tries to delete.
         switch (mStatus) {
             /**
              * 普通状态切换到编辑状态
              */
             case GalleryAdapter.PHOTO_NORMAL:
                 mStatus = GalleryAdapter.PHOTO_EDIT;
                 mGalleryAdapter.setState(mStatus);
                 mTitleBar.setOperationText(getString(R.string.delete));
                 break;
             /**
              * 编辑状态删除所选照片
              */
             case GalleryAdapter.PHOTO_EDIT:
               // The adapter joins the selected aids with "-", so an empty string means nothing is
               // selected.
               if(! StringUtils.isEmpty(mGalleryAdapter.getSelectedPhotoIds())) {

                   mDialog = CommonDialogUtils.showCommonDialogText(GalleryActivity.this, "", "确认删除选中图片",
                           new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   mDialog.dismiss();
                                   showProgressDialog();
                                   // The ids are collected again at confirm time and sent in one
                                   // request.
                                   requestAsync(2006,"User/PhotosDel","POST",BaseBean.class,
                                           "ids",mGalleryAdapter.getSelectedPhotoIds());
                               }
                           });
               } else {
                 showToast("请选择要删除的图片");
               }
                 break;
         }
     }

    /**
     * 重置到普通状态
     */

    private void resetPage() {
        // Clears the list and notifies before the request, so the grid is empty while page 1
        // loads; PAGE_INDEX 1 makes the reply replace the list.
        mTitleBar.setOperationText(getString(R.string.manage));
        mStatus = GalleryAdapter.PHOTO_NORMAL;
        mGalleryAdapter.setState(mStatus);
        mGalleryGv.setMode(PullToRefreshBase.Mode.BOTH);
        mPhotos.clear();
        mGalleryAdapter.notifyDataSetChanged();
        PAGE_INDEX = 1;
        getPhotos();
    }

    @Override
    protected void onDestroy() {
        // The adapter's listener is static; dropping it lets this screen be collected.
        GalleryAdapter.setmListener(null);
        super.onDestroy();
    }
}
