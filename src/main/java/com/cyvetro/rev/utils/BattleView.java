package com.cyvetro.rev.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.fragments.BaseViewFragment;

/**
 * Pre-battle panel for one campaign AI: its portrait, name, stars and campaign display values,
 * with a close and a battle button. Like PopupView, the caller adds it to a parent, sets the
 * listener and calls show(); dismiss() only animates and the caller removes the view afterwards.
 */
public class BattleView extends RelativeLayout {

	/**
	 * Milliseconds between starting the background animation and revealing the content.
	 */
	private final int DELAY_SHOW_CONTENT = 200;
	private View view;
	private BaseViewFragment fragment;
	private Handler handler;
	private ImageView battleBg;
	private LinearLayout contentLayout;
	private BattleViewListener battleViewListener;

	public interface BattleViewListener {
		public void closeBtnAction();
		public void okBtnAction();
	}

	public BattleView(Context context, BaseViewFragment fragment, AIPlayer aiPlayer) {
		super(context);
		this.fragment = fragment;
		init(context, aiPlayer);
	}

	private void init(Context context, AIPlayer aiPlayer) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.view_battle, this);

		handler = new Handler();
		fragment.autoResizeViewAfterFragmentCreate((ViewGroup) view);

		battleBg = (ImageView) view.findViewById(R.id.battle_bg);
		contentLayout = (LinearLayout) view.findViewById(R.id.battle_content_layout);

		// The listener is read at click time, so it may be set after the constructor.
		DimmableButton closeBtn = (DimmableButton) view.findViewById(R.id.battle_close_btn);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (battleViewListener != null) battleViewListener.closeBtnAction();
			}
		});

		DimmableButton okBtn = (DimmableButton) view.findViewById(R.id.battle_ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (battleViewListener != null) battleViewListener.okBtnAction();
			}
		});

		TextView name = (TextView) view.findViewById(R.id.battle_ai_name);
		name.setText(aiPlayer.getNameResId(context));

		ImageView portrait = (ImageView) view.findViewById(R.id.battle_ai_img);
		portrait.setImageResource(REVConfig.getInstance().getResourceIdFromName(context, aiPlayer.getImageCampaign(), "drawable"));

		LinearLayout stars = (LinearLayout) view.findViewById(R.id.battle_ai_star);
		int starSize = (int) REVConfig.getInstance().pxFromDp(context, (10 * Settings.scaleRatio));
		for (int i = 0; i < aiPlayer.getDisplayStar(); i++) {
			ImageView star = new ImageView(context);
			star.setBackgroundResource(R.drawable.star);
			star.setLayoutParams(new LinearLayout.LayoutParams(starSize, starSize));
			stars.addView(star);
		}

		// The display values are fractions of a full bar: 0.6 fills 60 of 100.
		((ProgressBar) view.findViewById(R.id.battle_health_bar)).setProgress((int) (aiPlayer.getDisplayHealth() * 100));
		((ProgressBar) view.findViewById(R.id.battle_speed_bar)).setProgress((int) (aiPlayer.getDisplaySpeed() * 100));
		((ProgressBar) view.findViewById(R.id.battle_fire_power_bar)).setProgress((int) (aiPlayer.getDisplayFirePower() * 100));
		((ProgressBar) view.findViewById(R.id.battle_aggression_bar)).setProgress((int) (aiPlayer.getDisplayAggression() * 100));
	}

	public void setBattleViewListener(BattleViewListener battleViewListener) {
		this.battleViewListener = battleViewListener;
	}

	public void show() {
		if (fragment.getActivity() != null) {
			Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_up_from_middle);
			battleBg.startAnimation(animation);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					contentLayout.setVisibility(View.VISIBLE);
				}
			}, DELAY_SHOW_CONTENT);
		}
	}

	public void dismiss() {
		if (fragment.getActivity() != null) {
			Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_down_from_top);
			battleBg.startAnimation(animation);

			// The content hides at once while the background animates out.
			contentLayout.setVisibility(View.INVISIBLE);
		}
	}
}
