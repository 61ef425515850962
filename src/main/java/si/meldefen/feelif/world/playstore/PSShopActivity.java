/*
 * Shows the shop screen: a header image loaded with Glide, a top bar, a discount title and,
 * depending on the stored level, either a discount description or a button that opens a
 * promotional page. Players at or above LEVEL_3_VIBRATION_DIRECTIONS_ALL get the button with no
 * description. Others get the description with no button.
 */
package si.meldefen.feelif.world.playstore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.general.GlideApp;
import si.meldefen.feelif.world.general.LEVEL;

public class PSShopActivity extends SightedActivity {

    /**
     * openFeelifWebsite opens this address with an ACTION_VIEW intent.
     */
    private static final String PROMO_URL = "http://promo.example/shop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        Typeface typefaceRegular = Functions.getCustomTypeface(PSShopActivity.this, "fonts/titilliumweb_semibold.ttf");
        Typeface typefaceBold = Functions.getCustomTypeface(PSShopActivity.this, "fonts/titilliumweb_bold.ttf");

        final AppCompatImageView deviceHeaderImage = (AppCompatImageView) findViewById(R.id.device_header_image);
        // The same drawable serves as placeholder and image, so the header looks the same while it
        // loads.
        GlideApp.with(PSShopActivity.this)
                .load(R.drawable.feelif_vse_naprave)
                .placeholder(R.drawable.feelif_vse_naprave)
                .fitCenter()
                .into(deviceHeaderImage);

        final View shopButton = findViewById(R.id.shop_button);

        // The orange background goes on the button's inner layout, not on the root view that
        // receives clicks.
        final View btnLayout = shopButton.findViewById(R.id.layout_button);

        btnLayout.setBackground(getResources().getDrawable(R.drawable.button_shape_orange));

        Functions.handleTopBar(PSShopActivity.this, findViewById(R.id.top_bar), getString(R.string.main_redeem));
        Functions.handleItemView(PSShopActivity.this, shopButton, getString(R.string.main_get_your_feelif));

        TextView discountTitleOne = findViewById(R.id.discount_title_one);
        discountTitleOne.setTypeface(typefaceBold);

        TextView discountDescOne = findViewById(R.id.discount_desc_one);

        // The click listener is attached only in the branch where the button stays visible.
        if (MainFunctions.getLevel(this) >= LEVEL.LEVEL_3_VIBRATION_DIRECTIONS_ALL.getIndex()) {
            discountDescOne.setVisibility(View.GONE);
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeelifWebsite();
                }
            });
        } else {
            discountDescOne.setTypeface(typefaceRegular);
            shopButton.setVisibility(View.GONE);
        }
    }

    private void openFeelifWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PROMO_URL));
        PackageManager packageManager = getPackageManager();
        // resolveActivity checks that some app can handle the view intent. Without one, a toast is
        // shown instead of startActivity throwing ActivityNotFoundException.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(PSShopActivity.this, getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
        }
    }
}
