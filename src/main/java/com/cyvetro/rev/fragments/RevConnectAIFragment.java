/*
 * Builds a list of non-player robots from the finder's connected and found lists, hands it to
 * AICarListAdapter, and answers callbacks from the driver picker, scan screen and tutorial.
 * carList and adapter are shared state: onCreateView fills them once, exitREVScanView grows the
 * list and disconnectAICar shrinks it, so those callbacks need onCreateView to have run first.
 * Picking a driver connects an unconnected car before replacing any AI on the robot. The close
 * button removes this overlay before asking the content fragment to start the campaign.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.utils.AICarListAdapter;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.SelectAICar;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the robots other than the player's, in view_id_sub_overlay2, so that each can get an AI
 * driver (AICarListAdapter opens RevAIPlayerFragment for a tapped robot): the connected ones and
 * the cars found nearby, which connect once they get a driver. A REV Air is added through the scan
 * screen's REV Air AI mode, which hands the drone back here. Closing starts the AI drivers on the
 * drive screen beneath.
 */
public class RevConnectAIFragment extends RevRobotBaseFragment implements RevAIPlayerFragment.RevAIPlayerFragmentListener,
		RevScanFragment.REVScanFragmentListener, TutorialFragment.TutorialFragmentListener {

	/**
	 * Only passed on to the adapter in this class; this fragment does not branch on it.
	 */
	public enum ConnectAIMode {
		CAMPAIGN_MODE,
		ARENA_MODE
	}

	/**
	 * Fixed when the fragment is constructed.
	 */
	private ConnectAIMode connectAIMode;
	private AICarListAdapter adapter;
	private List<SelectAICar> carList;

	/**
	 * The base class receives the layout id and inflates it in its own onCreateView.
	 */
	public RevConnectAIFragment(ConnectAIMode connectAIMode) {
		super(R.layout.fragment_connect_ai);
		this.connectAIMode = connectAIMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is built, and carList and adapter stay null.
		if (container == null) {
			return null;
		}
		view = super.onCreateView(inflater, container, savedInstanceState);

		// A robot that already has an AI driver shows as selected, with its badge.
		carList = new ArrayList<SelectAICar>();
		// Connected robots come first; the player's robot is skipped by reference comparison.
		for (REVRobot robot : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
			if (robot != REVPlayer.getInstance().getPlayerRev()) {
				SelectAICar car = new SelectAICar(robot);
				car.setConnected(true);
				car.setSelected(AIPlayerManager.getInstance().getAIPlayer(robot) != null);
				carList.add(car);
			}
		}
		// A robot both found and connected is listed once, as connected. REV Air drones are
		// skipped here and only arrive through exitREVScanView.
		for (REVRobot robot : REVRobotFinder.getInstance().getRevFoundList()) {
			if (robot.getRevType() != REVRobot.REVType.REVAIR && !REVRobotFinder.getInstance().getmRevRobotConnectedList().contains(robot)) {
				carList.add(new SelectAICar(robot));
			}
		}

		adapter = new AICarListAdapter(getFragmentActivity(), this, connectAIMode);
		adapter.setCarList(carList);
		ListView listView = (ListView) view.findViewById(R.id.connect_ai_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		DimmableButton closeBtn = (DimmableButton) view.findViewById(R.id.btn_close_connect_ai);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
				// The overlay is removed first; startCampaign runs only if the fragment in
				// view_id_content implements MenuViewFragmentListener, otherwise closing just
				// removes this screen.
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay2);
				Fragment driveScreen = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_content);
				if (driveScreen instanceof MenuViewFragment.MenuViewFragmentListener) {
					((MenuViewFragment.MenuViewFragmentListener) driveScreen).startCampaign();
				}
			}
		});

		// The scan screen goes into view_id_overlay, beneath this screen, so this screen hides
		// until the scan hands a drone back (or null when cancelled).
		DimmableButton revAirBtn = (DimmableButton) view.findViewById(R.id.btn_connect_ai_revair);
		revAirBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				RevScanFragment scanFragment = new RevScanFragment();
				// Puts the scan screen in its REV Air AI mode, so it reports the chosen drone
				// through exitREVScanView.
				scanFragment.enableREVAirAIConnectionFlag(true);
				scanFragment.revScanFragmentListener = RevConnectAIFragment.this;
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), scanFragment, R.id.view_id_overlay, false);
				// Hides this fragment and shows nothing; exitREVScanView shows it again.
				FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{RevConnectAIFragment.this}, new Fragment[]{});
			}
		});

		DimmableButton infoBtn = (DimmableButton) view.findViewById(R.id.btn_info_connect_ai);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				TutorialFragment fragment = new TutorialFragment(TutorialFragment.TUTORIAL_MODE.AI);
				fragment.setTutorialFragmentListener(RevConnectAIFragment.this);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_sub_overlay4, false);
			}
		});

		return view;
	}

	@Override
	public void exitTutorialFramgent() {
		// Takes focus back once the tutorial closes; skipped if the view is already gone.
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
		}
	}

	@Override
	public void exitREVScanView(RevAirRobot targetRevAir) {
		// A null drone means the scan was cancelled: the list is left as it was, but this screen
		// is shown again either way.
		if (targetRevAir != null) {
			SelectAICar car = new SelectAICar(targetRevAir);
			car.setConnected(true);
			// Shows as selected if the drone already has an AI driver.
			car.setSelected(AIPlayerManager.getInstance().getAIPlayer(targetRevAir) != null);
			carList.add(car);
			adapter.notifyDataSetChanged();
		}
		FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{}, new Fragment[]{this});
	}

	@Override
	public void backPage() {
		// Redraws the rows after returning from the picker.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void disconnectAICar(REVRobot disconnectRev) {
		// The AI and its FSM manager are detached before the robot disconnects.
		AIPlayerManager.getInstance().revDetachAI(disconnectRev);
		AIPlayerManager.getInstance().revDetachFSMManager(disconnectRev);
		disconnectRev.disconnect();
		// Removes the first entry for this robot. The loop breaks right after remove, so the
		// for-each iterator never advances over the changed list.
		for (SelectAICar car : carList) {
			if (car.getRevRobot() == disconnectRev) {
				carList.remove(car);
				break;
			}
		}
	}

	@Override
	public void selectAIPlayer(SelectAICar selectAICar, AIPlayer aiPlayer) {
		// The car is marked connected as soon as connect is requested, so a later pick does not
		// call connect again.
		if (!selectAICar.isConnected()) {
			selectAICar.getRevRobot().connect(getFragmentActivity());
			selectAICar.setConnected(true);
		}
		selectAIPlayer(selectAICar.getRevRobot(), aiPlayer);
		selectAICar.setSelected(true);
		// Updates the adapter's badge for this car.
		adapter.setBadge(selectAICar);
	}

	@Override
	public void selectAIPlayer(REVRobot rev, AIPlayer aiPlayer) {
		// Any earlier AI is detached before the new one is attached, so picking again replaces the
		// driver.
		AIPlayerManager.getInstance().revDetachAI(rev);
		AIPlayerManager.getInstance().revAttachAI(rev, aiPlayer);
	}
}
