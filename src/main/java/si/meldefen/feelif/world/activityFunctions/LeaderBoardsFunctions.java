/*
 * Fetches leaderboard scores from the server and turns them into list items and a summary text for
 * a screen. requestData sends a scores request with the threshold of the chosen tab. Its response
 * listener builds up to ten top rows, an optional "..." gap and the rows around the user, then
 * passes both rows and text to the DataListener. A tab number maps to a threshold through
 * getThresholdForIndex, and a positive threshold switches row texts and the description to the
 * threshold wording. updateLastScoreboardPosition uses the same request type only to store the
 * user's current position.
 */
package si.meldefen.feelif.world.activityFunctions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.playstore.Item;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.request.XmlScoresRequest;
import si.meldefen.feelif.world.xml.response.XmlScoresResponse;
import si.meldefen.feelif.world.xml.structures.XmlScore;

public class LeaderBoardsFunctions {

    private static final String TAG = LeaderBoardsFunctions.class.getSimpleName();
    /**
     * Size of the top block: positions 1 to 10 are shown from the leaderboard list, higher
     * positions only from the user's locality list.
     */
    private static final int TOP_SCORES = 10;

    /**
     * Fetches one leaderboard tab and hands list items plus a description to the listener.
     * Offline, the listener gets its tab, an empty list and the no-internet text, and no request is
     * sent.
     */
    public static void requestData(Context context, DataListener listener, int tabNumber) {

        FeelifServerConnection serverConnection = new FeelifServerConnection(context);
        if(!Feelif.isOnline(context)) {
            listener.onDataReceived(tabNumber, new ArrayList<>(), context.getString(R.string.leaderboards_no_internet));
            return;
        }
        // The response listener is registered before sendXmlScoresRequest is called at the end of
        // the method.
        serverConnection.addOnResponseListener(XmlScoresResponse.class, new FeelifServerConnection.OnResponseListener<XmlScoresResponse>() {
            @Override
            public void onResponse(XmlScoresResponse response) {
                Log.d(TAG, "onResponse: called.");
                // Defaults for a null or failed response: the listener then gets an empty list and
                // a description built from zero players and no position.
                int userPosition = 0;
                int usersCount = 0;
                ArrayList<XmlScore> scores = new ArrayList<>();
                ArrayList<XmlScore> userLocality = new ArrayList<>();
                if(response != null) {
                    Log.d(TAG, response.toString());
                    if(response.isOk()) {
                        Log.d(TAG, "Response is OK");
                        userPosition = response.getUserPosition();
                        scores = response.getLeaderboard();
                        userLocality = response.getUserLocality();
                        usersCount = response.getUserCount();
                        Log.d(TAG, userLocality.toString());
                        Log.d(TAG, "scores.size: " + scores.size());
                    } else {
                        Log.d(TAG, "Response is not OK");
                    }
                } else {
                    Log.d(TAG, "Response is null");
                }

                ArrayList<Item> data = new ArrayList<>();
                // Logging only; the rows are built in the loop below.
                for(int i = 0; i < scores.size(); i++) {
                    Log.d(TAG, scores.get(i).getNick() + " - " + scores.get(i).getPosition() + " - " + scores.get(i).getTotalReactionTime() +
                            " - " + scores.get(i).getScore());
                }
                    // Threshold of this tab, used for the row texts and the description; tab 0
                    // gives 0 and the coin wording.
                    int threshold = getThresholdForIndex(tabNumber);
                    //Iterate through scores until the first one outside the top scores
                    for (int i = 0; i < scores.size(); i++) {
                        XmlScore score = scores.get(i);
                        // Positions below 1 are skipped, and the loop stops at the first position
                        // above 10, which relies on the server list being ordered by position.
                        if(score.getPosition() >= 1) {
                            if(score.getPosition() > TOP_SCORES) {
                                break;
                            }
                            String resultString = "";
                            // For example, threshold 10000 formats passed_threshold_in with 10000
                            // and the time; threshold 0 shows the coin count, its 1/2/n word and
                            // the time.
                            if(threshold > 0) {
                                resultString = context.getString(R.string.passed_threshold_in, threshold,
                                        Functions.timeString(context, score.getTotalReactionTime()));
                            } else {
                                resultString = context.getString(R.string.leaderboards_coins_with_a, score.getScore(), getScoreString(context, score.getScore()),
                                        Functions.timeString(context, score.getTotalReactionTime()));
                            }
                            // A row is highlighted only when its position equals the user's
                            // position and its nick equals the stored nickname; a row with the
                            // same position but another nick stays plain.
                            data.add(new Item(score.getPosition() + ". " + (score.getNick() != null ? score.getNick() : context.getString(R.string.player_anonymous)),
                                    resultString,
                                    ((userPosition == score.getPosition())
                                            && score.getNick() != null
                                            && score.getNick().equals(MainFunctions.getNickname(context)))
                                            ? Item.Theme.feelifHighlightTheme
                                            : Item.Theme.feelifTheme));
                        }
                    }
                    //Iterate through local scores, if userPosition > TOP_SCORES
                    if (userPosition > TOP_SCORES) {
                        //No gap when the user directly follows the top scores
                        if(userPosition != TOP_SCORES + 1) {
                            //Adding ...
                            data.add(new Item("...", android.R.color.transparent, Item.Theme.feelifTheme));
                        }
                        //Adding local scores
                        for(int i = 0; i < userLocality.size(); i++) {
                            // For userPosition 11 no gap row is added because it directly follows
                            // row 10; for 15 a "..." row comes first, then these locality rows.
                            XmlScore score = userLocality.get(i);
                            // Only positions above 10 are added, so locality rows already shown in
                            // the top block are not repeated.
                            if (score.getPosition() >= 1 && score.getPosition() > TOP_SCORES) {
                                String resultString = "";
                                if(threshold > 0) {
                                    resultString = context.getString(R.string.passed_threshold_in, threshold,
                                            Functions.timeString(context, score.getTotalReactionTime()));
                                } else {
                                    resultString = context.getString(R.string.leaderboards_coins_with_a, score.getScore(), getScoreString(context, score.getScore()),
                                            Functions.timeString(context, score.getTotalReactionTime()));
                                }
                                data.add(new Item(score.getPosition() + ". " + (score.getNick() != null ? score.getNick() : context.getString(R.string.player_anonymous)),
                                        resultString,
                                        ((userPosition == score.getPosition())
                                                && score.getNick() != null
                                                && score.getNick().equals(MainFunctions.getNickname(context)))
                                                ? Item.Theme.feelifHighlightTheme
                                                : Item.Theme.feelifTheme));
                            }
                        }
                    }
                // Called once per response with the same tab number the request was made for, so
                // the listener can tell tabs apart.
                listener.onDataReceived(tabNumber, data, formLeaderBoardDescription(usersCount, userPosition, threshold, context));
            }
        });
        // The request carries the user token and this tab's threshold, so each tab gets its own
        // ranking.
        serverConnection.sendXmlScoresRequest(new XmlScoresRequest(MainFunctions.getToken(context), getThresholdForIndex(tabNumber)));
    }

