/*
 * Binds one Mem child row. Paddings and spacer heights are sized from the screen width, the
 * English text is always shown, and the Persian text is shown only when the flag passed to the
 * constructor is true; otherwise it is removed from the layout.
 */
package com.vallelio.azmonzaban.Views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallelio.azmonzaban.Entities.Mem;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.Utils;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class MemViewHolder extends ChildViewHolder {
    private TextView mEnglish;
    private TextView mPersian;
    private LinearLayout margin_t;
    private LinearLayout margin_m;
    private LinearLayout mLayout_child;
    private Context context;
    private boolean isCurrentLanguageIsLocal;

    public MemViewHolder(View itemView, Context context, boolean isCurrentLanguageIsLocal) {
        super(itemView);
        this.context = context;
        this.isCurrentLanguageIsLocal = isCurrentLanguageIsLocal;

        mEnglish = itemView.findViewById(R.id.mEnglish);
        mPersian = itemView.findViewById(R.id.mPersian);
        mLayout_child = itemView.findViewById(R.id.mLayout_child);
        margin_t = itemView.findViewById(R.id.margin_t);
        margin_m = itemView.findViewById(R.id.margin_m);
    }

    public void bind(Mem mem) {
        // One twentieth of the device width; e.g. 1080 px gives 54 px side padding and spacer
        // height and 27 px vertical padding.
        int master_spacing = Utils.getDeviceWidth(context) / 20;
        mLayout_child.setPadding(master_spacing, master_spacing / 2, master_spacing, master_spacing / 2);
        margin_t.getLayoutParams().height = master_spacing;
        margin_m.getLayoutParams().height = master_spacing;


        mEnglish.setText(mem.getEnglish());

        // The flag is fixed when the holder is created, so a language change reaches only holders
        // created later.
        if (isCurrentLanguageIsLocal) {
            mPersian.setVisibility(View.VISIBLE);
            mPersian.setText(mem.getPersian());
        } else {
            mPersian.setVisibility(View.GONE);
        }
    }
}
