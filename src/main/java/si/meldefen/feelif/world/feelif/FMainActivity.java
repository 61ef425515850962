/*
 * Builds the main menu from MenuCards, with four navigation cards followed by seven setting cards
 * whose names reflect current preference values. Double taps are routed to MainFunctions by
 * identity checks against the stored card fields. A connectivity-change receiver, registered in
 * onCreate and unregistered in onDestroy, uploads offline data through an OfflineDataUploader when
 * the device is online. The receiver replaces a finished uploader with a new one and runs one that
 * is still pending. An AtomicBoolean lets only one receiver call create the replacement, and it is
 * cleared after execute.
 */
package si.meldefen.feelif.world.feelif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.MenuActivity;
import si.meldefen.feelif.feeliflib.MenuCard;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.OfflineDataUploader;

/**
 * FMain activity. Displays the main menu.
 */
public class FMainActivity extends MenuActivity {

	//debugging code
	private static final String TAG = FMainActivity.class.getSimpleName();

	//widget
	private MenuCard playCard;
	private MenuCard playgroundCard;
	private MenuCard levelsCard;
	private MenuCard leaderBoardsCard;

	/**
	 * Setting cards; the handler renames these from the stored value after each change so their
	 * text follows the preference.
	 */
	private MenuCard colorspaceModeSettingCard;
	private MenuCard colorsModeSettingCard;
	private MenuCard directionsModeSettingCard;
	private MenuCard appModeSettingCard;
	private MenuCard gameplayShownSettingCard;
	private MenuCard soundsPlayedMenuCard;
	private MenuCard bassletModeMenuCard;

	//data handling upload on network change
	BroadcastReceiver offlineDataUploadReceiver;
	/**
	 * The uploader is an AsyncTask, and an AsyncTask instance can be executed only once, so a
	 * FINISHED one must be replaced before the next upload.
	 */
	OfflineDataUploader offlineDataUploader;
	/**
	 * Set to true by the call that replaces the uploader and reset after execute. While it stays
	 * true, a finished uploader is not replaced again.
	 */
	AtomicBoolean offlineDataUploaderBlock = new AtomicBoolean(false); //AtomicBoolean that can be accessed by multiple threads avoids overhead of Synchronized - not blocking

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered for the connectivity-change broadcast action.
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

		offlineDataUploader = new OfflineDataUploader(this);
		offlineDataUploadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//check status - check if it is new or finished
				if(offlineDataUploader.getStatus() == AsyncTask.Status.FINISHED) {
					//only one receiver call may reinitialize the uploader
					if(offlineDataUploaderBlock.compareAndSet(false, true)) {
						//create new data uploader, since the previous one has finished
						offlineDataUploader = new OfflineDataUploader(context);
					}
				}

