package com.vallelio.azmonzaban.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallelio.azmonzaban.Adapters.LessonAdapter;
import com.vallelio.azmonzaban.Cache.DBAdapter;
import com.vallelio.azmonzaban.Entities.Lesson;
import com.vallelio.azmonzaban.LanguageUtil;
import com.vallelio.azmonzaban.R;
import com.vallelio.azmonzaban.SharedKeys;
import com.vallelio.azmonzaban.Statistics;
import com.vallelio.azmonzaban.Utils;

import java.util.ArrayList;

/**
 * Main screen: the lessons with their progress, the liked words and the language choice.
 */
public class HomeActivity extends MyActivity implements View.OnClickListener, LessonAdapter.OnItemClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private HomeActivity homeActivity;
    private DBAdapter db;
    private ArrayList<Lesson> mLessons;
    private RecyclerView mRecycler_lesson;
    private LinearLayout mLayout_like, mLayout_language, mLayout_ad_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        db = DBAdapter.getInstance(this);
        mLessons = new ArrayList<>();
        initView();
        setupLessonRecycler();
        setupBannerAd();
    }

    private void initView() {
        mRecycler_lesson = findViewById(R.id.mRecycler_lesson);
        mLayout_like = findViewById(R.id.mLayout_like);
        mLayout_language = findViewById(R.id.mLayout_language);
        mLayout_ad_type = findViewById(R.id.layout_ad_type);
        mLayout_like.setOnClickListener(homeActivity);
        mLayout_language.setOnClickListener(homeActivity);
    }

    private void setupBannerAd() {
        RelativeLayout layout = findViewById(R.id.adView);
        showBannerAd(layout);
    }

    private void setupLessonRecycler() {
        mRecycler_lesson.setLayoutManager(new LinearLayoutManager(homeActivity));
        LessonAdapter adapter = new LessonAdapter(homeActivity, mLessons, isCurrentLanguageIsLocal());
        adapter.setOnItemClickListener(homeActivity);
        mRecycler_lesson.setAdapter(adapter);
    }

    /**
     * The lessons are read again each time the screen comes back, so their progress shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLessons.clear();
        mLessons.addAll(db.getLessons());
        mRecycler_lesson.getAdapter().notifyDataSetChanged();
    }

    private void showLanguageDialog() {
        View view = getLayoutInflater().inflate(R.layout.select_language_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(homeActivity).setView(view).create();
        RadioButton mRadio_en = view.findViewById(R.id.mRadio_en);
        RadioButton mRadio_fa = view.findViewById(R.id.mRadio_fa);
        // A choice applies at once, so the save button of the first start is not needed here.
        view.findViewById(R.id.save_button).setVisibility(View.GONE);
        mRadio_fa.setChecked(isCurrentLanguageIsLocal());
        mRadio_en.setChecked(!isCurrentLanguageIsLocal());

        LanguageOptionClickListener english = new LanguageOptionClickListener(homeActivity, mRadio_en, Statistics.ENGLISH, mRadio_fa, dialog);
        LanguageOptionClickListener persian = new LanguageOptionClickListener(homeActivity, mRadio_fa, Statistics.PERSIAN, mRadio_en, dialog);
        view.findViewById(R.id.mLayout_en).setOnClickListener(english);
        mRadio_en.setOnClickListener(english);
        view.findViewById(R.id.mLayout_fa).setOnClickListener(persian);
        mRadio_fa.setOnClickListener(persian);
        dialog.show();
    }

    /**
     * Stores and applies the chosen language, then shows the screen again in it.
     */
    public void handleLanguageSelection(RadioButton button, String language, RadioButton otherButton, AlertDialog dialog, View view) {
        button.setChecked(true);
        otherButton.setChecked(false);
        Utils.savePreferencesStr(homeActivity, SharedKeys.CURRENT_LANGUAGE, language);
        LanguageUtil.changeLanguage(homeActivity, language);
        dialog.dismiss();
        recreate();
    }

    private void openWordActivity(Lesson lesson) {
        startActivity(new Intent(homeActivity, WordActivity.class).putExtra(Statistics.LESSON, lesson));
    }

    @Override
    public void onItemClick(Lesson lesson) {
        // The stored counter cycles 0, 1, 2, as on the word lists: the third tap asks for an
        // interstitial before the lesson opens.
        int show_splash_count_of_lesson = Utils.loadPreferencesInt(homeActivity, SharedKeys.SPLASH_AD_COUNT_LESSON);
        if (show_splash_count_of_lesson == Statistics.SPLASH_AD_COUNT) {
            showSplashAd();
            show_splash_count_of_lesson = 0;
        } else {
            show_splash_count_of_lesson++;
        }
        Utils.savePreferencesInt(homeActivity, SharedKeys.SPLASH_AD_COUNT_LESSON, show_splash_count_of_lesson);
        openWordActivity(lesson);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLayout_like:
                startActivity(new Intent(homeActivity, LikeActivity.class));
                break;

            case R.id.mLayout_language:
                showLanguageDialog();
                break;
        }
    }

    @Override
    public void showAppBrainAdButton() {
        super.showAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppBrainAdButton() {
        super.hideAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.GONE);
    }
}
