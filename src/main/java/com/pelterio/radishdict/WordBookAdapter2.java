/*
 * Backs a RecyclerView grid of word books whose list always ends with an empty WordBook, which is
 * drawn as the create button. Taps, long presses and edit-bar buttons in each view holder take the
 * adapter position at click time and call the adapter's private handlers. Those handlers check
 * bounds, login state and the current mode before they act. The mode (normal or edit) is adapter
 * state, and switching it rebinds every row to show or hide the delete and edit controls. A
 * deleted book leaves the list only after the server reports success, and a loadInitWord event is
 * then posted on EventBus. A rename updates the list only after its dialog reports success.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.TipDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 生词本列表的适配器
 */
public class WordBookAdapter2 extends RecyclerView.Adapter<WordBookAdapter2.WordBookViewHolder> {

    /**
     * 短按监听接口
     */
    public interface ItemClickListener {
        /**
         * Called for any row except the trailing create item, and only in normal mode.
         */
        void onItemClick(WordBook wordBook);
    }

    /**
     * 长按监听接口
     */
    public interface LongClickListener {
        /**
         * The returned value becomes the long-click result, so returning true consumes the event.
         */
        boolean onItemLongClick(WordBook wordBook);
    }

    /**
     * 引导控件显示监听接口
     */
    public interface GuideListener {
        /**
         * Fired when a row is rebound with SHOW_GUIDE_PAYLOAD; the view passed in is that row's
         * content view.
         */
        void onGuideShow(View beginBtn);  // 引导控件信息提示框位置锚点
    }

    /**
     * 生词本相关设定
     */
    private static final String RENAME_PAYLOAD = "rename";
    /**
     * Callers can pass this as the payload of a single-item change notification, so the bound row
     * reports its content view to the guide listener without a full rebind.
     */
    public static final String SHOW_GUIDE_PAYLOAD = "show_guide";
    /**
     * These types are read only in onBindViewHolder, because all three share one layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_ADD = 2;

    private Activity activity;
    private ItemClickListener itemClickListener;  // 短按监听
    private LongClickListener longClickListener;  // 长按监听
    private GuideListener guideListener;  // 引导控件显示监听

    /**
     * The list always ends with a placeholder WordBook, so real books sit at indices 0 to size-2.
     * Index 0 is drawn as the header and is where setAsDefault moves a book.
     */
    private List<WordBook> wordBooks = new ArrayList<>();

    /**
     * Width of the name text view, measured from the first row that gets bound and reused for
     * every later row; 0 means it has not been measured yet.
     */
    private int cachedWidth;  // 单词本信息排版参数

    public static final int MODE_NORMAL = 0;  // 正常模式
    public static final int MODE_EDIT = 1;  // 编辑模式

    private int mode = MODE_NORMAL;  // 当前模式，默认为正常模式

    /**
     * These are in sp, the unit that TextView.setTextSize(float) takes.
     */
    private int largeTextSize = 14;
    private int smallTextSize = 12;

    /**
     * In onBindViewHolder, only the remainders 0, 1 and 2 of position modulo this count set a
     * column alignment.
     */
    private int columnCount = 3;

    public WordBookAdapter2(Activity activity, int column) {
        this.activity = activity;
        this.columnCount = column;
        // Without this entry the list would be empty, and the create button would have no row
        // before any books load.
        wordBooks.add(new WordBook());  // 末项为新建按钮占位
    }

    /**
     * Saves the chosen book as the user's default, with an empty user id when no one is logged in,
     * then swaps it into slot 0 so it renders as the header. Example: pos 3 swaps indices 0 and 3
     * and refreshes the four rows 0–3, which covers both moved rows. A negative pos returns early.
     */
    private void setAsDefault(int pos){
        if (pos < 0 || pos >= wordBooks.size()) {
            return;
        }
        DictDataMan.getInstance().saveDefaultWordBook(wordBooks.get(pos), currentUserId());
        Collections.swap(wordBooks,0,pos);
        notifyItemRangeChanged(0,pos+1);
    }

    /**
     * Creating a book needs a logged-in user; otherwise a toast is shown and the login screen
     * opens instead.
     */
    private void openCreateWordBook(){
        if(UserDataMan.getUserDataMan().getUser() == null){
            ToastUtils.show("请登陆");
            UserForwardHelper.toThirdLoginActivity(activity);
            return;
        }
        ActivityLauncher.openCreateWordBook(activity);
        BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-click-create-btn", BehaviourLogUtils.getValueMap().putValue("keyName", "生词本-点击新建生词本"));

    }

