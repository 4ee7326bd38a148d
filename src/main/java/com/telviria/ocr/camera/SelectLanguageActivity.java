/*
 * Lets the user pick a language from a list, reports the choice to a listener and closes. Callers
 * go through open(), which stores the type, current language, source flag and listener in static
 * fields before starting the activity; the instance reads those fields rather than Intent extras.
 * On each resume the list is filled from a local list or from a network request, depending on the
 * source flag.
 */
package com.telviria.ocr.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ocr.ui.R;
import com.pelterio.radishdict.LanguageAdapter;
import com.pelterio.radishdict.LanguageChangeListener;
import com.telviria.ocr.util.RecognizeServiceUtil;
import com.telviria.request.RequestDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.List;

public class SelectLanguageActivity extends ETActivity {

    private LanguageAdapter mAdapter;
    public static final String TAG = "SelectLanguageActivity";
    private RecyclerView mLanguageTypeList;
    /**
     * Static so that open() can set it before the activity exists; each call to open() overwrites
     * the previous value.
     */
    private static String sCurrentLanguage;
    private static int sType;
    private static LanguageChangeListener sCallback;
    private TextView mBarTitle;

    private static int sFrom;

    private void initEvent() {
        mAdapter.setItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void itemClick(String language) {
                sCurrentLanguage = language;
                // sType is passed back so the listener can tell which language slot changed.
                sCallback.OnLanguageChange(sType, language);
                finish();
            }
        });
    }

    private void initView() {
        mLanguageTypeList = (RecyclerView) findViewById(R.id.language_types_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mLanguageTypeList.setLayoutManager(layoutManager);
        mAdapter = new LanguageAdapter();
        mLanguageTypeList.setAdapter(mAdapter);
        mBarTitle = findViewById(R.id.action_bar_title);
        // sType 1 and 0 each get their own title; any other value keeps the layout's title.
        if (sType == 1) {
            mBarTitle.setText("目标语言");
        } else if (sType == 0) {
            mBarTitle.setText("源语言");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language_layout);
        initView();
        initEvent();
    }


    public static void open(int type, String currentLanguage, Activity activity, int NetworkFrom, LanguageChangeListener callback) {
        Intent intent = new Intent(activity, SelectLanguageActivity.class);
        sCurrentLanguage = currentLanguage;
        sType = type;
        sCallback = callback;
        sFrom = NetworkFrom;
        activity.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sFrom 2 fetches the list from the server on every resume, 1 uses the local recognition
        // list, and any other value leaves the list unset.
        if (sFrom == 2) {
            loadSupportLanguage();
        } else if (sFrom == 1) {
            List<String> strings = RecognizeServiceUtil.getLanguageTypes();
            mAdapter.setData(strings, sCurrentLanguage);
        }
    }

    private void loadSupportLanguage() {
        RequestDataMan.getRequestDataMan().getTranslationSupportLanguage(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object o2) {
                // Used only when o2 is a List, which is cast unchecked to List<String>. When sType
                // is 1, the fixed entry named in the remove call is dropped before display.
                if (o2 instanceof List) {
                    List<String> strings = ((List<String>) o2);
                    if (sType == 1) {
                        strings.remove("自动检测");
                    }
                    mAdapter.setData(strings, sCurrentLanguage);
                }
            }

            @Override
            public void onFail(Object o, String s) {
                // A failure is only logged, and the list stays as it was.
                Log.d(TAG, "onFail: msg-->" + s);
            }
        });
    }
}
