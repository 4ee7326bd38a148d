/*
 * Fills a share card with the current user's avatar and nickname, today's date, three counts, an
 * English text, the first line of a Chinese text and a background image, and can render that card
 * into a bitmap. updateViews writes into the views bound by initView, so it runs from onResume,
 * after onCreateView has inflated them; createShareBitmap needs the card to have been laid out.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormevex.base.util.ImageManager;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.Calendar;

/**
 * Daily check-in share card. newInstance puts all content into the arguments Bundle and
 * onCreateView reads it back, so a fragment the system re-creates from saved state keeps it.
 */
public class ShareDakaFragment extends Fragment {
    private TextView dateView;
    private TextView userNameView;
    private ImageView headImageView;
    private TextView reviewCountView;
    private TextView graspCountView;
    private TextView dakaCountView;
    private TextView englishView;
    private TextView chineseView;
    private ImageView backgroundView;

    private Activity activity;
    private View rootView;

    /**
     * Card content; newInstance sets these directly and onCreateView overwrites them from the
     * arguments, which carry the same values.
     */
    private String explainText;
    private String chineseText;
    private int reviewCount;
    private int graspCount;
    private int dakaCount;
    private int backgroundResId;

    /**
     * Indexed by Calendar.MONTH, which is zero-based: January is 0 and December is 11.
     */
    private String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                                "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};

    @SuppressLint("SetTextI18n")
    private void updateViews() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            return ;
        }

        Calendar calendar = Calendar.getInstance();
        // Day then month name: the 5th of March gives DATE 5 and MONTH 2, shown as "5 Mar".
        dateView.setText(calendar.get(Calendar.DATE) + " " +
                monthNames[calendar.get(Calendar.MONTH)]);
        ImageManager.bindCircleImageCenterCrop(headImageView, user.getHeadImgUrl());
        userNameView.setText(user.getNickname());

        reviewCountView.setText("" + reviewCount);
        graspCountView.setText("" + graspCount);
        dakaCountView.setText("" + dakaCount);

        englishView.setText(explainText);
        // Only the text before the first "<br/>" is shown, parsed as HTML; with no "<br/>" in it
        // the whole string is used.
        chineseView.setText(Html.fromHtml(chineseText.split("<br/>")[0]));

        backgroundView.setImageResource(backgroundResId);
    }

    public static ShareDakaFragment newInstance(String explainText, String chineseText,
                                                int reviewCount, int graspCount,
                                                int dakaCount, int backgroundResId) {
        ShareDakaFragment fragment = new ShareDakaFragment();
        Bundle args = new Bundle();
        args.putString("explainText", explainText);
        args.putString("chineseText", chineseText);
        args.putInt("reviewCount", reviewCount);
        args.putInt("graspCount", graspCount);
        args.putInt("dakaCount", dakaCount);
        args.putInt("backgroundResId", backgroundResId);
        fragment.setArguments(args);
        fragment.explainText = explainText;
        fragment.chineseText = chineseText;
        fragment.reviewCount = reviewCount;
        fragment.graspCount = graspCount;
        fragment.dakaCount = dakaCount;
        fragment.backgroundResId = backgroundResId;
        return fragment;
    }

    private void initView(View view) {
        dateView = view.findViewById(R.id.date);
        userNameView = view.findViewById(R.id.user_name);
        headImageView = view.findViewById(R.id.iv_header);
        reviewCountView = view.findViewById(R.id.cur_review_count);
        graspCountView = view.findViewById(R.id.total_grasp_count);
        dakaCountView = view.findViewById(R.id.total_daka_count);
        englishView = view.findViewById(R.id.english);
        chineseView = view.findViewById(R.id.chinese);
        backgroundView = view.findViewById(R.id.background);
        rootView = view.findViewById(R.id.root_view);
    }

    /**
     * Draws the card root into an ARGB_4444 bitmap of the view's current size and returns null
     * before the views are bound. Call it only after layout, since Bitmap.createBitmap rejects a
     * zero width or height.
     */
    public Bitmap createShareBitmap() {
        if (rootView == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap) ;
        // Shifting by the negative scroll puts the visible content, not the scrolled-away part, at
        // the bitmap origin.
        canvas.translate(-rootView.getScrollX(), -rootView.getScrollY());
        rootView.draw(canvas);
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            explainText = args.getString("explainText");
            chineseText = args.getString("chineseText");
            // Bundle.getInt falls back to 0 for a missing key.
            reviewCount = args.getInt("reviewCount");
            graspCount = args.getInt("graspCount");
            dakaCount = args.getInt("dakaCount");
            backgroundResId = args.getInt("backgroundResId");
        }

        View root = inflater.inflate(R.layout.fragment_share_daka_layout, container, false);

        initView(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The card is filled on every resume, after onCreateView has bound the views, so the
        // date and a re-created view stay current.
        updateViews();
    }
}
