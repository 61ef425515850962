/*
 * Static helpers for the end of a game. getInfoString builds the spoken summary of score, time and
 * a play-again hint. startGameActivity starts a new game and waits for its result, and
 * launchMarket opens the app's store page. The play-again wording depends on which finish activity
 * is passed as the context, so callers pass the activity itself.
 */
package si.meldefen.feelif.world.activityFunctions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.feelif.FFinishActivity;
import si.meldefen.feelif.world.game.AllGameActivity;
import si.meldefen.feelif.world.general.Constants;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.playstore.PSFinishActivity;

public class FinishFunctions {

    private static final String TAG = FinishFunctions.class.getSimpleName();

    /**
     * Coin wording uses game_coin_1 for a score of 1, game_coin_2 for a score of 2 and game_coin_n
     * for any other number. Elapsed time is spoken via timeStringTTS. Playground games add a
     * play-again line.
     */
    public static String getInfoString(Context context, int score, int elapsedTime, boolean isInPlayground) {
        String infoString = "";
        if(score == 1) {
            infoString = context.getString(R.string.finish_info, score, context.getString(R.string.game_coin_1), Functions.timeStringTTS(context, elapsedTime));
        } else if(score == 2) {
            infoString = context.getString(R.string.finish_info, score, context.getString(R.string.game_coin_2), Functions.timeStringTTS(context, elapsedTime));
        } else {
            infoString = context.getString(R.string.finish_info, score, context.getString(R.string.game_coin_n), Functions.timeStringTTS(context, elapsedTime));
        }
        // The newline is added even when no play-again line follows, so a non-playground summary
        // also ends with a line break.
        infoString += "\n";

        // FFinishActivity always gets the plain play-again text. PSFinishActivity gets it only
        // while TalkBack is on and the _ps variant otherwise, as does any other context.
        if(isInPlayground) {
            if (context instanceof FFinishActivity) {
                infoString += context.getString(R.string.finish_info_play_again);
            } else if(context instanceof PSFinishActivity) {
                if(Functions.isTalkBackOn(context)) {
                    infoString += context.getString(R.string.finish_info_play_again);
                } else {
                    infoString += context.getString(R.string.finish_info_play_again_ps);
                }
            } else {
                infoString += context.getString(R.string.finish_info_play_again_ps);
            }
        }

        return infoString;
    }

    public static void startGameActivity(Activity context, Intent extras) {
        Intent gameIntent = new Intent(context, AllGameActivity.class);
        gameIntent.putExtras(extras);
        // The result reaches the caller's onActivityResult under GAME_ACTIVITY_REQUEST_CODE, which
        // is why an Activity is required rather than a Context.
        context.startActivityForResult(gameIntent, Constants.GAME_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Method to open the app's page in the Google Play store.
     */
    public static void launchMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        PackageManager pm = context.getPackageManager();
        try {
            //Check if any of the components can receive intent. If not, go to browser.
            if (pm == null || goToMarket.resolveActivity(pm) == null) {
                // The fallback opens the web store page for the same package id, then shows a
                // toast saying the store app was not found.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                Toast.makeText(context, context.getString(R.string.toast_play_store_not_found), Toast.LENGTH_LONG).show();
            } else {
                context.startActivity(goToMarket);
            }
        } catch (Exception e) {
            // Any failure, such as no app able to open either link, is logged and swallowed, so
            // the caller continues normally.
            e.printStackTrace();
            Log.e(TAG, "launchMarket exception, message = " + e.getMessage());
        }
    }
}
