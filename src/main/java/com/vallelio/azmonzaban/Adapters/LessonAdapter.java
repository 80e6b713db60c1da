/*
 * Shows lessons as equally sized cards in a RecyclerView and reports taps on them. Each bind fills
 * one row's name, count and progress image from a Lesson. The card height, progress icon width and
 * bottom gap are all computed from the device width. A tapped row hands its Lesson to the listener
 * given to setOnItemClickListener. The constructor keeps the caller's list itself rather than a
 * copy, so changes to that list appear after the adapter is notified.
 */
package com.vallelio.azmonzaban.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {

    private static final String TAG = LessonAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Lesson> mLessons;
    private OnItemClickListener listener;
    private boolean isCurrentLanguageIsLocal;

    public interface OnItemClickListener {
        void onItemClick(Lesson lesson);
    }

    /**
     * The context is kept because every bind reads the screen width through Utils.getDeviceWidth.
     */
    public LessonAdapter(Context context, ArrayList<Lesson> lessons, boolean isCurrentLanguageIsLocal) {
        mContext = context;
        mLessons = lessons;
        this.isCurrentLanguageIsLocal=isCurrentLanguageIsLocal;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_row_lesson, parent, false);
        return new LessonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        setValues(holder, mLessons.get(position));
    }

    @Override
    public int getItemCount() {
        return mLessons.size();
    }

    private void setValues(LessonViewHolder holder, Lesson lesson) {
        // When the flag is false, each match of Statistics.LESSON_FA in the name is replaced with
        // Statistics.LESSON_EN before display. replaceAll treats LESSON_FA as a regular
        // expression.
        if (isCurrentLanguageIsLocal)
        holder.mName.setText(lesson.getName());
        else
            holder.mName.setText(lesson.getName().replaceAll(Statistics.LESSON_FA, Statistics.LESSON_EN));

        holder.mCount.setText(lesson.getCount());

        // These sizes are recomputed on every bind. On a 1080 px wide screen the card is 270 px
        // tall, the progress icon is 98 px wide after integer division, and the bottom gap is 27
        // px.
        holder.mContainer.getLayoutParams().height = Utils.getDeviceWidth(mContext) / 4;
        holder.mProgress.getLayoutParams().width = Utils.getDeviceWidth(mContext) / 11;

        holder.margin_b.getLayoutParams().height = Utils.getDeviceWidth(mContext) / 40;

        showProgress(holder,lesson);
    }

    /**
     * Maps the five progress constants to four images, with the second and third stages sharing
     * flow_lesson_1. A value that matches none of the constants leaves whatever image the view
     * already holds.
     */
    private void showProgress(LessonViewHolder holder, Lesson lesson) {
        int progress = lesson.getProgress();
        switch (progress) {
            case Statistics.PROGRESS_LESSON_1:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_0);
                break;
            case Statistics.PROGRESS_LESSON_2:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_1);
                break;
            case Statistics.PROGRESS_LESSON_3:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_1);
                break;
            case Statistics.PROGRESS_LESSON_4:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_2);
                break;
            case Statistics.PROGRESS_LESSON_5:
                holder.mProgress.setImageResource(R.drawable.flow_lesson_3);
                break;
        }
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {

        private TextView mName;
        private TextView mCount;
        private LinearLayout margin_b;
        private CardView mContainer;
        private ImageView mProgress;

        public LessonViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.mContainer);
            mName = itemView.findViewById(R.id.mName);
            mCount = itemView.findViewById(R.id.mCount);
            mProgress = itemView.findViewById(R.id.mProgress);
            margin_b = itemView.findViewById(R.id.margin_b);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a recycled holder reports the lesson
                    // it currently shows; a row without one opens nothing.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(mLessons.get(position));
                    }
                }
            });
        }
    }

    /**
     * Clicks read this field when they happen, so it can be set or replaced at any time. While no
     * listener is set, a tap does nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
