/*
 * Lists words as cards that show the word, its meaning or a short synonym list, a progress image
 * and a like toggle. Binding fills each row from a Word and sizes it from the screen width. A row
 * tap reports the word and its current position, and a like tap flips the word's liked flag and
 * reports it. Binding the last position calls onItemLastMargin. isFromLikeAct only decides whether
 * the like icon is redrawn on tap; isCurrentLanguageIsLocal picks both the meaning text and the
 * set of progress images.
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

import com.vallelio.azmonzaban.Entities.Word;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {

    private static final String TAG = WordAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<Word> mWords;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    private boolean isFromLikeAct;
    private HashMap<Integer, WordViewHolder> mMap;
    private boolean isCurrentLanguageIsLocal;

    public interface OnItemClickListener {
        void onItemClick(Word word, int position);
        void onLikeClick(Word word, int position);
        void onItemLastMargin();
    }

    public WordAdapter(Context context, ArrayList<Word> words, boolean isFromLikeAct,boolean isCurrentLanguageIsLocal) {
        mMap=new HashMap<>();
        mContext = context;
        mWords = words;
        this.isFromLikeAct = isFromLikeAct;
        this.isCurrentLanguageIsLocal=isCurrentLanguageIsLocal;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_row_word, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, final int position) {
        final Word word = mWords.get(position);
        setValues(holder, word, position);
        mMap.put(position,holder);
        // This listener captures the position from bind time, whereas the row click reads
        // getAdapterPosition at the moment of the tap. The like path therefore reports the
        // position the row had when it was last bound.
        holder.mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupLike(holder,word,position);
            }
        });

        // This fires each time the last row is bound, including when it scrolls back into view, so
        // the listener can be called more than once for the same list.
        if (position == mWords.size() - 1) {
            if (listener != null) {
                listener.onItemLastMargin();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mWords.size();
    }

    private void setValues(WordViewHolder holder, Word word, int position) {
        // On a 1080 px wide screen the card is 270 px tall and the gap below it is 27 px.
        holder.mContainer.getLayoutParams().height = Utils.getDeviceWidth(mContext) / 4;
        holder.margin_b.getLayoutParams().height = Utils.getDeviceWidth(mContext) / 40;

        // Only the first row gets a top margin, equal to the gap below each row; a recycled row
        // loses it.
        holder.margin_t.getLayoutParams().height = position == 0 ? Utils.getDeviceWidth(mContext) / 40 : 0;

        holder.mWord.setText(word.getWord());

        // When isCurrentLanguageIsLocal is false, the meaning line shows the cleaned synonym list
        // from getSynonym instead of getMeaning.
        if (isCurrentLanguageIsLocal)
            holder.mMeaning.setText(word.getMeaning());
        else
            holder.mMeaning.setText(getSynonym(word));

        showProgress(holder,word);

        // Any isLiked value other than 0 counts as liked and shows the filled icon.
        if (word.getIsLiked() == 0) {
            holder.mLike.setImageResource(R.drawable.like_de_border);
        } else {
            holder.mLike.setImageResource(R.drawable.like_ac);
        }
    }

    /**
     * The flag on the shared Word object is toggled between 0 and 1, so later binds of the same
     * object see the change. Any non-zero value becomes 0. With isFromLikeAct false the icon is
     * swapped here at once. With it true only the flag changes, and the icon keeps its old image
     * until the row is bound again.
     */
    private void setupLike(WordViewHolder holder,Word word,int position) {
        if(!isFromLikeAct){
            if (word.getIsLiked() == 0) {
                holder.mLike.setImageResource(R.drawable.like_ac);
                word.setIsLiked(1);

            } else {
                holder.mLike.setImageResource(R.drawable.like_de_border);
                word.setIsLiked(0);

            }
        }else{
            if (word.getIsLiked() == 0) {
                word.setIsLiked(1);

            } else {
                word.setIsLiked(0);

            }
        }

        if (listener!=null)
            listener.onLikeClick(word, position);
    }

    /**
     * Maps the six progress constants to matching images, using the en_ set when
     * isCurrentLanguageIsLocal is false. A value that matches none of the constants leaves the
     * current image in place.
     */
    private void showProgress(WordViewHolder holder, Word word) {
        if (isCurrentLanguageIsLocal) {
            switch (word.getProgress()) {
                case Statistics.PROGRESS_WORD_1:
                    holder.mProgress.setImageResource(R.drawable.flow_word_0);
                    break;
                case Statistics.PROGRESS_WORD_2:
                    holder.mProgress.setImageResource(R.drawable.flow_word_1);
                    break;
                case Statistics.PROGRESS_WORD_3:
                    holder.mProgress.setImageResource(R.drawable.flow_word_2);
                    break;
                case Statistics.PROGRESS_WORD_4:
                    holder.mProgress.setImageResource(R.drawable.flow_word_3);
                    break;
                case Statistics.PROGRESS_WORD_5:
                    holder.mProgress.setImageResource(R.drawable.flow_word_4);
                    break;
                case Statistics.PROGRESS_WORD_6:
                    holder.mProgress.setImageResource(R.drawable.flow_word_5);
                    break;
            }
        } else {
            switch (word.getProgress()) {
                case Statistics.PROGRESS_WORD_1:
                    holder.mProgress.setImageResource(R.drawable.en_flow_word_0);
                    break;
                case Statistics.PROGRESS_WORD_2:
                    holder.mProgress.setImageResource(R.drawable.en_flow_word_1);
                    break;
                case Statistics.PROGRESS_WORD_3:
                    holder.mProgress.setImageResource(R.drawable.en_flow_word_2);
                    break;
                case Statistics.PROGRESS_WORD_4:
                    holder.mProgress.setImageResource(R.drawable.en_flow_word_3);
                    break;
                case Statistics.PROGRESS_WORD_5:
                    holder.mProgress.setImageResource(R.drawable.en_flow_word_4);
                    break;
                case Statistics.PROGRESS_WORD_6:
                    holder.mProgress.setImageResource(R.drawable.en_flow_word_5);
                    break;
            }

        }
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {

        private TextView mWord;
        private TextView mMeaning;
        private ImageView mProgress;
        private ImageView mLike;
        private CardView mContainer;
        private LinearLayout margin_t;
        private LinearLayout margin_b;

        public WordViewHolder(View itemView) {
            super(itemView);
            mWord = itemView.findViewById(R.id.mWord);
            mMeaning = itemView.findViewById(R.id.mMeaning);
            mProgress = itemView.findViewById(R.id.mProgress);
            mLike = itemView.findViewById(R.id.mLike);
            mContainer = itemView.findViewById(R.id.mContainer);
            margin_b = itemView.findViewById(R.id.margin_b);
            margin_t = itemView.findViewById(R.id.margin_t);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a recycled holder reports the word it
                    // currently shows; a row being removed has none and opens nothing.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(mWords.get(position), position);
                    }
                }
            });
        }
    }

    /**
     * The same listener also receives like taps and last-row notices. With no listener set, all
     * three kinds of event are dropped.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the same cleanup as the test options, but keeps every entry up to the limit instead of
     * stopping at the first non-empty one. For ['big', 'large', 'huge'] and the word big, the
     * split gives "", " large" and " huge". With a limit of two the builder holds ", large,"
     * before the Utils helpers trim the outer commas.
     */
    private String getSynonym(Word word){
        String s = word.getSynonym();
        s = s.toLowerCase();
        String quotedWord = "'" + word.getWord().toLowerCase() + "'";
        s = s.replace(quotedWord, "");
        // Removing a word from the middle leaves a double comma, which this collapses. For
        // example, ['a', 'big', 'c'] without 'big' becomes ['a', , 'c'] and then ['a', 'c'].
        s = s.replace(", ,", ",");
        s = s.replaceAll("[\\[\\]\\']", "");
        String[] syns = s.split(",");
        // take up to 2 synonyms
        int count = syns.length <= Statistics.SYN_SIZE ? syns.length : Statistics.SYN_SIZE;
        StringBuilder strAppend = new StringBuilder();
        for (int i = 0; i < count; i++) {
            strAppend.append(syns[i]);
            strAppend.append(",");
        }

        String str=Utils.removeLastChar(strAppend.toString(),',');
        str=Utils.removeFirstChar(str,',');
        return str.replaceAll("_"," ");
    }

}
