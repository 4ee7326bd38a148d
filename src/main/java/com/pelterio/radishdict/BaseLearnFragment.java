/*
 * Base fragment for one learning card. setWord and setProgress store the word and its position
 * among total cards, and onCreate caches the host activity. Subclasses override these setters and
 * onReadyToLearn to refresh their own views.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelterio.radishdict.data.Word;

import java.util.Random;

public class BaseLearnFragment extends Fragment {
    protected Activity activity;
    protected Word word;
    protected int position;
    protected int total;
    /**
     * Shared by every subclass instance and seeded once from the clock when the class loads.
     */
    protected static Random random = new Random(System.currentTimeMillis());
    
    public void setProgress(int position, int total){
        this.position = position;
        this.total = total;
    }
    
    public void setWord(Word word) {
        this.word = word;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }
    
    
    public void onReadyToLearn() {
    
    }
}
