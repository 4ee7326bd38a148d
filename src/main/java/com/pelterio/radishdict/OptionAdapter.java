/*
 * Shows the answer options of one single-choice question and locks after the first tap: the
 * correct row is recoloured with the true payload, a wrongly tapped row with the false payload,
 * and the listener is told the tapped index and whether it was right. setOptions supplies the list
 * and the correct index and unlocks the adapter, and its full rebind restores each row's original
 * colours and background.
 */
package com.pelterio.radishdict;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    private List<String> options = new ArrayList<>();
    /**
     * Holds the index of the correct option from setOptions, not the one the user tapped.
     */
    private int selectedPosition;
    private static final String TRUE_PAYLOAD = "select_true";
    private static final String FALSE_PAYLOAD = "select_false";
    private boolean answered;
    private OnOptionClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        String text = options.get(position);
        // Only one trailing newline is dropped, so "a\n\n" shows as "a\n", and the length check
        // keeps an empty string from failing.
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.substring(0, text.length() - 1);
        }
        holder.optionText.setText(text);
        // Full binds reset a row to the defaults captured in its holder, so a recycled row never
        // keeps a previous answer's colours.
        holder.optionText.setTextColor(holder.defaultTextColors);
        holder.optionText.setBackground(holder.defaultBackground);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView optionText;
        ColorStateList defaultTextColors;
        Drawable defaultBackground;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.tvOption);
            defaultTextColors = optionText.getTextColors();
            defaultBackground = optionText.getBackground();
            optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The first tap wins, and later taps are ignored until setOptions resets the
                    // flag.
                    if (answered) return;
                    answered = true;
                    int lastPressedPosition = getAdapterPosition();
                    // With the right index at 2, tapping row 0 marks row 0 false and row 2 true
                    // and reports (0, false), while tapping row 2 marks only row 2 and reports (2,
                    // true).
                    if (lastPressedPosition != selectedPosition) {
                        notifyItemChanged(lastPressedPosition, FALSE_PAYLOAD);
                    }
                    notifyItemChanged(selectedPosition, TRUE_PAYLOAD);
                    if (clickListener != null)
                        clickListener.onOptionClick(lastPressedPosition, lastPressedPosition == selectedPosition);
                }
            });
        }
    }

    public interface OnOptionClickListener {
        public void onOptionClick(int position, boolean isRight);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload, the base method falls back to the two-argument bind above.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read; both payloads posted by this adapter are Strings, so
            // the cast holds for them.
            String payload = (String) payloads.get(0);
            switch (payload) {
                case TRUE_PAYLOAD:
                    holder.optionText.setTextColor(Color.parseColor("#FF00C15A"));
                    holder.optionText.setBackgroundResource(R.drawable.bg_anwser_true);
                    break;
                case FALSE_PAYLOAD:
                    holder.optionText.setTextColor(Color.parseColor("#FFFF1F1F"));
                    holder.optionText.setBackgroundResource(R.drawable.bg_anwser_false);
                    break;
                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_options_layout, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setOptions(List<String> options, int rightIndex) {
        // The caller's list is kept by reference, not copied.
        this.options = options;
        this.selectedPosition = rightIndex;
        answered = false;
        notifyDataSetChanged();

    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.clickListener = listener;
    }
}
