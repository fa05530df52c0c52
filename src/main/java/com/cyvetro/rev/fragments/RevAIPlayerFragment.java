/*
 * Builds one button per unlocked driver when the view is created, then waits for one of three
 * taps. A driver tap plays a sound, logs the driver's name to game statistics outside debug
 * builds, hands the listener the SelectAICar from the constructor along with the driver, then
 * closes. A disconnect tap hands over the robot instead. Every exit ends in closePage, so a set
 * listener hears backPage last, after any select or disconnect call.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.SelectAICar;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.List;

/**
 * AI driver picker for one robot, shown in view_id_sub_overlay3. It lists the unlocked AI drivers
 * of the robot's kind (REV Air drivers for a drone, car drivers otherwise); picking one, going
 * back or disconnecting closes the page and reports to the listener.
 */
public class RevAIPlayerFragment extends RevRobotBaseFragment {

	/**
	 * The entry this page was opened for: its robot chooses the driver list and the unlock check,
	 * and the entry itself goes back unchanged in selectAIPlayer.
	 */
	private SelectAICar selectAICar;
	/**
	 * May stay null. It is read at click time, so it can be set after the view is built, and each
	 * use checks it so the page still closes without one.
	 */
	private RevAIPlayerFragmentListener revAIPlayerFragmentListener;

	public RevAIPlayerFragment(SelectAICar selectAICar) {
		super(R.layout.fragment_ai_player);
		this.selectAICar = selectAICar;
	}

	public void setRevAIPlayerFragmentListener(RevAIPlayerFragmentListener listener) {
		revAIPlayerFragmentListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means no view to place, so nothing is built and no buttons exist.
		if (container == null) {
			return null;
		}
		view = super.onCreateView(inflater, container, savedInstanceState);

		final REVRobot robot = selectAICar.getRevRobot();
		List<AIPlayer> aiPlayerList;
		// Only REVAIR takes the drone list; every other type gets the car list, and the unlock
		// check below splits the same way.
		if (robot.getRevType() == REVRobot.REVType.REVAIR) {
			aiPlayerList = AIPlayerManager.getInstance().getAIREVAirPlayerList();
		} else {
			aiPlayerList = AIPlayerManager.getInstance().getAIPlayerList();
		}

		LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.ai_player_list);
		for (final AIPlayer aiPlayer : aiPlayerList) {
			// The unlock key is the file name without ".json", as ItemsManager stores it.
			boolean unlocked = robot.getRevType() == REVRobot.REVType.REVAIR
					? ItemsManager.getInstance().isAIREVAirUnlocked(aiPlayer.getJsonFilename())
					: ItemsManager.getInstance().isAIUnlocked(aiPlayer.getJsonFilename());
			// A locked driver gets no button; with none unlocked the list stays empty and only
			// back and disconnect remain.
			if (!unlocked) {
				continue;
			}

			DimmableButton aiButton = new DimmableButton(getFragmentActivity());
			aiButton.setText(aiPlayer.getNameResId(getFragmentActivity()));
			aiButton.setBackgroundResource(R.color.camp_row_bg);
			aiButton.setTextColor(getResources().getColor(R.color.camp_button_text));
			// The badge name is looked up as a drawable resource and drawn to the left of the
			// text.
			aiButton.setCompoundDrawablesWithIntrinsicBounds(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), aiPlayer.getImageBadge(), "drawable"), 0, 0, 0);
			aiButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
					if (!Settings.isDebug()) {
						REVGameStatistics.getInstance(getFragmentActivity()).logArenaAIPlayerName(aiPlayer.getName());
					}
					if (revAIPlayerFragmentListener != null) {
						revAIPlayerFragmentListener.selectAIPlayer(selectAICar, aiPlayer);
					}
					closePage();
				}
			});
			listLayout.addView(aiButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		DimmableButton backBtn = (DimmableButton) view.findViewById(R.id.btn_ai_player_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
				closePage();
			}
		});

		DimmableButton disconnectBtn = (DimmableButton) view.findViewById(R.id.btn_ai_player_disconnect);
		disconnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
				if (revAIPlayerFragmentListener != null) {
					// The robot, not the entry, goes to the listener here.
					revAIPlayerFragmentListener.disconnectAICar(robot);
				}
				closePage();
			}
		});

		return view;
	}

	/**
	 * Removes this page, then tells the listener, which may open or refresh the screen beneath.
	 */
	private void closePage() {
		// Removes whatever fragment is in view_id_sub_overlay3, so this page must be the one shown
		// there for the close to take it away.
		FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
		if (revAIPlayerFragmentListener != null) {
			revAIPlayerFragmentListener.backPage();
		}
	}

	public interface RevAIPlayerFragmentListener {
		void backPage();
		void disconnectAICar(REVRobot disconnectRev);
		void selectAIPlayer(SelectAICar selectAICar, AIPlayer aiPlayer);
		void selectAIPlayer(REVRobot rev, AIPlayer aiPlayer);
	}
}
