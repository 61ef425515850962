/*
 * Builds a modal dialog from the basic_dialog layout with a bold title, an optional description
 * and a column of orange buttons, one for each text and action pair. Each button click runs its
 * action and then dismisses the dialog, so the action runs while the dialog is still showing. The
 * button views come from item_layout and are styled by Functions.handleItemView.
 */
package si.meldefen.feelif.world.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.meldefen.feelif.world.R;

public class BasicDialog extends Dialog {

    private static final String TAG = BasicDialog.class.getSimpleName();

    public BasicDialog(final Context context, String title, String description, String[] buttonText, Runnable[] buttonRunnable) {
        super(context, R.style.MyDialogTheme);

        setContentView(R.layout.basic_dialog);

        // getWindow can return null. The inset keeps a 20-pixel transparent margin on every side
        // of the dialog.
        if (getWindow() != null) {
            final InsetDrawable inset = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20);
            getWindow().setBackgroundDrawable(inset);
        }

        final Typeface titillium_bold = Functions.getCustomTypeface(context, "fonts/titilliumweb_bold.ttf");

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        TextView dialogDesc = (TextView) findViewById(R.id.dialog_description);

        dialogTitle.setText(title);
        dialogTitle.setTypeface(titillium_bold);

        // Null and empty descriptions are treated the same way: the view is set to GONE, so no
        // blank line takes up space.
        if (description == null || description.isEmpty()) {
            dialogDesc.setVisibility(View.GONE);
        } else {
            dialogDesc.setText(description);
            dialogDesc.setTypeface(titillium_bold);
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        LayoutInflater li = LayoutInflater.from(context);

        // Texts and actions are paired by index, and when the arrays differ in length the extra
        // entries are ignored. For example, three texts and two actions give two buttons.
        for (int i = 0; i < Math.min(buttonText.length, buttonRunnable.length); i++) {
            View view = li.inflate(R.layout.item_layout, null, false);
            // The background must be set before handleItemView runs, because that method picks
            // white text only when this orange drawable is the button background.
            view.findViewById(R.id.layout_button).setBackground(context.getResources().getDrawable(R.drawable.button_shape_orange));
            // The view is inflated without a parent, so it has no layout params until addView
            // gives it the LinearLayout's params. The margin cast on the next line depends on this
            // order.
            linearLayout.addView(view);
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = (int) context.getResources().getDimension(R.dimen.margin_top);

            Functions.handleItemView(context, view, buttonText[i]);

            // The action is copied into a local because the lambda cannot capture the changing
            // loop index.
            Runnable tempRunnable = buttonRunnable[i];
            view.setOnClickListener(view1 -> {
                tempRunnable.run();
                BasicDialog.this.dismiss();
            });
        }
    }
}
