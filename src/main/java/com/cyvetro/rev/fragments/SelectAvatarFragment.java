/*
 * Lets the player pick an avatar from the AI player list, shown six to a page with unlocked
 * avatars first and locked ones after them. onCreateView builds the ordered list, restores the
 * page holding the saved avatar and wires the paging, cancel and confirm buttons. updatePage fills
 * the six fixed slots for currentPage, and each slot's click handler updates newAvatarName.
 * Confirm writes newAvatarName to the "currentAvatar" setting and sends the matching AI's driver
 * ID to the first connected REV. Cancel, and the back key through onResume, only pop the back
 * stack.
 */
package com.cyvetro.rev.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class SelectAvatarFragment extends BaseViewFragment {
    /**
     * Filename of the avatar currently picked. It is loaded from the "currentAvatar" setting,
     * changed by tapping an unlocked slot and saved only on confirm.
     */
    private String newAvatarName;
    /**
     * Once onCreateView finishes, this holds the number of unlocked avatars. Because unlocked
     * avatars come first, any list position below it is unlocked.
     */
    private int indexLastUnlockedAvatar;
    /**
     * Zero-based page index. Page p shows list positions p*6 to p*6+5.
     */
    private int currentPage;
    /**
     * Shared with PageDrawable, which changes its color for each dot it draws.
     */
    private Paint paint;
    private View view;
    /**
     * Prefix for the slot view IDs. Appending 1 to 6 gives the names resolved with getIdentifier
     * in updatePage, selectButton and disableButton.
     */
    private static String kBTNNAME = "menu_item_avatar_"; //need to append number
    /**
     * Despite its name, this list holds every AI player, with the unlocked ones first and the
     * locked ones after them.
     */
    private List<AIPlayer> unlockedAIList;

    public SelectAvatarFragment() {
        super(R.layout.fragment_select_avatar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, nothing is inflated and none of the fields or listeners below are set
        // up.
        if (container == null) {
            return null;
        }

        view = super.onCreateView(inflater, container, savedInstanceState);

        newAvatarName = Settings.getString(getFragmentActivity(), "currentAvatar");
        paint = new Paint();
        // The counter and list are reset on each view creation. currentPage is not reset, so it
        // keeps its earlier value, which is 0 on a new instance, unless the saved avatar is found
        // below.
        indexLastUnlockedAvatar = 0;
        unlockedAIList = new ArrayList<AIPlayer>();

        final DimmableButton nextBtn = view.findViewById(R.id.btn_ui_next);
        final DimmableButton prevBtn = view.findViewById(R.id.btn_ui_back);
        DimmableButton cancelBtn = view.findViewById(R.id.btn_ui_cancel);
        DimmableButton confirmBtn = view.findViewById(R.id.btn_ui_confirm);

        for(int i = 0; i < AIPlayerManager.AI_CHOICE_LIST.length; i++){ //a for loop to sort the player in order of purchased first
            String aiFilename = AIPlayerManager.getAIFilename(i);
            if(ItemsManager.getInstance().getUnlockedAI().containsKey(aiFilename)){
                AIPlayer unlockedAI = AIPlayerManager.getInstance().getAIPlayerList().get(i);
                unlockedAIList.add(unlockedAI);

                if(newAvatarName.equals(aiFilename)){ //check what was the last player selected and change the avatarList to that page
                    // The page comes from the avatar's position among the unlocked avatars, read
                    // before the increment below. For example, as the 8th unlocked avatar
                    // (position 7), 7 / 6 gives page 1.
                    currentPage = indexLastUnlockedAvatar / 6;

                    // (length - 1) / 6 is the last page index. With 13 choices, for example, it is
                    // 12 / 6 = 2.
                    if(currentPage == (AIPlayerManager.AI_CHOICE_LIST.length - 1) / 6){
                        nextBtn.setAlpha(0.3f);
                    }else{
                        nextBtn.setAlpha(1.0f);
                    }

                    if(currentPage == 0){
                        prevBtn.setAlpha(0.3f);
                    }else{
                        prevBtn.setAlpha(1.0f);
                    }
                }
                indexLastUnlockedAvatar++;

            }
        }

        // The second pass appends the remaining locked AI players in choice order, after all the
        // unlocked ones.
        for(int i = 0; i < AIPlayerManager.AI_CHOICE_LIST.length; i++){ //a for loop to sort
            //the player in order of purchased last
            String aiFilename = AIPlayerManager.getAIFilename(i);
            if(!ItemsManager.getInstance().getUnlockedAI().containsKey(aiFilename)){
                AIPlayer lockedAI = AIPlayerManager.getInstance().getAIPlayerList().get(i);
                unlockedAIList.add(lockedAI);
            }
        }

        updatePage();

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging is kept within 0 to (length - 1) / 6. For example, 14 choices give pages 0 to
                // 2. The 0.3 alpha only dims an end button, which stays clickable and does
                // nothing.
                if (currentPage < (AIPlayerManager.AI_CHOICE_LIST.length - 1) / 6) {
                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                    currentPage++;
                    updatePage();

                    if(currentPage == (AIPlayerManager.AI_CHOICE_LIST.length - 1) / 6){
                        nextBtn.setAlpha(0.3f);
                    }else{
                        nextBtn.setAlpha(1.0f);
                    }
                    prevBtn.setAlpha(1.0f);
                }
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button: it stays within page 0 and dims itself on the first
                // page. Moving back always re-enables next.
                if (currentPage > 0) {
                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                    currentPage--;
                    updatePage();

                    if(currentPage == 0){
                        prevBtn.setAlpha(0.3f);
                    }else{
                        prevBtn.setAlpha(1.0f);
                    }
                    nextBtn.setAlpha(1.0f);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentActivity().getSupportFragmentManager().popBackStack();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save new setting
                Settings.setString(getFragmentActivity(), "currentAvatar", newAvatarName);

                // Searches the list for the entry whose JSON filename equals the saved name and
                // stops at the first match. If none matches, no driver ID is sent, but the setting
                // is still saved.
                for (int i = 0; i < unlockedAIList.size(); i++) {
                    AIPlayer unlockedAI = unlockedAIList.get(i);
                    String aiName = unlockedAI.getJsonFilename();
                    if (newAvatarName.equals(aiName)) {
                        int brodcastDriverID = unlockedAI.getDriverID();
                        REVRobotFinder.getInstance().firstConnectedREV().setAvatarIconBroadcastDriverID(brodcastDriverID);
                        break;
                    }
                }
                getFragmentActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    /**
     * Redraws the page dots, hides all six slots, then fills slots 1 to 6 in order from the list
     * positions on currentPage. For example, page 1 puts positions 6 to 11 into slots 1 to 6. On a
     * last page that is not full, the trailing slots stay hidden.
     */
    private void updatePage() {
        FrameLayout layout2 = null;

        View menuView = view.findViewById(R.id.menu_avatar);
        ImageView imgView = (ImageView) view.findViewById(R.id.page);
        // A new PageDrawable is set on each call, so the dot highlight follows currentPage.
        imgView.setImageDrawable(new PageDrawable());

        for (int i = 1; i <= 6; i++) {
            disableButton(kBTNNAME + i);
        }

        int avatarButton = 1;
        for (int i = 0; i < unlockedAIList.size(); i++) {
            if (i < currentPage * 6) { //check if the player will be insert into the current page
                continue;
            } else if (i >= (currentPage + 1) * 6) {
                continue;
            }

            final String buttonName = kBTNNAME + avatarButton;
            avatarButton++;

            AIPlayer unlockedAI = unlockedAIList.get(i);
            String unlockedAvatarFilename = unlockedAI.getJsonFile(); //get the avatar name
            // Cuts the name at its first dot so it compares with newAvatarName. A dot at index 0
            // is left in place because the test is > 0.
            if (unlockedAvatarFilename.indexOf(".") > 0) {
                unlockedAvatarFilename = unlockedAvatarFilename.substring(0, unlockedAvatarFilename.indexOf("."));
            }

            int id = getResources().getIdentifier(buttonName, "id", "com.cyvetro.rev");

            layout2 = menuView.findViewById(id);

            layout2.setVisibility(View.VISIBLE);

            // This effectively final copy is needed because layout2 is reassigned on each pass and
            // cannot be captured by the listener.
            final FrameLayout viewGroup = layout2;
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the AIPlayer from the slot's tag, which is set at the end of this loop
                    // pass, before any click can arrive.
                    AIPlayer selectedAI = (AIPlayer) v.getTag();
                    String selectedFilename = selectedAI.getJsonFilename();
                    // A tap on a locked avatar returns without changing the highlight or
                    // newAvatarName.
                    if (ItemsManager.getInstance().getUnlockedAI().containsKey(selectedFilename)) {
                        for (int i = 1; i <= 6; i++) {
                            String btn = kBTNNAME + i;
                            selectButton(btn, false); //deselect all the buttons
                        }

                        ImageView imageViewOn = viewGroup.findViewById(R.id.imageViewOn);
                        imageViewOn.setVisibility(View.VISIBLE);

                        newAvatarName = selectedFilename;
                    } else {
                        return;
                    }
                }
            });


            // set avatar locked property
            ImageView imageViewLocked = layout2.findViewById(R.id.imageViewLocked);
            // Lock state comes from the list position alone, as unlocked players take positions 0
            // to indexLastUnlockedAvatar - 1.
            if (i < indexLastUnlockedAvatar) {
                imageViewLocked.setVisibility(View.INVISIBLE);
            } else {
                imageViewLocked.setVisibility(View.VISIBLE);
            }

            // set avatar selected
            ImageView imageViewOn = layout2.findViewById(R.id.imageViewOn);

            // Highlighting compares the extension-stripped getJsonFile value, while confirm
            // compares getJsonFilename.
            if (unlockedAvatarFilename.equals(newAvatarName)) {
                imageViewOn.setVisibility(View.VISIBLE);
            } else {
                imageViewOn.setVisibility(View.INVISIBLE);
            }

            ImageView imgAvatar = layout2.findViewById(R.id.imageViewAvatar);
            imgAvatar.setVisibility(View.VISIBLE);

            AIPlayer targetAI = unlockedAIList.get(i);
            String imageName = targetAI.getImageCampaign();
            // Without an image name, the slot keeps whatever background it already had.
            if(imageName != null){
                int resourceID = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), imageName, "drawable");
                imgAvatar.setBackgroundResource(resourceID);
            }

            viewGroup.setTag(targetAI);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The back key is handled on key-up by clicking cancel, so it only pops the back
                // stack and does not save the avatar. Returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    DimmableButton cancelBtn = view.findViewById(R.id.btn_ui_cancel);
                    cancelBtn.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Finds a slot by its generated ID name under menu_avatar and shows or hides its selection
     * highlight.
     */
    private void selectButton(String btn, boolean isSelect) {
        View view = this.view;

        View menuView = view.findViewById(R.id.menu_avatar);
        int id = getResources().getIdentifier(btn, "id", "com.cyvetro.rev");
        ViewGroup viewGroup = menuView.findViewById(id);
        ImageView imageView = viewGroup.findViewById(R.id.imageViewOn);
        if (isSelect) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets a slot to its empty state: no highlight, lock shown, avatar image hidden and the slot
     * itself invisible. updatePage then reveals only the slots it fills.
     */
    private void disableButton(String btn) {
        View view = this.view;

        View menuView = view.findViewById(R.id.menu_avatar);
        int id = getResources().getIdentifier(btn, "id", "com.cyvetro.rev");
        ViewGroup viewGroup = menuView.findViewById(id);
        ImageView imageViewOn = viewGroup.findViewById(R.id.imageViewOn);
        imageViewOn.setVisibility(View.INVISIBLE);

        ImageView imageViewLocked = viewGroup.findViewById(R.id.imageViewLocked);
        imageViewLocked.setVisibility(View.VISIBLE);

        ImageView imgAvatar = viewGroup.findViewById(R.id.imageViewAvatar);
        imgAvatar.setVisibility(View.INVISIBLE);

        viewGroup.setVisibility(View.INVISIBLE);
    }

    private class PageDrawable extends Drawable {

        @Override
        public void draw(Canvas canvas) {
            float offset = 24;
            float r = 10;
            // With the 24 offset this starts 36 px left of centre, so the three dots fall at
            // centre - 36, centre - 12 and centre + 12, 15 px above the bottom edge.
            float left = canvas.getWidth() / 2 - offset * 3 / 2;
            float top = canvas.getHeight() - 15;

            // draw one dot per page, the current page highlighted
            canvas.save();

            // Exactly three dots are drawn whatever the page count. The dot whose index equals
            // currentPage is white, and the others are gray.
            for (int i = 0; i < 3; i++) {
                if (i == currentPage) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(left, top, r, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    canvas.drawCircle(left, top, r, paint);
                }
                left += offset;
            }
            canvas.restore();
        }

        /**
         * Alpha and color-filter requests are ignored. The dots always use the shared paint's
         * white or gray.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
