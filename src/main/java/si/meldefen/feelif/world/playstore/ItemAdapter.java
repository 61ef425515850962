/*
 * Binds a list of Item objects to item_layout rows in a RecyclerView, filling title, description,
 * image and button background from each item's Theme and lock state, and forwards row clicks with
 * the adapter position to one listener. Two custom fonts are loaded once in the constructor and
 * shared by all rows. Rows are recycled, so onBindViewHolder sets the description's visibility and
 * restores the button background from the holder's saved default on each bind before choosing a
 * theme branch.
 */
package si.meldefen.feelif.world.playstore;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    private static final String TAG = ItemAdapter.class.getSimpleName();

    private ArrayList<Item> data;


    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    /**
     * Semibold face for descriptions and bold face for titles, both loaded from asset font paths
     * through Functions.getCustomTypeface.
     */
    private Typeface typeface;
    private Typeface typefaceBold;

    public ItemAdapter(Context context, ArrayList<Item> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.typeface = Functions.getCustomTypeface(context, "fonts/titilliumweb_semibold.ttf");
        this.typefaceBold = Functions.getCustomTypeface(context, "fonts/titilliumweb_bold.ttf");
        setData(data);
    }

    /**
     * A null list is allowed here, because getItemCount then reports 0 rows; the swap alone does
     * not refresh rows already on screen.
     */
    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = data.get(holder.getAdapterPosition());

        // Locked state wins over the item's own theme, so a locked item is drawn with lockedTheme
        // whatever theme it was given.
        Item.Theme theme = (item.isLocked() ? Item.Theme.lockedTheme : item.getTheme());

        // A locked item hides its real title and description: both the visible text and the spoken
        // label become the locked string.
        if (item.isLocked()) {
            holder.title.setText(mContext.getString(R.string.menu_locked));
            holder.title.setContentDescription(mContext.getString(R.string.menu_locked));
            holder.description.setVisibility(View.GONE);
        } else {
            holder.title.setText(item.getTitle());
            holder.title.setContentDescription(item.getTitle());
            // Only a null description hides the second line; an empty string keeps it visible but
            // blank.
            if (item.getDescription() != null) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(item.getDescription());
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }

        holder.title.setTypeface(typefaceBold);
        holder.description.setTypeface(typeface);

        // For locked items the lock icon set further down replaces this image, so the view stays
        // visible for them whatever the item's own id is.
        if (item.isLocked() || item.getImageRid(0) != 0) {
            holder.image_a.setVisibility(View.VISIBLE);
            holder.image_a.setImageResource(item.getImageRid(0));
        } else {
            holder.image_a.setVisibility(View.GONE);
        }

        // Restores the background captured when the holder was built, so a row previously bound to
        // a highlighted item does not keep the button_shape_orange drawable after it is recycled.
        holder.buttonLayout.setBackground(holder.defaultBackground);

        // Branches are chosen by reference against the preset themes, so a Theme built with the
        // same colours as a preset takes the generic tinted path.
        if (Item.Theme.lockedTheme.equals(theme)) {
            holder.title.setTextColor(Color.DKGRAY);

            holder.image_a.setImageResource(R.drawable.ic_world_locked);

            // MULTIPLY mode multiplies the default background by the tint; the locked row uses a
            // fixed tint value, not lockedTheme's own background colour.
            ViewCompat.setBackgroundTintMode(holder.buttonLayout, PorterDuff.Mode.MULTIPLY);
            ViewCompat.setBackgroundTintList(holder.buttonLayout, ColorStateList.valueOf(0xFFDDDDDD));
        } else if (Item.Theme.feelifHighlightTheme.equals(theme)) {
            holder.title.setTextColor(theme.getTitleColor());
            holder.description.setTextColor(theme.getDescriptionColor());
            // The highlight theme swaps in its own drawable instead of tinting, so its background
            // colour value is not used here.
            holder.buttonLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_orange));
        } else {

            holder.title.setTextColor(theme.getTitleColor());
            holder.description.setTextColor(theme.getDescriptionColor());

            ViewCompat.setBackgroundTintMode(holder.buttonLayout, PorterDuff.Mode.MULTIPLY);
            // Any other theme tints the default background by multiplying it with that theme's
            // background colour.
            ViewCompat.setBackgroundTintList(holder.buttonLayout, ColorStateList.valueOf(theme.getBackgroundColor()));


        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, description;
        AppCompatImageView image_a;
        LinearLayoutCompat buttonLayout;
        Drawable defaultBackground;
        View item;

        ViewHolder(View itemView) {
            super(itemView);

            item = itemView;

            title = (TextView) itemView.findViewById(R.id.item_title);
            description = (TextView) itemView.findViewById(R.id.item_description);
            image_a = (AppCompatImageView) itemView.findViewById(R.id.item_image);
            buttonLayout = (LinearLayoutCompat) itemView.findViewById(R.id.layout_button);
            // Saved once per holder so onBindViewHolder can put back the layout's own background
            // after a highlight binding replaced it.
            defaultBackground = buttonLayout.getBackground();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

}
