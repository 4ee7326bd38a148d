/*
 * Shows a word's concise definitions. loadData queries the dictionary service, parseResponse turns
 * the JSON reply into up to four row groups (meanings, examples, phrases, synonyms), and the
 * adapter renders them. Each reply either switches to one of the list, no-data, no-network or
 * failure views, or, when rows are already shown, only shows a toast. The word comes from the
 * "word" argument in onCreate and can be replaced later by setResult. Loading starts on the first
 * onResume after each view creation, then on swipe, on error-view taps or on a new word.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词简明释义fragment
 */
public class WordSimpleTransFragment extends ResultFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "WordSimpleTransFragment";
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private Activity activity;
    private WordSimpleTransAdapter adapter;
    /**
     * Only the first onResume after each view creation loads. Later resumes keep the current
     * rows, and reloading happens through swipe or by tapping the error views.
     */
    private boolean needsLoad = true;
    private LinearLayout noDataLayout;
    private LinearLayout noNetworkLayout;
    private LinearLayout failLayout;

    private String word;

    public WordSimpleTransFragment() {
        // Required empty public constructor
    }

    public static WordSimpleTransFragment newInstance(String word) {
        WordSimpleTransFragment fragment = new WordSimpleTransFragment();
        Bundle args = new Bundle();
        args.putString("word", word);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Must run before any load, since loadData and the show methods rely on the views and adapter
     * set here.
     */
    private void initView(View v) {
        this.activity = getActivity();
        swipeRefresh = v.findViewById(R.id.swipe_container);
        recyclerView = v.findViewById(R.id.recycler_view);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        adapter = new WordSimpleTransAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        noDataLayout = (LinearLayout) v.findViewById(R.id.ll_no_data);
        noNetworkLayout = (LinearLayout) v.findViewById(R.id.ll_no_network);
        failLayout = (LinearLayout) v.findViewById(R.id.ll_fail);

        // Tapping either error view retries with the current word.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * With no rows yet, a full-screen view replaces the list; otherwise the rows stay and a toast
     * appears. Example: offline with three rows showing gives the network toast and keeps the
     * rows, while offline with none shows the no-network view.
     */
    private void updateEmptyState() {
        if (!AndroidUtils.isNetworkConnected(activity)) {
            if (adapter.getItemCount() == 0) {
                showNoNetworkView();
            } else {
                ToastUtils.show("网络连接失败,请检查网络连接");
            }
        } else {
            if (adapter.getItemCount() == 0) {
                showFailView();
            } else {
                ToastUtils.show("获取简明释义失败,请下拉重试");
            }
        }

    }

    /**
     * org.json getters throw JSONException for missing keys, and it is caught below, so a
     * malformed reply or absent key returns the sections parsed up to that point, possibly none.
     */
    private List<SpannableRowsBase> parseResponse(String response) {
        List<SpannableRowsBase> list = new ArrayList<>();
        SpannableRowsBase simpleExampleItem;
        SpannableRowsBase phraseItem;
        SpannableRowsBase synonymItem;
        SpannableRowsBase meaningRowItem;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("datas") == null) {
                return list;
            }
            JSONObject dataObject = jsonObject.getJSONObject("datas");
            if (dataObject.getJSONObject("Dict") == null) {
                return list;
            }
            JSONObject dataObjectDict = dataObject.getJSONObject("Dict");
            //词典翻译
            JSONArray meaningArr = dataObjectDict.getJSONArray("meaningList");
            if (meaningArr != null && meaningArr.length() > 0) {
                meaningRowItem = new MeaningRowItem();
                meaningRowItem.setRows(parseMeanings(meaningArr));
                list.add(meaningRowItem);
            }
            //词典例句
            JSONArray simplExamplesArr = dataObjectDict.getJSONArray("simpleExamplesList");
            if (simplExamplesArr != null && simplExamplesArr.length() > 0) {
                // The example section is also given the queried word.
                simpleExampleItem = new SimpleExampleItem(word);
                simpleExampleItem.setRows(parsePhrases(simplExamplesArr));
                list.add(simpleExampleItem);
            }
            //词典短语
            JSONArray phraseArr = dataObjectDict.getJSONArray("phraseList");
            if (phraseArr != null && phraseArr.length() > 0) {
                phraseItem = new PhraseSpanRenderer();
                phraseItem.setRows(parsePhrases(phraseArr));
                list.add(phraseItem);
            }
            //词典近义词
            JSONArray synonymArr = dataObjectDict.getJSONArray("synonymList");
            if (synonymArr != null && synonymArr.length() > 0) {
                synonymItem = new SynonymItemRenderer();
                synonymItem.setRows(parsePhrases(synonymArr));
                list.add(synonymItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each meaning yields a pair: the decoded part of speech and one line joining its decoded
     * meanings. "means" is a JSON array stored as a string, so it is parsed a second time.
     */
    private List<String[]> parseMeanings(JSONArray meanings) throws JSONException {
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < meanings.length(); i++) {
            String[] meanItem = new String[2];
            JSONObject meaningObjItem = meanings.getJSONObject(i);
            meanItem[0] = EncryptUtil.decode(meaningObjItem.getString("part"));

            String meansArrayString = meaningObjItem.getString("means");
            JSONArray meansArray = new JSONArray(meansArrayString);

            //拼接整行释义字符串展示出来
            StringBuilder meansString = new StringBuilder();
            for (int j = 0; j < meansArray.length(); j++) {
                meansString.append(" ").append(EncryptUtil.decode(meansArray.getString(j)).trim()).append(";");
            }
            //去除末尾的分号
            if (meansString.length() > 0) {
                meansString.deleteCharAt(meansString.length() - 1);
            }
            meanItem[1] = meansString.toString();
            list.add(meanItem);
        }
        return list;
    }

    /**
     * Each element yields a pair of its decoded prePhrase and subPphrase fields; examples, phrases
     * and synonyms all share this shape.
     */
    private List<String[]> parsePhrases(JSONArray phrases) throws JSONException {
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < phrases.length(); i++) {
            JSONObject simplExample = phrases.getJSONObject(i);
            String[] item = new String[]{EncryptUtil.decode(simplExample.getString("prePhrase")), EncryptUtil.decode(simplExample.getString("subPphrase"))};
            list.add(item);
        }

        return list;
    }


    private void loadData() {
        swipeRefresh.setRefreshing(true);
        // The word is trimmed before querying, and each reply replaces all rows in the adapter.
        DictDataMan.getInstance().queryDict(word.trim(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object data) {
                // A reply that is not a String is handled the same way as a failure.
                if (data instanceof String) {
                    String response = (String) data;
                    List<SpannableRowsBase> rows = parseResponse(response);
                    adapter.setData(rows);
                    if (adapter.getItemCount() == 0) {
                        showNoDataView();
                    } else {
                        showList();
                    }
                } else {
                    updateEmptyState();
                }
                // The spinner stops on success and on failure alike.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail(Object tag, String errorMsg) {
                updateEmptyState();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
    }

    private void showFailView() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
    }

    private void showNoDataView() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
    }

    private void showNoNetworkView() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            word = getArguments().getString("word");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_word_simple_trans, container, false);
        initView(v);
        // Resetting here makes a recreated view, whose new adapter starts empty, load again on its
        // next onResume.
        needsLoad = true;
        return v;
    }

    /**
     * The screen hands every looked-up word's result to its pages: a result for another word loads that word's
     * definitions (before the first load, onResume loads it).
     */
    @Override
    public void setResult(DictHandlerResultBean result) {
        super.setResult(result);
        // Null results, empty words and the word already held are ignored, so repeated deliveries
        // do not reload.
        if (result == null || TextUtils.isEmpty(result.getWord()) || result.getWord().equals(word)) return;
        word = result.getWord();
        // Before the first onResume load, the new word is only stored, and that load will use it.
        if (!needsLoad) loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before loading stops later resumes from querying again.
        if (needsLoad) {
            needsLoad = false;
            loadData();
        }
    }
}
