/*
 * Shows one row per SelectAICar and turns taps into AI attach or detach actions. getView inflates
 * or reuses a row, keeps its views in a ViewHolder stored in the row's tag, and hands the badge
 * and background views to the car so onItemClick and setBadge can change them later. onItemClick
 * toggles a car: deselecting detaches its AI and FSM manager, campaign mode keeps exactly one car
 * selected, and other modes open a RevAIPlayerFragment overlay. setCarList must run before rows
 * appear, because getCount reports 0 while the list is null.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.fragments.RevAIPlayerFragment;
import com.cyvetro.rev.fragments.RevConnectAIFragment;

import java.util.List;

/**
 * The cars are kept in carList rather than in ArrayAdapter's own storage, so getCount and getView
 * are overridden to read it and the superclass list stays empty.
 */
public class AICarListAdapter extends ArrayAdapter<SelectAICar> implements AdapterView.OnItemClickListener{
    private Context context;
    private RevConnectAIFragment fragment;
    private List<SelectAICar> carList;

    /**
     * Read on every tap: CAMPAIGN_MODE selects in place, and any other value opens the AI player
     * overlay.
     */
    public RevConnectAIFragment.ConnectAIMode connectAIMode;

    public AICarListAdapter(Context context, RevConnectAIFragment fragment,RevConnectAIFragment.ConnectAIMode connectAIMode) {
        super(context, R.layout.list_item_ai_v2);
        this.context = context;
        this.fragment = fragment;
        this.connectAIMode = connectAIMode;
    }

    public List<SelectAICar> getCarList() {
        return carList;
    }

    /**
     * Only swaps the reference; a list view already on screen redraws only after
     * notifyDataSetChanged.
     */
    public void setCarList(List<SelectAICar> carList) {
        this.carList = carList;
    }

