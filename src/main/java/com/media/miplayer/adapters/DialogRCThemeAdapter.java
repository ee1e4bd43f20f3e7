/*
 * RecyclerView adapter that shows one colored theme button per position and marks the currently
 * saved theme. Each button takes its background and text colors from parallel lists indexed by
 * position, and the static BUTTONS list maps the same position to a style resource. The row whose
 * style equals the stored theme shows a selection frame tinted with the accent color. A click
 * reports that style and position to the listener only while canStart is true, and then clears it,
 * so the caller must call setCanStart(true) again before another click is accepted.
 */
package com.media.miplayer.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.media.miplayer.R;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.utils.Logger;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class DialogRCThemeAdapter extends RecyclerView.Adapter<DialogRCThemeAdapter.RCThemeVH> {

  /**
   * Order matters: position i in the color lists must describe the style at index i here, and with
   * 21 entries getItemCount must not exceed 21 or BUTTONS.get throws.
   */
  private static final ArrayList<Integer> BUTTONS = new ArrayList<>();
  private List<Integer> mDataList;
  private List<Integer> mStatusCList;
  private Activity fragmentActivity;
  private OnRecyclerItemClickListener listener;
  private List<Integer> mTextCList;
  /**
   * Starts false, so every click is ignored until setCanStart(true) is called.
   */
  private boolean canStart;

  static {
    BUTTONS.add(R.style.Red);
    BUTTONS.add(R.style.Pink);
    BUTTONS.add(R.style.Purple);
    BUTTONS.add(R.style.DeepPurple);
    BUTTONS.add(R.style.Indigo);
    BUTTONS.add(R.style.Blue);
    BUTTONS.add(R.style.LightBlue);
    BUTTONS.add(R.style.Cyan);
    BUTTONS.add(R.style.Teal);
    BUTTONS.add(R.style.AppTheme);
    BUTTONS.add(R.style.LightGreen);
    BUTTONS.add(R.style.Lime);
    BUTTONS.add(R.style.Yellow);
    BUTTONS.add(R.style.Amber);
    BUTTONS.add(R.style.Orange);
    BUTTONS.add(R.style.DeepOrange);
    BUTTONS.add(R.style.Brown);
    BUTTONS.add(R.style.Grey);
    BUTTONS.add(R.style.BlueGrey);
    BUTTONS.add(R.style.Black);
    BUTTONS.add(R.style.White);
  }

  private RecyclerView recyclerView;

  public DialogRCThemeAdapter(List<Integer> data, List<Integer> statusC, List<Integer> textC,
      Activity fragmentActivity, OnRecyclerItemClickListener listener) {
    mDataList = data;
    mStatusCList = statusC;
    this.fragmentActivity = fragmentActivity;
    this.listener = listener;
    mTextCList = textC;
  }

  @Override
  public RCThemeVH onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.dialog_rc_design, parent, false);
    return new RCThemeVH(view);
  }

  @Override
  public void onBindViewHolder(RCThemeVH holder, int position) {
    if (position != RecyclerView.NO_POSITION) {
      holder.button.setBackgroundColor(mDataList.get(position));
      holder.button.setTextColor(mTextCList.get(position));
      int style = PreferenceHelper.getTheme(fragmentActivity);
      // The Integer is unboxed against the int, so resource ids are compared by value, not by
      // reference.
      if (style == BUTTONS.get(position)) {
        holder.frameLayout.setVisibility(View.VISIBLE);
        // tint the selection marker with the current theme's accent color
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = fragmentActivity.getTheme();
        // Passing true resolves references, so typedValue.data holds the final accent color rather
        // than a resource id.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        @ColorInt int color = typedValue.data;
        holder.selected.setColorFilter(color);
      } else {
        holder.frameLayout.setVisibility(View.GONE);
      }

      holder.button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (canStart) {
            Logger.show("can start clicked: " + canStart);
            // Read the position at click time, because the bound position can be stale after the
            // holder is reused or the list changes.
            int pos = holder.getAdapterPosition();
            listener.onItemClick(BUTTONS.get(pos), pos);
            // Clearing the flag makes each setCanStart(true) allow exactly one reported click.
            canStart = false;
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // The item count follows the background-color list, so the text-color list must be at least
    // this long.
    return mDataList.size();
  }

  public void setCanStart(boolean canStart) {
    this.canStart = canStart;
  }

  public class RCThemeVH extends RecyclerView.ViewHolder {

    public final View mView;
    public final Button button;
    public final FrameLayout frameLayout;
    public final ImageView selected;

    public RCThemeVH(View v) {
      super(v);
      mView = v;

      // These ids come from the dialog_rc_design layout inflated in onCreateViewHolder.
      button = (Button) v.findViewById(R.id.button);
      frameLayout = (FrameLayout) v.findViewById(R.id.frameSelected);
      selected = (ImageView) v.findViewById(R.id.selected);
    }
  }
}
