/*
 * Binds the header row of an expandable group: it shows the group title, turns the arrow icon half
 * a turn when the group opens or closes, and switches how a white color filter is applied to the
 * container background. bind and collapse use SRC_ATOP and expand uses SRC_OVER, so a recycled
 * header always starts with the collapsed look.
 */
package com.vallelio.azmonzaban.Views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallelio.azmonzaban.Entities.MemParent;
import com.vallelio.azmonzaban.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class MemParentViewHolder extends GroupViewHolder {
    private TextView mText_more;
    private ImageView arrow;
    private Context context;
    private LinearLayout mLayout_container;

    public MemParentViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        mText_more = itemView.findViewById(R.id.mText_more);
        arrow = itemView.findViewById(R.id.arrow);
        mLayout_container = itemView.findViewById(R.id.mLayout_container);
    }

    public void bind(MemParent group) {
        mText_more.setText(group.getTitle());

        // SRC_ATOP tints only the drawable's painted pixels.
        mLayout_container.getBackground().setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void expand() {
        animateExpand();
        // SRC_OVER blends the white filter with the background differently from the SRC_ATOP used
        // by bind and collapse, which gives the open group its own look.
        mLayout_container.getBackground().setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_OVER);
    }

    @Override
    public void collapse() {
        animateCollapse();
        mLayout_container.getBackground().setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
    }

    private void animateExpand() {
        // Turns from 360 to 180 degrees around the arrow's center in 300 ms, and fillAfter keeps
        // the final angle; collapse runs the reverse turn from 180 back to 360.
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.startAnimation(rotate);
    }

    private void animateCollapse() {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.startAnimation(rotate);
    }

}