    /**
     * Public method LeaderBoardFunctions.updateLastScoreboardPosition(Context context).
     * Gets user's last position on the leaderboard from server.
     * @param context
     */
    public static void updateLastScoreboardPosition(Context context) {
        // Offline, nothing is sent and the stored position stays as it was.
        FeelifServerConnection serverConnection = new FeelifServerConnection(context);

        if (!Feelif.isOnline(context)) {
            return;
        }

        Log.d(TAG, "Updating user position");

        serverConnection.addOnResponseListener(XmlScoresResponse.class, new FeelifServerConnection.OnResponseListener<XmlScoresResponse>() {
            @Override
            public void onResponse(XmlScoresResponse response) {
                // Only an OK response updates the stored position; a null or failed response
                // leaves it unchanged.
                if (response != null && response.isOk()) {
                    MainFunctions.setLastScoreboardPosition(context, response.getUserPosition());
                }
            }
        });
        // Sent without a threshold, unlike the request in requestData.
        serverConnection.sendXmlScoresRequest(new XmlScoresRequest(MainFunctions.getToken(context)));

    }

    /**
     * Same word choice as getInfoString in FinishFunctions: 1 and 2 have their own words, and any
     * other count, including 0, uses game_coin_n.
     */
    public static String getScoreString(Context context, int score) {
        if(score == 1) {
            return context.getString(R.string.game_coin_1);
        } else if(score == 2) {
            return context.getString(R.string.game_coin_2);
        } else {
            return context.getString(R.string.game_coin_n);
        }
    }


    /**
     * Implemented by a leaderboard screen; requestData calls only onDataReceived, passing the tab,
     * the built rows and the description.
     */
    public interface DataListener {

        public ArrayList<Item> getData(int tab);
        public String getDescription(int tab);
        public void onDataReceived(int tab, ArrayList<Item> data, String description);
    }

    /**
     * A known position wins; otherwise 0, 1 and more scores each get their own text. For example,
     * position 0 with 5 scores formats title_first_to_some with 5 and the threshold.
     */
    private static String formFirstToLeaderBoardDescription(int totalScores, int threshold, int userPosition, Context context) {
        if(userPosition > 0) {
            return context.getString(R.string.title_first_to_position, userPosition, threshold);
        } else if(totalScores == 0) {
            return context.getString(R.string.title_first_to_none, threshold);
        } else {
            if(totalScores == 1) {
                return context.getString(R.string.title_first_to_one, threshold);
            } else {
                return context.getString(R.string.title_first_to_some, totalScores, threshold);
            }
        }
    }

    /**
     * A position of 0 or below means the user has no place, so only the player count is shown;
     * position 3 of 40 formats leaderboards_out_of with 3 and 40.
     */
    private static String formGeneralLeaderBoardDescription(int totalScores, int userPosition, Context context) {
        if(userPosition > 0) {
            return String.format(Locale.getDefault(), context.getString(R.string.leaderboards_out_of), userPosition, totalScores);
        } else {
            return String.format(Locale.getDefault(), context.getString(R.string.leaderboards_players), totalScores);
        }
    }

    private static String formLeaderBoardDescription(int totalScores, int userPosition, int threshold, Context context) {
        if(threshold > 0) {
            // The first-to variant takes threshold before userPosition, the reverse of this
            // method's parameter order, so the arguments are swapped on purpose.
            return formFirstToLeaderBoardDescription(totalScores, threshold, userPosition, context);
        } else {
            return formGeneralLeaderBoardDescription(totalScores, userPosition, context);
        }
    }

    /**
     * Tab 0 and any unknown tab map to 0, which selects the coin wording; tabs 1 to 3 map to
     * 10000, 50000 and 100000.
     */
    public static int getThresholdForIndex(int tabNumber) {
        switch (tabNumber) {
            case 0:
                return 0;
            case 1:
                return 10000;
            case 2:
                return 50000;
            case 3:
                return 100000;
            default:
                return 0;
        }
    }

}