				//uploader not started yet, try uploading if connection available
				if(offlineDataUploader.getStatus() == AsyncTask.Status.PENDING) {
					// When offline, the uploader stays PENDING, so the next connectivity change
					// tries again.
					if(Feelif.isOnline(context)) {
						offlineDataUploader.execute();// uploads offline data
						offlineDataUploaderBlock.set(false);
					} else {
						Log.d(TAG, "Tried to upload offline data. No connection.");
					}
				}
			}
		};
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(offlineDataUploadReceiver, intentFilter);

		//register preference sizes
		MainFunctions.setSettingLength("COLOR_SPACE_MODE", 3);
		MainFunctions.setSettingLength("COLORS_MODE", 3);
		MainFunctions.setSettingLength("DIRECTIONS_MODE", 4);

		Vector<MenuCard> menuCards = new Vector<>();

		// The label reads "continue" instead of "play" when MainFunctions reports saved progress.
		playCard = new MenuCard(getString(MainFunctions.wasProgressMade(this) ? R.string.menu_continue : R.string.main_play), getString(R.string.fa_play), null, MenuCard.Action.NOTHING);
		menuCards.add(playCard);

		levelsCard = new MenuCard(getString(R.string.menu_levels), getString(R.string.fa_list), null, MenuCard.Action.NOTHING);
		menuCards.add(levelsCard);

		playgroundCard = new MenuCard(getString(R.string.menu_playgrounds), getString(R.string.fa_gamepad), null, MenuCard.Action.NOTHING);
		menuCards.add(playgroundCard);

		leaderBoardsCard = new MenuCard(getString(R.string.main_leaderboards), getString(R.string.fa_list), null, MenuCard.Action.NOTHING);
		menuCards.add(leaderBoardsCard);

		// ------------- SETTINGS

		colorspaceModeSettingCard = new MenuCard(
				MainFunctions.getTextForMode(this, "COLOR_SPACE_MODE", MainFunctions.getSharedPreferences(this).getInt("COLOR_SPACE_MODE", 0)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(colorspaceModeSettingCard);

		// Integer settings are read with their own defaults: COLOR_SPACE_MODE 0, COLORS_MODE 1,
		// DIRECTIONS_MODE 2.
		colorsModeSettingCard = new MenuCard(
				MainFunctions.getTextForMode(this, "COLORS_MODE", MainFunctions.getSharedPreferences(this).getInt("COLORS_MODE", 1)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(colorsModeSettingCard);

		directionsModeSettingCard = new MenuCard(
				MainFunctions.getTextForMode(this, "DIRECTIONS_MODE", MainFunctions.getSharedPreferences(this).getInt("DIRECTIONS_MODE", 2)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(directionsModeSettingCard);

		// Boolean settings use the getTextForMode overload that takes no context. Defaults are
		// true for APP_PLAYSTORE_KEY and SHOW_GAMEPLAY and false for PLAY_SOUNDS and BASSLET_MODE.
		appModeSettingCard = new MenuCard(
				MainFunctions.getTextForMode("APP_PLAYSTORE_KEY", MainFunctions.getSharedPreferences(this).getBoolean("APP_PLAYSTORE_KEY", true)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(appModeSettingCard);

		gameplayShownSettingCard = new MenuCard(
				MainFunctions.getTextForMode("SHOW_GAMEPLAY", MainFunctions.getSharedPreferences(this).getBoolean("SHOW_GAMEPLAY", true)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(gameplayShownSettingCard);

		soundsPlayedMenuCard = new MenuCard(
				MainFunctions.getTextForMode("PLAY_SOUNDS", MainFunctions.getSharedPreferences(this).getBoolean("PLAY_SOUNDS", false)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(soundsPlayedMenuCard);

		bassletModeMenuCard = new MenuCard(
				MainFunctions.getTextForMode("BASSLET_MODE", MainFunctions.getSharedPreferences(this).getBoolean("BASSLET_MODE", false)),
				getString(R.string.fa_gear),
				null,
				MenuCard.Action.NOTHING);
		menuCards.add(bassletModeMenuCard);

		// Cards appear in the order they were added: navigation first, then settings.
		generateMainMenu(menuCards);

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                finish();
            }

            @Override
            public void onMenuOpenDown() {

            }

            @Override
            public void onMenuOpenUp() {

            }
        });
	}

	@Override
	public void onMenuCardDoubleTap(MenuCard clickedCard) {
		// Cards are matched by reference, so only the stored field instances trigger an action.
		if(clickedCard == playCard) {
			MainFunctions.startGameActivity(this, getFeelifInstance());
		} else if(clickedCard == levelsCard) {
			MainFunctions.startLevelsActivity(this);
		} else if(clickedCard == playgroundCard) {
			MainFunctions.startPlaygroundCategoriesActivity(this);
		} else if(clickedCard == leaderBoardsCard) {
			// A false return means the leaderboard was not opened, and the user hears the
			// no-internet message instead.
			boolean success = MainFunctions.startLeaderBoardsActivity(this);
			if(!success) {
				getFeelifInstance().TextToSpeech(getString(R.string.error_no_internet));
			}
		} else if(clickedCard == appModeSettingCard) {
			// This card's name is not refreshed here; startSplash follows the change instead.
			MainFunctions.changeSetting(this, "APP_PLAYSTORE_KEY", MainFunctions.isActivated(this, "APP_PLAYSTORE_KEY"));
			MainFunctions.startSplash(this);
		} else if(clickedCard == colorsModeSettingCard) {
			// Each setting is changed from its current value, then read again to rename the card.
			// The pre-click speech is set to the new name, so the next focus announces the updated
			// value.
			MainFunctions.changeSetting(this, "COLORS_MODE", MainFunctions.getSettingValue(this, "COLORS_MODE"));
			clickedCard.setName(MainFunctions.getTextForMode(this, "COLORS_MODE", MainFunctions.getSettingValue(this, "COLORS_MODE")));
			clickedCard.setPreclickTTS(clickedCard.getName());
		} else if(clickedCard == directionsModeSettingCard) {
			MainFunctions.changeSetting(this, "DIRECTIONS_MODE", MainFunctions.getSettingValue(this, "DIRECTIONS_MODE"));
			clickedCard.setName(MainFunctions.getTextForMode(this, "DIRECTIONS_MODE", MainFunctions.getSettingValue(this, "DIRECTIONS_MODE")));
			clickedCard.setPreclickTTS(clickedCard.getName());
		} else if(clickedCard == colorspaceModeSettingCard) {
			MainFunctions.changeSetting(this, "COLOR_SPACE_MODE", MainFunctions.getSettingValue(this, "COLOR_SPACE_MODE"));
			clickedCard.setName(MainFunctions.getTextForMode(this, "COLOR_SPACE_MODE", MainFunctions.getSettingValue(this, "COLOR_SPACE_MODE")));
			clickedCard.setPreclickTTS(clickedCard.getName());
		} else if(clickedCard == gameplayShownSettingCard) {
			MainFunctions.changeSetting(this, "SHOW_GAMEPLAY", MainFunctions.isActivated(this, "SHOW_GAMEPLAY"));
			clickedCard.setName(MainFunctions.getTextForMode("SHOW_GAMEPLAY", MainFunctions.isActivated(this, "SHOW_GAMEPLAY")));
			clickedCard.setPreclickTTS(clickedCard.getName());
		} else if(clickedCard == soundsPlayedMenuCard) {
			MainFunctions.changeSetting(this, "PLAY_SOUNDS", MainFunctions.isActivated(this, "PLAY_SOUNDS"));
			clickedCard.setName(MainFunctions.getTextForMode("PLAY_SOUNDS", MainFunctions.isActivated(this, "PLAY_SOUNDS")));
			clickedCard.setPreclickTTS(clickedCard.getName());
		} else if(clickedCard == bassletModeMenuCard) {
			MainFunctions.changeSetting(this, "BASSLET_MODE", MainFunctions.isActivated(this, "BASSLET_MODE"));
			clickedCard.setName(MainFunctions.getTextForMode("BASSLET_MODE", MainFunctions.isActivated(this, "BASSLET_MODE")));
			clickedCard.setPreclickTTS(clickedCard.getName());
		}

		// Runs after every double tap, navigation ones included, so renamed cards are redrawn
		// before the default handling.
		invalidate();
		super.onMenuCardDoubleTap(clickedCard);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the receiver registered in onCreate, so connectivity broadcasts stop reaching
		// this destroyed activity.
		unregisterReceiver(offlineDataUploadReceiver);
	}
}
