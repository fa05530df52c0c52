/*
 * One page of a clan chooser, built from the arguments that newInstance() stores and onCreate()
 * reads back. It shows the island image, hides or shows the lock, and scales the island to a fixed
 * share of the given screen size. Taps go to the listener set through
 * setClanPageFragmentListener(): selectedClan() when unlocked, selectLockedClan() otherwise.
 */
package com.cyvetro.rev.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.cyvetro.rev.R;

public class ClanPageFragment extends Fragment {
    /**
     * Divisors: the island's target width is the screen width divided by 4.82, and its target
     * height the screen height divided by 2.71.
     */
    private final float scaleFactorX = 4.82f;
    private final float scaleFactorY = 2.71f;

    /**
     * Screen sizes stay 0 when no arguments are set, and rescaleView() then scales the island to
     * 0.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int index = 0;
    private int resImageId = 0;
    private boolean isUnLocked = false;
    /**
     * Set only through the setter; while it is null, taps do nothing.
     */
    private ClanPageFragmentListener clanPageFragmentListener;

    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static final String INDEX = "INDEX";
    public static final String IMAGE = "IMAGE";
    /**
     * Despite the key name, the stored value is the isUnLocked flag, where true means unlocked.
     */
    public static final String ISLOCKED = "ISLOCKED";

    private RelativeLayout rlIsland;

    public ClanPageFragment() {
        // Required empty public constructor
    }

    /**
     * The values put into the Bundle are read back in onCreate() before onCreateView() uses them.
     */
    public static final ClanPageFragment newInstance(int index, int wScreen, int hScreen, int imageId, boolean isUnLocked) {
        ClanPageFragment f = new ClanPageFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt(INDEX, index);
        bundle.putInt(SCREEN_WIDTH, wScreen);
        bundle.putInt(SCREEN_HEIGHT, hScreen);
        bundle.putInt(IMAGE, imageId);
        bundle.putBoolean(ISLOCKED, isUnLocked);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(INDEX);
            screenWidth = getArguments().getInt(SCREEN_WIDTH);
            screenHeight = getArguments().getInt(SCREEN_HEIGHT);
            resImageId = getArguments().getInt(IMAGE);
            isUnLocked = getArguments().getBoolean(ISLOCKED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clan_page, container, false);
        rlIsland = (RelativeLayout) view.findViewById(R.id.rlIsland);
        ImageView imgIsland = (ImageView) view.findViewById(R.id.imgIsland);
        imgIsland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unlocked tap with a listener selects the clan. Any other tap with a listener
                // goes to selectLockedClan().
                if (isUnLocked && clanPageFragmentListener != null) {
                    clanPageFragmentListener.selectedClan(index);
                    return;
                }else if (clanPageFragmentListener != null){
                    clanPageFragmentListener.selectLockedClan(index);
                }
            }
        });

        // GONE rather than INVISIBLE, so an unlocked page's lock takes no layout space.
        ImageView imgLocked = (ImageView) view.findViewById(R.id.imgLock);
        if(isUnLocked){
            imgLocked.setVisibility(View.GONE);
        }else{
            imgLocked.setVisibility(View.VISIBLE);
        }

        // Relies on rlIsland being assigned above and on the screen sizes read in onCreate().
        rescaleView();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imgIsland = (ImageView) view.findViewById(R.id.imgIsland);
        imgIsland.setImageResource(resImageId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Divides the target size by rlIsland's layout size in pixels, which must be fixed values. For
     * example, a width of 1920 gives 1920 / 4.82 ≈ 398.3, and a layout width of 400 then gives
     * scaleX ≈ 0.996.
     */
    private void rescaleView(){
        float targetScaleX = screenWidth / scaleFactorX;
        float targetScaleY = screenHeight / scaleFactorY;

        ViewGroup.LayoutParams params = rlIsland.getLayoutParams();
        float transformX = targetScaleX / params.width;
        float transformY = targetScaleY / params.height;

        rlIsland.setScaleX(transformX);
        rlIsland.setScaleY(transformY);
    }

    public void setClanPageFragmentListener(ClanPageFragmentListener listener){
        clanPageFragmentListener = listener;
    }

    /**
     * Both callbacks receive the page index taken from the arguments.
     */
    public interface ClanPageFragmentListener{
        void selectedClan(int index);
        void selectLockedClan(int index);
    }
}
