/*
 * Shows an editing panel for teaching spaces: a draggable flow layout of added spaces on top, and
 * below it one section per category holding the spaces not yet added. Tapping an unadded item
 * moves it into the added layout; while a drag is in progress, tapping an item's delete icon sends
 * it back to its category section. Closing the panel or tapping an added item runs dismiss, which
 * writes the new order back into the caller's list, notifies the OnDismissListener and, if the
 * list changed, rewrites the stored spaces on a background task. setup and setOnDismissListener
 * must both be called before the panel is closed or tapped, since dismiss reads both.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;

import com.heaven7.android.dragflowlayout.ClickToDeleteItemListenerImpl;
import com.heaven7.android.dragflowlayout.DragAdapter;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.EasyLocalTask;
import com.talnetec.zytec.local.data.TSpaceDao;
import com.talnetec.zytec.ui.teaching.model.TSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeachingSpaceEditView extends LinearLayout implements View.OnClickListener {

    private OnDismissListener onDismissListener;
    private DragFlowLayout dfAddedSpace;
    private LinearLayout llContainer;

    /**
     * The caller's list, kept by reference: dismiss clears and refills it in place and the
     * background save reads it, so the caller sees the new order.
     */
    private List<TSpace> addedSpaceList;
    private List<TSpace> allSpaceList;
    /**
     * Category name to the spaces of that category not yet added; built once per setup and not
     * updated by later moves.
     */
    private HashMap<String, List<TSpace>> spaceCacheByType = new HashMap<>();
    /**
     * Category name to that category's flow layout, used by both click paths to find where a space
     * comes from or goes back to; every category in allSpaceList gets an entry, even when all its
     * spaces are added.
     */
    private HashMap<String, DragFlowLayout> itemViewCacheByType =
            new HashMap<>();

    private Context context;

    private TextView tvPrompt;
    private TextView tvDone;
    private boolean hasSetuped;

    public TeachingSpaceEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // Making the panel clickable keeps taps on its empty areas from falling through to views
        // behind it.
        this.setOnClickListener(this);
        this.setBackgroundColor(0xf2ffffff);
        init();
    }

    private void init() {
        View view = View.inflate(context, R.layout.newsfeed_channel_edit, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dfAddedSpace = (DragFlowLayout) view.findViewById(R.id.drag_flowLayout);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
        tvDone = (TextView) view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Order matters: the added layout is filled first, then the cache is built from allSpaceList
     * minus addedSpaceList, then one section view is made per cache entry.
     */
    public void setup(List<TSpace> addedSpaceList, List<TSpace> allSpaceList) {
        this.addedSpaceList = addedSpaceList;
        this.allSpaceList = allSpaceList;
        initAddedChannelView();
        initUnAddedChannelCache();
        initUnAddedChannelView();
        hasSetuped = true;
    }

    public boolean hasSetuped() {
        return hasSetuped;
    }

    public void reset(List<TSpace> addedSpaces, List<TSpace> allSpaces) {
        dfAddedSpace.removeAllViews();
        spaceCacheByType = new HashMap<>();
        itemViewCacheByType = new HashMap<>();
        // Keeps the first two children of llContainer, which exist before setup runs, and removes
        // the category sections that initUnAddedChannelView appended after them.
        llContainer.removeViews(2, llContainer.getChildCount() - 2);
        setup(addedSpaces, allSpaces);
    }

    //已添加的标签
    private void initAddedChannelView() {
        dfAddedSpace.setDragAdapter(new ChannelDragAdapter());
        DragFlowLayout.DragItemManager dm = dfAddedSpace.getDragItemManager();
        // Items appear in the list's order, so index 0 of addedSpaceList becomes the first child.
        for (TSpace space : addedSpaceList) {
            dm.addItem(space);
        }

        dfAddedSpace.setOnItemClickListener(onAddedChannelItemClickLis);
        // Any non-idle drag state sends taps on added items to the delete listener and shows the
        // Done button; returning to idle restores tap-to-open and the first prompt.
        dfAddedSpace.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
            @Override
            public void onDragStateChange(DragFlowLayout dragFlowLayout, int state) {
                if (state != DragFlowLayout.DRAG_STATE_IDLE) {
                    tvDone.setVisibility(VISIBLE);
                    dfAddedSpace.setOnItemClickListener(onAddedChannelItemDeleteClickLis);
                    tvPrompt.setText(R.string.edit_channel_prompt_2);
                } else {
                    tvDone.setVisibility(GONE);
                    dfAddedSpace.setOnItemClickListener(onAddedChannelItemClickLis);
                    tvPrompt.setText(R.string.edit_channel_prompt_1);
                }
            }
        });
    }

    /**
     * For allSpaceList [A (cat X), B (cat X), C (cat Y)] with A and C added, the result is X→[B]
     * and Y→[]; Y keeps an empty list so a hidden section and its flow layout exist for a deleted
     * C to return to.
     */
    private void initUnAddedChannelCache() {
        for (TSpace space : allSpaceList) {
            String categoryName = space.getCategoryName();
            List<TSpace> list;

            if (spaceCacheByType.containsKey(categoryName)) {
                list = spaceCacheByType.get(categoryName);
            } else {
                list = new ArrayList<>();
                spaceCacheByType.put(categoryName, list);
            }

            // indexOf compares with equals, so membership depends on TSpace.equals, not on
            // identity.
            if (addedSpaceList.indexOf(space) == -1) {
                list.add(space);
            }
        }
    }

    private void initUnAddedChannelView() {
        // HashMap iteration order is unspecified, so category sections are not laid out in
        // allSpaceList's order.
        Iterator<Map.Entry<String, List<TSpace>>> iterator = spaceCacheByType.entrySet().iterator();
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        while (iterator.hasNext()) {
            Map.Entry<String, List<TSpace>> entry = iterator.next();
            String categoryName = entry.getKey();
            List<TSpace> spaces = entry.getValue();
            View categoryView = genOneCategoryUnAddedChannelView(categoryName, spaces);
            llContainer.addView(categoryView, params);
        }
    }

    private View genOneCategoryUnAddedChannelView(String name, List<TSpace> spaces) {
        View categoryView = View.inflate(context, R.layout.one_category_unadded_channel_view_item, null);
        TextView tvName = (TextView) categoryView.findViewById(R.id.tv_category_name);
        tvName.setText(name);

        DragFlowLayout df = (DragFlowLayout) categoryView.findViewById(R.id.drag_flowLayout);
        // Registered before the empty check so even a hidden, empty section can receive spaces
        // later.
        itemViewCacheByType.put(name, df);
        df.setDragAdapter(new ChannelDragAdapter());
        // Unadded sections only take taps; reordering happens only in the added layout.
        df.setDraggable(false);

        if (spaces.size() == 0) {
            categoryView.setVisibility(GONE);
        } else {
            categoryView.setVisibility(VISIBLE);
            DragFlowLayout.DragItemManager dm = df.getDragItemManager();
            for (int i = 0; i < spaces.size(); i++) {
                dm.addItem(spaces.get(i)).setOnClickListener(onClickUnAddedItemListener);
            }
        }

        return categoryView;
    }

    /**
     * The tag holds the TSpace set by onBindData; the item is removed from its category layout,
     * that layout's parent is hidden once it has no items, and the space is appended to the end of
     * the added layout.
     */
    private OnClickListener onClickUnAddedItemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TSpace space = (TSpace) v.getTag();
            DragFlowLayout df = itemViewCacheByType.get(space.getCategoryName());
            df.getDragItemManager().removeItem(v);
            if (df.getDragItemManager().getItemCount() == 0) {
                ((View) df.getParent()).setVisibility(GONE);
            } else {
                ((View) df.getParent()).setVisibility(VISIBLE);
            }
            dfAddedSpace.getDragItemManager().addItem(space);
        }
    };

    /**
     * Ends any drag and resets the prompt and Done button so the next show starts in the idle
     * state.
     */
    public void hide() {
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_300));
        setVisibility(GONE);
        dfAddedSpace.finishDrag();
        tvPrompt.setText(R.string.edit_channel_prompt_1);
        tvDone.setVisibility(INVISIBLE);
    }

    public void show() {
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_300));
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dfAddedSpace.finishDrag();
                // Close passes null as the tapped space, then hides the panel.
                dismiss(null);
                hide();
                break;
            case R.id.tv_done:
                dfAddedSpace.finishDrag();
                tvDone.setVisibility(GONE);
                break;
        }
    }

    /**
     * tappedSpace is the tapped added item, or null when closed with the close button.
     */
    private void dismiss(TSpace tappedSpace) {
        // Reads the TSpace tags of the added layout's children in display order, relying on
        // dfAddedSpace holding one item view per space.
        final int spaceCount = dfAddedSpace.getDragItemManager().getItemCount();
        final List<TSpace> newAddedChannels = new ArrayList<>();
        for (int i = 0; i < spaceCount; i++) {
            newAddedChannels.add((TSpace) dfAddedSpace.getChildAt(i).getTag());
        }

        // compare list
        boolean compareResult = false;
        // A size change, or any position holding an unequal space, counts as a change; e.g.
        // [A,B,C] reordered to [A,C,B] differs at index 1, so the list is replaced and
        // compareResult is true.
        if (spaceCount != addedSpaceList.size()) {
            addedSpaceList.clear();
            addedSpaceList.addAll(newAddedChannels);
            compareResult = true;
        } else {
            for (int i = 0; i < addedSpaceList.size(); i++) {
                if (!addedSpaceList.get(i).equals(newAddedChannels.get(i))) {
                    addedSpaceList.clear();
                    addedSpaceList.addAll(newAddedChannels);
                    compareResult = true;
                    break;
                }
            }

        }

        // Every currently added space is marked, whether or not the list changed.
        for (TSpace space : addedSpaceList) {
            space.setHasAdded(true);
        }
        onDismissListener.onDismiss(compareResult, tappedSpace);

        // Only a change is persisted: the stored added spaces are cleared, then the current list
        // is written in its new order.
        if (compareResult) {
            new EasyLocalTask<Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    TSpaceDao dao = TSpaceDao.getInstance();
                    dao.clearAllAddedtspaces();
                    dao.insertOrUpdatetspaces(addedSpaceList);
                    return null;
                }
            }.execute();
        }
    }

    public void setOnDismissListener(OnDismissListener l) {
        this.onDismissListener = l;
    }

    /**
     * result is true when the added list changed; space is the tapped added item, or null after
     * the close button.
     */
    public interface OnDismissListener {
        void onDismiss(boolean result, TSpace space);
    }

    private class ChannelDragAdapter extends DragAdapter<TSpace> {
        @Override
        public void onBindData(View v, int position, TSpace data) {
            // The tag is the single source of each item's TSpace: getData, dismiss and both click
            // listeners read it back.
            v.setTag(data);

            TextView tv = (TextView) v.findViewById(R.id.tv_name);
            tv.setText(data.getName());

            ImageView ivDel = (ImageView) v.findViewById(R.id.iv_del);

            // Locked spaces show their text in the selected state.
            if (data.isLocked()) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }

            // No delete icon is shown at position 1 or for spaces that are not draggable.
            ivDel.setVisibility(position == 1 || !data.isDraggable() ? INVISIBLE : VISIBLE);
        }

        @Override
        public TSpace getData(View v) {
            return (TSpace) v.getTag();
        }

        @Override
        public LayoutParams getItemLayoutParams() {
            // Three items per row: for a 1080 px screen and a 69 px result from dip2px, (1080 −
            // 69) / 3 = 337 px after integer division; the height is the item height plus one
            // vertical margin above and one below.
            int w = (App.getScreenWidth() - DensityUtil.dip2px(context, 23)) / 3;
            int h = context.getResources().getDimensionPixelSize(R.dimen.newsfeed_channel_item_height)
                    + context.getResources().getDimensionPixelSize(R.dimen.newsfeed_channel_item_vertical_margin) * 2;
            return new LayoutParams(w, h);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_teaching_space;
        }
    }

    private DragFlowLayout.OnItemClickListener onAddedChannelItemClickLis =
            new DragFlowLayout.OnItemClickListener() {
                @Override
                public boolean performClick(DragFlowLayout lay, View item, MotionEvent event, int index) {
                    // Tapping an added item while idle ends any drag, closes with that space as
                    // the tapped one and hides the panel; returning true marks the click handled.
                    dfAddedSpace.finishDrag();
                    dismiss((TSpace) item.getTag());
                    hide();
                    return true;
                }
            };

    /**
     * The library listener acts on taps of the iv_del child; after it reports a deletion, the
     * space is appended back into its category layout and that section is shown again.
     */
    private DragFlowLayout.OnItemClickListener onAddedChannelItemDeleteClickLis =
            new ClickToDeleteItemListenerImpl(R.id.iv_del) {

                @Override
                protected void onDeleteSuccess(DragFlowLayout layout, View v, Object data) {
                    TSpace space = (TSpace) data;
                    DragFlowLayout df = itemViewCacheByType.get(space.getCategoryName());
                    // Re-added items get the unadded click listener so they can be moved up again.
                    df.getDragItemManager().addItem(space).setOnClickListener(onClickUnAddedItemListener);
                    ((ViewGroup) df.getParent()).setVisibility(VISIBLE);
                }
            };
}