    /**
     * Used for books whose onuserbook is set; the user must confirm in a dialog before the server
     * delete is sent.
     */
    private void showDeleteConfirm(WordBook wordBook){
        TipDialog dialog = TipDialog.newInstance();
        dialog.setSwitch(true);
        dialog.setContent("删除"+wordBook.getWordBookName("")+"将会清除该生词本中单词的掌握情况！");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The user is read when confirm is pressed and is reused inside the async callback
                // to build every pref key.
                User user = UserDataMan.getUserDataMan().getUser();

                DictDataMan.getInstance().deleteWordBook(wordBook.getId(), new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object o, Object requestObj) {
                        // The callback can arrive while the screen is finishing, and then nothing
                        // is changed.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        wordBooks.remove(wordBook);
                        notifyDataSetChanged();

                        // Finds the entry with the same id in the cached book list and sets its
                        // onuserbook to 0. The whole list is then written back under the per-user
                        // key.
                        List<WordBook> wordBooks = DictDataMan.getInstance().loadCachedWordBooks(user.getUserId());
                        int i = 0;
                        for (; i < wordBooks.size(); i++) {
                            WordBook curWord = wordBooks.get(i);
                            if (curWord.getId().equals(wordBook.getId())) {
                                curWord.setOnuserbook(0);
                                break;
                            }
                        }
                        SuperDataMan.savePref("list_tata_word_book_" + user.getUserId(), ETMan.getMananger().getGson().toJson(wordBooks));

                        BehaviourLogUtils.sendBehaviourLog(activity, "-tata-word-book-cancel-delete", BehaviourLogUtils.getValueMap().putValue("keyName", "权威生词本-删除生词本").putValue("wordBookName", wordBook.getWordBookName("")));
                        EventBus.getDefault().post("loadInitWord");

                        // The stored book is read only when the stored lock class type is 2. If
                        // that book has the deleted id, the type is reset to 0.
                        int type = SuperDataMan.getPref("word_lock_class_type_" + user.getUserId(), Integer.valueOf(0));
                        if (type == 2) {
                            String tStr = SuperDataMan.getPref("word_lock_class_tata_word_book_" + user.getUserId(), "");
                            WordBook localWord = ETMan.getMananger().getGson().fromJson(tStr, WordBook.class);
                            if (localWord.getId().equals(wordBook.getId())) {
                                SuperDataMan.savePref("word_lock_class_type_" + user.getUserId(), Integer.valueOf(0));
                            }
                        }
                    }

                    @Override
                    public void onFail(Object requestObj, String errMsg) {
                        ToastUtils.show("删除生词本失败");
                    }
                });
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown through a fragment manager, so it appears only when the activity is
        // a FragmentActivity; otherwise nothing is shown and no delete happens.
        if (activity instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "deleteTataWordBook");
        }
    }

    /**
     * A null onuserbook marks a book the user created, and such books are deleted at once by id.
     * All others go through the confirm dialog first.
     */
    private void deleteWordBook(int position) {
        if (position < 0 || position >= wordBooks.size()) {
            return;
        }
        WordBook wordBook = wordBooks.get(position);
        if(wordBook.getOnuserbook() == null) {
            DictDataMan.getInstance().deleteWordBookById("" + wordBook.getId(), new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object o, Object requestObj) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    wordBooks.remove(wordBook);
                    notifyDataSetChanged();

                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-delete", BehaviourLogUtils.getValueMap().putValue("keyName", "删除生词本").putValue("wordBookName", wordBook.getWordBookName()));

                    EventBus.getDefault().post("loadInitWord");
                }

                @Override
                public void onFail(Object requestObj, String errMsg) {
                    ToastUtils.show("删除生词本失败");
                }
            });
        } else {
            showDeleteConfirm(wordBook);
        }
    }

    /**
     * Returns the logged-in user's id as a string, or an empty string when no user is logged in.
     */
    private String currentUserId(){
        User user = UserDataMan.getUserDataMan().getUser();
        return user!=null?user.getUserId() + "":"";
    }

    /**
     * Taps are ignored in edit mode and when the position is missing. The last position is always
     * the create placeholder, so it opens creation instead of calling the listener.
     */
    private void handleItemClick(int position){
        if(mode == MODE_EDIT){
            return;
        }
        if (position < 0 || position >= wordBooks.size()) {
            return;
        }

        if(position != getItemCount() - 1){
            if (itemClickListener != null) {
                itemClickListener.onItemClick(wordBooks.get(position));
            }
        } else {
            openCreateWordBook();
        }
    }

    private void renameWordBook(int position){
        if (position < 0 || position >= wordBooks.size()) {
            return;
        }
        if(UserDataMan.getUserDataMan().getUser() == null){
            ToastUtils.show("请登陆");
            UserForwardHelper.toThirdLoginActivity(activity);
            return;
        }

        WordBook book = wordBooks.get(position);

        // The dialog gets the book id and does the rename itself. On success, only the in-memory
        // name changes, and every row is rebound.
        new RenameWordBookDialog(activity, book.getId()).setListener(new RenameWordBookDialog.RenameListener() {
            @Override
            public void onError(String e) {
                ToastUtils.show(e);
            }

            @Override
            public void onSuccess(String name) {
                String oldName = book.getWordBookName();
                book.setWordBookName(name);
                notifyDataSetChanged();
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-update", BehaviourLogUtils.getValueMap().putValue("keyName", "修改生词本").putValue("oldWordBookName", oldName).putValue("wordBookName", name));
            }
        }).setName(book.getWordBookName()).show();
    }

    /**
     * Keeps the given list itself and appends the create placeholder to it, so the caller's list
     * gains that element and must allow adding.
     */
    public void setWordBooks(List<WordBook> wordBooks) {
        this.wordBooks = wordBooks;
        this.wordBooks.add(new WordBook());  // 末项为新建按钮占位
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setGuideListener(GuideListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * On the first call the width is still unknown. The check is then posted to run after layout,
     * and the width it reads is stored for all later calls. Text wider than the view minus 20 px
     * falls back to the small size. Example: a 200 px view with text measuring 190 px exceeds 180
     * px, so 12 sp is used.
     */
    private void fitTextSize(TextView tv){
        if(cachedWidth == 0){
            tv.post(new Runnable() {
                @Override
                public void run() {
                    // Set the large size before measuring, because a recycled view may still carry
                    // the small size and would give a smaller measurement.
                    tv.setTextSize(largeTextSize);
                    Paint paint = tv.getPaint();
                    cachedWidth =  tv.getWidth();
                    if(paint.measureText(tv.getText().toString()) > cachedWidth - 20){
                        tv.setTextSize(smallTextSize);
                    } else {
                        tv.setTextSize(largeTextSize);
                    }

                }
            });
        } else {
            tv.setTextSize(largeTextSize);
            Paint paint = tv.getPaint();
            if(paint.measureText(tv.getText().toString()) > cachedWidth - 20){
                tv.setTextSize(smallTextSize);
            } else {
                tv.setTextSize(largeTextSize);
            }
        }

    }

    /**
     * Edit mode changes the controls on every row, so the whole set is rebound.
     */
    public void enterEditMode(){
        mode = MODE_EDIT;
        notifyDataSetChanged();
    }

    public void exitEditMode(){
        mode = MODE_NORMAL;
        notifyDataSetChanged();
    }

    public int getMode(){
        return mode;
    }

    /**
     * The last position is checked first, so when only the placeholder is present, position 0 is
     * the create item rather than the header. Example with four entries: 0 is the header, 1 and 2
     * are normal, and 3 is create.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == getItemCount() - 1){
            return TYPE_ADD;
        } else if(position == 0){
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public WordBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every view type; onBindViewHolder picks the visibility and images for
        // each type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_word_book, parent, false);

        return new WordBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WordBookViewHolder holder, int position) {
        int type = getItemViewType(position);
        WordBook wordBook = wordBooks.get(position);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.contentView.getLayoutParams();
        switch (type){
            case TYPE_HEADER:
                holder.countText.setBackgroundResource(R.drawable.user_word_count_bg);
                holder.countText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.coverImage.setImageResource(R.mipmap.default_word_book_background2);
                break;
            case TYPE_NORMAL:
                holder.countText.setBackgroundResource(R.drawable.user_word_count_bg);
                holder.countText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                // User-created books (null onuserbook) get a fixed cover, and the others load
                // their own cover image.
                if(wordBook.getOnuserbook() == null){
                    holder.coverImage.setImageResource(R.mipmap.user_word_book_background);
                } else {
                    ImageManager.bindImage(holder.coverImage, wordBook.getCover());
                }
                break;
            case TYPE_ADD:
                // The create item is hidden entirely while in edit mode.
                if(mode == MODE_NORMAL){
                    holder.root.setVisibility(View.VISIBLE);
                } else {
                    holder.root.setVisibility(View.GONE);
                }
                holder.countText.setVisibility(View.INVISIBLE);
                holder.nameText.setVisibility(View.INVISIBLE);
                holder.contentView.setBackgroundResource(R.mipmap.add_word_back_background);
                break;
        }

        // Aligns each cell within its column: remainder 0 goes left, 1 center and 2 right. Example
        // with three columns: position 4 leaves 1, so it is centered. Any other remainder leaves
        // the gravity as it was.
        switch (position%columnCount){
            case 0:
                params.gravity = Gravity.LEFT;
                break;
            case 1:
                params.gravity = Gravity.CENTER;
                break;
            case 2:
                params.gravity = Gravity.RIGHT;
                break;
        }

        // This switch runs after the type switch and overrides the count visibility set there.
        switch (mode){
            case MODE_EDIT:
                // Position 0 never gets a delete button in edit mode.
                if(position == 0) {
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }

                // Only user-created books show the edit bar with rename and set-default, and it
                // takes the place of the count.
                if(wordBook.getOnuserbook() != null){
                    holder.editBar.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.VISIBLE);
                } else {  // 用户自建生词本
                    holder.editBar.setVisibility(View.VISIBLE);
                    holder.countText.setVisibility(View.GONE);
                }
                break;
            case MODE_NORMAL:
                // The create item has no word count, so its count is hidden.
                if(position != getItemCount() - 1){
                    holder.countText.setVisibility(View.VISIBLE);
                } else {
                    holder.countText.setVisibility(View.GONE);
                }
                holder.deleteButton.setVisibility(View.GONE);
                holder.editBar.setVisibility(View.GONE);
                break;
        }

        holder.nameText.setText(wordBook.getWordBookName(""));
        fitTextSize(holder.nameText);

        // A null word count is shown as 0.
        String countStr = (wordBook.getWordNum() == null) ? "0" : (wordBook.getWordNum() + "");
        holder.countText.setText(countStr);
    }

    @Override
    public void onBindViewHolder(@NonNull WordBookViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
        else {
            String payload = (String)payloads.get(0);
            switch (payload) {
                case RENAME_PAYLOAD :
                    // Updates the name text only; the text size fitting and all other views keep
                    // their current state.
                    holder.nameText.setText(wordBooks.get(position).getWordBookName());
                    break;
                case SHOW_GUIDE_PAYLOAD :
                    if (guideListener != null) {
                        // The content view serves as the anchor where the guide tip is placed.
                        guideListener.onGuideShow(holder.contentView);
                    }
            }
        }
    }

    @Override
    public int getItemCount() {
        // This count includes the trailing placeholder, so it is one more than the number of real
        // books.
        return wordBooks.size();
    }

    /**
     * Wires each cell's clicks to the adapter using getAdapterPosition at click time. That value
     * is -1 when the item is no longer in the adapter, and each handler's bounds check drops that
     * case.
     */
    class WordBookViewHolder extends RecyclerView.ViewHolder{
        View root;
        ImageView coverImage;
        View contentView;
        TextView nameText;
        TextView countText;
        ImageView deleteButton;
        TextView renameButton;
        TextView setDefaultButton;
        View editBar;

        public WordBookViewHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView;
            coverImage = itemView.findViewById(R.id.ivBg);
            contentView = itemView.findViewById(R.id.content_view);
            nameText = itemView.findViewById(R.id.word_book_name);
            countText = itemView.findViewById(R.id.word_count);
            deleteButton = itemView.findViewById(R.id.delete);
            renameButton = itemView.findViewById(R.id.rename);
            setDefaultButton = itemView.findViewById(R.id.set_to_moren);
            editBar = itemView.findViewById(R.id.edit_bar);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    handleItemClick(position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press needs login; a logged-out user gets the login screen, opened from
                    // the current activity, and the event is consumed.
                    if(!UserDataMan.getUserDataMan().isLogin()){
                        ToastUtils.show("请先登录");
                        UserForwardHelper.toThirdLoginActivity(ETApplication.currentActivity);
                        return true;
                    }

                    int position = getAdapterPosition();
                    // A negative position means the item is gone, and returning false leaves the
                    // press unconsumed.
                    if (position < 0 || position == getItemCount() - 1) {  // 底部新增按钮不包含长按监听
                        return false;
                    }

                    WordBook wordBook = wordBooks.get(position);

                    if (longClickListener != null) {
                        return longClickListener.onItemLongClick(wordBook);
                    }

                    return false;
                }
            });

            renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameWordBook(getAdapterPosition());
                }
            });

            setDefaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAsDefault(getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteWordBook(getAdapterPosition());
                }
            });
        }
    }
}
