/*
 * Shows a list of Item objects in a RecyclerView as circles, each tinted with the background
 * colour of the item's Theme and labelled for accessibility with the item's title. Each row view
 * gets click and touch handlers that pass the row's adapter position to listeners stored on the
 * adapter. The handlers read those fields at event time, so setClickListener and setHoverListener
 * can be called before or after rows are bound.
 */
package si.meldefen.feelif.world.playstore;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.Utils;
import si.meldefen.feelif.world.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private static final String TAG = ColorAdapter.class.getSimpleName();

    /**
     * Must be non-null while the adapter is attached, because getItemCount calls size() on it
     * without a check.
     */
    private ArrayList<Item> data;


    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemHoverListener mHoverListener;
    private Context mContext;

    public ColorAdapter(Context context, ArrayList<Item> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * Only swaps the reference; rows already on screen keep their old binding until the
     * RecyclerView is told the data changed.
     */
    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.color_layout, parent, false);

        // Replaces the inflated layout params with full width, wrapped height and an 8 dp margin
        // on every side, converted to whole pixels by Utils.dpToPixels and Math.round.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);

        int margin = Math.round(Utils.dpToPixels(mContext, 8));
        layoutParams.setMargins(margin, margin, margin, margin);

        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = data.get(holder.getAdapterPosition());
        Item.Theme theme = item.getTheme();

        holder.circle.setContentDescription(item.getTitle());
        holder.circle.setImageResource(R.drawable.button_circle_shape);
        holder.circle.setBackground(mContext.getResources().getDrawable(R.drawable.circle_empty));
        // The tint colours the circle_empty background with the theme's background colour; the
        // image resource drawn on top is the same for every item.
        holder.circle.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        AppCompatImageView circle;

        ViewHolder(View itemView) {
            super(itemView);

            circle = (AppCompatImageView) itemView.findViewById(R.id.circle);

            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick: called.");
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "onTouch: called.");
            if (mHoverListener != null) mHoverListener.onItemHover(v, getAdapterPosition());
            return false;
        }
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemHoverListener {
        void onItemHover(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setHoverListener(ItemHoverListener itemHoverListener) {
        this.mHoverListener = itemHoverListener;
    }

}
