/*
 * Wraps a title and its list of Mem children as one expandable group for the expandable
 * RecyclerView library.
 */
package com.vallelio.azmonzaban.Entities;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class MemParent extends ExpandableGroup<Mem> {

    public MemParent(String title, List<Mem> items) {
        super(title, items);
    }
}
