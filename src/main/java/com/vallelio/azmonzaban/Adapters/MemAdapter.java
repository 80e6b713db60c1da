/*
 * Feeds groups of MemParent, each holding Mem children, to the thoughtbot
 * ExpandableRecyclerViewAdapter. That base class tracks which groups are open and calls back here
 * to create and bind group and child rows. Group rows and child rows use separate layouts, and
 * only the child holders receive the language flag.
 */
package com.vallelio.azmonzaban.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallelio.azmonzaban.Entities.Mem;
import com.vallelio.azmonzaban.Entities.MemParent;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.Views.MemParentViewHolder;
import com.vallelio.azmonzaban.Views.MemViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class MemAdapter extends ExpandableRecyclerViewAdapter<MemParentViewHolder, MemViewHolder> {

    private OnItemCollapsedListener listener;
    private boolean isCurrentLanguageIsLocal;

    public interface OnItemCollapsedListener {
        void onItemCollapsed();
    }

    public MemAdapter(List<? extends ExpandableGroup> groups,boolean isCurrentLanguageIsLocal) {
        super(groups);
        this.isCurrentLanguageIsLocal=isCurrentLanguageIsLocal;
    }

    @Override
    public MemParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_recycler_parent, parent, false);
        return new MemParentViewHolder(v, parent.getContext());
    }

    @Override
    public MemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_recycler_child, parent, false);
        return new MemViewHolder(v, parent.getContext(),isCurrentLanguageIsLocal);

    }

    @Override
    public void onBindChildViewHolder(MemViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {

        // The groups passed to the constructor must be MemParent instances whose items are Mem
        // objects. Otherwise this cast, and the one in onBindGroupViewHolder, throws
        // ClassCastException.
        final Mem mem = (Mem) group.getItems().get(childIndex);
        holder.bind(mem);
        // The callback fires each time a child at index 2 is bound, which is the third child of
        // any group. It can fire again when that row scrolls back into view.
        if (childIndex == 2 && listener != null)
            listener.onItemCollapsed();
    }

    @Override
    public void onBindGroupViewHolder(MemParentViewHolder holder, int flatPosition, ExpandableGroup group) {
        MemParent memParent = (MemParent) group;
        holder.bind(memParent);
    }

    public void setOnItemCollapsedListener (OnItemCollapsedListener listener){
        this.listener=listener;
    }
}