    /**
     * Shared by every getView call and overwritten each time, so it always refers to the row bound
     * most recently.
     */
    private ViewHolder holder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ai_v2, parent, false);
            holder = new ViewHolder();

            TextView carName = (TextView) convertView.findViewById(R.id.select_ai_car_textview);
            ImageView bg = (ImageView) convertView.findViewById(R.id.btn_select_ai);
            ImageView device = (ImageView) convertView.findViewById(R.id.select_rev);
            holder.carName = carName;
            holder.bg = bg;
            holder.device = device;
            holder.badge = (ImageView)convertView.findViewById(R.id.select_ai_badge);
            holder.badgeBase = (RelativeLayout) convertView.findViewById(R.id.select_ai_badge_base);
            convertView.setTag(holder);

            // Runs only on freshly inflated rows; a recycled row comes through the else branch and
            // is not passed here again.
            fragment.autoResizeViewAfterFragmentCreate((ViewGroup) convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (carList == null || position >= carList.size()) {
            return convertView;
        }

        SelectAICar car = carList.get(position);
        // The car keeps these views so campaign-mode taps can reset other rows and setBadge can
        // set the icon; with recycling, the car holds whichever row last showed it.
        car.setBadgeImage(holder.badge);
        car.setBg(holder.bg);

        if(car.isSelected()){
            //Update device image
            AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(car.getRevRobot());
            if (car.getRevRobot().getRevType() == REVRobot.REVType.REV) {
                holder.device.setImageResource(R.drawable.connect_ai_device_rev1);
            }
            else if (car.getRevRobot().getRevType() == REVRobot.REVType.REV2) {
                holder.device.setImageResource(R.drawable.connect_ai_device_rev1);
            }
            else if (car.getRevRobot().getRevType() == REVRobot.REVType.REVAIR) {

            }
            else if (car.getRevRobot().getRevType() == REVRobot.REVType.RAMP) {
                holder.device.setImageResource(R.drawable.connect_ai_device_ramp);
            }

            // The badge value is a name that is looked up as a drawable; the badge base is shown
            // only when a name exists.
            if (aiPlayer != null && aiPlayer.getImageBadge() != null) {
                int id = REVConfig.getInstance().getResourceIdFromName(context, aiPlayer.getImageBadge(), "drawable");
                holder.badge.setImageResource(id);
                holder.badgeBase.setVisibility(View.VISIBLE);
            }
            holder.bg.setBackgroundResource(R.drawable.btn_connect_ai_device_base_on);

            // In campaign drive mode the badge is hidden even for a selected car, overriding the
            // VISIBLE set just above.
            if (REVConfig.getInstance().getCurrentDriveMode() == REVConfig.DriveModeView.DriveModeCampaign) {
                holder.badgeBase.setVisibility(View.INVISIBLE);
            }

        }
        else {
            // Recycled rows may still carry a selected look, so unselected cars reset both badge
            // and background.
            holder.badgeBase.setVisibility(View.INVISIBLE);
            holder.bg.setBackgroundResource(R.drawable.btn_connect_ai_device_base);
        }

        holder.carName.setText(car.getRevRobot().getName());

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (carList == null || position >= carList.size()) {
            return;
        }
        ImageView bg = (ImageView)view.findViewById(R.id.btn_select_ai);
        final SelectAICar car = carList.get(position);

        // Tapping a selected car deselects it and detaches both its AI player and its FSM manager.
        if(car.isSelected()) {
            car.setSelected(false);
            AIPlayerManager.getInstance().revDetachAI(car.getRevRobot());
            AIPlayerManager.getInstance().revDetachFSMManager(car.getRevRobot());
        }
        else {
            if(connectAIMode == RevConnectAIFragment.ConnectAIMode.CAMPAIGN_MODE){
                // Every car, the tapped one included, is cleared and detached first, using the
                // background view getView stored on it, so one car is selected afterwards.
                for (SelectAICar carInList : carList) {
                    carInList.setSelected(false);
                    carInList.getBg().setBackgroundResource(R.drawable.btn_connect_ai_device_base);
                    AIPlayerManager.getInstance().revDetachAI(carInList.getRevRobot());
                    AIPlayerManager.getInstance().revDetachFSMManager(carInList.getRevRobot());
                }
                car.setSelected(true);
                car.getBg().setBackgroundResource(R.drawable.btn_connect_ai_device_base_on);
            }
            else{
                // The car stays unselected here and the overlay reports to the owning fragment;
                // the context must be a FragmentActivity for this cast.
                RevAIPlayerFragment f = new RevAIPlayerFragment(car);
                f.setRevAIPlayerFragmentListener(fragment);
                FragmentHelper.switchFragment(((FragmentActivity) context).getSupportFragmentManager(), f, R.id.view_id_sub_overlay3, false);
            }
        }

        // Example: tapping an unselected car outside campaign mode opens the overlay, then reaches
        // the else branch, which shows the base background and hides the badge.
        if(car.isSelected()){
            bg.setBackgroundResource(R.drawable.btn_connect_ai_device_base_on);
        }
        else{
            bg.setBackgroundResource(R.drawable.btn_connect_ai_device_base);
            RelativeLayout badgeLayout = (RelativeLayout) view.findViewById(R.id.select_ai_badge_base);
            badgeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        return carList != null ? carList.size() : 0;
    }

    static class ViewHolder {
        ImageView bg;
        ImageView device;
        TextView carName;
        ImageView badge;
        RelativeLayout badgeBase;
    }

    /**
     * Sets only the icon on the badge view getView stored for this car; nothing happens without an
     * AI player or with a null or empty badge name.
     */
    public void setBadge(SelectAICar car) {
        ImageView imageView = car.getBadgeImage();
        AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(car.getRevRobot());
        if (aiPlayer != null) {
            String iconName = aiPlayer.getImageBadge();
            if (iconName != null && !iconName.isEmpty()) {
                int id = REVConfig.getInstance().getResourceIdFromName(context, iconName, "drawable");
                imageView.setImageResource(id);
            }
        }
    }
}
